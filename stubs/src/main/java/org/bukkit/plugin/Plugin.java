// Stand-in for the Bukkit API: only what RedstoneTorchEngine calls.
package org.bukkit.plugin;

public interface Plugin
{
	public void onEnable();
	
	public void onDisable();
};
