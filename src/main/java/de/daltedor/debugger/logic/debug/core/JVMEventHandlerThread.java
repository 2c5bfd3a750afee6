package de.daltedor.debugger.logic.debug.core;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.Location;
import com.sun.jdi.VMDisconnectedException;
import com.sun.jdi.event.BreakpointEvent;
import com.sun.jdi.event.ClassPrepareEvent;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventIterator;
import com.sun.jdi.event.EventQueue;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.event.StepEvent;
import com.sun.jdi.event.VMDeathEvent;
import com.sun.jdi.event.VMDisconnectEvent;
import com.sun.jdi.event.VMStartEvent;
import com.sun.jdi.request.StepRequest;

import de.daltedor.debugger.logic.Logger;
import de.daltedor.debugger.model.Highlight;
import de.daltedor.debugger.model.Monitor;

import java.util.List;

/**
 * This thread handles incoming JVM events.
 *
 */
public class JVMEventHandlerThread extends Thread {
	/**
	 * Can be found at jvmConnector.jvm.eventQueue().
	 */
	private EventQueue eventQueue;
	
	/**
	 * @param _eventQueue
	 *            - jvmConnector.jvm.eventQueue()
	 */
	public JVMEventHandlerThread(EventQueue _eventQueue) {
		// start this thread as daemon thread (not required to finish)
		setDaemon(true);
		// The name identifies this thread in thread dumps.
		setName("JVMEventHandlerThread");
		eventQueue = _eventQueue;
	}
	
	/**
	 * run-method is executed as long as the JVM is connected
	 */
	@Override
	public void run() {	  	
		int i=0;
		// The loop ends when a VMDeathEvent or VMDisconnectEvent handler clears
		// DebugStarter.jvmIsConnected.
		while (DebugStarter.jvmIsConnected) {
			try {
				iterateEventSet();
			} catch (VMDisconnectedException jvmDisconnectedException) {
				System.out.println(">> JVMEventHandlerThread exit"+i++);
				// Event sets are drained until the flag is cleared. Any exception thrown from this
				// second loop is not caught in run and ends the thread.
				handleJVMDisconnectedException();
				break;
			}
		}
	}
	
	/**
	 * Handles the JVMDisconnectedException of iterateEventSet() by continuing
	 * to iterate event sets while the JVM is still marked as connected.
	 */
	private void handleJVMDisconnectedException() {
		while (DebugStarter.jvmIsConnected) {
			iterateEventSet();
		}
	}
	
	/**
	 * iterates all incoming JVMEvents.
	 */
	private void iterateEventSet() {
		EventSet eventSet = null;
		EventIterator eventIterator = null;
		Event nextEvent = null;
		try {
			// Blocks until the target VM posts the next event set.
			eventSet = eventQueue.remove();
			eventIterator = eventSet.eventIterator();

			while (eventIterator.hasNext()) {
				nextEvent = eventIterator.nextEvent();
				handleEvent(nextEvent);
			}
		} catch (Exception exc) {
			System.out.println("\nEventset-iteration failed!");
			Logger.log("Eventset-iteration failed!");
			Logger.log(exc);			
			exc.printStackTrace();
		} finally {
			// Resuming the set releases the threads it suspended, even when handling failed.
			// Handlers that called thread.suspend() have added their own suspension, so those
			// threads stay stopped after this.
			eventSet.resume();
		}
	}
	
	/**
	 * determines the occurred event type, call of associated event handler method.
	 * 
	 * @param _jvmEvent
	 *            - event which has occurred
	 */
	private void handleEvent(Event _jvmEvent) {
		// Only class-prepare, breakpoint and step requests are created, plus VM start, death and
		// disconnect events. Any other type throws an Error, which is not an Exception: it escapes
		// the catch in iterateEventSet, and the finally still resumes the set.
		if (_jvmEvent instanceof VMStartEvent) {
			handleJVMStartEvent((VMStartEvent) _jvmEvent);
		} else if (_jvmEvent instanceof VMDeathEvent) {
			handleJVMDeathEvent((VMDeathEvent) _jvmEvent);
		} else if (_jvmEvent instanceof VMDisconnectEvent) {
			handleJVMDisconnectEvent((VMDisconnectEvent) _jvmEvent);
		} else if (_jvmEvent instanceof ClassPrepareEvent) {
			handleClassPrepareEvent((ClassPrepareEvent) _jvmEvent);
		} else if (_jvmEvent instanceof BreakpointEvent) {
			handleBreakpointEvent((BreakpointEvent) _jvmEvent);
		} else if (_jvmEvent instanceof StepEvent) {
			handleStepEvent((StepEvent) _jvmEvent);
		} else {
			throw new Error("Unexpected event type");
		}
	}
	
