// Stand-in for the server API's Statistic enum: only the statistics the plug-in reads.
package org.bukkit;

public enum Statistic {
	PLAYER_KILLS, DEATHS
}
