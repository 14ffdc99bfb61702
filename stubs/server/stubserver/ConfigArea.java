/*
 * Replacement server, settings calls (stand-in), from stubs/data: the version check
 * getApp_android_version (versions.json: each app's releases; "no value" when no release is newer
 * than the version code the app sends, an error for an app with no releases), the news-alert switch
 * pushSetting.jsp (the flag kept per device token; a call without a token fails) and the recommended
 * apps getRecommendAppDetailStr (apps.json, their icons under pic/).
 */
package stubserver;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer.Json;

public class ConfigArea {

	/** device token -> openflag ("1" on, "0" off) of the news-alert push. */
	public static final Map<String, String> pushFlags = new ConcurrentHashMap<String, String>();

	@SuppressWarnings("unchecked")
	public static void register(final StubServer s) throws Exception {
		// in0 app name, in1 the installed version code: the newest release above it.
		s.soap("getApp_android_version", r -> {
			List<Map<String, Object>> releases = (List<Map<String, Object>>) ((Map<String, Object>) s.data("versions.json")).get(r.p("in0"));
			if (releases == null) {
				throw new IllegalArgumentException("no releases of " + r.p("in0"));
			}
			Map<String, Object> newest = null;
			for (Map<String, Object> rel : releases) {
				long code = ((Number) rel.get("code")).longValue();
				if (code > r.i("in1", 0) && (newest == null || code > ((Number) newest.get("code")).longValue())) {
					newest = rel;
				}
			}
			return newest == null ? "no value" : Json.write(newest);
		});
		s.path("/mobile/aigu/pushSetting.jsp", r -> {
			if (r.p("token").isEmpty()) {
				return "{\"result\":false}";
			}
			pushFlags.put(r.p("token"), r.p("openflag"));
			return "{\"result\":true}";
		});
		s.soap("getRecommendAppDetailStr", r -> {
			List<Map<String, Object>> apps = s.list("apps.json");
			return apps.isEmpty() ? "" : Json.write(Collections.singletonMap("result", apps));
		});
	}
}
