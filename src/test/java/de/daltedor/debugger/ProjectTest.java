/*
 * End-to-end tests of project handling. Each test writes Calc and Helper into a temporary folder
 * with a Calc.bp breakpoint file and loads them as a new project through an EditorClient. It then
 * checks the server's answers, the files that compile writes and the console traffic of run.
 */
package de.daltedor.debugger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loading, breakpoints, compiling and running (jobs 4 to 7), driven as the editor drives them.
 */
public class ProjectTest
{
	private static final String CALC = "package demo;\n"
			+ "\n"
			+ "import java.util.Scanner;\n"
			+ "\n"
			+ "public class Calc\n"
			+ "{\n"
			+ "	public static void main(String[] args)\n"
			+ "	{\n"
			+ "		System.out.println(\"ready \" + Helper.twice(21));\n"
			+ "		String line = new Scanner(System.in).nextLine();\n"
			+ "		System.out.println(\"got \" + line);\n"
			+ "		System.exit(line.equals(\"fail\") ? 1 : 0);\n"
			+ "	}\n"
			+ "}\n";
	private static final String HELPER = "package demo;\n"
			+ "\n"
			+ "public class Helper\n"
			+ "{\n"
			+ "	static int twice(int _value)\n"
			+ "	{\n"
			+ "		return 2 * _value;\n"
			+ "	}\n"
			+ "}\n";

	@TempDir
	Path folder;
	private EditorClient editor;
	private Path sourcePath;
	private Path[] javaFiles;

	@BeforeEach
	void loadProject() throws Exception
	{
		editor = EditorClient.open();
		sourcePath = Files.createDirectories(folder.resolve("src"));
		Path editorFolder = Files.createDirectories(folder.resolve("editor"));
		javaFiles = new Path[] { Files.writeString(editorFolder.resolve("Calc.java"), CALC), Files.writeString(editorFolder.resolve("Helper.java"), HELPER) };
		Files.writeString(editorFolder.resolve("Calc.bp"), "9\n11\n");
		// Loaded here, so every test starts with the project loaded.
		editor.newProject("newProject", sourcePath, javaFiles);
	}

	@AfterEach
	void close() throws Exception
	{
		editor.closeBlocking();
	}

	private static Set<String> breakPoints(JsonObject _breakPointStatusInfo)
	{
		Set<String> breakPoints = new HashSet<>();
		for (JsonElement element : _breakPointStatusInfo.getAsJsonArray("breakPoints"))
		{
			JsonObject breakPoint = element.getAsJsonObject();
			// Each breakpoint becomes one string, for example demo.Calc:9:enabled_BreakPoint, so
			// whole lists are compared as sets whatever their order.
			breakPoints.add(breakPoint.get("packageName").getAsString() + "." + breakPoint.get("className").getAsString() + ":"
					+ breakPoint.get("lineNumber").getAsInt() + ":" + breakPoint.get("status").getAsString());
		}
		return breakPoints;
	}

	@Test
	void newProjectLoadsTheFilesWithTheirBreakPointFiles() throws Exception
	{
		editor.sendCommand("breakPointStatusInfo");

		assertEquals(Set.of("demo.Calc:9:enabled_BreakPoint", "demo.Calc:11:enabled_BreakPoint"), breakPoints(editor.await("breakPointStatusInfo")));
	}

	@Test
	void newProjectWithASourcePathThatIsNoDirectoryAnswersError() throws Exception
	{
		// A folder that does not exist as source path is answered with an error saying it is not a
		// directory.
		editor.newProject("newProject", folder.resolve("missing"), javaFiles);

		assertTrue(editor.await("error").get("value").getAsString().contains("is not a directory"));
	}

	@Test
	void breakPointChangesShowInTheFollowingStatusInfo() throws Exception
	{
		// Each breakpoint command is answered with the full list.
		editor.sendCommand("enabled_BreakPoint", "packageName", "demo", "className", "Helper", "lineNumber", "7");
		assertTrue(breakPoints(editor.await("breakPointStatusInfo")).contains("demo.Helper:7:enabled_BreakPoint"));

		editor.sendCommand("disabled_BreakPoint", "packageName", "demo", "className", "Calc", "lineNumber", "9");
		assertTrue(breakPoints(editor.await("breakPointStatusInfo")).contains("demo.Calc:9:disabled_BreakPoint"));

		// A deleted breakpoint drops out of the list, while a disabled one stays with its status.
		editor.sendCommand("deleted_BreakPoint", "packageName", "demo", "className", "Calc", "lineNumber", "11");
		assertEquals(Set.of("demo.Calc:9:disabled_BreakPoint", "demo.Helper:7:enabled_BreakPoint"), breakPoints(editor.await("breakPointStatusInfo")));

		// removeAllBreakpoints is followed by an explicit request, whose answer must be empty.
		editor.sendCommand("removeAllBreakpoints");
		editor.sendCommand("breakPointStatusInfo");
		assertEquals(Set.of(), breakPoints(editor.await("breakPointStatusInfo")));
	}

	@Test
	void compileWritesSourcesAndBreakPointFilesIntoThePackageFolder() throws Exception
	{
		// compile writes each source into sourcePath/demo together with its class file and a .bp
		// file that lists the breakpoints with commas, for example 9,11, and is empty for Helper.
		editor.sendCommand("compile");
		// Waiting for this answer gives compile time to finish before the files are read.
		editor.sendCommand("breakPointStatusInfo");
		editor.await("breakPointStatusInfo");

		Path packageFolder = sourcePath.resolve("demo");
		assertEquals(CALC, Files.readString(packageFolder.resolve("Calc.java")));
		assertEquals("9,11", Files.readString(packageFolder.resolve("Calc.bp")));
		assertEquals("", Files.readString(packageFolder.resolve("Helper.bp")));
		assertTrue(Files.exists(packageFolder.resolve("Calc.class")));
		assertTrue(Files.exists(packageFolder.resolve("Helper.class")));
	}

	@Test
	void compileSendsJavacMessagesAsOutput() throws Exception
	{
		Files.writeString(javaFiles[1], HELPER.replace("2 * _value;", "2 * _value"));
		// Loaded again, so the project takes the changed file.
		editor.newProject("newProject", sourcePath, javaFiles);

		editor.sendCommand("compile");

		// javac's message reaches the editor as output.
		editor.awaitOutput("Helper.java:7: error: ';' expected");
	}

	@Test
	void runSendsTheConsoleAndReadsInput() throws Exception
	{
		// run prints ready 42, which is 2 × 21; the input command passes hello to the program's
		// standard input, so it prints got hello and exits with 0.
		editor.sendCommand("run", "packageName", "demo", "className", "Calc");
		editor.awaitOutput("ready 42");
		editor.sendCommand("input", "value", "hello");
		editor.awaitOutput("got hello");
		assertEquals(0, editor.await("terminated").get("exitCode").getAsInt());

		// A second run in the same project with fail must exit with 1.
		editor.sendCommand("run", "packageName", "demo", "className", "Calc");
		editor.awaitOutput("ready 42");
		editor.sendCommand("input", "value", "fail");
		assertEquals(1, editor.await("terminated").get("exitCode").getAsInt());
	}

	@Test
	void terminateEndsAProgramThatWaitsForInput() throws Exception
	{
		// The program blocks in nextLine after ready 42.
		editor.sendCommand("run", "packageName", "demo", "className", "Calc");
		editor.awaitOutput("ready 42");

		editor.sendCommand("terminate");

		// Ended while it waits for input, the program reports exit code 1.
		assertEquals(1, editor.await("terminated").get("exitCode").getAsInt());
	}
}
