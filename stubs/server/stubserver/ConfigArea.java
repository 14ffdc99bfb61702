/*
 * Replacement server, settings calls (version check, push setting, recommended apps) (stand-in), from stubs/data.
 */
package stubserver;

public class ConfigArea {

	public static void register(final StubServer s) throws Exception {
	}
}
