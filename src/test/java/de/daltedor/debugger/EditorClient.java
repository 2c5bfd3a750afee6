/*
 * WebSocket client that stands in for the editor in the tests. It starts the server in this JVM on
 * first use, sends JSON commands and collects every received message in a list. await takes the
 * first message from that list that matches. Messages that are not awaited stay in the list, so a
 * test must take the answers it ignores, or a later await of the same command gets an old one.
 */
package de.daltedor.debugger;

import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Talks to the DebugServer as the editor does. The server is started once for all tests, through
 * Main, with user.home pointing at target/home.
 */
public class EditorClient extends WebSocketClient
{
	/**
	 * Zero until the server has been started; shared by all clients, since the server is started
	 * once per JVM.
	 */
	private static int port;
	/**
	 * Guarded by this client's monitor: onMessage adds and notifies, and await removes and waits.
	 */
	private final List<JsonObject> messages = new ArrayList<>();

	private EditorClient() throws Exception
	{
		super(new URI("ws://127.0.0.1:" + port));
	}

	public static synchronized EditorClient open() throws Exception
	{
		if (port == 0)
		{
			// user.home is redirected before Main runs, so the log file and .debugconfig end up in
			// target/home.
			System.setProperty("user.home", Files.createDirectories(Path.of("target", "home")).toAbsolutePath().toString());
			port = freePort();
			Main.main(new String[] { "-port", String.valueOf(port) });
		}
		// Up to 50 tries, each waiting up to 5 s for the handshake and then 100 ms. A
		// WebSocketClient cannot connect twice, so each try builds a new client. After the last
		// failure the unconnected client is returned.
		EditorClient client = new EditorClient();
		// The server binds in the background, so the first connection may come too early.
		for (int i = 0; i < 50 && !client.connectBlocking(5, TimeUnit.SECONDS); i++)
		{
			Thread.sleep(100);
			client = new EditorClient();
		}
		return client;
	}

	/**
	 * Port 0 lets the system pick a free port; the socket is closed again on return, before the
	 * server binds the port.
	 */
	public static int freePort() throws Exception
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	/** Sends a message of the command and of pairs of field names and string values. */
	public void sendCommand(String _command, String... _fields)
	{
		JsonObject message = new JsonObject();
		message.addProperty("command", _command);
		// Fields come as name and value pairs, for example "packageName", "demo"; an odd count
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < _fields.length; i += 2)
		{
			message.addProperty(_fields[i], _fields[i + 1]);
		}
		send(message.toString());
	}

	/** Loads the files into the project with _sourcePath as source and class path. */
	public void newProject(String _command, Path _sourcePath, Path[] _javaFiles, String... _fields)
	{
		JsonObject message = new JsonObject();
		message.addProperty("command", _command);
		message.addProperty("sourcePath", _sourcePath.toString());
		// The source path is also used as the class path, so compile writes class files beside the
		// sources.
		message.addProperty("classPath", _sourcePath.toString());
		JsonArray javaFiles = new JsonArray();
		for (Path javaFile : _javaFiles)
		{
			javaFiles.add(javaFile.toString());
		}
		message.add("javaFiles", javaFiles);
		for (int i = 0; i < _fields.length; i += 2)
		{
			message.addProperty(_fields[i], _fields[i + 1]);
		}
		send(message.toString());
	}

	/** Takes the first received message of the command that meets the condition, waiting 30 s at most. */
	public synchronized JsonObject await(String _command, Predicate<JsonObject> _condition) throws InterruptedException
	{
		// The method is synchronized, so it holds the monitor while it scans; wait releases the
		// monitor so that onMessage can add and notify.
		long end = System.currentTimeMillis() + 30000;
		while (true)
		{
			for (Iterator<JsonObject> it = messages.iterator(); it.hasNext();)
			{
				JsonObject message = it.next();
				if (message.has("command") && message.get("command").getAsString().equals(_command) && _condition.test(message))
				{
					// Removed so that the same message is never returned twice.
					it.remove();
					return message;
				}
			}
			if (System.currentTimeMillis() >= end)
			{
				// fail throws, so the loop ends here when the 30 s are up; the failure message
				// lists everything still unclaimed.
				fail("No " + _command + " message arrived; received: " + messages);
			}
			// Waits for the time left, at least 1 ms, because wait(0) would wait without limit.
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
	}

	public JsonObject await(String _command) throws InterruptedException
	{
		return await(_command, message -> true);
	}

	/** Waits for a line of output that contains the text. */
	public void awaitOutput(String _text) throws InterruptedException
	{
		// The server sends output line by line, so the text must lie within one line.
		await("output", message -> message.get("value").getAsString().contains(_text));
	}

	/** @return the named variable of the array, or null */
	public static JsonObject variable(JsonElement _variables, String _name)
	{
		// The element must be a JSON array of objects that each have a name.
		for (JsonElement variable : _variables.getAsJsonArray())
		{
			if (variable.getAsJsonObject().get("name").getAsString().equals(_name))
			{
				return variable.getAsJsonObject();
			}
		}
		return null;
	}

	@Override
	public synchronized void onMessage(String _message)
	{
		// Every message must be a JSON object, or parsing throws here.
		messages.add(JsonParser.parseString(_message).getAsJsonObject());
		notifyAll();
	}

	/**
	 * Nothing to do on open, close or error; a failed connection shows in the result of
	 * connectBlocking.
	 */
	@Override
	public void onOpen(ServerHandshake _handshake)
	{
	}

	@Override
	public void onClose(int _code, String _reason, boolean _remote)
	{
	}

	@Override
	public void onError(Exception _exception)
	{
	}
}
