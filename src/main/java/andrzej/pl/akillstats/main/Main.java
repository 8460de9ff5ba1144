/*
 * Bukkit plugin that keeps player kill and death counts in a MySQL table named by the configured
 * prefix plus "topkimysql". On enable it loads the config, opens the database and creates the
 * table if it is missing, registers the killstats command, and starts a repeating sync task. That
 * task hands each online player's statistics to async KillStatsTask and DeathStatsTask jobs. The
 * jobs call back into loadPlayer, savePlayer and the refresh methods, which share the static
 * database handle, player cache and top-100 lists. When connecting fails, the database handle is
 * null and every method that touches it returns early.
 */
package andrzej.pl.akillstats.main;

import andrzej.pl.akillstats.database.BaseDatabase;
import andrzej.pl.akillstats.database.DeathStatsTask;
import andrzej.pl.akillstats.database.KillStatsTask;
import andrzej.pl.akillstats.database.MySqlDatabase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Statistic;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	/**
	 * Set in onEnable, whereas pluginInstance is set by the constructor; the scheduled sync task
	 * uses pluginInstance.
	 */
	public static Main instance;
	public Map<String, Long> timestamps;
	private static Main pluginInstance;
	/**
	 * Null until connectDatabase succeeds, and set back to null when it fails; each user tests for
	 * null first.
	 */
	protected static BaseDatabase database;
	/**
	 * Keyed by the player's UUID string and filled by the kill and death tasks.
	 */
	public static Map<String, PlayerStats> playerCache = new HashMap<String, PlayerStats>();
	/**
	 * refreshTopKills replaces this with a new list once a query completes; if the query fails,
	 * the previous list stays.
	 */
	public static List<PlayerStats> topKills = new ArrayList<PlayerStats>();
	public static List<PlayerStats> topDeaths = new ArrayList<PlayerStats>();

	public Main() {
		Main.pluginInstance = this;
	}

	/**
	 * saveDefaultConfig must run before connectDatabase, which reads the topki.* keys; the plugin
	 * stays enabled even if connecting fails.
	 */
	public void onEnable() {
		Main.instance = this;
		this.timestamps = new HashMap<String, Long>();
		this.saveDefaultConfig();
		this.connectDatabase();
		this.getCommand("killstats").setExecutor(new KillStatsCommand(this));
		this.scheduleStatsSync();
	}

	// Every 300 ticks, pushes each online player's kill and death statistics to the database asynchronously.
	private void scheduleStatsSync() {
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			@Override
			public void run() {
				// Statistics are read here on the main thread, and only the database work goes to
				// the async tasks, two per player per cycle.
				for (final Player online : Bukkit.getOnlinePlayers()) {
					Bukkit.getScheduler().runTaskAsynchronously(Main.pluginInstance,
							new KillStatsTask(Main.pluginInstance,
									online.getUniqueId().toString(), online.getName(),
									online.getStatistic(Statistic.PLAYER_KILLS)));
					Bukkit.getScheduler().runTaskAsynchronously(Main.pluginInstance,
							new DeathStatsTask(Main.pluginInstance,
									online.getUniqueId().toString(), online.getName(),
									online.getStatistic(Statistic.DEATHS)));
				}
			}
		}, 0L, 300L);
	}

	/**
	 * The port is read as an int and passed on as a string, and SSL defaults to false; any
	 * exception is logged and leaves the database null.
	 */
	private boolean connectDatabase() {
		try {
			this.getLogger().info("Creating MySQL connection ...");
			Main.database = new MySqlDatabase(this.getConfig().getString("topki.prefix"),
					this.getConfig().getString("topki.hostname"),
					String.valueOf(this.getConfig().getInt("topki.port")),
					this.getConfig().getString("topki.database"), this.getConfig().getString("topki.username"),
					this.getConfig().getString("topki.password"), this.getConfig().getBoolean("topki.ssl", false));
			Main.database.connect();
			if (!Main.database.tableExists(Main.database.getTablePrefix() + "topkimysql")) {
				this.getLogger().info("Creating MySQL table ...");
				// The kills and deaths columns are varchar, which is why the top queries cast
				// them; loadPlayer reads columns by position and relies on the order uuid, name,
				// kills, deaths.
				Main.database.execute("CREATE TABLE IF NOT EXISTS `" + Main.database.getTablePrefix()
						+ "topkimysql` (  `uuid` varchar(50) NOT NULL,  `name` varchar(50) NOT NULL,  `kills` varchar(50) NOT NULL,  `deaths` varchar(50) NOT NULL,  PRIMARY KEY (`uuid`)) ENGINE=InnoDB DEFAULT CHARSET=latin1;");
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			Main.database = null;
			this.getLogger().warning("Could not connect to MYSQL database!!");
			return false;
		}
	}

	/**
	 * True only when the map holds a non-null value for this UUID; the isEmpty test just ends the
	 * check early.
	 */
	public static boolean isCached(final String uuid) {
		return Main.playerCache != null && !Main.playerCache.isEmpty() && Main.playerCache.containsKey(uuid)
				&& Main.playerCache.get(uuid) != null;
	}

	/**
	 * Writes a record as an upsert: it looks up the UUID, then runs an UPDATE or an INSERT. It
	 * does nothing when the record, its UUID or name, or the database is null, and it prints any
	 * SQL error without rethrowing it.
	 */
	public void savePlayer(final PlayerStats pl) {
		if (pl != null && pl.getUuid() != null && pl.getName() != null) {
			if (Main.database != null) {
				this.debug(Level.INFO, "Initializing save for player: " + pl.getName());
				if (Main.database.getConnection() == null) {
					this.getLogger()
							.warning(
									"Could not connect to database! Failed to save data for player: " + pl.getName()
											+ "!");
					return;
				}
				try {
					String query = "SELECT kills,deaths,name FROM `" + Main.database.getTablePrefix()
							+ "topkimysql` WHERE uuid=?";
					PreparedStatement statement = Main.database.prepare(query);
					statement.setString(1, pl.getUuid());
					ResultSet result = statement.executeQuery();
					// A row with this UUID decides between UPDATE and INSERT, and the counts are
					// bound as ints into the varchar columns.
					if (result.next()) {
						this.debug(Level.INFO, "Player has stats stored, updating stats.");
						query = "UPDATE `" + Main.database.getTablePrefix()
								+ "topkimysql` SET kills=?,deaths=?,name=? WHERE uuid=?";
						PreparedStatement updateStatement = Main.database.prepare(query);
						updateStatement.setInt(1, pl.getKills());
						updateStatement.setInt(2, pl.getDeaths());
						updateStatement.setString(3, pl.getName());
						updateStatement.setString(4, pl.getUuid());
						updateStatement.execute();
						updateStatement.close();
					} else {
						this.debug(Level.INFO, "Player does not have any stats stored, inserting stats.");
						query = "INSERT INTO `" + Main.database.getTablePrefix()
								+ "topkimysql` (uuid,name,kills,deaths) VALUES (?,?,?,?)";
						PreparedStatement insertStatement = Main.database.prepare(query);
						insertStatement.setString(1, pl.getUuid());
						insertStatement.setString(2, pl.getName());
						insertStatement.setInt(3, pl.getKills());
						insertStatement.setInt(4, pl.getDeaths());
						insertStatement.execute();
						insertStatement.close();
					}
					statement.close();
					result.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null for each failure: no database, no connection, a failed reconnect, a missing row
	 * or a query error. The stats tasks treat every null alike, as a new player.
	 */
	public PlayerStats loadPlayer(final String uuid) {
		if (Main.database == null) {
			return null;
		}
		this.debug(Level.INFO, "Loading wins for uuid: " + uuid);
		if (Main.database.getConnection() == null) {
			this.getLogger().warning("Could not connect to database! Failed to load data for uuid: " + uuid + "!");
			return null;
		}
		try {
			// A closed connection is reopened before the query, and the connection is fetched
			// again afterwards.
			if (Main.database.getConnection().isClosed()) {
				Main.database.connect();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		try {
			final String query = "SELECT * FROM `" + Main.database.getTablePrefix() + "topkimysql` WHERE uuid=?";
			final PreparedStatement statement = Main.database.getConnection().prepareStatement(query);
			statement.setString(1, uuid);
			final ResultSet result = statement.executeQuery();
			if (result.next()) {
				this.debug(Level.INFO, "Player data found! Loading data...");
				// SELECT * yields the table's column order, so positions 2, 3 and 4 are name,
				// kills and deaths.
				final String name = result.getString(2);
				final int kills = result.getInt(3);
				final int deaths = result.getInt(4);
				statement.close();
				result.close();
				return new PlayerStats(uuid, name, kills, deaths);
			}
			statement.close();
			result.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.debug(Level.INFO, "Player data was not found for uuid " + uuid);
		return null;
	}

	/**
	 * Loads up to 100 rows ordered by kills, highest first.
	 */
	public void refreshTopKills() {
		if (Main.database == null) {
			return;
		}
		this.debug(Level.INFO, "Updating top players....");
		if (Main.database.getConnection() == null) {
			this.getLogger().warning("Could not connect to database! Failed to update top wins!");
			return;
		}
		final List<PlayerStats> top = new ArrayList<PlayerStats>();
		try {
			// Casting orders the varchar kills numerically: as text "9" would sort above "10", but
			// with the cast 10 comes first.
			final String query = "SELECT uuid,name,kills,deaths FROM `" + Main.database.getTablePrefix()
					+ "topkimysql` ORDER BY CAST(kills AS SIGNED) DESC LIMIT 100;";
			final PreparedStatement statement = Main.database.prepare(query);
			final ResultSet result = statement.executeQuery();
			while (result.next()) {
				final String uuid = result.getString(1);
				final String name = result.getString(2);
				final int kills = result.getInt(3);
				final int deaths = result.getInt(4);
				top.add(new PlayerStats(uuid, name, kills, deaths));
			}
			if (!top.isEmpty()) {
				this.debug(Level.INFO, top.size() + " top wins loaded!");
			} else {
				this.debug(Level.INFO, "No top wins loaded!");
			}
			// The list is published only after every row has been read, so a failing query never
			// leaves it half-filled.
			Main.topKills = top;
			statement.close();
			result.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Loads up to 100 rows ordered by deaths, highest first.
	 */
	public void refreshTopDeaths() {
		if (Main.database == null) {
			return;
		}
		this.debug(Level.INFO, "Updating top players....");
		if (Main.database.getConnection() == null) {
			this.getLogger().warning("Could not connect to database! Failed to update top wins!");
			return;
		}
		final List<PlayerStats> top = new ArrayList<PlayerStats>();
		try {
			// Casting makes the varchar deaths sort numerically rather than as text.
			final String query = "SELECT uuid,name,kills,deaths FROM `" + Main.database.getTablePrefix()
					+ "topkimysql` ORDER BY CAST(deaths AS SIGNED) DESC LIMIT 100;";
			final PreparedStatement statement = Main.database.prepare(query);
			final ResultSet result = statement.executeQuery();
			while (result.next()) {
				final String uuid = result.getString(1);
				final String name = result.getString(2);
				final int kills = result.getInt(3);
				final int deaths = result.getInt(4);
				top.add(new PlayerStats(uuid, name, kills, deaths));
			}
			if (!top.isEmpty()) {
				this.debug(Level.INFO, top.size() + " top wins loaded!");
			} else {
				this.debug(Level.INFO, "No top wins loaded!");
			}
			Main.topDeaths = top;
			statement.close();
			result.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Prints to standard output only when the config value "debug" is the string "true"; the level
	 * appears only in the prefix and filters nothing.
	 */
	public void debug(final Level lv, final String msg) {
		if (getInstance().getConfig().getString("debug").equals("true")) {
			System.out.println("[AJobsDebug " + lv.getName() + "] " + msg);
		}
	}

	/**
	 * Returns the enabled plugin, or a newly constructed Main if onEnable has not yet set
	 * instance.
	 */
	public static Main getInstance() {
		if (Main.instance == null) {
			return new Main();
		}
		return Main.instance;
	}

	/**
	 * Closes the connection only when connecting succeeded, since a failed connect leaves the
	 * database null.
	 */
	public void onDisable() {
		if (Main.database != null) {
			Main.database.close();
		}
	}

	public void reloadSettings() {
		// Only a missing config file is written, from the defaults, so an edited file is read as it is.
		this.saveDefaultConfig();
		this.reloadConfig();
	}
}
