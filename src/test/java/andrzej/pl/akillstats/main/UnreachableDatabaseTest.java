/*
 * Enables the plug-in with the port changed to 1 so that connecting fails; Main.database stays
 * null, yet /killstats still shows the kills the player joined with.
 */
package andrzej.pl.akillstats.main;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UnreachableDatabaseTest {
	@Test
	void enablesWithoutStorageAndStillAnswers() throws Exception {
		final Main plugin = TestServer.enable("port: 3306", "port: 1");
		assertNull(Main.database);
		TestServer.console(plugin, "join Una 2 1");
		assertTrue(TestServer.console(plugin, "Una /killstats").contains("[Una] §7Kills: §a2"));
	}
}