	// Prints out the types of events and actions
	
	private void handleJVMStartEvent(VMStartEvent _event) {
		System.out.println("\nJVM starts");
	}
	
	private void handleJVMDeathEvent(VMDeathEvent _event) {
		// Clearing the flag ends the loops in run and handleJVMDisconnectedException.
		DebugStarter.jvmIsConnected = false;
		System.out.println("\nJVM has died");
	}
	
	private void handleJVMDisconnectEvent(VMDisconnectEvent _event) {
		DebugStarter.jvmIsConnected = false;
		System.out.println("\nJVM has been disconnected");
	}
	
	/**
	 * Registers the prepared reference type and sets its initial breakpoint
	 * requests.
	 * 
	 * @param _event
	 *            - classprepare event
	 */
	private void handleClassPrepareEvent(ClassPrepareEvent _event) {
		System.out.println("\nCLASSPREPAREEVENT HAS OCCURRED");
		// deleteBreakPointRequest finds types in this list, so the type is added here.
		DebugStarter.jvmReferenceTypes.add(_event.referenceType());
		// A breakpoint can only be requested in a prepared class, so the stored breakpoints of
		// this class are applied now.
		JVMRequestManager.setInitialBreakPointRequests(_event.referenceType());
		System.out.println("Class prepared: " + _event.referenceType().name());
		
		// Print the possible breakpoint lines of the prepared class
		try {
			System.out.println("Possible Breakpoint-Lines in class: "+_event.referenceType().name());
			// Throws AbsentInformationException when the class has no line information; the
			// listing is then skipped.
			List<Location> locations = _event.referenceType().allLineLocations();
			for(Location loc : locations){
				if (loc.lineNumber()==399){
					System.out.println("prp");
				}
				System.out.println("Line: "+loc.lineNumber());
			}
		} catch (AbsentInformationException | VMDisconnectedException e) {
		}	
		
	}
	
	private void handleBreakpointEvent(BreakpointEvent _event) {
		System.out.println("\nBREAKPOINTEVENT HAS OCCURRED");
		// This extra suspension keeps the thread stopped after the event set is resumed, until the
		// user steps or continues.
		_event.thread().suspend();
		Monitor.__getInstance().update(_event.thread());
		// Pending step requests are dropped so that a step started before this breakpoint does not
		// fire after it.
		List<StepRequest> stepRequestList = JVMRequestManager.eventRequestManager.stepRequests();
		JVMRequestManager.eventRequestManager.deleteEventRequests(stepRequestList);
		// Highlighting the current breakpoint location that was hit while debugging
		try {
			// Example: "DebugThis.java" gives "DebugThis" as the class name to highlight.
			String [] sourceName = _event.location().sourceName().split(".java");
			Highlight.__getInstance().setDestination(sourceName[0], _event.location().lineNumber());
		} catch (AbsentInformationException e) {
			e.printStackTrace();
		}
	}

	private void handleStepEvent(StepEvent _event) {
		// Either a stepRequest has been requested or triggered by a breakpoint. 
		// If triggered by a breakpoint, the thread has already been suspended. 
		// Suspension of that thread must not occur twice
		// Suspend and resume are in pairs!
		
		 if(!_event.thread().isAtBreakpoint()){ 
		 _event.thread().suspend();
		 }
		
		Monitor.__getInstance().update(_event.thread());
		// JDI allows only one step request per thread, so the used request is deleted before the
		// next step can be created.
		JVMRequestManager.eventRequestManager.deleteEventRequest(_event.request());
		// Highlighting the current location that was reached while stepping
		try {
			String [] sourceName = _event.location().sourceName().split(".java");
			Highlight.__getInstance().setDestination(sourceName[0], _event.location().lineNumber());
		} catch (AbsentInformationException e) {
			// No source information at a negative line number: step out and resume the thread
			if (_event.location().lineNumber() < 0) {
				// A negative line number means there is no source line here. Stepping out and
				// resuming lets the thread run until it reaches code with lines.
				JVMRequestManager.setStepOutRequest(_event.thread());
				_event.thread().resume();				
			} else if(_event.location().lineNumber() < 0 && Monitor.__getInstance().getCurrentStackFrameSpecification().equals("Thread.exit()")){
				_event.thread().resume();
			}
		}
	}
}
