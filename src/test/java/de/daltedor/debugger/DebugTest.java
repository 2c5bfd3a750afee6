/*
 * End-to-end tests of debugging. Each test writes the demo sources into a temporary folder, loads
 * them as a new project through an EditorClient and sets breakpoints. It then starts debug and
 * checks the statusInfo messages, the output and the exit code that come back. Breakpoint lines
 * count lines of SHOP and MARKET, so editing those texts moves every breakpoint. The tests also
 * read DebugStarter's main thread directly, since the server runs in the test JVM.
 */
package de.daltedor.debugger;

import static de.daltedor.debugger.EditorClient.variable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.daltedor.debugger.logic.debug.core.DebugStarter;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Debugging (jobs 8 to 13) in a real debugged JVM, driven as the editor drives it.
 */
public class DebugTest
{
	/**
	 * Lines used below: 11 is total = total + _amount, 12 is return total, 17 is new Shop, 18 is
	 * amount = 5, 19 is the add call and 20 is the println. Unchanged, it prints sum 15 total 15
	 * count 1 price 4.
	 */
	private static final String SHOP = "package demo;\n"
			+ "\n"
			+ "public class Shop\n"
			+ "{\n"
			+ "	static int count = 1;\n"
			+ "	int[] prices = { 3, 4 };\n"
			+ "	int total = 10;\n"
			+ "\n"
			+ "	int add(int _amount)\n"
			+ "	{\n"
			+ "		total = total + _amount;\n"
			+ "		return total;\n"
			+ "	}\n"
			+ "\n"
			+ "	public static void main(String[] args)\n"
			+ "	{\n"
			+ "		Shop shop = new Shop();\n"
			+ "		int amount = 5;\n"
			+ "		int sum = shop.add(amount);\n"
			+ "		System.out.println(\"sum \" + sum + \" total \" + shop.total + \" count \" + count + \" price \" + shop.prices[1]);\n"
			+ "	}\n"
			+ "}\n";
	private static final String MARKET = "package demo;\n"
			+ "\n"
			+ "public class Market\n"
			+ "{\n"
			+ "	public static void main(String[] args)\n"
			+ "	{\n"
			+ "		Shop shop = new Shop();\n"
			+ "		shop.add(1);\n"
			+ "\n"
			+ "\n"
			+ "		System.out.println(\"market \" + shop.total);\n"
			+ "	}\n"
			+ "}\n";

