/*
 * Runs the RedstoneTorchEngine plug-in end to end on a StandInServer. Each test writes JavaScript
 * files, loads the plug-in, waits for expected log lines, drives join and chat commands and reads
 * script variables back through the engine's static getField. A handler on the "Minecraft" logger
 * copies every record into m_logged, which await polls and the assertions inspect. setUp deletes
 * scripts/ so no test sees another's files, and tearDown stops the server, which disables the
 * plug-in, before detaching the handler.
 */
package net.torbera.bukkit.redstonetorch;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the plug-in on the stand-in server, from plugin.yml in target/classes, with scripts in the
 * working directory's scripts/ folder.
 */
class RedstoneTorchEngineTest
{
	private final Logger m_log = Logger.getLogger("Minecraft");
	private final Vector<String> m_logged = new Vector<String>();
	private final Handler m_handler = new Handler()
	{
		public void publish(LogRecord r)
		{
			// The message is taken unformatted, and any throwable's toString is appended after a
			// space so tests can match exception text.
			m_logged.add(r.getMessage() + (r.getThrown() == null ? "" : " " + r.getThrown()));
		}
		
		public void flush()
		{
		}
		
		public void close()
		{
		}
	};
	/**
	 * JUnit creates a new test instance per method by default, so each test gets its own server
	 * and log list.
	 */
	private StandInServer m_server = new StandInServer();
	
