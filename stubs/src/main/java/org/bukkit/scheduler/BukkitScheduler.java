// Stand-in for the Bukkit API: only what RedstoneTorchEngine calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler
{
	/**
	 * Runs task once on a thread of its own, not the caller's.
	 */
	public int scheduleAsyncDelayedTask(Plugin plugin, Runnable task);
};
