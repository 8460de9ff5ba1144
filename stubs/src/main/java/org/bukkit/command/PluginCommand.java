// Stand-in for the server API's PluginCommand: a command from plugin.yml, run by its executor.
package org.bukkit.command;

public final class PluginCommand extends Command {
	private final String usage;
	private CommandExecutor executor;

	public PluginCommand(final String usage) {
		this.usage = usage;
	}

	public void setExecutor(final CommandExecutor executor) {
		this.executor = executor;
	}

	// When the executor returns false the sender gets the usage line, as a server sends it.
	@Override
	public boolean execute(final CommandSender sender, final String commandLabel, final String[] args) {
		if (!this.executor.onCommand(sender, this, commandLabel, args) && !this.usage.isEmpty()) {
			for (final String line : this.usage.replace("<command>", commandLabel).split("\n")) {
				sender.sendMessage(line);
			}
		}
		// Always true here; the server's PluginCommand returns what the executor returned.
		return true;
	}
}
