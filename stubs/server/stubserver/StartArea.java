/*
 * Replacement server, start-up part (stand-in): the daily stock list (aigustocks.js), the visit and
 * article statistics (mobilepv.jsp) and the community sign-in (mod=login), from stubs/data.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer.Json;

public class StartArea {

	public static void register(final StubServer s) {
		s.path("/aigushequ/aigustocks.js", r -> {
			s.hits.merge("aigustocks.js", 1, Integer::sum);
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, Object> st : s.list("stocks.json")) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("F1", st.get("code"));
				row.put("F2", st.get("market") + "" + st.get("code"));
				row.put("F3", st.get("name"));
				row.put("F4", st.get("abbr"));
				rows.add(row);
			}
			return "aigustocks=" + Json.write(rows);
		});
		// Statistics are only logged by the app; the server counts them.
		s.path("/mobile/mobilepv.jsp", r -> {
			s.hits.merge(r.p("interfaceName"), 1, Integer::sum);
			return "{\"result\":\"success\"}";
		});
		s.cy("login", "login", r -> {
			for (Map<String, Object> u : s.list("users.json")) {
				boolean named = r.p("username").equals(u.get("username")) || r.p("username").equals(u.get("nickname"));
				if (named && r.p("password").equals(u.get("password"))) {
					String authcode = UUID.randomUUID().toString().replace("-", "");
					s.sessions.put(authcode, (String) u.get("username"));
					Map<String, Object> d = new LinkedHashMap<String, Object>(u);
					d.remove("password");
					d.put("authcode", authcode);
					return StubServer.cyResult(0, "登录成功", d);
				}
			}
			return StubServer.cyResult(1, "用户名或密码错误", null);
		});
	}
}