	@BeforeEach
	void setUp() throws IOException
	{
		m_log.addHandler(m_handler);
		if(Files.exists(Path.of("scripts")))
		{
			try(Stream<Path> paths = Files.walk(Path.of("scripts")))
			{
				// Reverse order puts each entry before its parent directory, so folders are empty
				// when deleted; Files.walk does not follow links, so a dangling link such as
				// gone.js is deleted itself.
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}
	
	@AfterEach
	void tearDown()
	{
		// Stopping disables the plug-in so the next test starts with the engine uninitialized;
		// where a test already stopped the server, onDisable runs a second time.
		m_server.stop();
		m_log.removeHandler(m_handler);
	}
	
	private static void write(String path, String text) throws IOException
	{
		// getParent is null for a bare file name, so every path passed here must include a folder.
		Files.createDirectories(Path.of(path).getParent());
		Files.writeString(Path.of(path), text);
	}
	
	private RedstoneTorchEngine load()
	{
		// Resolved against the working directory; a failed load gives null, which the cast passes
		// through.
		return (RedstoneTorchEngine)m_server.loadPlugin(new File("../classes"));
	}
	
	private void await(String text) throws InterruptedException
	{
		// Polls every 10 ms for up to 10 s, scanning a copy so concurrent appends cannot break the
		// iteration; a substring match is enough.
		for(long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10))
		{
			for(String line : new Vector<String>(m_logged))
			{
				if(line.contains(text))
					return;
			}
		}
		fail("not logged: " + text + " in " + m_logged);
	}
	
	private RedstoneTorchEngine start() throws InterruptedException
	{
		RedstoneTorchEngine engine = load();
		// Matches any count, e.g. "2 scripts loaded successfully." also contains this text.
		await("scripts loaded successfully.");
		return engine;
	}
	
	private static String field(String name) throws RedstoneTorchNotInitializedException
	{
		return String.valueOf(RedstoneTorchEngine.getField(name));
	}
	
	@Test
	void loadsEveryScriptIntoOneScope() throws Exception
	{
		write("scripts/a.js", "var fromA = 'a';");
		write("scripts/sub/b.js", "var fromB = [typeof EventMgr.register, PLAYER_JOINED, PLAYER_CHAT].join();");
		start();
		await("2 scripts loaded successfully.");
		assertEquals("a", field("fromA"));
		// b.js sits in a subfolder yet shares the scope, and the expected text shows the two event
		// constants are 1 and 2.
		assertEquals("function,1,2", field("fromB"));
	}
	
	@Test
	void joinCallsEachRegistrationWithPlayerAndMessage() throws Exception
	{
		write("scripts/join.js", "var joins = '';\n"
			+ "function greet(player, message) { joins += player.getName() + ':' + message + ';'; }\n"
			+ "EventMgr.register(PLAYER_JOINED, greet);\nEventMgr.register(PLAYER_JOINED, greet);");
		start();
		m_server.command("join Alice");
		assertEquals("Alice:Alice joined the game.;Alice:Alice joined the game.;", field("joins"));
	}
	
	@Test
	void callbackThatThrowsLeavesLaterEventsRunning() throws Exception
	{
		write("scripts/throws.js", "var joins = 0;\nEventMgr.register(PLAYER_JOINED, function(player) {\n"
			+ "	joins++;\n	if(player.getName() == 'Alice') throw 'no Alice';\n});");
		start();
		m_server.command("join Alice");
		m_server.command("join Bob");
		assertEquals(2, ((Number)RedstoneTorchEngine.getField("joins")).intValue());
	}
	
	@Test
	void chatPassesRecipientsThatTheScriptCanRemove() throws Exception
	{
		write("scripts/chat.js", "var said = '';\n"
			+ "EventMgr.register(PLAYER_CHAT, function(player, message, recipients) {\n"
			+ "	said = player.getName() + ':' + message + ':' + recipients.size();\n"
			+ "	for(var it = recipients.iterator(); it.hasNext();) if(it.next().getName() == 'Bob') it.remove();\n"
			+ "});");
		start();
		m_server.command("join Alice");
		m_server.command("join Bob");
		m_server.command("chat Alice hello");
		// Size is read before Bob is removed, so it is 2; the server sends only to what remains in
		// the set after callEvent.
		assertEquals("Alice:hello:2", field("said"));
		assertTrue(m_logged.contains("[to Alice] <Alice> hello"));
		assertFalse(m_logged.contains("[to Bob] <Alice> hello"));
	}
	
	@Test
	void otherPluginsSetAndGetFieldsOnlyWhileEnabled() throws Exception
	{
		assertThrows(RedstoneTorchNotInitializedException.class, () -> RedstoneTorchEngine.setField("greeting", "hi"));
		assertThrows(RedstoneTorchNotInitializedException.class, () -> RedstoneTorchEngine.getField("greeting"));
		write("scripts/fields.js", "var fromScript = 'set by script';\nvar seen = '';\n"
			+ "EventMgr.register(PLAYER_JOINED, function(player) { seen = greeting + ' ' + player.getName(); });");
		start();
		RedstoneTorchEngine.setField("greeting", "hi");
		m_server.command("join Alice");
		assertEquals("hi Alice", field("seen"));
		assertEquals("set by script", field("fromScript"));
		m_server.stop();
		assertThrows(RedstoneTorchNotInitializedException.class, () -> RedstoneTorchEngine.setField("greeting", "hi"));
		assertThrows(RedstoneTorchNotInitializedException.class, () -> RedstoneTorchEngine.getField("fromScript"));
	}
	
	@Test
	void unregisteredEventManagerRunsNoCallbacks() throws Exception
	{
		write("scripts/count.js", "var joins = 0;\nEventMgr.register(PLAYER_JOINED, function() { joins++; });");
		RedstoneTorchEngine engine = start();
		m_server.command("join Alice");
		// Unregistering after Alice's join stops Bob's join from counting, leaving joins at 1.
		engine.unregisterEventManager((RedstoneTorchEventManager)RedstoneTorchEngine.getField("EventMgr"));
		m_server.command("join Bob");
		assertEquals(1, ((Number)RedstoneTorchEngine.getField("joins")).intValue());
	}
	
	@Test
	void registerIgnoresWhatIsNotAFunction() throws Exception
	{
		write("scripts/register.js", "var ran = false;\nEventMgr.register(PLAYER_JOINED, 'not a function');\n"
			+ "EventMgr.register(PLAYER_JOINED, function() { ran = true; });");
		start();
		// The bad registration only logs a warning; the later valid one still runs.
		await("Invalid parameters to register()");
		m_server.command("join Alice");
		assertEquals(true, RedstoneTorchEngine.getField("ran"));
	}
	
	@Test
	void missingScriptsFolderDisablesTheEngine() throws Exception
	{
		load();
		await("'scripts/' directory is missing! Engine failed to load.");
		await("RedstoneTorchEngine disabled.");
		assertThrows(RedstoneTorchNotInitializedException.class, () -> RedstoneTorchEngine.getField("EventMgr"));
	}
	
	@Test
	void scriptThatFailsToLoadLeavesEventsRunning() throws Exception
	{
		write("scripts/fails.js", "var joined = false;\nEventMgr.register(PLAYER_JOINED, function() { joined = true; });\n"
			+ "undefinedFunction();");
		load();
		await("\"undefinedFunction\" is not defined");
		m_server.command("join Alice");
		// The failure comes after register ran, so the callback stays registered.
		assertEquals(true, RedstoneTorchEngine.getField("joined"));
	}
	
	@Test
	void unreadableScriptLeavesEventsRunning() throws Exception
	{
		Files.createDirectories(Path.of("scripts"));
		// A link to a missing file makes the script unreadable while its name still appears in the
		// folder.
		Files.createSymbolicLink(Path.of("scripts/gone.js"), Path.of("nowhere.js"));
		load();
		await("scripts/gone.js");
		m_server.command("join Alice");
		assertFalse(m_logged.contains("Could not execute script event - lock acquire timed out!"));
	}
	
	@Test
	void scriptErrorNamesTheLineOfTheFile() throws Exception
	{
		write("scripts/lines.js", "var a = 1;\nvar b = 2;\nvar c = ;\n");
		load();
		// #3 is the script's third line, the one holding var c = ;.
		await("syntax error (lines.js#3)");
	}
};
