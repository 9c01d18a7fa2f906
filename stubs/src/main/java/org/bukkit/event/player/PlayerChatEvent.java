// Stand-in for the Bukkit API: only what RedstoneTorchEngine calls.
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Has no cancel flag or setters, unlike Bukkit's Cancellable PlayerChatEvent.
 */
public class PlayerChatEvent extends Event
{
	private Player m_player;
	private String m_message;
	private Set<Player> m_recipients;
	
	public PlayerChatEvent(Player player, String message, Set<Player> recipients)
	{
		super(Type.PLAYER_CHAT);
		m_player = player;
		m_message = message;
		m_recipients = recipients;
	}
	
	public Player getPlayer()
	{
		return m_player;
	}
	
	public String getMessage()
	{
		return m_message;
	}
	
	public Set<Player> getRecipients()
	{
		return m_recipients;
	}
};
