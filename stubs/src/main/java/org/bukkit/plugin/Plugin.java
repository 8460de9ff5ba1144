// Stand-in for the server API's Plugin: what the server calls on a loaded plug-in.
package org.bukkit.plugin;

public interface Plugin {
	void onEnable();

	void onDisable();
}
