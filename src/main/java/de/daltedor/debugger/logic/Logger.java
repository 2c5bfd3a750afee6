/*
 * Writes log messages to a file in the user's home folder. The file is opened in append mode for
 * each message and closed again, so nothing stays open between calls and earlier entries are kept.
 */
package de.daltedor.debugger.logic;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends time-stamped lines to JavaDebugger.log in the user's home folder, beside .debugconfig.
 */
public class Logger
{
	private final static String LOGFILE_NAME = "JavaDebugger.log";

	/**
	 * Synchronized, so lines from different threads are written one after another. An IOException
	 * is only printed to standard error and never thrown, so logging cannot stop the caller.
	 */
	public static synchronized void log(String _message)
	{
		try (PrintWriter printWriter = new PrintWriter(new FileWriter(System.getProperty("user.home") + File.separator + LOGFILE_NAME, true)))
		{
			printWriter.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + _message);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Logs the exception with its stack trace.
	 */
	public static void log(Exception _exception)
	{
		StringWriter stringWriter = new StringWriter();
		_exception.printStackTrace(new PrintWriter(stringWriter));
		// The trace's trailing line end is trimmed because println adds one.
		log(stringWriter.toString().trim());
	}
}
