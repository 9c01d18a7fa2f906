// Stand-in for the Bukkit API: only what RedstoneTorchEngine calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerJoinEvent extends Event
{
	private Player m_player;
	private String m_joinMessage;
	
	public PlayerJoinEvent(Player player, String joinMessage)
	{
		super(Type.PLAYER_JOIN);
		m_player = player;
		m_joinMessage = joinMessage;
	}
	
	public Player getPlayer()
	{
		return m_player;
	}
	
	/**
	 * No setJoinMessage here, unlike Bukkit's PlayerJoinEvent.
	 */
	public String getJoinMessage()
	{
		return m_joinMessage;
	}
};
