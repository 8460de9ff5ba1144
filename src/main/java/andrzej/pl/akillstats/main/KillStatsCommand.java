/*
 * Answers the kill-stats command from text held in the plugin config. With no arguments, a player
 * gets summary lines with their kills and deaths filled in. A player with any kills or deaths also
 * gets a kill/death ratio line, whatever the arguments. A first argument equal to the configured
 * kills or deaths keyword prints ten entries per page from Main's static topKills or topDeaths
 * list. The lists are read as they stand when the command runs, so their order is the ranking
 * order.
 */
package andrzej.pl.akillstats.main;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Statistic;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class KillStatsCommand implements CommandExecutor, Listener {

    /**
     * Supplies the config that holds every message and both list keywords.
     */
    Main plugin;

    public KillStatsCommand(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Matches a tag such as <#1A2b3C>, which has exactly six hex digits of either case between
     * "<#" and ">". Tags with fewer or more digits stay as plain text.
     */
    private final Pattern hexColorPattern = Pattern.compile("<#([A-Fa-f0-9]){6}>");

    // Replaces <#RRGGBB> tags with hex colors, then translates '&' color codes.
    public String translateHexColors(String message) {
        Matcher matcher = hexColorPattern.matcher(message);
        while (matcher.find()) {
            // Strips the angle brackets from the whole match, so "<#FF8800>" becomes "#FF8800"
            // before it is handed to ChatColor.of.
            ChatColor hexColor = ChatColor.of(matcher.group().substring(1, matcher.group().length() - 1));
            String before = message.substring(0, matcher.start());
            String after = message.substring(matcher.end());
            message = before + hexColor + after;
            // The splice changes the string's length and offsets, so a fresh matcher rescans from
            // the start. The loop ends once no tag is left.
            matcher = hexColorPattern.matcher(message);
        }
        // The '&' translation runs after the hex pass, so codes such as &l in the same message
        // still apply.
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Statistics below are read from a player sender. The console and command blocks have none,
        // so they get no summary or ratio, only the rankings.
        Player player = sender instanceof Player ? (Player) sender : null;
        if (args.length == 0 && player != null) {
            sender.sendMessage(translateHexColors(plugin.getConfig().getString("commandKillStats-1")));
            sender.sendMessage(translateHexColors(plugin.getConfig().getString("commandKillStats-2")));
            sender.sendMessage(translateHexColors(plugin.getConfig().getString("commandKillStats-3")));
            sender.sendMessage(translateHexColors(plugin.getConfig().getString("commandKillStats-4")));
            // The literal placeholder is swapped for the player's live statistic before colors are
            // translated.
            sender.sendMessage(translateHexColors(plugin.getConfig().getString("commandKillStats-5").replaceAll("%kills%", String.valueOf(player.getStatistic(Statistic.PLAYER_KILLS)))));
            sender.sendMessage(translateHexColors(plugin.getConfig().getString("commandKillStats-6").replaceAll("%deaths%", String.valueOf(player.getStatistic(Statistic.DEATHS)))));
        }
        // A non-player sender counts as zero kills and zero deaths, which skips the ratio line.
        int kills = player == null ? 0 : player.getStatistic(Statistic.PLAYER_KILLS);
        int deaths = player == null ? 0 : player.getStatistic(Statistic.DEATHS);
        if (kills != 0 || deaths != 0) {
            // With no deaths the ratio is the plain kill count, so 5 kills and 0 deaths prints
            // 5.0. With 6 kills and 4 deaths it prints 1.5.
            double kdRatio = deaths == 0 ? kills : (double) kills / deaths;
            sender.sendMessage(translateHexColors(plugin.getConfig().getString("commandKillStats-7").replaceAll("%kd%", String.valueOf(kdRatio))));
        }
        if (args.length > 0) {
            // The keyword is matched exactly, case included, against the configured text.
            if (args[0].equals(plugin.getConfig().getString("commandKills"))) {
                int page = 1;
                if (args.length > 1) {
                    try {
                        // A non-numeric page ends the command with the badPageUse message.
                        page = Integer.parseInt(args[1]);
                    } catch (Exception ex) {
                        sender.sendMessage(translateHexColors(plugin.getConfig().getString("badPageUse")));
                        return true;
                    }
                }
                // Rounds the page count up, so 23 entries give 2 full pages plus 1 partial page,
                // for 3 pages. An empty list gives 0 pages, so even page 1 gets badPageUse.
                int pages = Main.topKills.size() / 10;
                if (Main.topKills.size() % 10 > 0) {
                    pages += 1;
                }
                if (pages < page) {
                    sender.sendMessage(translateHexColors(plugin.getConfig().getString("badPageUse")));
                    return true;
                }
                sender.sendMessage(translateHexColors(plugin.getConfig().getString("killsLore")));
                // Page 2 gives min 10 and max 20, so ranks 11 to 20 are printed.
                int max = page * 10;
                int min = max - 10;
                int rank = 1;
                // Ranks are counted from the start of the list. Entries at or below min are
                // skipped, and the loop stops after max.
                for (PlayerStats top : Main.topKills) {
                    if (rank <= min) {
                        rank += 1;
                        continue;
                    }
                    if (rank > max) {
                        break;
                    }
                    // Only the player part runs through translateHexColors. rankColor and
                    // rankValue are sent as stored.
                    sender.sendMessage(plugin.getConfig().getString("rankColor") + rank + plugin.getConfig().getString("rankValue") + top.getName() + translateHexColors(plugin.getConfig().getString("killsLorePlayer") + top.getKills()));
                    rank += 1;
                }
                sender.sendMessage(translateHexColors(plugin.getConfig().getString("killsLore-2")));
                sender.sendMessage(translateHexColors(plugin.getConfig().getString("killsLoreNext")));
                return true;
            }

            // Mirrors the kills branch, but uses topDeaths and the deaths message keys.
            if (args[0].equals(plugin.getConfig().getString("commandDeaths"))) {
                int page = 1;
                if (args.length > 1) {
                    try {
                        page = Integer.parseInt(args[1]);
                    } catch (Exception ex) {
                        sender.sendMessage(translateHexColors(plugin.getConfig().getString("badPageUse")));
                        return true;
                    }
                }
                int pages = Main.topDeaths.size() / 10;
                if (Main.topDeaths.size() % 10 > 0) {
                    pages += 1;
                }
                if (pages < page) {
                    sender.sendMessage(translateHexColors(plugin.getConfig().getString("badPageUse")));
                    return true;
                }
                sender.sendMessage(translateHexColors(plugin.getConfig().getString("deathsLore")));
                int max = page * 10;
                int min = max - 10;
                int rank = 1;
                for (PlayerStats top : Main.topDeaths) {
                    if (rank <= min) {
                        rank += 1;
                        continue;
                    }
                    if (rank > max) {
                        break;
                    }
                    sender.sendMessage(plugin.getConfig().getString("rankColor") + rank + plugin.getConfig().getString("rankValue") + top.getName() + translateHexColors(plugin.getConfig().getString("deathsLorePlayer") + top.getDeaths()));
                    rank += 1;
                }
                sender.sendMessage(translateHexColors(plugin.getConfig().getString("deathsLore-2")));
                sender.sendMessage(translateHexColors(plugin.getConfig().getString("deathsLoreNext")));
                return true;
            }
        }
        // With no arguments a player's summary is the whole answer. Otherwise the first argument
        // names neither list, or a sender with no statistics asked for a summary, and false lets
        // Bukkit show the command's usage.
        return args.length == 0 && player != null;
    }
}
