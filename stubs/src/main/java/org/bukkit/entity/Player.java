// Stand-in for the server API's Player: the members the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Statistic;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	UUID getUniqueId();

	String getName();

	int getStatistic(Statistic statistic);

	Spigot spigot();

	class Spigot {
		public void sendMessage(final ChatMessageType position, final BaseComponent component) {
			throw new UnsupportedOperationException("Not supported yet.");
		}
	}
}
