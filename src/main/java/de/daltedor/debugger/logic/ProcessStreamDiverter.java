/*
 * Forwards a child process's standard output and error line by line, either to this program's
 * console or to the editor as output messages through a DebugServerService. Each stream gets its
 * own ProcessStreamReaderThread, so both are drained at the same time. Only the output reader is
 * also given the process's standard input, which is passed on to the service.
 */
package de.daltedor.debugger.logic;

import de.daltedor.debugger.logic.debug.server.DebugServerService;
import de.daltedor.debugger.logic.debug.server.TransferObject;

/**
 * Starts reader threads on a process's standard output and error. Both methods return at once;
 * the callers wait for the process.
 */
public class ProcessStreamDiverter
{
	/**
	 * Console variant: both streams go to System.out, so error lines cannot be told apart from
	 * output lines.
	 */
	public static void redirectProcessStreams(Process _process)
	{
		new ProcessStreamReaderThread(_process.getInputStream())
		{
			@Override
			public void OnRead(String _line)
			{
				System.out.print(_line);
			}
		}.start();
		new ProcessStreamReaderThread(_process.getErrorStream())
		{
			@Override
			public void OnRead(String _line)
			{
				System.out.print(_line);
			}
		}.start();
	}

	/**
	 * Each line goes to the editor as an "output" message, and the process's standard input is
	 * handed to _serverService for the "input" command.
	 */
	public static void redirectProcessStreams(Process _process, final DebugServerService _serverService)
	{
		ProcessStreamReaderThread outputReaderThread = new ProcessStreamReaderThread(_process.getInputStream(), _process.getOutputStream())
		{
			@Override
			public void OnRead(String _line)
			{
				sendOutput(_serverService, _line);
			}
		};
		// The writer is passed on before the thread starts, so the service holds it before the
		// first output line reaches the editor.
		_serverService.setOutputStreamPrintWriter(outputReaderThread.getOutputStreamPrintWriter());
		outputReaderThread.start();
		// Error lines are sent with the same output command, so the editor gets both streams as
		// one.
		new ProcessStreamReaderThread(_process.getErrorStream())
		{
			@Override
			public void OnRead(String _line)
			{
				sendOutput(_serverService, _line);
			}
		}.start();
	}

	private static void sendOutput(DebugServerService _serverService, String _line)
	{
		// Only command and value are filled.
		TransferObject transferObject = new TransferObject();
		transferObject.setCommand("output");
		transferObject.setValue(_line);
		_serverService.sendResponse(transferObject);
	}
}
