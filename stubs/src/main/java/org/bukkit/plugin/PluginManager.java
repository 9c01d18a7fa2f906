// Stand-in for the Bukkit API: only what RedstoneTorchEngine calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager
{
	public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, Plugin plugin);
};
