/*
 * Replacement server, community posts (stand-in): one store of posts for every host, seeded from
 * stubs/data/posts.json. topic&code=add stores a post (a stock reply, a share, a question or an
 * answer, by its form fields), topic&code=topic_info gives a post's full text. The list calls of
 * each screen read the same store.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Request;

public class TopicArea {

	/** All posts, oldest first; each holds the form fields it was posted with. */
	public static final List<Map<String, Object>> posts = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

	public static void register(final StubServer s) throws Exception {
		List<Map<String, Object>> seeds = s.list("posts.json");
		for (int i = 0; i < seeds.size(); i++) {
			Map<String, Object> post = new LinkedHashMap<String, Object>(seeds.get(i));
			post.put("tid", (long) (1000 + i));
			post.put("addtime", System.currentTimeMillis() / 1000 - 3600L * (seeds.size() - i));
			posts.add(post);
		}
		s.cy("topic", "add", r -> {
			Map<String, Object> post = add(s, r);
			return StubServer.cyResult(0, "发表成功", row(post));
		});
		s.cy("topic", "topic_info", r -> {
			Map<String, Object> post = find(r.p("tid"));
			if (post == null) {
				return StubServer.cyResult(1, "no topic", null);
			}
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("tid", post.get("tid"));
			d.put("content", post.get("content"));
			return StubServer.cyResult(0, "", d);
		});
	}

	/** Stores a post of the signed-in user with the request's form fields. */
	public static Map<String, Object> add(StubServer s, Request r) throws Exception {
		Map<String, Object> user = s.account(r);
		Map<String, Object> post = new LinkedHashMap<String, Object>(r.params);
		post.remove("authcode");
		post.put("uid", user.get("uid"));
		post.put("username", user.get("username"));
		post.put("nickname", user.get("nickname"));
		post.put("face", user.get("face"));
		post.put("addtime", System.currentTimeMillis() / 1000);
		synchronized (posts) {
			post.put("tid", (long) (1000 + posts.size()));
			posts.add(post);
		}
		return post;
	}

	public static Map<String, Object> find(String tid) {
		synchronized (posts) {
			for (Map<String, Object> p : posts) {
				if (String.valueOf(p.get("tid")).equals(tid)) {
					return p;
				}
			}
		}
		return null;
	}

	/** The posts whose field has the value, newest first. */
	public static List<Map<String, Object>> where(String field, String value) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		synchronized (posts) {
			for (Map<String, Object> p : posts) {
				if (value.equals(String.valueOf(p.get(field)))) {
					l.add(0, p);
				}
			}
		}
		return l;
	}

	/** A post as the community API shows it: every key the app's parsers read, strings as strings. */
	public static Map<String, Object> row(Map<String, Object> p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		long addtime = ((Number) p.get("addtime")).longValue();
		String content = String.valueOf(p.get("content"));
		m.put("tid", String.valueOf(p.get("tid")));
		m.put("uid", String.valueOf(p.get("uid")));
		m.put("username", p.get("username"));
		m.put("nickname", p.get("nickname"));
		m.put("face", p.get("face"));
		m.put("face_original", p.get("face"));
		m.put("signature", "");
		m.put("validate", "1");
		m.put("content", content.length() > 140 ? content.substring(0, 140) : content);
		m.put("longtextid", content.length() > 140 ? String.valueOf(p.get("tid")) : "0");
		m.put("topic_count", "0");
		m.put("dateline", new SimpleDateFormat("MM-dd HH:mm").format(new Date(addtime * 1000)));
		m.put("addtime", String.valueOf(addtime));
		m.put("totid", p.containsKey("totid") ? String.valueOf(p.get("totid")) : "0");
		m.put("type", p.containsKey("type") ? p.get("type") : "first");
		m.put("from", p.containsKey("from") ? p.get("from") : "");
		m.put("from_string", "来自" + (p.containsKey("from") ? p.get("from") : "网页"));
		return m;
	}
}
