/*
 * Replacement server, community questions and answers (stand-in): the question templates, the hot
 * Q&A list (q_a_list), one question with its answers (question_and_answers) and the likes of answers
 * (gore). Questions are the posts of the shared store with is_cyknow=1 and no totid, answers the
 * posts whose totid is a question's tid. Templates and seed questions/answers: stubs/data/cyknow.json.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer.Request;

public class CyKnowArea {

	/** Questions per page of the hot Q&A list. */
	static final int PAGE = 10;

	/** User names that liked each answer, by answer tid. */
	public static final Map<String, Set<String>> likes = new ConcurrentHashMap<String, Set<String>>();

	@SuppressWarnings("unchecked")
	public static void register(final StubServer s) throws Exception {
		Map<String, Object> data = (Map<String, Object>) s.data("cyknow.json");
		long now = System.currentTimeMillis() / 1000;
		for (Object q : (List<?>) data.get("questions")) {
			Map<String, Object> question = seed(s, (Map<String, Object>) q, now);
			for (Object a : (List<?>) ((Map<?, ?>) q).get("answers")) {
				Map<String, Object> answer = seed(s, (Map<String, Object>) a, now);
				answer.put("totid", question.get("tid"));
				for (Object u : (List<?>) ((Map<?, ?>) a).get("likes")) {
					liked(answer).add((String) u);
				}
			}
		}
		s.cy("cyknow", "question_templates", r -> {
			viewer(s, r);
			return StubServer.cyResult(0, "", data.get("templates"));
		});
		// newest questions first; sortFieldValue = the last tid of the page before
		s.cy("cyknow", "q_a_list", r -> {
			long before = r.p("sortFieldValue").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.p("sortFieldValue"));
			List<Map<String, Object>> qs = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> q : questions()) {
				if (tid(q) < before) {
					qs.add(q);
				}
			}
			List<Object> info = new ArrayList<Object>();
			for (Map<String, Object> q : qs.subList(0, Math.min(PAGE, qs.size()))) {
				List<Map<String, Object>> answers = TopicArea.where("totid", String.valueOf(q.get("tid")));
				Map<String, Object> m = TopicArea.row(q);
				m.put("isSolve", answers.isEmpty() ? "0" : "1");
				m.put("answerCount", String.valueOf(answers.size()));
				Map<String, Object> best = null;
				for (Map<String, Object> a : answers) {
					if (best == null || liked(a).size() >= liked(best).size()) {
						best = a;
					}
				}
				if (best != null) {
					Map<String, Object> b = TopicArea.row(best);
					b.put("roottid", String.valueOf(q.get("tid")));
					m.put("answer", b);
				}
				info.add(m);
			}
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("hasnext", qs.size() > PAGE ? 1 : 0);
			d.put("sortFieldValue", info.isEmpty() ? "0" : ((Map<?, ?>) info.get(info.size() - 1)).get("tid"));
			d.put("info", info);
			return StubServer.cyResult(0, "", d);
		});
		// a question with its answers, newest first, perpage a page; sortFieldValue = the last tid shown
		s.cy("cyknow", "question_and_answers", r -> {
			String user = viewer(s, r);
			Map<String, Object> q = TopicArea.find(r.p("questiontid"));
			if (!isQuestion(q)) {
				return StubServer.cyResult(1, "no question", null);
			}
			List<Map<String, Object>> all = TopicArea.where("totid", r.p("questiontid"));
			long before = r.p("sortFieldValue").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.p("sortFieldValue"));
			List<Object> answers = new ArrayList<Object>();
			int rest = 0;
			for (Map<String, Object> a : all) {
				if (tid(a) >= before) {
					continue;
				}
				if (answers.size() == r.i("perpage", 20)) {
					rest++;
					continue;
				}
				Map<String, Object> m = TopicArea.row(a);
				m.put("isAccept", "0");
				m.put("digcounts", String.valueOf(liked(a).size()));
				m.put("isSelf", a.get("username").equals(user) ? "1" : "0");
				answers.add(m);
			}
			Map<String, Object> question = TopicArea.row(q);
			question.put("answerCount", String.valueOf(all.size()));
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("question", question);
			d.put("hasnext", rest > 0 ? 1 : 0);
			d.put("sortFieldValue", answers.isEmpty() ? "0" : ((Map<?, ?>) answers.get(answers.size() - 1)).get("tid"));
			d.put("answers", answers);
			return StubServer.cyResult(0, "", d);
		});
		// like an answer, once per user
		s.cy("cyknow", "gore", r -> {
			String user = (String) s.account(r).get("username");
			Map<String, Object> a = TopicArea.find(r.p("tid"));
			if (a == null || !a.containsKey("totid") || !isQuestion(TopicArea.find(String.valueOf(a.get("totid"))))) {
				return StubServer.cyResult(1, "no answer", null);
			}
			if (!liked(a).add(user)) {
				return StubServer.cyResult(18008, "already liked", null);
			}
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("tid", String.valueOf(a.get("tid")));
			d.put("digcounts", liked(a).size());
			return StubServer.cyResult(0, "", d);
		});
	}

	/** The signed-in user of a call that may be anonymous; an authcode that is sent but unknown is Expired. */
	static String viewer(StubServer s, Request r) throws Exception {
		return r.p("authcode").isEmpty() ? null : (String) s.account(r).get("username");
	}

	static boolean isQuestion(Map<String, Object> p) {
		return p != null && "1".equals(String.valueOf(p.get("is_cyknow"))) && !p.containsKey("totid");
	}

	/** The questions, newest first. */
	static List<Map<String, Object>> questions() {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : TopicArea.where("is_cyknow", "1")) {
			if (isQuestion(p)) {
				l.add(p);
			}
		}
		return l;
	}

	static long tid(Map<String, Object> p) {
		return ((Number) p.get("tid")).longValue();
	}

	static Set<String> liked(Map<String, Object> answer) {
		return likes.computeIfAbsent(String.valueOf(answer.get("tid")), k -> ConcurrentHashMap.newKeySet());
	}

	/** A seed question or answer of cyknow.json, posted by its user "ago" minutes before the start. */
	static Map<String, Object> seed(StubServer s, Map<String, Object> seed, long now) throws Exception {
		Map<String, Object> post = new LinkedHashMap<String, Object>();
		for (Map<String, Object> u : s.list("users.json")) {
			if (u.get("username").equals(seed.get("username"))) {
				post.put("uid", u.get("uid"));
				post.put("username", u.get("username"));
				post.put("nickname", u.get("nickname"));
				post.put("face", u.get("face"));
			}
		}
		post.put("is_cyknow", "1");
		post.put("content", seed.get("content"));
		post.put("type", seed.containsKey("question") ? "first" : "both");
		post.put("from", seed.get("from"));
		if (seed.containsKey("question")) {
			post.put("question", seed.get("question"));
			post.put("secuCode", seed.get("secuCode"));
		}
		post.put("addtime", now - ((Number) seed.get("ago")).longValue() * 60);
		synchronized (TopicArea.posts) {
			post.put("tid", (long) (1000 + TopicArea.posts.size()));
			TopicArea.posts.add(post);
		}
		return post;
	}
}
