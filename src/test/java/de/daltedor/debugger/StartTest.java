/*
 * Tests the debugger's command-line start by launching Main in a separate JVM for each test, with
 * user.home pointed at a JUnit temporary folder so the saved options file and the log both live
 * there. Each test calls start, which polls the captured console until the server prints
 * JDS:onStart or the process ends. accepts then opens a WebSocket client to check whether the
 * server lets a connection in, with or without an Origin header. The AfterEach hook kills the
 * process, so every test must call start first.
 */
package de.daltedor.debugger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starting from the command line (jobs 1 to 3), each start as its own process with its own home
 * folder.
 */
public class StartTest
{
	@TempDir
	Path home;
	private Process process;

	@AfterEach
	void stop()
	{
		// process is only assigned in start, so this needs start to have run in the test; killing
		// it keeps a started server from outliving the test.
		process.destroyForcibly();
	}

	private String start(String... _arguments) throws Exception
	{
		// Reuses the running JVM's java binary and class path so the child sees the same classes;
		// -Duser.home makes it read .debugconfig from and write JavaDebugger.log into the
		// temporary folder.
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), Main.class.getName()));
		command.addAll(List.of(_arguments));
		File console = home.resolve("console.txt").toFile();
		// Output and errors go to one file so a single read sees both.
		process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(console).start();
		// Up to 300 polls, 100 ms apart, is about 30 seconds; a process that exits early, as with
		// -help, returns its output without the marker.
		for (int i = 0; i < 300; i++)
		{
			String output = Files.readString(console.toPath());
			if (output.contains("JDS:onStart") || !process.isAlive())
			{
				return output;
			}
			Thread.sleep(100);
		}
		// fail throws, so its generic return type only satisfies the compiler.
		return fail("The server did not start: " + Files.readString(console.toPath()));
	}

	/** Connects as a program does, or as a web page of the _origin when it is given. */
	private static boolean accepts(int _port, String... _origin) throws Exception
	{
		WebSocketClient client = new WebSocketClient(new URI("ws://127.0.0.1:" + _port), _origin.length == 0 ? Map.of() : Map.of("Origin", _origin[0]))
		{
			@Override
			public void onOpen(ServerHandshake _handshake)
			{
			}

			@Override
			public void onMessage(String _message)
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
		};
		// False when the handshake is refused or 10 seconds pass.
		boolean connected = client.connectBlocking(10, TimeUnit.SECONDS);
		client.closeBlocking();
		return connected;
	}

	@Test
	void startAppliesTheSavedOptionsWithTheArgumentsWinning() throws Exception
	{
		Path savedPath = Files.createDirectories(home.resolve("saved"));
		Path classPath = Files.createDirectories(home.resolve("classes"));
		int port = EditorClient.freePort();
		// Options and values sit on CRLF-separated lines; the saved port comes from a second
		// freePort call, so the server must take the argument's port over it.
		Files.writeString(home.resolve(".debugconfig"), "-sourcepath\r\n" + savedPath + "\r\n-CLASSPATH\r\n" + savedPath + "\r\n-port\r\n" + EditorClient.freePort() + "\r\n");

		String console = start("-CLASSPATH", classPath.toString(), "-port", String.valueOf(port));

		assertTrue(console.contains("sourcepath: " + savedPath), console);
		assertTrue(console.contains("CLASSPATH: " + classPath), console);
		assertFalse(console.contains("JavaDebugger Configuration Setup"), console);
		assertTrue(accepts(port));
		assertTrue(Files.readString(home.resolve("JavaDebugger.log")).contains("Debug Server started on port: " + port));
	}

	@Test
	void invalidOptionsAreLeftOutAndTheServerStillStarts() throws Exception
	{
		Path file = Files.writeString(home.resolve("file.txt"), "");
		int port = EditorClient.freePort();

		// Bad cases are a file given as sourcepath, a missing CLASSPATH folder, port 80, port
		// 70000, a non-numeric port and a trailing flag without a value; only the first port
		// should apply.
		String console = start("-port", String.valueOf(port), "-sourcepath", file.toString(), "-CLASSPATH", home.resolve("missing").toString(),
				"-port", "80", "-port", "70000", "-port", "abc", "-sourcepath");

		assertFalse(console.contains("Set SourcePath to:"), console);
		assertFalse(console.contains("Set CLASSPATH to:"), console);
		assertTrue(console.contains("JavaDebugger Configuration Setup"), console);
		assertTrue(accepts(port));
	}

	@Test
	void aWebPageIsLetInOnlyFromThisMachine() throws Exception
	{
		int port = EditorClient.freePort();

		start("-port", String.valueOf(port));

		assertTrue(accepts(port, "http://localhost:8080"));
		assertFalse(accepts(port, "https://example.com"));
	}

	@Test
	void helpPrintsTheUsageAndExits() throws Exception
	{
		String console = start("-help", "-port", String.valueOf(EditorClient.freePort()));

		// With -help the process must end by itself with exit code 0 rather than start the server.
		assertTrue(process.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
		assertTrue(console.contains("Usage: java -jar JavaDebugger.jar <options>"), console);
		assertFalse(console.contains("JDS:onStart"), console);
	}
}
