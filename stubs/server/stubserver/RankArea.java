/*
 * Replacement server, rankings part (stand-in): the ranking SOAP calls of the quote services
 * (hszdfindex/hszdfmore for Shanghai-Shenzhen, hkzdfindex/hkzdfmore for Hong Kong,
 * uszdfindex/uscngngzdfmore/uszdfmore for the US, zjllzdfindex/zjllzdfmore for money flow). The
 * lists are ranked here from stubs/data: stocks.json, concepts.json, hkstocks.json, usstocks.json
 * and indexes.json. An "index" call gives the first rows of each list, a "more" call one whole
 * list or one page of it. Suspended stocks are in no list.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import stubserver.StubServer.Json;

public class RankArea {

	/** Rows of each list in an "index" call. */
	static final int TOP = 5;

	static final String[] HK = { "lcg", "gqg", "hcg", "cyb" };
	static final String[] EXCHANGE = { "NYSE", "AMEX", "NASDAQ" };

	public static void register(final StubServer s) {
		// Lists: [concepts as [name, rate, index], zfb, dfb, hslb, zhenfb], rows [code, name, price, value].
		s.soap("hszdfindex", r -> {
			List<Object> lists = new ArrayList<Object>();
			List<Object> concepts = new ArrayList<Object>();
			for (Map<String, Object> c : top(concepts(s))) {
				concepts.add(Arrays.asList(c.get("name"), QuoteArea.f2(QuoteArea.rate(c)), QuoteArea.f2(QuoteArea.num(c, "now"))));
			}
			lists.add(concepts);
			for (int type = 1; type <= 4; type++) {
				lists.add(rows(top(hs(s, type, "")), type));
			}
			return Json.write(lists);
		});
		// in0 list (0 gnzfb .. 6 cjtz), in1 concept name or "", in2 page size, in3 page.
		s.soap("hszdfmore", r -> {
			int type = r.i("in0", 0);
			return Json.write(Arrays.asList(rows(page(hs(s, type, r.p("in1")), r.i("in2", 10), r.i("in3", 1)), type)));
		});
		// Lists: [AH pairs, lcg, gqg, hcg, cyb].
		s.soap("hkzdfindex", r -> {
			List<Object> lists = new ArrayList<Object>();
			lists.add(ah(s));
			for (String g : HK) {
				lists.add(rows(top(hk(s, g)), 1));
			}
			return Json.write(lists);
		});
		// in0 list (0 lcg .. 3 cyb), whole.
		s.soap("hkzdfmore", r -> result(rows(hk(s, HK[r.i("in0", 0)]), 1)));
		// Lists: [zggng, njs, mjs, nsdk].
		s.soap("uszdfindex", r -> {
			List<Object> lists = new ArrayList<Object>();
			lists.add(rows(top(us(s, null)), 1));
			for (String exchange : EXCHANGE) {
				lists.add(rows(top(us(s, exchange)), 1));
			}
			return Json.write(lists);
		});
		// in0 page size, in1 page.
		s.soap("uscngngzdfmore", r -> Json.write(Arrays.asList(rows(page(us(s, null), r.i("in0", 10), r.i("in1", 1)), 1))));
		// in0 list (0 njs, 1 mjs, 2 nsdk), whole.
		s.soap("uszdfmore", r -> result(rows(us(s, EXCHANGE[r.i("in0", 0)]), 1)));
		// Lists: [markets as [name, flow, index], ggzjlr, ggzjlc, gglryd, gglcyd], rows [code, name, flow, price]
		// (the parser files the flow as nowPrice and the price as flow).
		s.soap("zjllzdfindex", r -> {
			List<Object> lists = new ArrayList<Object>();
			lists.add(markets(s));
			for (int type = 1; type <= 4; type++) {
				lists.add(flowRows(top(flows(s, type))));
			}
			return Json.write(lists);
		});
		// in0 list (0 sczjlx .. 4 gglcyd), in2 page size, in3 page.
		s.soap("zjllzdfmore", r -> {
			int type = r.i("in0", 0);
			List<Object> l = type == 0 ? markets(s) : flowRows(page(flows(s, type), r.i("in2", 10), r.i("in3", 1)));
			return Json.write(Arrays.asList(l));
		});
	}

	/**
	 * The traded A shares of a Shanghai-Shenzhen list: 0 those of the concept (of any concept when
	 * empty) and 1 all, by rate falling; 2 all by rate rising; 3 by turnover rate; 4 by amplitude;
	 * 5 the rising streaks by days; 6 the volume surges by volume ratio.
	 */
	static List<Map<String, Object>> hs(StubServer s, int type, String concept) throws Exception {
		List<String> members = new ArrayList<String>();
		for (Map<String, Object> c : s.list("concepts.json")) {
			if (concept.isEmpty() || concept.equals(c.get("name"))) {
				for (Object code : (List<?>) c.get("codes")) {
					members.add((String) code);
				}
			}
		}
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> st : s.list("stocks.json")) {
			boolean in = type == 0 ? members.contains(st.get("code"))
					: type == 5 ? QuoteArea.num(st, "upDays") > 0 : type != 6 || QuoteArea.deviation(st) > 1;
			if (in && !QuoteArea.suspended(st)) {
				l.add(st);
			}
		}
		switch (type) {
		case 2:
			return sorted(l, QuoteArea::rate, false);
		case 3:
			return sorted(l, QuoteArea::turnover, true);
		case 4:
			return sorted(l, QuoteArea::amplitude, true);
		case 5:
			return sorted(l, st -> QuoteArea.num(st, "upDays"), true);
		case 6:
			return sorted(l, QuoteArea::deviation, true);
		default:
			return sorted(l, QuoteArea::rate, true);
		}
	}

	/** Rows [code, name, price, value]: the turnover rate for list 3, the amplitude for 4, else the rate. */
	static List<Object> rows(List<Map<String, Object>> l, int type) {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> st : l) {
			double v = type == 3 ? QuoteArea.turnover(st) : type == 4 ? QuoteArea.amplitude(st) : QuoteArea.rate(st);
			rows.add(Arrays.asList(st.get("code"), st.get("name"), QuoteArea.f2(QuoteArea.num(st, "now")), QuoteArea.f2(v)));
		}
		return rows;
	}

	/** The concepts by rate: each an index moved by its stocks' market value (name, prevClose, now). */
	static List<Map<String, Object>> concepts(StubServer s) throws Exception {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : s.list("concepts.json")) {
			double before = 0, after = 0;
			for (Object code : (List<?>) c.get("codes")) {
				Map<String, Object> st = QuoteArea.find(s.list("stocks.json"), null, (String) code);
				before += QuoteArea.num(st, "prevClose") * QuoteArea.num(st, "shares");
				after += (QuoteArea.num(st, "prevClose") + QuoteArea.change(st)) * QuoteArea.num(st, "shares");
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("name", c.get("name"));
			m.put("prevClose", c.get("prevClose"));
			m.put("now", QuoteArea.num(c, "prevClose") * after / before);
			l.add(m);
		}
		return sorted(l, QuoteArea::rate, true);
	}

	/** The Hong Kong stocks of a group, by rate falling. */
	static List<Map<String, Object>> hk(StubServer s, String group) throws Exception {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> st : s.list("hkstocks.json")) {
			if (((List<?>) st.get("groups")).contains(group)) {
				l.add(st);
			}
		}
		return sorted(l, QuoteArea::rate, true);
	}

	/** Rows [codeA, nameA, priceA, rateA, codeH, nameH, priceH, rateH] of the stocks listed in both markets. */
	static List<Object> ah(StubServer s) throws Exception {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> h : s.list("hkstocks.json")) {
			Map<String, Object> a = h.containsKey("a") ? QuoteArea.find(s.list("stocks.json"), null, (String) h.get("a")) : null;
			if (a != null) {
				rows.add(Arrays.asList(a.get("code"), a.get("name"), QuoteArea.f2(QuoteArea.num(a, "now")),
						QuoteArea.f2(QuoteArea.rate(a)), h.get("code"), h.get("name"), QuoteArea.f2(QuoteArea.num(h, "now")),
						QuoteArea.f2(QuoteArea.rate(h))));
			}
		}
		return rows;
	}

	/** The US stocks of an exchange, or the Chinese companies (exchange null), by rate falling. */
	static List<Map<String, Object>> us(StubServer s, String exchange) throws Exception {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> st : s.list("usstocks.json")) {
			if (exchange == null ? Boolean.TRUE.equals(st.get("china")) : exchange.equals(st.get("exchange"))) {
				l.add(st);
			}
		}
		return sorted(l, QuoteArea::rate, true);
	}

	/** Net money flow of a stock in yuan. */
	static double net(Map<String, Object> st) {
		return QuoteArea.num(st, "inflow") - QuoteArea.num(st, "outflow");
	}

	/**
	 * The stocks of a flow list: 1 net inflow by flow, 2 net outflow by flow, 3 net inflow by flow
	 * over turnover, 4 net outflow by flow over turnover; the largest first.
	 */
	static List<Map<String, Object>> flows(StubServer s, int type) throws Exception {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> st : s.list("stocks.json")) {
			if (type % 2 == 1 ? net(st) > 0 : net(st) < 0) {
				l.add(st);
			}
		}
		if (type <= 2) {
			return sorted(l, RankArea::net, type == 1);
		}
		return sorted(l, st -> net(st) / QuoteArea.num(st, "amount"), type == 3);
	}

	/** Rows [code, name, net flow in 100 million yuan, price]. */
	static List<Object> flowRows(List<Map<String, Object>> l) {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> st : l) {
			rows.add(Arrays.asList(st.get("code"), st.get("name"), QuoteArea.f2(net(st) / 1e8), QuoteArea.f2(QuoteArea.num(st, "now"))));
		}
		return rows;
	}

	/** Rows [market, net flow in 100 million yuan, its index]: Shanghai, Shenzhen and its growth board. */
	static List<Object> markets(StubServer s) throws Exception {
		String[][] markets = { { "沪市", "SH", "000001" }, { "深市", "SZ", "399001" }, { "创业板", "300", "399006" } };
		List<Object> rows = new ArrayList<Object>();
		for (String[] m : markets) {
			double flow = 0;
			for (Map<String, Object> st : s.list("stocks.json")) {
				if (m[1].equals(st.get("market")) || ((String) st.get("code")).startsWith(m[1])) {
					flow += net(st);
				}
			}
			Map<String, Object> index = QuoteArea.find(s.list("indexes.json"), null, m[2]);
			rows.add(Arrays.asList(m[0], QuoteArea.f2(flow / 1e8), QuoteArea.f2(QuoteArea.num(index, "now"))));
		}
		return rows;
	}

	static String result(List<Object> rows) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("result", rows);
		return Json.write(m);
	}

	static List<Map<String, Object>> sorted(List<Map<String, Object>> l, ToDoubleFunction<Map<String, Object>> key, boolean desc) {
		Comparator<Map<String, Object>> c = Comparator.comparingDouble(key);
		Collections.sort(l, desc ? c.reversed() : c);
		return l;
	}

	static <T> List<T> top(List<T> l) {
		return l.subList(0, Math.min(TOP, l.size()));
	}

	static <T> List<T> page(List<T> l, int size, int page) {
		int from = Math.min(l.size(), Math.max(0, (page - 1) * size));
		return l.subList(from, Math.min(l.size(), from + size));
	}
}
