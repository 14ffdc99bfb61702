/*
 * Replacement server, my stocks' community calls (stock lists, favourites, push flags, hot stocks, stock discussions) (stand-in), from stubs/data.
 */
package stubserver;

public class MyStocksArea {

	public static void register(final StubServer s) throws Exception {
	}
}
