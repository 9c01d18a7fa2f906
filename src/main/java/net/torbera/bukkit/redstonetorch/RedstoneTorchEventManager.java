/*
 * Script-visible event registry that Rhino exposes as RedstoneTorchEventManager. Its script
 * constructor registers the instance with the engine, and its register method records callbacks
 * that fireScriptEvent later fetches by id.
 */
package net.torbera.bukkit.redstonetorch;

import java.util.Vector;
import java.util.logging.Logger;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class RedstoneTorchEventManager extends ScriptableObject
{
	private static final long serialVersionUID = 3019468131769762169L;

	public static class CallbackEntry
	{
		Function m_ptr;
		int m_eventId;
		public CallbackEntry(int eventId, Function function)
		{
			this.m_ptr = function;
			this.m_eventId = eventId;
		}
	};
	
	private Logger			 		m_log;
	private Vector<CallbackEntry> 	m_functions;
	
	public RedstoneTorchEventManager()
	{
		m_functions = new Vector<CallbackEntry>();
	}
	
	/**
	 * Called for new RedstoneTorchEventManager(engine) in a script; the argument must be the
	 * engine.
	 */
	public void jsConstructor(Object engine)
	{
		RedstoneTorchEngine e = (RedstoneTorchEngine)engine;
		e.registerEventManager(this);
		m_log = Logger.getLogger("Minecraft");
	}
	
	public String getClassName()
	{
		return "RedstoneTorchEventManager";
	}
	
	/**
	 * Exposed to scripts as register(). Duplicates are kept, so a function registered twice runs
	 * twice per event.
	 */
	public void jsFunction_register(int eventId, Object fObj)
	{
		if(!(fObj instanceof Function))
		{
			m_log.severe("Invalid parameters to register() - expected eventId and function.");
			return;
		}
		
		m_functions.add(new CallbackEntry(eventId, (Function)fObj));
	}
	
	/**
	 * Returns a new list in registration order, which is empty when no id matches.
	 */
	public Vector<CallbackEntry> getCallbacks(int eventId)
	{
		Vector<CallbackEntry> result = new Vector<CallbackEntry>();
		for(CallbackEntry e : m_functions)
		{
			if(e.m_eventId == eventId)
				result.add(e);
		}
		return result;
	}
};
