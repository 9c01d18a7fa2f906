// Stand-in for the Bukkit API: only what RedstoneTorchEngine calls.
package org.bukkit.event.player;

public class PlayerCommandPreprocessEvent
{
}
