/*
 * Drives the plug-in through StandInServer console lines and compares the lines sent to players or
 * to the console. The tests share one plug-in, enabled once against a dropped table and a deleted
 * config.yml, with Steve online at 7 kills and 2 deaths. Some tests replace the static rankings in
 * Main directly; others edit config.yml and restore it in finally, so that later tests read the
 * original file.
 */
package andrzej.pl.akillstats.main;

import static andrzej.pl.akillstats.main.TestServer.console;
import static andrzej.pl.akillstats.main.TestServer.output;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import andrzej.pl.akillstats.database.DeathStatsTask;
import andrzej.pl.akillstats.database.KillStatsTask;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PluginTest {
	static Main plugin;

	@BeforeAll
	static void enable() throws Exception {
		plugin = TestServer.enable(null, null);
		console(plugin, "join Steve 7 2");
	}

	@Test
	void enablingWritesConfigCreatesTableAndRegistersCommand() throws Exception {
		assertTrue(TestServer.CONFIG.isFile());
		assertTrue(Main.database.tableExists("topkimysql"));
		assertTrue(console(plugin, "Steve /killstats").contains("[Steve] §7Kills: §a7"));
	}

	@Test
	void summaryShowsOwnKillsDeathsAndRatio() throws Exception {
		// The K/D line shows 7 / 2 = 3.5.
		assertEquals(Arrays.asList("[Steve] §8§m----------§r §6Kill stats §8§m----------",
				"[Steve] §7Your statistics on this server:", "[Steve] ", "[Steve] §7Player kills and deaths:",
				"[Steve] §7Kills: §a7", "[Steve] §7Deaths: §c2", "[Steve] §7K/D: §x§F§F§A§A§0§03.5"),
				console(plugin, "Steve /killstats"));
	}

	@Test
	void ratioLineWithNoDeathsAndWithoutKillsOrDeaths() throws Exception {
		console(plugin, "join Alex 3 0");
		console(plugin, "join Zed 0 0");
		// With zero deaths, the ratio shown is the kill count itself, 3.0.
		assertTrue(console(plugin, "Alex /killstats").contains("[Alex] §7K/D: §x§F§F§A§A§0§03.0"));
		// With no kills and no deaths, no K/D line is sent at all.
		assertFalse(console(plugin, "Zed /killstats").stream().anyMatch(line -> line.contains("K/D")));
	}

	@Test
	void killsRankingPagesOfTen() throws Exception {
		final List<PlayerStats> top = new ArrayList<PlayerStats>();
		for (int rank = 1; rank <= 25; rank++) {
			// Rank r gets 100 - r kills, so P11 has 89 kills.
			top.add(new PlayerStats("uuid" + rank, "P" + rank, 100 - rank, rank));
		}
		Main.topKills = top;
		final List<String> page = console(plugin, "Steve /killstats kills 2");
		// The fourteen lines are Steve's K/D line, the header, ten entries for ranks 11 to 20, the
		// footer and the next-page hint.
		assertEquals(14, page.size());
		assertEquals("[Steve] §8§m-----§r §6Top kills §8§m-----", page.get(1));
		assertEquals("[Steve] §e11. §fP11 §7- §a89", page.get(2));
		assertEquals("[Steve] §e20. §fP20 §7- §a80", page.get(11));
		assertEquals("[Steve] §cThat page does not exist.", console(plugin, "Steve /killstats kills x").get(1));
		// Twenty-five entries fill pages 1 to 3 (10, 10 and 5), so page 4 does not exist, and
		// neither does the non-number "x".
		assertEquals("[Steve] §cThat page does not exist.", console(plugin, "Steve /killstats kills 4").get(1));
	}

	@Test
	void deathsRanking() throws Exception {
		Main.topDeaths = Arrays.asList(new PlayerStats("a", "Ann", 1, 9), new PlayerStats("b", "Ben", 5, 3));
		assertEquals(Arrays.asList("[Steve] §7K/D: §x§F§F§A§A§0§03.5", "[Steve] §8§m-----§r §6Top deaths §8§m-----",
				"[Steve] §e1. §fAnn §7- §c9", "[Steve] §e2. §fBen §7- §c3", "[Steve] §8§m-----------------------",
				"[Steve] §7Next page: /killstats deaths <page>"), console(plugin, "Steve /killstats deaths"));
		// The server console has no statistics: the ranking alone.
		assertEquals("§e1. §fAnn §7- §c9", console(plugin, "/killstats deaths").get(1));
	}

	@Test
	void argumentNamingNeitherRankingGetsUsage() throws Exception {
		final List<String> answer = console(plugin, "Steve /killstats top");
		// "top" names neither ranking, so the last line is the plugin.yml usage, which
		// PluginCommand sends when the executor returns false.
		assertEquals("[Steve] /killstats [kills|deaths] [page]", answer.get(answer.size() - 1));
		// The console, which has no statistics, gets only the usage when it gives no argument.
		assertEquals(Arrays.asList("/killstats [kills|deaths] [page]"), console(plugin, "/killstats"));
	}

	@Test
	void translateHexColorsReplacesTagsAndCodes() {
		// <#FF0000> becomes §x followed by § before each of its six digits, and &l becomes §l.
		assertEquals("§x§F§F§0§0§0§0a§lb", new KillStatsCommand(plugin).translateHexColors("<#FF0000>a&lb"));
	}

	@Test
	void actionBarReachesThePlayer() throws Exception {
		// Steve joined first, and the online players keep their join order, so this is Steve.
		final Player player = Bukkit.getOnlinePlayers().iterator().next();
		assertEquals(Arrays.asList("[Steve action bar] hello"), output(() -> ActionBar.sendActionBar(player, "hello")));
	}

	@Test
	void reloadSettingsReadsTheEditedFile() throws Exception {
		TestServer.rewriteConfig("commandKills: kills", "commandKills: changed");
		try {
			plugin.reloadSettings();
			assertEquals("changed", plugin.getConfig().getString("commandKills"));
		} finally {
			TestServer.rewriteConfig("commandKills: changed", "commandKills: kills");
			plugin.reloadConfig();
		}
	}

	@Test
	void debugPrintsOnlyWhenEnabled() throws Exception {
		// Printing nothing still gives one element, because "".split gives [""].
		assertEquals(Arrays.asList(""), output(() -> plugin.debug(Level.INFO, "hidden")));
		TestServer.rewriteConfig("debug: false", "debug: true");
		plugin.reloadConfig();
		try {
			assertEquals(Arrays.asList("[AJobsDebug INFO] shown"), output(() -> plugin.debug(Level.INFO, "shown")));
		} finally {
			TestServer.rewriteConfig("debug: true", "debug: false");
			plugin.reloadConfig();
		}
	}

	@Test
	void statsTasksForNewCachedAndStoredPlayers() throws Exception {
		// Neither cached nor stored: a new row with zero counts, and the player cached.
		new KillStatsTask(plugin, "uuid-tess", "Tess", 4).run();
		assertEquals("Tess 0/0", row("uuid-tess"));
		assertTrue(Main.isCached("uuid-tess"));
		// Cached: the count is applied to the row.
		new DeathStatsTask(plugin, "uuid-tess", "Tess", 6).run();
		assertEquals("Tess 0/6", row("uuid-tess"));
		// Stored only: the row is loaded, the count and name applied, the other count kept.
		Main.playerCache.remove("uuid-tess");
		new KillStatsTask(plugin, "uuid-tess", "Tessa", 4).run();
		assertEquals("Tessa 4/6", row("uuid-tess"));
		assertTrue(Main.isCached("uuid-tess"));
	}

	private static String row(final String uuid) throws Exception {
		// The row is read as "name kills/deaths", and the test assumes the row exists.
		final PreparedStatement statement = Main.database.prepare("SELECT name,kills,deaths FROM topkimysql WHERE uuid=?");
		statement.setString(1, uuid);
		try (ResultSet result = statement.executeQuery()) {
			result.next();
			return result.getString(1) + " " + result.getString(2) + "/" + result.getString(3);
		}
	}
}
