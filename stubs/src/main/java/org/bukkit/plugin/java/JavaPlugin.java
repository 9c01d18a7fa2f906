// Stand-in for the Bukkit API: only what RedstoneTorchEngine calls.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin
{
	private Server m_server;
	
	/**
	 * Called by the server that loads the plug-in, before onEnable.
	 */
	public final void initialize(Server server)
	{
		m_server = server;
	}
	
	public Server getServer()
	{
		return m_server;
	}
	
	public void onEnable()
	{
	}
	
	public void onDisable()
	{
	}
};
