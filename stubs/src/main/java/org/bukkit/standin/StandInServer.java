// Stand-in for the Bukkit server: loads ./plugins/ and turns console lines into player join and chat.
package org.bukkit.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server, PluginManager, BukkitScheduler
{
	private static final Logger m_log = Logger.getLogger("Minecraft");
	
	private static class ConsolePlayer implements Player
	{
		private String m_name;
		
		ConsolePlayer(String name)
		{
			m_name = name;
		}
		
		public String getName()
		{
			return m_name;
		}
		
		public void sendMessage(String message)
		{
			m_log.info("[to " + m_name + "] " + message);
		}
	};
	
	private Vector<JavaPlugin> m_plugins = new Vector<JavaPlugin>();
	private Map<Event.Type, Vector<Listener>> m_listeners = new EnumMap<Event.Type, Vector<Listener>>(Event.Type.class);
	private Map<String, Player> m_online = new LinkedHashMap<String, Player>();
	
	public static void main(String[] args) throws IOException
	{
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		StandInServer server = new StandInServer();
		File[] files = new File("plugins").listFiles();
		for(File f : files == null ? new File[0] : files)
		{
			if(f.getName().endsWith(".jar"))
				server.loadPlugin(f);
		}
		
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line = in.readLine()) != null && server.command(line.trim()))
			;
		server.stop();
	}
	
	/**
	 * Loads the class named by the main: line of the plugin.yml in a jar or class folder, hands it
	 * this server and enables it. Returns null, after logging why, when that fails.
	 */
	public JavaPlugin loadPlugin(File file)
	{
		try
		{
			URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
			String main = null;
			try(BufferedReader r = new BufferedReader(new InputStreamReader(loader.findResource("plugin.yml").openStream())))
			{
				String line;
				while((line = r.readLine()) != null)
				{
					if(line.startsWith("main:"))
						main = line.substring(5).trim();
				}
			}
			
			JavaPlugin plugin = loader.loadClass(main).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
			plugin.initialize(this);
			plugin.onEnable();
			m_plugins.add(plugin);
			return plugin;
		}
		catch(Exception e)
		{
			m_log.log(Level.SEVERE, "Could not load plug-in " + file, e);
			return null;
		}
	}
	
	/**
	 * Runs one console line: join NAME, chat NAME TEXT or stop. Returns false on stop.
	 */
	public boolean command(String line)
	{
		String[] words = line.split(" ", 3);
		if(words[0].equals("stop"))
			return false;
		
		if(words[0].equals("join") && words.length == 2)
		{
			Player player = new ConsolePlayer(words[1]);
			m_online.put(words[1], player);
			PlayerJoinEvent event = new PlayerJoinEvent(player, words[1] + " joined the game.");
			callEvent(event);
			m_log.info(event.getJoinMessage());
		}
		else if(words[0].equals("chat") && words.length == 3)
		{
			Player player = m_online.get(words[1]);
			if(player == null)
			{
				m_log.info(words[1] + " is not online.");
				return true;
			}
			
			PlayerChatEvent event = new PlayerChatEvent(player, words[2], new LinkedHashSet<Player>(m_online.values()));
			callEvent(event);
			for(Player p : event.getRecipients())
				p.sendMessage("<" + player.getName() + "> " + event.getMessage());
		}
		else
		{
			m_log.info("Unknown command: " + line + " (try join NAME, chat NAME TEXT or stop)");
		}
		return true;
	}
	
	/**
	 * Hands the event to each listener registered for its type. What a listener throws is logged.
	 */
	public void callEvent(Event event)
	{
		for(Listener l : m_listeners.getOrDefault(event.getType(), new Vector<Listener>()))
		{
			try
			{
				if(event instanceof PlayerJoinEvent)
					((PlayerListener)l).onPlayerJoin((PlayerJoinEvent)event);
				else if(event instanceof PlayerChatEvent)
					((PlayerListener)l).onPlayerChat((PlayerChatEvent)event);
			}
			catch(RuntimeException e)
			{
				m_log.log(Level.SEVERE, "Could not pass event " + event.getType(), e);
			}
		}
	}
	
	public void stop()
	{
		// Calls onDisable on every loaded plugin each time, even one already disabled; Bukkit
		// disables a plugin only while it is enabled.
		for(JavaPlugin p : m_plugins)
			p.onDisable();
	}
	
	public PluginManager getPluginManager()
	{
		return this;
	}
	
	public BukkitScheduler getScheduler()
	{
		return this;
	}
	
	public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, Plugin plugin)
	{
		// Priority and plugin are ignored, so listeners run in registration order; Bukkit orders
		// them by priority.
		m_listeners.computeIfAbsent(type, t -> new Vector<Listener>()).add(listener);
	}
	
	public int scheduleAsyncDelayedTask(Plugin plugin, Runnable task)
	{
		// Each task runs at once on a new daemon thread and the thread id is returned, not a
		// scheduler task id as in Bukkit.
		Thread thread = new Thread(() -> {
			try
			{
				task.run();
			}
			catch(RuntimeException e)
			{
				m_log.log(Level.SEVERE, "A task of " + plugin.getClass().getName() + " failed", e);
			}
		});
		thread.setDaemon(true);
		thread.start();
		return (int)thread.getId();
	}
};
