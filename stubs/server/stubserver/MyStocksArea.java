/*
 * Replacement server, my stocks' community calls (stand-in for the community API's mod=stock): each
 * user's stock list (stock_list, stock_add, multi_stock_add, stock_del, update_stock_seqs, info) and
 * push flags (get_push_settings, push_set), seeded from stubs/data/mystocks.json and kept in memory;
 * the hot stocks (by turnover in stubs/data/stocks.json) and a stock's discussion (topic_list, the
 * posts of TopicArea with that secuCode and the replies to them). Full ids: market + code, SH600000.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Request;

public class MyStocksArea {

	/** Discussion rows per page. */
	static final int PAGE = 20;

	/** User name -> full ids of the user's stocks, in the user's order. */
	public static final Map<String, List<String>> stocks = new ConcurrentHashMap<String, List<String>>();

	/** User name -> full id -> {"ggFlag","ybFlag"} ("1" on, "0" off). */
	public static final Map<String, Map<String, Map<String, String>>> push = new ConcurrentHashMap<String, Map<String, Map<String, String>>>();

	@SuppressWarnings("unchecked")
	public static void register(final StubServer s) throws Exception {
		for (Map.Entry<String, Object> u : ((Map<String, Object>) s.data("mystocks.json")).entrySet()) {
			Map<String, Object> seed = (Map<String, Object>) u.getValue();
			stocks.put(u.getKey(), Collections.synchronizedList(new ArrayList<String>((List<String>) seed.get("stocks"))));
			Map<String, Map<String, String>> flags = new ConcurrentHashMap<String, Map<String, String>>();
			for (Map.Entry<String, Object> f : ((Map<String, Object>) seed.get("push")).entrySet()) {
				flags.put(f.getKey(), new HashMap<String, String>((Map<String, String>) f.getValue()));
			}
			push.put(u.getKey(), flags);
		}
		// type (1: stocks) is the only kind of list kept.
		s.cy("stock", "stock_list", r -> {
			List<Object> info = new ArrayList<Object>();
			for (String id : snapshot(mine(s, r))) {
				info.add(row(s, id));
			}
			return info(info);
		});
		s.cy("stock", "stock_add", r -> {
			List<String> mine = mine(s, r);
			String id = fullId(s, r.p("secuCode"));
			if (id == null) {
				return StubServer.cyResult(13001, "股票不存在", null);
			}
			synchronized (mine) {
				if (mine.contains(id)) {
					return StubServer.cyResult(13003, "已经是自选股", null);
				}
				mine.add(id);
			}
			return StubServer.cyResult(0, "添加成功", row(s, id));
		});
		// secuCode: full ids or plain codes joined by commas; 13003 when every one is held already.
		s.cy("stock", "multi_stock_add", r -> {
			List<String> mine = mine(s, r);
			int added = 0;
			for (String code : r.p("secuCode").split(",")) {
				String id = fullId(s, code.trim());
				synchronized (mine) {
					if (id != null && !mine.contains(id)) {
						mine.add(id);
						added++;
					}
				}
			}
			return added > 0 ? StubServer.cyResult(0, "同步成功", null) : StubServer.cyResult(13003, "已经是自选股", null);
		});
		s.cy("stock", "stock_del", r -> {
			String id = fullId(s, r.p("secuCode"));
			return mine(s, r).remove(id) ? StubServer.cyResult(0, "删除成功", null) : StubServer.cyResult(13004, "不是自选股", null);
		});
		// seqs: {SH600000:1,SZ000001:2}, keys quoted or not; stocks left out keep their order after the others.
		s.cy("stock", "update_stock_seqs", r -> {
			List<String> mine = mine(s, r);
			final Map<String, Integer> seq = new HashMap<String, Integer>();
			Matcher m = Pattern.compile("\"?(\\w+)\"?\\s*:\\s*(\\d+)").matcher(r.p("seqs"));
			while (m.find()) {
				seq.put(m.group(1).toUpperCase(), Integer.valueOf(m.group(2)));
			}
			synchronized (mine) {
				Collections.sort(mine, Comparator.comparing((String id) -> seq.getOrDefault(id, Integer.MAX_VALUE)));
			}
			return StubServer.cyResult(0, "", null);
		});
		s.cy("stock", "info", r -> {
			List<String> mine = mine(s, r);
			String id = fullId(s, r.p("secuCode"));
			if (id == null) {
				return StubServer.cyResult(13001, "股票不存在", null);
			}
			Map<String, Object> d = row(s, id);
			d.put("is_follow", mine.contains(id) ? 1 : 0);
			return StubServer.cyResult(0, "", d);
		});
		s.cy("stock", "get_push_settings", r -> {
			Map<String, String> f = flags(s, r).get(r.p("secuCode"));
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("ggFlag", f == null ? "0" : f.get("ggFlag"));
			d.put("ybFlag", f == null ? "0" : f.get("ybFlag"));
			return StubServer.cyResult(0, "", d);
		});
		s.cy("stock", "push_set", r -> {
			Map<String, Map<String, String>> mine = flags(s, r);
			Map<String, String> f = new HashMap<String, String>();
			f.put("ggFlag", "1".equals(r.p("ggFlag")) ? "1" : "0");
			f.put("ybFlag", "1".equals(r.p("ybFlag")) ? "1" : "0");
			mine.put(r.p("secuCode"), f);
			return StubServer.cyResult(0, "设置成功", null);
		});
		// The ten stocks with the highest turnover.
		s.cy("stock", "hot_stock", r -> {
			anyone(s, r);
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(s.list("stocks.json"));
			l.sort(Comparator.comparing((Map<String, Object> st) -> ((Number) st.get("amount")).doubleValue()).reversed());
			List<Object> info = new ArrayList<Object>();
			for (Map<String, Object> st : l.subList(0, Math.min(10, l.size()))) {
				info.add(row(s, st.get("market") + "" + st.get("code")));
			}
			return info(info);
		});
		// secuCode: full ids joined by commas; type: discuss. Newest first, after lastid/lasttimestamp.
		s.cy("stock", "topic_list", r -> {
			anyone(s, r);
			List<String> codes = Arrays.asList(r.p("secuCode").split(","));
			long lastid = r.p("lastid").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.p("lastid"));
			long lastts = r.p("lasttimestamp").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.p("lasttimestamp"));
			List<Map<String, Object>> all;
			synchronized (TopicArea.posts) {
				all = new ArrayList<Map<String, Object>>(TopicArea.posts);
			}
			List<Object> info = new ArrayList<Object>();
			for (int i = all.size() - 1; i >= 0 && info.size() < PAGE; i--) {
				Map<String, Object> p = all.get(i);
				long tid = ((Number) p.get("tid")).longValue();
				long addtime = ((Number) p.get("addtime")).longValue();
				Map<String, Object> root = p;
				while (root != null && replies(root)) {
					root = TopicArea.find(String.valueOf(root.get("totid")));
				}
				boolean after = addtime < lastts || addtime == lastts && tid < lastid;
				if (after && root != null && codes.contains(root.get("secuCode")) && r.p("type").equals(root.get("type"))) {
					Map<String, Object> row = TopicArea.row(p);
					if (p != root) {
						Map<String, Object> src = TopicArea.row(TopicArea.find(String.valueOf(p.get("totid"))));
						src.keySet().retainAll(Arrays.asList("tid", "uid", "nickname", "dateline", "from_string"));
						row.put("source", src);
					}
					info.add(row);
				}
			}
			return info(info);
		});
	}

	/** The stock list of the call's user; Expired (ret 23) when its authcode is unknown. */
	static List<String> mine(StubServer s, Request r) throws Exception {
		String name = (String) s.account(r).get("username");
		stocks.putIfAbsent(name, Collections.synchronizedList(new ArrayList<String>()));
		push.putIfAbsent(name, new ConcurrentHashMap<String, Map<String, String>>());
		return stocks.get(name);
	}

	/** The push flags of the call's user, by full id. */
	static Map<String, Map<String, String>> flags(StubServer s, Request r) throws Exception {
		mine(s, r);
		return push.get(s.user(r));
	}

	static boolean replies(Map<String, Object> p) {
		return p.containsKey("totid") && !"0".equals(String.valueOf(p.get("totid")));
	}

	/** Calls anyone may make; a stale authcode still answers ret 23. */
	static void anyone(StubServer s, Request r) throws Exception {
		if (!r.p("authcode").isEmpty()) {
			s.account(r);
		}
	}

	static List<String> snapshot(List<String> l) {
		synchronized (l) {
			return new ArrayList<String>(l);
		}
	}

	/** The full id of a stock or index given by full id or (a stock) by plain code; null if unknown. */
	static String fullId(StubServer s, String code) throws Exception {
		code = code.toUpperCase();
		if (code.matches("(SH|SZ)\\d{6}")) {
			String market = code.substring(0, 2);
			boolean known = QuoteArea.find(s.list("stocks.json"), market, code.substring(2)) != null
					|| QuoteArea.find(s.list("indexes.json"), market, code.substring(2)) != null;
			return known ? code : null;
		}
		Map<String, Object> st = QuoteArea.find(s.list("stocks.json"), null, code);
		return st == null ? null : st.get("market") + code;
	}

	static Map<String, Object> row(StubServer s, String id) throws Exception {
		Map<String, Object> st = QuoteArea.find(s.list("stocks.json"), id.substring(0, 2), id.substring(2));
		if (st == null) {
			st = QuoteArea.find(s.list("indexes.json"), id.substring(0, 2), id.substring(2));
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("secuCode", id);
		m.put("secuName", st.get("name"));
		return m;
	}

	static String info(List<Object> info) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("info", info);
		return StubServer.cyResult(0, "", d);
	}
}
