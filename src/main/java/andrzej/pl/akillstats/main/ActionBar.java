/*
 * Shows a plain text message in a player's action bar, above the hotbar, through the Spigot chat
 * API.
 */
package andrzej.pl.akillstats.main;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

public class ActionBar {
	public static void sendActionBar(final Player player, final String message) {
		player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
				new TextComponent(message));
	}
}
