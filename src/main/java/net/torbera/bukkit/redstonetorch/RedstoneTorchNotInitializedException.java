/*
 * Raised by the engine's static field accessors while no script scope exists.
 */
package net.torbera.bukkit.redstonetorch;

public class RedstoneTorchNotInitializedException extends Exception
{
	public RedstoneTorchNotInitializedException()
	{
		super("ScriptEngine is not initialized.");
	}
};
