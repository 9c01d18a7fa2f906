/*
 * Player events that scripts can hook; ordinal plus one is the script-side id.
 */
package net.torbera.bukkit.redstonetorch;

public enum RedstoneTorchEvents
{
	PLAYER_JOIN,
	PLAYER_CHAT
};
