package andrzej.pl.akillstats.main;

import static java.nio.charset.StandardCharsets.UTF_8;

import andrzej.pl.akillstats.database.MySqlDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.bukkit.StandInServer;

/**
 * Enables the plug-in as the stand-in server does, against the MariaDB that config.yml names, and
 * reads what players are sent.
 */
final class TestServer {
	static final File CONFIG = new File("plugins/AKillStats/config.yml");

	private TestServer() {
	}

	// A new data folder and no table; when from is given, config.yml is written with it replaced.
	static Main enable(final String from, final String to) throws IOException {
		// A direct connection drops the table, so every enable starts without one. These
		// credentials must match the local database.
		final MySqlDatabase database = new MySqlDatabase("", "localhost", "3306", "akillstats", "akillstats",
				"akillstats", false);
		database.connect();
		database.execute("DROP TABLE IF EXISTS topkimysql");
		database.close();
		CONFIG.delete();
		final Main plugin = new Main();
		if (from != null) {
			// The default file must exist before rewriteConfig reads it.
			plugin.saveDefaultConfig();
			rewriteConfig(from, to);
		}
		plugin.onEnable();
		return plugin;
	}

	static void rewriteConfig(final String from, final String to) throws IOException {
		final Path path = CONFIG.toPath();
		// Every occurrence of from is replaced; when none is found the file is written back
		// unchanged.
		Files.write(path, new String(Files.readAllBytes(path), UTF_8).replace(from, to).getBytes(UTF_8));
	}

	static List<String> output(final Runnable action) throws IOException {
		final PrintStream console = System.out;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			action.run();
		} finally {
			System.setOut(console);
		}
		// \R splits on any line break and trailing empty strings are dropped, so no output gives a
		// list with one empty string.
		return Arrays.asList(new String(out.toByteArray(), UTF_8).split("\\R"));
	}

	static List<String> console(final Main plugin, final String line) throws IOException {
		return output(() -> StandInServer.console(plugin, line));
	}
}
