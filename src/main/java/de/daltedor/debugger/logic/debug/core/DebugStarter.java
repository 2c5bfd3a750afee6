/*
 * Sets up event requests on the launched JVM, records its main thread and passes the JVM's event
 * queue to a JVMEventHandlerThread. The public static fields are the state that the handler and
 * the step and value code share.
 */
package de.daltedor.debugger.logic.debug.core;

import com.sun.jdi.ReferenceType;
import com.sun.jdi.ThreadReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Prepares the debugging of the JVM that JVMConnector has launched (still suspended) and starts
 * the handling of its events.
 */
public class DebugStarter
{
	/**
	 * Cleared by the JVMEventHandlerThread when the JVM dies or disconnects.
	 */
	public static boolean jvmIsConnected;
	/**
	 * The reference types prepared in the JVM, filled by the JVMEventHandlerThread.
	 */
	public static List<ReferenceType> jvmReferenceTypes;
	/**
	 * The thread named "main", which steps and resumes act on.
	 */
	public static ThreadReference jvmMainThreadReference;

	public void startDebugging()
	{
		JVMRequestManager.setEventRequestManager(JVMConnector.Jvm.eventRequestManager());
		JVMRequestManager.setClassPrepareRequest();
		// A fresh list for each debug run, so reference types from an earlier run are dropped.
		jvmReferenceTypes = new ArrayList<ReferenceType>();

		for (ThreadReference threadReference : JVMConnector.Jvm.allThreads())
		{
			// If several threads are named main, the last one found is kept; if none is, the field
			// keeps its value from before.
			if (threadReference.name().equals("main"))
			{
				jvmMainThreadReference = threadReference;
			}
		}

		// Set before the handler starts, because the handler is what clears it.
		jvmIsConnected = true;
		// The handler resumes the JVM when it handles the start event.
		new JVMEventHandlerThread(JVMConnector.Jvm.eventQueue()).start();
	}
}