	/**
	 * JUnit gives each test a fresh folder, so tests share no sources or class files.
	 */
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
		// Only Shop is in the project by default; the test that needs Market adds it.
		javaFiles = new Path[] { Files.writeString(editorFolder.resolve("Shop.java"), SHOP) };
		Files.writeString(editorFolder.resolve("Shop.bp"), "17\n");
	}

	@AfterEach
	void close() throws Exception
	{
		// Only this client's connection is closed; the server keeps running for the next test.
		editor.closeBlocking();
	}

	/** Loads the project with breakpoints on the lines, debugs it and waits for the first stop. */
	private JsonObject debugWithBreakPoints(String... _lines) throws Exception
	{
		// Each enabled_BreakPoint is answered with a breakPointStatusInfo; awaiting it removes the
		// answer, so a later await of that command in the test does not get it.
		editor.newProject("newProject", sourcePath, javaFiles);
		editor.sendCommand("removeAllBreakpoints");
		for (String line : _lines)
		{
			editor.sendCommand("enabled_BreakPoint", "packageName", "demo", "className", "Shop", "lineNumber", line);
			editor.await("breakPointStatusInfo");
		}
		editor.sendCommand("debug", "packageName", "demo", "className", "Shop");
		return awaitStop();
	}

	/**
	 * Waits for the statusInfo of a stop, then until the event handler has resumed the event set:
	 * it sends the statusInfo while it still holds the main thread twice, and a step or changeValue
	 * sent before it is done would be undone.
	 */
	private JsonObject awaitStop() throws Exception
	{
		JsonObject statusInfo = editor.await("statusInfo");
		// Checks every 10 ms for at most 300 rounds, about 3 s, and returns the statusInfo even if
		// the count never drops to 1.
		for (int i = 0; i < 300 && DebugStarter.jvmMainThreadReference.suspendCount() != 1; i++)
		{
			Thread.sleep(10);
		}
		return statusInfo;
	}

	private static JsonObject currentFrame(JsonObject _statusInfo)
	{
		JsonArray callStack = _statusInfo.getAsJsonArray("callStack");
		// The last callStack entry is the frame that stopped, for example add when stopped inside
		// add.
		return callStack.get(callStack.size() - 1).getAsJsonObject();
	}

	private static String value(JsonObject _statusInfo, String _list, String _name)
	{
		// Values are compared as the strings sent; a missing variable makes variable return null,
		// and the test then fails on a NullPointerException.
		return variable(_statusInfo.get(_list), _name).get("value").getAsString();
	}

	@Test
	void debugStopsAtTheBreakPointWithTheLocalVariables() throws Exception
	{
		JsonObject statusInfo = debugWithBreakPoints("19");

		assertEquals(19, currentFrame(statusInfo).get("lineNumber").getAsInt());
		assertEquals("main", currentFrame(statusInfo).get("methodName").getAsString());
		assertEquals("5", value(statusInfo, "localeVariables", "amount"));
		assertEquals("demo.Shop", variable(statusInfo.get("localeVariables"), "shop").get("type").getAsString());
		assertEquals("1", value(statusInfo, "staticVariables", "count"));

		editor.sendCommand("resume");
		editor.awaitOutput("sum 15 total 15");
		assertEquals(0, editor.await("terminated").get("exitCode").getAsInt());
	}

	@Test
	void breakPointsChangedWhileStoppedApplyToTheRunningProgram() throws Exception
	{
		// Stopped at 17; while stopped it adds 19, deletes 18 and disables 20, so the first resume
		// must stop at 19 and the second must run to the end.
		debugWithBreakPoints("17", "18", "20");
		editor.sendCommand("enabled_BreakPoint", "packageName", "demo", "className", "Shop", "lineNumber", "19");
		editor.sendCommand("deleted_BreakPoint", "packageName", "demo", "className", "Shop", "lineNumber", "18");
		editor.sendCommand("disabled_BreakPoint", "packageName", "demo", "className", "Shop", "lineNumber", "20");

		editor.sendCommand("resume");
		assertEquals(19, currentFrame(editor.await("statusInfo")).get("lineNumber").getAsInt());

		editor.sendCommand("resume");
		editor.awaitOutput("sum 15");
		editor.await("terminated");
	}

	/** Line 99 lies after the last line of Shop; it comes first, so line 19 must still get its request. */
	@Test
	void breakPointsAfterTheLastLineGetNoRequest() throws Exception
	{
		debugWithBreakPoints("99", "19");

		editor.sendCommand("enabled_BreakPoint", "packageName", "demo", "className", "Shop", "lineNumber", "99");
		editor.await("breakPointStatusInfo");
		editor.sendCommand("deleted_BreakPoint", "packageName", "demo", "className", "Shop", "lineNumber", "99");
		assertEquals(1, editor.await("breakPointStatusInfo").getAsJsonArray("breakPoints").size());

		editor.sendCommand("resume");
		editor.await("terminated");
	}

	/** Both classes have a breakpoint on line 11; Market's request is set first, when it is prepared. */
	@Test
	void deletingABreakPointKeepsThatOfAnotherClassOnTheSameLine() throws Exception
	{
		// Market is written beside Shop and loaded together with it.
		Path market = Files.writeString(javaFiles[0].resolveSibling("Market.java"), MARKET);
		editor.newProject("newProject", sourcePath, new Path[] { javaFiles[0], market });
		editor.sendCommand("removeAllBreakpoints");
		editor.sendCommand("enabled_BreakPoint", "packageName", "demo", "className", "Market", "lineNumber", "11");
		editor.sendCommand("enabled_BreakPoint", "packageName", "demo", "className", "Shop", "lineNumber", "11");
		editor.sendCommand("debug", "packageName", "demo", "className", "Market");
		assertEquals("add", currentFrame(awaitStop()).get("methodName").getAsString());

		// If Market's request survived the delete, the resume would stop at its println instead of
		// printing market 11, which is 10 + 1.
		editor.sendCommand("deleted_BreakPoint", "packageName", "demo", "className", "Market", "lineNumber", "11");
		editor.sendCommand("resume");

		editor.awaitOutput("market 11");
		assertEquals(0, editor.await("terminated").get("exitCode").getAsInt());
	}

	/**
	 * Each step awaits its stop before the next command, so no step is sent while the handler
	 * still holds the thread.
	 */
	@Test
	void stepsGoIntoOverAndOut() throws Exception
	{
		debugWithBreakPoints("19");

		editor.sendCommand("stepInto");
		JsonObject statusInfo = awaitStop();
		assertEquals("add", currentFrame(statusInfo).get("methodName").getAsString());
		assertEquals(11, currentFrame(statusInfo).get("lineNumber").getAsInt());
		assertEquals("10", value(statusInfo, "instanceVariables", "total"));
		assertEquals("1", value(statusInfo, "staticVariables", "count"));

		editor.sendCommand("stepOver");
		statusInfo = awaitStop();
		assertEquals(12, currentFrame(statusInfo).get("lineNumber").getAsInt());
		assertEquals("15", value(statusInfo, "instanceVariables", "total"));

		editor.sendCommand("stepOut");
		statusInfo = awaitStop();
		assertEquals("main", currentFrame(statusInfo).get("methodName").getAsString());
		assertEquals(19, currentFrame(statusInfo).get("lineNumber").getAsInt());

		editor.sendCommand("terminate");
		editor.await("terminated");
	}

	/**
	 * Stopped at 18; asking again must give a message equal to the one sent at the stop, field for
	 * field.
	 */
	@Test
	void statusInfoRepeatsTheCurrentState() throws Exception
	{
		JsonObject stop = debugWithBreakPoints("18");

		editor.sendCommand("statusInfo");

		assertEquals(stop, editor.await("statusInfo"));
		editor.sendCommand("terminate");
		editor.await("terminated");
	}

	/** Changes an int; a null _parent stands for none, as for a local variable. */
	private void changeValue(JsonObject _parent, String _name, String _newValue)
	{
		// The parent is named by the hashCode, name and value fields of its entry in the
		// statusInfo; the type is always int here.
		editor.sendCommand("changeValue", "parentVariableHashCode", _parent == null ? "" : _parent.get("hashCode").getAsString(),
				"parentVariableName", _parent == null ? "" : _parent.get("name").getAsString(),
				"parentVariableValue", _parent == null ? "" : _parent.get("value").getAsString(),
				"variableToChangeType", "int", "variableToChangeName", _name, "newValue", _newValue);
	}

	@Test
	void changeValueChangesLocalsAndFieldsAndRefusesValuesOfTheWrongType() throws Exception
	{
		JsonObject statusInfo = debugWithBreakPoints("19");

		changeValue(null, "amount", "7");
		// Each successful change is answered with a fresh statusInfo.
		assertEquals("7", value(editor.await("statusInfo"), "localeVariables", "amount"));

		changeValue(variable(statusInfo.get("localeVariables"), "shop"), "total", "20");
		statusInfo = editor.await("statusInfo");
		assertEquals("20", value(variable(statusInfo.get("localeVariables"), "shop"), "valueList", "total"));

		// abc is not an int, so an error naming amount comes back, and the statusInfo that follows
		// equals the last one, showing that nothing changed.
		changeValue(null, "amount", "abc");
		assertTrue(editor.await("error").get("value").getAsString().contains("amount"));
		editor.sendCommand("statusInfo");
		assertEquals(statusInfo, editor.await("statusInfo"));

		editor.sendCommand("resume");
		editor.awaitOutput("sum 27 total 27");
		editor.await("terminated");
	}

	@Test
	void changeValueSetsFieldsOfThisStaticFieldsAndArrayElements() throws Exception
	{
		JsonObject statusInfo = debugWithBreakPoints("11");

		changeValue(null, "total", "30");
		changeValue(null, "count", "2");
		// For an array parent the name is the index, here "1".
		changeValue(variable(statusInfo.get("instanceVariables"), "prices"), "1", "9");

		// The first two answers belong to the changes of total and count; the third comes after
		// all changes and shows prices.
		editor.await("statusInfo");
		editor.await("statusInfo");
		assertEquals("9", value(variable(editor.await("statusInfo").get("instanceVariables"), "prices"), "valueList", "1"));
		editor.sendCommand("resume");
		editor.awaitOutput("sum 35 total 35 count 2 price 9");
		editor.await("terminated");
	}

	/**
	 * terminate while stopped must still end with a terminated message.
	 */
	@Test
	void terminateEndsTheStoppedProgram() throws Exception
	{
		debugWithBreakPoints("18");

		editor.sendCommand("terminate");

		editor.await("terminated");
	}

	@Test
	void newProjectRemoveAllBreakpointsAddBreakpointDebugsToThatBreakPoint() throws Exception
	{
		editor.newProject("newProjectRemoveAllBreakpointsAddBreakpoint", sourcePath, javaFiles, "packageName", "demo", "className", "Shop", "lineNumber", "20");

		assertEquals(20, currentFrame(editor.await("statusInfo")).get("lineNumber").getAsInt());
		editor.sendCommand("breakPointStatusInfo");
		assertEquals(1, editor.await("breakPointStatusInfo").getAsJsonArray("breakPoints").size());
		editor.sendCommand("resume");
		editor.await("terminated");
	}
}
