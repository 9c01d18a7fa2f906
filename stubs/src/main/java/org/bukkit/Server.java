// Stand-in for the Bukkit API: only what RedstoneTorchEngine calls.
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server
{
	public PluginManager getPluginManager();
	
	public BukkitScheduler getScheduler();
};
