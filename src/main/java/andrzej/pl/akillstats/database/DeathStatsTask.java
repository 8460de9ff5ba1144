/*
 * Records one player's name and death count by updating the cached PlayerStats, or by loading it
 * from the database and caching it. It then saves the record and rebuilds the top-deaths list;
 * Main schedules it asynchronously.
 */
package andrzej.pl.akillstats.database;

import andrzej.pl.akillstats.main.Main;
import andrzej.pl.akillstats.main.PlayerStats;

public class DeathStatsTask implements Runnable {
	private Main plugin;
	private String uuid;
	private String playerName;
	private int deaths;

	public DeathStatsTask(final Main plugin, final String uuid, final String playerName, final int deaths) {
		this.plugin = plugin;
		this.uuid = uuid;
		this.playerName = playerName;
		this.deaths = deaths;
	}

	@Override
	public void run() {
		if (Main.isCached(this.uuid)) {
			final PlayerStats pl = Main.playerCache.get(this.uuid);
			pl.setName(this.playerName);
			pl.setDeaths(this.deaths);
			this.plugin.savePlayer(pl);
		} else {
			PlayerStats pl = this.plugin.loadPlayer(this.uuid);
			// With no stored row, a record is cached and saved with zero kills and zero deaths.
			if (pl == null) {
				pl = new PlayerStats(this.uuid, this.playerName, 0, 0);
				Main.playerCache.put(this.uuid, pl);
				this.plugin.savePlayer(pl);
			} else {
				pl.setDeaths(this.deaths);
				pl.setName(this.playerName);
				Main.playerCache.put(this.uuid, pl);
				this.plugin.savePlayer(pl);
			}
		}
		this.plugin.refreshTopDeaths();
	}
}
