package andrzej.pl.akillstats.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.Test;

class StatsSyncTest {
	@Test
	void syncStoresOnlinePlayersAndRebuildsBothRankings() throws Exception {
		// Players join before the plug-in is enabled, so the first sync already finds them.
		StandInServer.console(null, "join Ann 12 9");
		StandInServer.console(null, "join Ben 2 10");
		TestServer.enable(null, null);
		// The first sync stores new rows, the next one (300 ticks later) their counts. Counts of
		// one and two digits rank by value, not as text.
		final long end = System.currentTimeMillis() + 45000;
		while (!(ranking(Main.topKills, PlayerStats::getKills).equals("Ann 12, Ben 2")
				&& ranking(Main.topDeaths, PlayerStats::getDeaths).equals("Ben 10, Ann 9"))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		// After the deadline these asserts report the rankings as they stand.
		assertEquals("Ann 12, Ben 2", ranking(Main.topKills, PlayerStats::getKills));
		assertEquals("Ben 10, Ann 9", ranking(Main.topDeaths, PlayerStats::getDeaths));
	}

	private static String ranking(final List<PlayerStats> top, final Function<PlayerStats, Integer> count) {
		return top.stream().map(stats -> stats.getName() + " " + count.apply(stats)).collect(Collectors.joining(", "));
	}
}
