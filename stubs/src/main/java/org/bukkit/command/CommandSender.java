// Stand-in for the server API's CommandSender: who runs a command and receives its answers.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
