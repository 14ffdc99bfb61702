/*
 * Replacement server, community questions and answers (templates, hot Q&A, answers, likes) (stand-in), from stubs/data.
 */
package stubserver;

public class CyKnowArea {

	public static void register(final StubServer s) throws Exception {
	}
}
