// Stand-in for the Bukkit API: only what RedstoneTorchEngine calls.
package org.bukkit.entity;

public interface Player
{
	public String getName();
	
	public void sendMessage(String message);
};
