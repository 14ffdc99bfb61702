/*
 * Replacement server, news part (stand-in): the news lists of the StockDetailService SOAP service
 * (classicBulletin, stockBulletin, speciaBullein, stockNews), the article XML pages
 * (/common/finalpage/cms|yb/...), the pictures (/pic/..., /face/...), the announcement PDFs
 * (/finalpage/...) and the article likes and comments of the community API. Articles come from
 * stubs/data/articles.json; a stock's news, announcements and reports are made from its templates
 * there, for every stock in stocks.json. Times are relative to the server's start.
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer.Json;
import stubserver.StubServer.Response;

public class NewsArea {

	/** Rows per page of the news desk lists, whatever size the app asks for. */
	static final int PAGE = 5;

	/** The source every article is filed under (the app sends it back as fromsource). */
	static final String FROMSOURCE = "CMSTOP";

	/** Likes by fromsource/fromid. */
	static final Map<String, Integer> digs = new ConcurrentHashMap<String, Integer>();

	static long start;

	public static void register(final StubServer s) throws Exception {
		start = System.currentTimeMillis() / 60000 * 60000;
		for (Map<String, Object> a : s.list("articles.json")) {
			if (a.containsKey("digs")) {
				digs.put(FROMSOURCE + "/" + a.get("id"), ((Number) a.get("digs")).intValue());
			}
			if (a.containsKey("comments")) {
				seedComments(s, a);
			}
		}
		// [[header rows], [list rows of page in1]]
		s.soap("classicBulletin", r -> {
			List<Object> modules = new ArrayList<Object>();
			modules.add(rows(listed(s, "top")));
			modules.add(rows(page(listed(s, "hp"), PAGE, r.i("in1", 1))));
			return Json.write(modules);
		});
		// in0 = 4 topics, 5 market, 6 company; in2 = page
		s.soap("stockBulletin", r -> Json.write(rows(page(listed(s, r.p("in0")), PAGE, r.i("in2", 1)))));
		// in0 = topic id
		s.soap("speciaBullein", r -> {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : s.list("articles.json")) {
				if (r.p("in0").equals(a.get("topic"))) {
					l.add(a);
				}
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("result", rows(sorted(l)));
			return Json.write(m);
		});
		// in0 = 0 news, 1 announcements, 2 reports; in1 = codes, comma-separated; in3 = size; in4 = page
		s.soap("stockNews", r -> {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (String code : r.p("in1").split(",")) {
				l.addAll(stockArticles(s, r.i("in0", 0), code.trim()));
			}
			return Json.write(rows(page(sorted(l), r.i("in3", 20), r.i("in4", 1))));
		});
		// research reports are filed under yb/, other articles under cms/, by their day
		s.path("/common/finalpage/", r -> {
			Map<String, Object> a = byPath(s, r.path);
			if (a == null || !r.path.equals("/common/finalpage/" + (kind(a) == 2 ? "yb/" : "cms/") + folder(a) + a.get("id") + ".xml")) {
				return notFound();
			}
			return StubServer.text("text/xml; charset=utf-8", xml(a));
		});
		// only announcements have a PDF
		s.path("/finalpage/", r -> {
			Map<String, Object> a = byPath(s, r.path);
			if (a == null || kind(a) != 1 || !r.path.equals("/finalpage/" + folder(a) + a.get("id") + ".PDF")) {
				return notFound();
			}
			return Response.of("application/pdf", read(s, "notice.pdf"));
		});
		s.path("/pic/", r -> picture(s, r.path.substring(r.path.lastIndexOf('/') + 1)));
		s.path("/face/", r -> picture(s, "face.png"));
		s.cy("topic", "dig_counts", r -> digResult(digs.getOrDefault(r.p("fromsource") + "/" + r.p("fromid"), 0)));
		s.cy("topic", "dig", r -> digResult(digs.merge(r.p("fromsource") + "/" + r.p("fromid"), 1, Integer::sum)));
		s.cy("topic", "comment", r -> StubServer.cyResult(0, "评论成功", TopicArea.row(TopicArea.add(s, r))));
		s.cy("topic", "comment_list", r -> {
			List<Object> info = new ArrayList<Object>();
			for (Map<String, Object> p : TopicArea.where("fromid", r.p("fromid"))) {
				if (r.p("fromsource").equals(p.get("fromsource"))) {
					info.add(TopicArea.row(p));
				}
			}
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("info", info);
			return StubServer.cyResult(0, "", d);
		});
	}

	static String digResult(int n) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("digcounts", String.valueOf(n));
		return StubServer.cyResult(0, "", d);
	}

	/** An article's comments from articles.json, stored as posts of their users. */
	static void seedComments(StubServer s, Map<String, Object> a) throws Exception {
		for (Object o : (List<?>) a.get("comments")) {
			Map<?, ?> c = (Map<?, ?>) o;
			for (Map<String, Object> u : s.list("users.json")) {
				if (u.get("username").equals(c.get("username"))) {
					Map<String, Object> post = new LinkedHashMap<String, Object>();
					post.put("content", c.get("content"));
					post.put("fromid", a.get("id"));
					post.put("fromsource", FROMSOURCE);
					post.put("fromtype", "1");
					post.put("type", "both");
					post.put("from", "android");
					post.put("uid", u.get("uid"));
					post.put("username", u.get("username"));
					post.put("nickname", u.get("nickname"));
					post.put("face", u.get("face"));
					post.put("addtime", start / 1000 - ((Number) c.get("ago")).longValue() * 60);
					synchronized (TopicArea.posts) {
						post.put("tid", (long) (1000 + TopicArea.posts.size()));
						TopicArea.posts.add(post);
					}
				}
			}
		}
	}

	/** The articles of a list, newest first. */
	static List<Map<String, Object>> listed(StubServer s, String list) throws Exception {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : s.list("articles.json")) {
			if (((List<?>) a.get("lists")).contains(list)) {
				l.add(a);
			}
		}
		return sorted(l);
	}

	static List<Map<String, Object>> sorted(List<Map<String, Object>> l) {
		Collections.sort(l, Comparator.comparingLong(a -> ((Number) a.get("ago")).longValue()));
		return l;
	}

	static <T> List<T> page(List<T> l, int size, int page) {
		int from = Math.min(l.size(), Math.max(0, (page - 1) * size));
		return l.subList(from, Math.min(l.size(), from + size));
	}

	/**
	 * A stock's articles of one kind, from the templates of list "stock"+kind: each template gives
	 * "times" articles, "every" hours apart. Their id is kind+1, the code and a 2-digit number.
	 */
	static List<Map<String, Object>> stockArticles(StubServer s, int kind, String code) throws Exception {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		Map<String, Object> stock = null;
		for (Map<String, Object> st : s.list("stocks.json")) {
			if (code.equals(st.get("code"))) {
				stock = st;
			}
		}
		if (stock == null) {
			return l;
		}
		int n = 0;
		for (Map<String, Object> t : listed(s, "stock" + kind)) {
			for (int i = 0; i < ((Number) t.get("times")).intValue(); i++, n++) {
				long ago = ((Number) t.get("ago")).longValue() + i * ((Number) t.get("every")).longValue() * 60;
				String date = new SimpleDateFormat("M月d日").format(new Date(start - ago * 60000));
				Map<String, Object> a = new LinkedHashMap<String, Object>();
				for (Map.Entry<String, Object> e : t.entrySet()) {
					Object v = e.getValue();
					if (v instanceof String) {
						v = fill((String) v, stock, date);
					} else if (e.getKey().equals("pages")) {
						List<Object> pages = new ArrayList<Object>();
						for (Object p : (List<?>) v) {
							pages.add(fill((String) p, stock, date));
						}
						v = pages;
					}
					a.put(e.getKey(), v);
				}
				a.put("id", (kind + 1) + code + String.format("%02d", n));
				a.put("ago", ago);
				a.put("stockAbbr", stock.get("name"));
				l.add(a);
			}
		}
		return l;
	}

	static String fill(String t, Map<String, Object> stock, String date) {
		return t.replace("{name}", (String) stock.get("name")).replace("{code}", (String) stock.get("code")).replace("{date}", date);
	}

	/** An article of articles.json or a stock's article, by id. */
	static Map<String, Object> find(StubServer s, String id) throws Exception {
		for (Map<String, Object> a : s.list("articles.json")) {
			if (id.equals(a.get("id"))) {
				return a;
			}
		}
		if (id.length() == 9 && id.charAt(0) >= '1' && id.charAt(0) <= '3') {
			for (Map<String, Object> a : stockArticles(s, id.charAt(0) - '1', id.substring(1, 7))) {
				if (id.equals(a.get("id"))) {
					return a;
				}
			}
		}
		return null;
	}

	/** The article a file path names by its file name, or null. */
	static Map<String, Object> byPath(StubServer s, String path) throws Exception {
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.indexOf('.') < 0 ? null : find(s, name.substring(0, name.indexOf('.')));
	}

	/** 0 news, 1 announcement, 2 research report (by a stock article's id; the others are news). */
	static int kind(Map<String, Object> a) {
		String id = (String) a.get("id");
		return id.length() == 9 ? id.charAt(0) - '1' : 0;
	}

	/** The month and day folders of an article's files: yyyyMM/dd/. */
	static String folder(Map<String, Object> a) {
		Date d = new Date(start - ((Number) a.get("ago")).longValue() * 60000);
		return new SimpleDateFormat("yyyyMM/dd/").format(d);
	}

	static Response notFound() {
		Response nf = StubServer.text("text/plain; charset=utf-8", "not found");
		nf.status = 404;
		return nf;
	}

	/** The rows as PullSTCNService reads them by position, every value a string. */
	static List<Object> rows(List<Map<String, Object>> articles) {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> a : articles) {
			Date d = new Date(start - ((Number) a.get("ago")).longValue() * 60000);
			String month = new SimpleDateFormat("yyyyMM").format(d);
			String day = new SimpleDateFormat("dd").format(d);
			StringBuilder pics = new StringBuilder();
			if (a.containsKey("pics")) {
				for (Object p : (List<?>) a.get("pics")) {
					pics.append(pics.length() > 0 ? "," : "").append("http://upload.example/pic/").append(p);
				}
			}
			List<Object> row = new ArrayList<Object>();
			row.add(a.get("id"));
			row.add(a.get("title"));
			row.add(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d));
			row.add("");
			row.add(String.valueOf(d.getTime()));
			row.add("1");
			row.add(month);
			row.add(day);
			row.add("");
			row.add("");
			row.add("");
			row.add(a.get("from"));
			row.add("http://www.news-portal.example/news/" + month + "/" + day + "/content_" + a.get("id") + ".htm");
			row.add(a.containsKey("stockAbbr") ? a.get("stockAbbr") : "");
			row.add("1");
			row.add("0");
			row.add(String.valueOf(((List<?>) a.get("pages")).size()));
			row.add(a.containsKey("image") ? "pic/" + a.get("image") : "");
			row.add(a.get("abstract"));
			row.add(FROMSOURCE);
			row.add(pics.toString());
			row.add(a.containsKey("weight") ? a.get("weight") : "0");
			rows.add(row);
		}
		return rows;
	}

	/** The article page: one content element per page, the HTML in CDATA. */
	static String xml(Map<String, Object> a) {
		List<?> pages = (List<?>) a.get("pages");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><article>");
		sb.append("<textid>").append(a.get("id")).append("</textid>");
		sb.append("<title>").append(StubServer.escape((String) a.get("title"))).append("</title>");
		sb.append("<date>").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(start - ((Number) a.get("ago")).longValue() * 60000))).append("</date>");
		sb.append("<source>").append(StubServer.escape((String) a.get("from"))).append("</source>");
		sb.append("<pagecount>").append(pages.size()).append("</pagecount>");
		for (Object p : pages) {
			sb.append("<content><![CDATA[").append(p).append("]]></content>");
		}
		return sb.append("</article>").toString();
	}

	static Object picture(StubServer s, String name) throws Exception {
		if (!new File(s.dataDir, "pic/" + name).exists()) {
			return notFound();
		}
		return Response.of(name.endsWith(".png") ? "image/png" : "image/jpeg", read(s, "pic/" + name));
	}

	static byte[] read(StubServer s, String name) throws Exception {
		return Files.readAllBytes(new File(s.dataDir, name).toPath());
	}
}
