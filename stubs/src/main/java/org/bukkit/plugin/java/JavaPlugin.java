// Stand-in for the server API's JavaPlugin: plugin.yml, data folder, config.yml, logger and commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
	private final Logger logger;
	private final File dataFolder;
	private final File configFile;
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private FileConfiguration config;

	// Reads plugin.yml from the jar (or classes folder) that holds the plug-in's class.
	public JavaPlugin() {
		// Unlike Bukkit's JavaPlugin, which throws unless a PluginClassLoader loaded it, this stub
		// can be created with new, as the tests do.
		final Map<String, Object> description = new Yaml().load(this.getResource("plugin.yml"));
		final String name = (String) description.get("name");
		this.logger = Logger.getLogger(name);
		this.dataFolder = new File("plugins", name);
		this.configFile = new File(this.dataFolder, "config.yml");
		final Map<?, ?> declared = (Map<?, ?>) description.get("commands");
		if (declared != null) {
			for (final Map.Entry<?, ?> command : declared.entrySet()) {
				final Object usage = ((Map<?, ?>) command.getValue()).get("usage");
				this.commands.put(command.getKey().toString(),
						new PluginCommand(usage == null ? "" : usage.toString()));
			}
		}
	}

	private InputStream getResource(final String name) {
		return this.getClass().getClassLoader().getResourceAsStream(name);
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public Logger getLogger() {
		return this.logger;
	}

	public PluginCommand getCommand(final String name) {
		return this.commands.get(name.toLowerCase());
	}

	public FileConfiguration getConfig() {
		if (this.config == null) {
			this.reloadConfig();
		}
		return this.config;
	}

	public void reloadConfig() {
		// No defaults are attached from the jar's config.yml, unlike Bukkit's reloadConfig, so a
		// key missing from the file reads as null, 0 or the given default.
		this.config = new FileConfiguration();
		try {
			if (this.configFile.exists()) {
				this.config.load(this.configFile);
			}
		} catch (IOException | RuntimeException ex) {
			this.logger.log(Level.SEVERE, "Cannot load " + this.configFile, ex);
		}
	}

	public void saveConfig() {
		try {
			this.getConfig().save(this.configFile);
		} catch (IOException ex) {
			this.logger.log(Level.SEVERE, "Could not save config to " + this.configFile, ex);
		}
	}

	public void saveDefaultConfig() {
		if (!this.configFile.exists()) {
			try (InputStream in = this.getResource("config.yml")) {
				this.dataFolder.mkdirs();
				Files.copy(in, this.configFile.toPath());
			} catch (IOException ex) {
				this.logger.log(Level.SEVERE, "Could not save config.yml to " + this.configFile, ex);
			}
		}
	}
}
