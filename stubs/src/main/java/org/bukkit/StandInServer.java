// Stand-in for a Bukkit/Spigot Minecraft server: loads a plug-in jar, enables it, and reads console
// lines that join players and type their commands, until "stop" or the end of input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {
	private StandInServer() {
	}

	public static void main(final String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
		final URLClassLoader loader = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() },
				StandInServer.class.getClassLoader());
		final Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		final JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
		onMainThread(plugin::onEnable);
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			console(plugin, line);
		}
		onMainThread(plugin::onDisable);
	}

	// Runs one console line on the main thread and returns when it is done.
	public static void console(final JavaPlugin plugin, final String line) {
		onMainThread(() -> {
			final String[] words = line.trim().split("\\s+");
			if (words.length == 4 && words[0].equals("join")) {
				final Player online = Bukkit.players.get(words[1]);
				final OnlinePlayer player = online == null ? new OnlinePlayer(words[1]) : (OnlinePlayer) online;
				player.kills = Integer.parseInt(words[2]);
				player.deaths = Integer.parseInt(words[3]);
				Bukkit.players.put(player.name, player);
			} else if (words[0].startsWith("/") && plugin.getCommand(words[0].substring(1)) != null) {
				// The server console is a CommandSender that is no Player; it prints what it is sent.
				plugin.getCommand(words[0].substring(1)).execute(System.out::println, words[0].substring(1),
						Arrays.copyOfRange(words, 1, words.length));
			} else if (words.length >= 2 && words[1].startsWith("/")) {
				final Player player = Bukkit.players.get(words[0]);
				final String label = words[1].substring(1);
				final PluginCommand command = plugin.getCommand(label);
				if (player == null) {
					System.out.println("No player named " + words[0] + " is online.");
				} else if (command == null) {
					player.sendMessage("Unknown command. Type \"/help\" for help.");
				} else {
					command.execute(player, label, Arrays.copyOfRange(words, 2, words.length));
				}
			} else {
				System.out.println("Lines: join NAME KILLS DEATHS | NAME /COMMAND ARGS... | /COMMAND ARGS... | stop");
			}
		});
	}

	private static void onMainThread(final Runnable task) {
		try {
			Bukkit.mainThread.submit(task).get();
		} catch (InterruptedException | ExecutionException ex) {
			ex.printStackTrace();
		}
	}

	private static final class OnlinePlayer implements Player {
		private final String name;
		// An offline-mode server derives the UUID from the name.
		private final UUID uuid;
		private int kills;
		private int deaths;

		OnlinePlayer(final String name) {
			this.name = name;
			this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		}

		@Override
		public void sendMessage(final String message) {
			System.out.println("[" + this.name + "] " + message);
		}

		@Override
		public UUID getUniqueId() {
			return this.uuid;
		}

		@Override
		public String getName() {
			return this.name;
		}

		@Override
		public int getStatistic(final Statistic statistic) {
			// Here every statistic other than PLAYER_KILLS returns the death count, unlike a
			// Bukkit Player, which returns each statistic's own value.
			return statistic == Statistic.PLAYER_KILLS ? this.kills : this.deaths;
		}

		@Override
		public Player.Spigot spigot() {
			return new Player.Spigot() {
				@Override
				public void sendMessage(final ChatMessageType position, final BaseComponent component) {
					final String where = position == ChatMessageType.ACTION_BAR ? " action bar" : "";
					System.out.println("[" + OnlinePlayer.this.name + where + "] " + component.toPlainText());
				}
			};
		}
	}
}
