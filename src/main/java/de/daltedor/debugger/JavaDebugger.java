/*
 * Brings up the debugger once settings are in place. It touches each model singleton, warns on the
 * console when the source or class path is missing, then starts a DebugServer on the configured
 * port and logs the paths in use. It relies on ProgramArgumentsHandler having already filled the
 * static Settings fields, which Main ensures by calling it first.
 */
package de.daltedor.debugger;

import de.daltedor.debugger.logic.Logger;
import de.daltedor.debugger.logic.debug.server.DebugServer;
import de.daltedor.debugger.model.BreakPoints;
import de.daltedor.debugger.model.Highlight;
import de.daltedor.debugger.model.JavaFiles;
import de.daltedor.debugger.model.Monitor;
import de.daltedor.debugger.model.Settings;

public class JavaDebugger 
{
	private final static String CONFIGDIALOG_TITLE = "JavaDebugger Configuration Setup";
	private final static String CONFIGDIALOG_HEADERTEXT = 
			"Choose directories for Source Path and CLASSPATH and select a Server Port.";
	/**
	 * No validation happens here; the text is only printed to the console.
	 */
	private final static String CONFIGDIALOG_EXPLANATION =
			"The configuration setup will store the entered values in the .debugconfig file of the user directory.\n\n" +
			"Source Path: \t Specifies where the project files are stored.\n\n" +
			"CLASSPATH: \t Specifies where additional class files for execution and debugging are stored.\n\n" +
			"Server Port: \t Specifies the port number at which the server is reachable.\n\n" +
			"NOTICE: \n\n" +
			"It is advised that Source Path and CLASSPATH do not differ.\n" +
			"The JavaDebugger first searches in CLASSPATH to see if there are stored class files that can be used. \n" +
			"If there are stored class files with the same name of java files of the current edited project to be executed/debugged, \n" +
			"these stored class files are executed/debugged, instead of the java files of the current edited project.\n\n" +
			"VALIDATION:\n\n" +
			"1) All fields has to be filled.\n\n" +
			"2) Special character or character mutations such as \ufffd, \ufffd, or \ufffd are not permitted in the paths.\n\n" +
			"3) The specified destination directory has to exists in the file system.\n\n" +
			"4) The value range for a valid server port is between 1023 and 65535.\n\n" +
			"When all values are valid click OK to save the data.";
	public void start()
	{
		final DebugServer debugServer;
		
		// Each call's result is discarded; the calls are made so these instances exist before the
		// server is created below.
		Settings.__getInstance();
		JavaFiles.__getInstance();
		BreakPoints.__getInstance();
		Monitor.__getInstance();
		Highlight.__getInstance();
		
		
		// Missing or empty paths only trigger the printed explanation; startup continues and the
		// server still starts.
		if (Settings.SourcePath == null || Settings.ClassPath == null ||
				   Settings.SourcePath.isEmpty() || Settings.ClassPath.isEmpty())
		{
			System.out.println(CONFIGDIALOG_TITLE);
			System.out.println(CONFIGDIALOG_HEADERTEXT);
			System.out.println(CONFIGDIALOG_EXPLANATION);
		}
		
		// Settings.Port holds the value from .debugconfig or the -port argument, whichever was
		// applied last, or Settings' own initial value when neither gave a valid port.
		debugServer = new DebugServer(Settings.Port);
		debugServer.start();
		Logger.log("Debug Server started on port: " + debugServer.getPort());
		Logger.log("sourcepath: " + Settings.SourcePath);
		Logger.log("classpath: " + Settings.ClassPath);
		Logger.log("JavaDebugger started.");
	}
}
