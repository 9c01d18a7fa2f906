/*
 * Hosts a Rhino JavaScript runtime in a Bukkit plugin. onEnable builds one shared scope, exposes
 * an EventMgr object and event-id constants, and then schedules run on an async thread, which
 * compiles and executes every file under scripts/. Scripts register callbacks through event
 * managers, and fireScriptEvent later calls the callbacks that match an event. A single semaphore
 * permit guards the context, so script loading and event dispatch never use it at the same time.
 * onDisable clears the shared state, and the static accessors read or write globals in the scope.
 */
package net.torbera.bukkit.redstonetorch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.torbera.bukkit.redstonetorch.listeners.RedstoneTorchPlayerListener;

import org.bukkit.plugin.java.JavaPlugin;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Context.enter(Context) is deprecated in Rhino, and this suppresses the warning for its use here.
 */
@SuppressWarnings("deprecation")
public class RedstoneTorchEngine extends JavaPlugin implements Runnable
{
	/**
	 * Set by onEnable and cleared by onDisable; the static setField and getField reach the scope
	 * only through it.
	 */
	protected static RedstoneTorchEngine m_engine;
	
	protected Logger				m_log;
	/**
	 * Filled by recurse with each non-directory entry found under scripts/, in directory-listing
	 * order.
	 */
	private Vector<File>			m_scripts;
	
	private Context					m_scriptContext;
	private Scriptable				m_scriptScope;
	/**
	 * One permit shared by onEnable, run and fireScriptEvent. It is null after onDisable, which
	 * fireScriptEvent checks before using it.
	 */
	private Semaphore				m_contextLock;
	
	/**
	 * A manager is added each time a script constructs one, including the EventMgr built in
	 * onEnable.
	 */
	private Vector<RedstoneTorchEventManager> m_eventManagers;
	
	private RedstoneTorchPlayerListener m_pListener;
	
	public void fireScriptEvent(RedstoneTorchEvents ev, Object... objs)
	{
		// Script ids start at 1: PLAYER_JOIN has ordinal 0 and becomes 1, and PLAYER_CHAT becomes
		// 2, matching the PLAYER_JOINED and PLAYER_CHAT globals set in onEnable.
		int queryEvent = ev.ordinal() + 1;
		
		try
		{
			// onDisable has run (as when scripts/ is missing) while this listener stays registered.
			if(m_contextLock == null)
				return;
			
			// Waits at most 100 ms, for example while run is still loading scripts. On a timeout
			// the event is logged and dropped, not queued.
			boolean lock = m_contextLock.tryAcquire(1, 100, TimeUnit.MILLISECONDS);
			
			if(lock)
			{
				// Binds the stored context to the calling thread, which is not the scheduler
				// thread that run used.
				Context.enter(m_scriptContext);
				
				try
				{
					for(RedstoneTorchEventManager mgr : m_eventManagers)
					{
						Vector<RedstoneTorchEventManager.CallbackEntry> vec = mgr.getCallbacks(queryEvent);
						for(RedstoneTorchEventManager.CallbackEntry ptr : vec)
						{
							// Each function gets the shared scope as both its scope and its this,
							// plus the event arguments as passed. Callbacks run in manager order,
							// then in registration order.
							ptr.m_ptr.call(m_scriptContext, m_scriptScope, m_scriptScope, objs);
						}
					}
				}
				finally
				{
					// Also when a callback throws, so later events still get the lock.
					Context.exit();
					
					m_contextLock.release();
				}
			}
			else
			{
				m_log.severe("Could not execute script event - lock acquire timed out!");
			}
		}
		catch (InterruptedException e)
		{
			m_log.severe("Could not acquire script lock - The thread was interrupted!");
			e.printStackTrace();
			return;
		}
	}
	
	public void registerEventManager(RedstoneTorchEventManager mgr)
	{
		m_eventManagers.add(mgr);
	}
	
	public void unregisterEventManager(RedstoneTorchEventManager mgr)
	{
		m_eventManagers.remove(mgr);
	}
	
	/*
	 * OVERRIDES
	 * (non-Javadoc)
	 * @see org.bukkit.plugin.java.JavaPlugin#onEnable()
	 */
	
