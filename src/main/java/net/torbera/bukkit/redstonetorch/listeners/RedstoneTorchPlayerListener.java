/*
 * Passes Bukkit player events to the script engine. The constructor registers this listener for
 * each listed player event type at normal priority, with the engine as the owning plugin, and
 * Bukkit then calls the matching handler. Only the join and chat handlers pack event data into an
 * argument array and pass it to fireScriptEvent; the other handlers return without doing anything.
 * A held script lock can delay the calling thread by up to the engine's 100 ms wait.
 */
package net.torbera.bukkit.redstonetorch.listeners;

import net.torbera.bukkit.redstonetorch.RedstoneTorchEngine;
import net.torbera.bukkit.redstonetorch.RedstoneTorchEvents;

import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerEggThrowEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerInventoryEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerPreLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.plugin.PluginManager;

/**
 * Extends the legacy PlayerListener base, where the Event.Type given at registration decides which
 * handler is called.
 */
public class RedstoneTorchPlayerListener extends PlayerListener
{
	/**
	 * The plugin manager of the engine's server, used only during construction.
	 */
	private PluginManager 		pMgr;
	/**
	 * Target of fireScriptEvent for the events that are passed on.
	 */
	private RedstoneTorchEngine e;
	
	public RedstoneTorchPlayerListener(RedstoneTorchEngine e)
	{
		this.e    = e;
		// The engine must already be attached to a server, because registration happens here in
		// the constructor.
		this.pMgr = e.getServer().getPluginManager();
		
		// Each call ties one event type to this listener. No call here covers inventory opening,
		// so this constructor does not wire onInventoryOpen to any type.
		pMgr.registerEvent(Event.Type.PLAYER_ANIMATION, 		this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_BED_ENTER, 		this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_BED_LEAVE, 		this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_BUCKET_EMPTY, 		this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_BUCKET_FILL, 		this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_CHANGED_WORLD, 	this, 	Event.Priority.Normal, e);
		// Chat and join are the two registered types whose handlers pass data on to scripts.
		pMgr.registerEvent(Event.Type.PLAYER_CHAT, 				this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_COMMAND_PREPROCESS,this,   Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_DROP_ITEM, 		this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_EGG_THROW, 		this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_FISH, 				this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_GAME_MODE_CHANGE, 	this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_INTERACT, 			this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_INTERACT_ENTITY, 	this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_ITEM_HELD, 		this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_JOIN, 				this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_KICK, 				this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_LOGIN, 			this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_MOVE, 				this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_PICKUP_ITEM, 		this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_PORTAL, 			this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_PRELOGIN, 			this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_QUIT, 				this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_RESPAWN, 			this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_TELEPORT, 			this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_TOGGLE_SNEAK, 		this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_TOGGLE_SPRINT, 	this, 	Event.Priority.Normal, e);
		pMgr.registerEvent(Event.Type.PLAYER_VELOCITY, 			this, 	Event.Priority.Normal, e);
	}
	
	/*
	 * OVERRIDES
	 * (non-Javadoc)
	 * @see org.bukkit.event.player.PlayerListener#onInventoryOpen(org.bukkit.event.player.PlayerInventoryEvent)
	 */
	
	public void onInventoryOpen(PlayerInventoryEvent event)
	{
		
	}
	
	/**
	 * This handler and the other empty ones keep their registered events from reaching scripts. To
	 * pass one on, add a RedstoneTorchEvents constant at the end of the enum so existing
	 * ordinal-plus-one ids do not shift, and add a matching scope global in onEnable.
	 */
	public void onItemHeldChange(PlayerItemHeldEvent event)
	{
		
	}
	
	public void onPlayerAnimation(PlayerAnimationEvent event)
	{
		
	}
	
	public void onPlayerBedEnter(PlayerBedEnterEvent event)
	{
		
	}
	
	public void onPlayerBedLeave(PlayerBedLeaveEvent event)
	{
		
	}
	
	public void onPlayerBucketEmpty(PlayerBucketEmptyEvent event)
	{
		
	}
	
	public void onPlayerBucketFill(PlayerBucketFillEvent event)
	{
		
	}
	
	public void onPlayerChangedWorld(PlayerChangedWorldEvent event)
	{
		
	}
	
	public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event)
	{
		
	}
	
	public void onPlayerDropItem(PlayerDropItemEvent event)
	{
		
	}
	
	public void onPlayerEggThrow(PlayerEggThrowEvent event)
	{
		
	}
	
	public void onPlayerFish(PlayerFishEvent event)
	{
		
	}
	
	public void onPlayerGameModeChange(PlayerGameModeChangeEvent event)
	{
		
	}
	
	public void onPlayerInteract(PlayerInteractEvent event)
	{
		
	}
	
	public void onPlayerInteractEntity(PlayerInteractEntityEvent event)
	{
		
	}
	
	public void onPlayerKick(PlayerKickEvent event)
	{
		
	}
	
	public void onPlayerLogin(PlayerLoginEvent event)
	{
		
	}
	
	public void onPlayerMove(PlayerMoveEvent event)
	{
		
	}
	
	public void onPlayerPickupItem(PlayerPickupItemEvent event)
	{
		
	}
	
	public void onPlayerPortal(PlayerPortalEvent event)
	{
		
	}
	
	public void onPlayerPreLogin(PlayerPreLoginEvent event)
	{
		
	}
	
	public void onPlayerQuit(PlayerQuitEvent event)
	{
		
	}
	
	public void onPlayerRespawn(PlayerRespawnEvent event)
	{
		
	}
	
	public void onPlayerTeleport(PlayerTeleportEvent event)
	{
		
	}
	
	public void onPlayerToggleSneak(PlayerToggleSneakEvent event)
	{
		
	}
	
	public void onPlayerToggleSprint(PlayerToggleSprintEvent event)
	{
		
	}
	
	public void onPlayerVelocity(PlayerVelocityEvent event)
	{
		
	}
	
	/**
	 * Script callbacks registered for PLAYER_JOINED receive two parameters in this order: the
	 * player, then the join message.
	 */
	public void onPlayerJoin(PlayerJoinEvent event)
	{
		Object args[] = new Object[2];
		args[0] = event.getPlayer();
		args[1] = event.getJoinMessage();
		
		// Scripts get the values, not the event, so they cannot change the join message through
		// these arguments.
		e.fireScriptEvent(RedstoneTorchEvents.PLAYER_JOIN, args);
	}
	
	public void onPlayerChat(PlayerChatEvent event)
	{
		// The order is player, message, then recipients. The recipients object is passed on
		// exactly as the event returns it.
		Object args[] = new Object[3];
		args[0] 	  = event.getPlayer();
		args[1]   	  = event.getMessage();
		args[2]		  = event.getRecipients();
		
		// Arrives as id 2, the PLAYER_CHAT global in the script scope.
		e.fireScriptEvent(RedstoneTorchEvents.PLAYER_CHAT, args);
	}

};
