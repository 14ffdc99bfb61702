/*
 * Replacement server, quotes part (stand-in): the quote services' SOAP calls quanqiushichangextend
 * (quotes by column list), zhishuData (index rows), getQuotation (the intraday minute chart) and
 * ggcwzb (finance indicators). Every figure is computed from stubs/data: stocks.json, indexes.json
 * and finance.json. The day is shown as closed: trading time today 15:00:00, a full minute chart.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer.Json;

public class QuoteArea {

	/** Minute points of a trading day: 09:30-11:30 and 13:01-15:00. */
	static final int POINTS = 241;

	public static void register(final StubServer s) {
		// in1 "009" asks for stocks by code; "002"/"001" with in2 "0040xx" asks for an index.
		s.soap("quanqiushichangextend", r -> {
			final String[] columns = r.p("in4").split(",");
			List<Map<String, Object>> from = "009".equals(r.p("in1")) ? s.list("stocks.json") : s.list("indexes.json");
			List<List<String>> rows = new ArrayList<List<String>>();
			for (String code : r.p("in3").split(",")) {
				Map<String, Object> st = find(from, null, code.trim());
				if (st != null) {
					Map<String, String> q = quote(s, st);
					List<String> row = new ArrayList<String>();
					for (String c : columns) {
						row.add(q.containsKey(c) ? q.get(c) : "");
					}
					rows.add(row);
				}
			}
			// in6 names the column to sort by ("-1": none), in7 "0" descending.
			final int by = Arrays.asList(columns).indexOf(r.p("in6"));
			final boolean desc = "0".equals(r.p("in7"));
			if (by >= 0) {
				Collections.sort(rows, (a, b) -> (desc ? -1 : 1) * Double.compare(number(a.get(by)), number(b.get(by))));
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("result", rows);
			return Json.write(m);
		});
		// in0: codes joined by commas, in that order; empty for all indexes.
		s.soap("zhishuData", r -> {
			List<Map<String, Object>> ix = s.list("indexes.json");
			List<Map<String, Object>> wanted = new ArrayList<Map<String, Object>>();
			if (r.p("in0").isEmpty()) {
				wanted.addAll(ix);
			} else {
				for (String code : r.p("in0").split(",")) {
					Map<String, Object> i = find(ix, null, code.trim());
					if (i != null) {
						wanted.add(i);
					}
				}
			}
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, Object> i : wanted) {
				rows.add(Arrays.asList(i.get("code"), i.get("name"), f2(num(i, "prevClose")), f2(num(i, "open")),
						f2(num(i, "now")), f2(num(i, "high")), f2(num(i, "low")), f2(change(i)), f2(rate(i)), tradingDay()));
			}
			return Json.write(rows);
		});
		// in0 market ("002" SH, "001" SZ), in1 code; in2 "01", in3 "0", in4 30 are not used.
		s.soap("getQuotation", r -> {
			String market = "002".equals(r.p("in0")) ? "SH" : "SZ";
			Map<String, Object> st = find(s.list("stocks.json"), market, r.p("in1"));
			if (st == null) {
				st = find(s.list("indexes.json"), market, r.p("in1"));
			}
			return st == null ? "" : Json.write(minutes(st));
		});
		// in0 code: [[[code, name, update, item01 .. item11]]].
		s.soap("ggcwzb", r -> {
			Map<String, Object> f = find(s.list("finance.json"), null, r.p("in0"));
			Map<String, Object> st = find(s.list("stocks.json"), null, r.p("in0"));
			if (f == null || st == null) {
				return "[]";
			}
			List<Object> row = new ArrayList<Object>();
			row.add(st.get("code"));
			row.add(st.get("name"));
			row.add(f.get("update"));
			for (Object v : (List<?>) f.get("items")) {
				row.add(String.valueOf(v));
			}
			return Json.write(Arrays.asList(Arrays.asList(row)));
		});
	}

	/** The row of the given code (and market, when not null). */
	static Map<String, Object> find(List<Map<String, Object>> l, String market, String code) {
		for (Map<String, Object> m : l) {
			if (code.equals(m.get("code")) && (market == null || market.equals(m.get("market")))) {
				return m;
			}
		}
		return null;
	}

	/** Every column quanqiushichangextend knows, by name, for a stock or an index. */
	static Map<String, String> quote(StubServer s, Map<String, Object> st) throws Exception {
		double now = num(st, "now");
		Map<String, String> q = new LinkedHashMap<String, String>();
		q.put("secuCode", (String) st.get("code"));
		q.put("secuAbbr", (String) st.get("name"));
		q.put("nowPrice", f2(now));
		q.put("changeRate", f2(rate(st)));
		q.put("change", f2(change(st)));
		q.put("prevClosePrice", f2(num(st, "prevClose")));
		q.put("openPrice", f2(num(st, "open")));
		q.put("turnoverVolume", String.format(Locale.US, "%.0f", num(st, "volume") * 100));
		q.put("highPrice", f2(num(st, "high")));
		q.put("lowPrice", f2(num(st, "low")));
		q.put("turnoverValue", String.format(Locale.US, "%.0f", num(st, "amount")));
		q.put("tradingDay", tradingDay());
		q.put("amplitude", f2(amplitude(st)));
		if (st.containsKey("shares")) {
			Map<String, Object> f = find(s.list("finance.json"), null, (String) st.get("code"));
			double eps = f == null ? 0 : ((Number) ((List<?>) f.get("items")).get(0)).doubleValue();
			double orders = num(st, "bid") + num(st, "ask");
			q.put("turnover", f2(turnover(st)));
			q.put("PERatio", eps == 0 ? "" : f2(now / eps));
			q.put("deviation", f2(deviation(st)));
			q.put("circulateMarketValue", String.format(Locale.US, "%.0f", now * num(st, "floatShares")));
			q.put("committee", f2(orders == 0 ? 0 : (num(st, "bid") - num(st, "ask")) / orders * 100));
			q.put("totalMarketValue", String.format(Locale.US, "%.0f", now * num(st, "shares")));
		}
		return q;
	}

	/**
	 * The minute chart: a smooth path from open through the day's low and high (the high first on
	 * a falling day) to now, volume spread over the day heavier at both ends, the running average.
	 */
	static Map<String, Object> minutes(Map<String, Object> st) {
		double prev = num(st, "prevClose"), open = num(st, "open"), now = num(st, "now");
		double high = num(st, "high"), low = num(st, "low");
		boolean suspended = suspended(st);
		double[] at = { 0, 60, 180, 240 };
		double[] price = now >= open ? new double[] { open, low, high, now } : new double[] { open, high, low, now };
		double weights = 0;
		for (int i = 0; i < POINTS; i++) {
			weights += weight(i);
		}
		long hands = (long) num(st, "volume"), left = hands;
		double sumValue = 0, sumVolume = 0;
		List<String> timeZ = new ArrayList<String>();
		List<Object> data = new ArrayList<Object>();
		for (int i = 0; i < POINTS; i++) {
			int minute = i <= 120 ? 9 * 60 + 30 + i : 13 * 60 + i - 120;
			timeZ.add(String.format("%02d%02d", minute / 60, minute % 60));
			double p = prev;
			if (!suspended) {
				int k = i < at[1] ? 0 : i < at[2] ? 1 : 2;
				double u = (i - at[k]) / (at[k + 1] - at[k]);
				p = round2(price[k] + (price[k + 1] - price[k]) * (1 - Math.cos(Math.PI * u)) / 2);
			}
			long h = i == POINTS - 1 ? left : (long) (hands * weight(i) / weights);
			left -= h;
			sumValue += p * h;
			sumVolume += h;
			Map<String, Object> point = new LinkedHashMap<String, Object>();
			point.put("newPrice", p);
			point.put("turnoverVolumeMinute", h * 100);
			point.put("avgPrice", sumVolume == 0 ? p : round2(sumValue / sumVolume));
			point.put("change", round2(p - prev));
			point.put("changePCT", round2((p - prev) / prev * 100));
			data.add(point);
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("secCode", st.get("code"));
		m.put("secName", st.get("name"));
		m.put("prevClosePrice", prev);
		m.put("openPrice", open);
		m.put("highPrice", high);
		m.put("lowPrice", low);
		m.put("lastTimePoint", POINTS - 1);
		m.put("timeZ", timeZ);
		m.put("data", data);
		return m;
	}

	private static double weight(int i) {
		double x = (i - 120) / 120.0;
		return 1 + 2 * x * x;
	}

	/** Today at the close. */
	static String tradingDay() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 15:00:00";
	}

	static double num(Map<String, Object> m, String key) {
		Object o = m.get(key);
		return o == null ? 0 : ((Number) o).doubleValue();
	}

	/** A stock with no trade today has low 0 (the app shows it as suspended); HK and US rows have no low. */
	static boolean suspended(Map<String, Object> st) {
		return st.containsKey("low") && num(st, "low") == 0;
	}

	static double change(Map<String, Object> st) {
		return suspended(st) ? 0 : num(st, "now") - num(st, "prevClose");
	}

	static double rate(Map<String, Object> st) {
		return change(st) / num(st, "prevClose") * 100;
	}

	static double amplitude(Map<String, Object> st) {
		return suspended(st) ? 0 : (num(st, "high") - num(st, "low")) / num(st, "prevClose") * 100;
	}

	/** Turnover rate in percent: volume (hands of 100 shares) over the shares. */
	static double turnover(Map<String, Object> st) {
		return num(st, "volume") * 100 / num(st, "shares") * 100;
	}

	/** Volume ratio: today's volume over the five-day average. */
	static double deviation(Map<String, Object> st) {
		return num(st, "vol5") == 0 ? 0 : num(st, "volume") / num(st, "vol5");
	}

	static String f2(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