	public void onEnable()
	{
		m_eventManagers = new Vector<RedstoneTorchEventManager>();
		// Constructing the listener registers it for player events at once, so events can arrive
		// before scripts load; fireScriptEvent then finds no callbacks or waits on the lock.
		m_pListener		= new RedstoneTorchPlayerListener(this);
		m_contextLock	= new Semaphore(1);
		m_engine 		= this;
		
		m_log 			= Logger.getLogger("Minecraft");
		m_log.info("RedstoneTorchEngine enabled.");
		
		m_scripts 		= new Vector<File>();
		
		m_log.info("RedstoneTorchEngine context initialized.");
		
		boolean lock = m_contextLock.tryAcquire();
		if(lock)
		{
			// A fresh context is entered here and kept in a field, so other threads can re-enter
			// this same context later.
			m_scriptContext = Context.enter();
			m_scriptScope   = m_scriptContext.initStandardObjects();
			
			try
			{
				// Lets scripts construct RedstoneTorchEventManager under its getClassName name. A
				// failure is only printed, and setup continues.
				ScriptableObject.defineClass(m_scriptScope, RedstoneTorchEventManager.class);
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (InstantiationException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
			
			Object args[] = new Object[1];
			args[0] = this;
			// Builds the default manager with this engine as the constructor argument, so
			// jsConstructor registers it with the engine.
			m_scriptScope.put("EventMgr", m_scriptScope, m_scriptContext.newObject(m_scriptScope, "RedstoneTorchEventManager", args));
			
			// Values 1 and 2, the same ordinal-plus-one ids that fireScriptEvent looks up.
			m_engine.m_scriptScope.put("PLAYER_JOINED", m_engine.m_scriptScope, RedstoneTorchEvents.PLAYER_JOIN.ordinal() + 1);
			m_engine.m_scriptScope.put("PLAYER_CHAT", m_engine.m_scriptScope, RedstoneTorchEvents.PLAYER_CHAT.ordinal() + 1);
			
			Context.exit();
			
			m_contextLock.release();
		}
		else
		{
			m_log.info("Could not acquire lock for Script Engine - have you already got a script engine enabled?");
		}
		
		m_log.info("Scheduling RedstoneTorchEngine thread.");
		// Runs run once on a scheduler thread, after the lock above has been released.
		getServer().getScheduler().scheduleAsyncDelayedTask(this, this);
	}
	
	private void recurse(File dir)
	{
		// Depth-first walk: subdirectories are walked in place, and every other entry is added as
		// a script, whatever its extension.
		for(File f : dir.listFiles())
		{
			if(f.isDirectory())
			{
				recurse(f);
				continue;
			}
			
			m_scripts.add(f);
		}
	}
	
	public void onDisable()
	{
		// Once these fields are cleared, setField and getField throw and fireScriptEvent returns,
		// instead of touching the old scope.
		m_engine = null;
		
		if(m_scripts != null)
			m_scripts.clear();
		
		m_scripts = null;
		
		m_scriptContext = null;
		m_scriptScope = null;
		
		if(m_log != null)
			m_log.info("RedstoneTorchEngine disabled.");
		
		m_log = null;
		m_contextLock = null;
		
		if(m_eventManagers != null)
			m_eventManagers.clear();
		
		m_eventManagers = null;
	}
	
	public void run()
	{
		// Does not wait: if another holder has the permit, loading is skipped with a log message.
		boolean lock = m_contextLock.tryAcquire();
		if(lock)
		{
			Context.enter(m_scriptContext);
			
			m_log.info("Loading scripts from scripts directory.");
			
			File directory = new File("scripts/");
			if(directory == null || !directory.isDirectory())
			{
				m_log.severe("'scripts/' directory is missing! Engine failed to load.");
				onDisable();
				return;
			}
			
			try
			{
				recurse(directory);
				
				for(File f : m_scripts)
				{
					Script s = null;
					
					try
					{
						// The file name is the source name in script errors, and its first line is
						// line 1. A read error stops loading of the remaining files.
						s = m_scriptContext.compileReader(new FileReader(f), f.getName(), 1, null);
					}
					catch (FileNotFoundException e)
					{
						m_log.severe(e.getMessage());
						return;
					}
					catch (IOException e)
					{
						m_log.severe(e.getMessage());
						return;
					}

					// Runs each script's top level in the shared scope, so globals from earlier
					// files are visible to later ones and register() calls take effect right away.
					s.exec(m_scriptContext, m_scriptScope);
				}

				// The count is of files found, and this line is reached only when every file
				// compiled and ran.
				m_log.info(m_scripts.size() + " scripts loaded successfully.");
			}
			finally
			{
				// Also after a read or script error, so events still get the lock.
				Context.exit();
				
				m_contextLock.release();
			}
		}
		else
		{
			m_log.info("Could not acquire lock for Script Engine - have you already got a script engine enabled?");
			return;
		}
	}
	
	/**
	 * Both accessors use the shared scope without taking the context lock, and they throw while
	 * the plugin is not enabled or after it has been disabled.
	 */
	public static void setField(String name, Object obj) throws RedstoneTorchNotInitializedException
	{
		if(m_engine != null)
		{
			if(m_engine.m_scriptScope != null)
			{
				m_engine.m_scriptScope.put(name, m_engine.m_scriptScope, obj);
				return;
			}
		}

		throw new RedstoneTorchNotInitializedException();
	}
	
	public static Object getField(String name) throws RedstoneTorchNotInitializedException
	{
		if(m_engine != null)
		{
			if(m_engine.m_scriptScope != null)
			{
				// An absent name yields Scriptable.NOT_FOUND, not null.
				return m_engine.m_scriptScope.get(name, m_engine.m_scriptScope);
			}
		}
		
		throw new RedstoneTorchNotInitializedException();
	}
};
