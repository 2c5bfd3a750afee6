package de.daltedor.debugger.logic.debug.core;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.Location;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.request.BreakpointRequest;
import com.sun.jdi.request.ClassPrepareRequest;
import com.sun.jdi.request.EventRequest;
import com.sun.jdi.request.EventRequestManager;
import com.sun.jdi.request.StepRequest;

import de.daltedor.debugger.model.BreakPoint;
import de.daltedor.debugger.model.BreakPoints;

import java.util.List;

/**
 * This class is responsible for requesting, setting and deleting
 * jdi-breakpoint-, -step- and -classprepare-requests.
 *
 */
public class JVMRequestManager {
	/**
	 * jdi-EventRequestManager that creates EventRequests.
	 */
	public static EventRequestManager eventRequestManager;
	/**
	 * Predefined Classes that should be ignored while debugging.
	 */
	private static final String[] excludeClasses = { "java.*", "javax.*",
			"sun.*", "com.sun.*", "jdk.*" };
	
	/**
	 * Sets the eventRequestManager.
	 * 
	 * @param _eventRequestManager
	 *            - eventRequestManager that is assigned
	 */
	public static void setEventRequestManager(EventRequestManager _eventRequestManager){
		// Must be called before any other method here, since they all use eventRequestManager.
		eventRequestManager = _eventRequestManager;
	}
	
	/**
	 * Generates the ClassPrepareRequests and sets it into the ReferenceTypes of
	 * Classes. Debugger is enabled to detect later if ClassPrepareEvents occur.
	 */
	public static void setClassPrepareRequest() {
		/*
		 * ClassPrepareRequest keeps track of the Reference Type by registering
		 * Class Prepare Events. -> ClassPrepareEvent is launched as soon as a
		 * new Type prepared. Now we know about every ReferenceType, because we
		 * receive a request and an event for every ReferenceType created by and
		 * loaded by the VM.
		 */
		ClassPrepareRequest classPrepareRequest = eventRequestManager.createClassPrepareRequest();
		
		// A pattern such as "java.*" excludes every class whose name starts with "java.", so no
		// ClassPrepareEvents arrive for JDK classes.
		for (int i = 0; i < excludeClasses.length; i++) {
			classPrepareRequest.addClassExclusionFilter(excludeClasses[i]);
		}
		
		// JDI creates requests disabled; nothing is reported until enable() is called.
		classPrepareRequest.enable();
		System.out.println("\nSet ClassPrepareRequest");
	}
	
	/**
	 * iterates all available locations in a java class file for the jvm, compares
	 * the @param ReferenceType with the @param targetRow, where the jdi-Breakpoint
	 * is needed and returns the convenient location, to avoid exceptions by trying
	 * to request a breakpoint at empty line or at a commented out line.
	 * 
	 * @param _targetRow
	 *            - linenumber where to put a breakpoint
	 * @param _refType
	 *            - reference type
	 * @return Location of BreakPointRequest, or null if no location at or after
	 *         the target row exists
	 */
	public static Location detectBreakpointLocation(int _targetRow, ReferenceType _refType) {
		Location closestLocation = null;
		List<Location> allLineLocations = null;
		
		try {
			allLineLocations =_refType.allLineLocations();
			// Returns the first location in list order whose line is at or after the target.
			// Example: with lines 5, 7, 12, target 6 gives line 7, target 7 gives line 7, and
			// target 13 gives null.
			for (Location loc : allLineLocations) {
					if ( loc.lineNumber() >= _targetRow) {
						closestLocation = loc;
						break;
					}
			}
		} catch (AbsentInformationException e) {
			e.printStackTrace();			
		}
		
		return closestLocation;		
	}
	
	/**
	 * Reads all breakpoints of a class from BreakPoints.java and attempts to
	 * set them into the corresponding class file.
	 * 
	 * @param _refType
	 *            - reference type
	 */
	public static void setInitialBreakPointRequests(ReferenceType _refType) {
		// Classes are matched by their simple name only.
		//TODO: Handle classes with the same name!
	
		String [] nameParts = _refType.name().split("\\.");
		// Example: "pkg.sub.DebugThis" gives "DebugThis", the key of the breakpoint map.
		String className = nameParts[nameParts.length-1];
		
		List<BreakPoint> breakPointList = BreakPoints.__getInstance().getJavaFileBreakPointsHashMap().get(className);
		
		if (breakPointList != null){
			for (BreakPoint breakPoint : breakPointList) {		
				// Only breakpoints with the status "enabled_BreakPoint" become requests.
				if (breakPoint.getStatus().equals("enabled_BreakPoint")) {
					boolean breakpointRequestExists = false;
					Location detectedBreakpointLocation = detectBreakpointLocation(breakPoint.getLine(), _refType);
					// A breakpoint after the last executable line of the class gets no request.
					if (detectedBreakpointLocation == null) {
						continue;
					}
					List<BreakpointRequest> breakpointRequestList = eventRequestManager.breakpointRequests();
					
					if (breakpointRequestList.isEmpty()) {
						setBreakPointRequest(detectedBreakpointLocation);
						System.out.println("Set breakPointRequest in referenceType: " + _refType.name() + 
								", to line number: " + detectedBreakpointLocation.lineNumber());
					}
					else {
						// Checks against every breakpoint request in the VM. Two breakpoints that
						// resolve to the same executable line, e.g. 6 and 7 both to 7, produce one
						// request.
						for (BreakpointRequest bpr : breakpointRequestList) {
							// Check for breakpointRequest duplication in current classPrepare-Event
							if (bpr.location().equals(detectedBreakpointLocation)) {
								breakpointRequestExists = true;
								System.out.println
								("\nClassPrepareEvent: BreakpointRequest duplication intercepted!");
							}
						}
						
						if (!breakpointRequestExists) {
						  setBreakPointRequest(detectedBreakpointLocation);
						  System.out.println
						  ("Set BreakPoint in class: " + _refType.name() + ", to line number: " + detectedBreakpointLocation.lineNumber());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Sets the breakpointRequest to a detected location.
	 * 
	 * @param _location
	 *            - location, where to put the breakPointRequest, or null for none
	 */
	public static void setBreakPointRequest(Location _location) {
		// A breakpoint after the last executable line of a class has no location to request.
		if (_location == null) {
			return;
		}
		BreakpointRequest breakpointRequest = eventRequestManager.createBreakpointRequest(_location);
		// The request has no effect until it is enabled.
		breakpointRequest.enable();
		System.out.println("\nSet BreakPointRequest");
		System.out.println("Requested Breakpoint at line: "+_location.lineNumber());
	}	
	
	/**
	 * Deletes a breakpointRequest.
	 * 
	 * @param _breakPoint
	 *            - breakPoint-Object that is contained by a breakpointRequest
	 */
	public static void deleteBreakPointRequest(BreakPoint _breakPoint) {
		EventRequest breakpointRequestToDelete = null;
		
		String sourceName = _breakPoint.getClassName();
		// append the package names if any
		if (!_breakPoint.getPackage().equals("")) {
			// Example: package "a.b" and class "Foo" give "a.b.Foo", the form ReferenceType.name()
			// returns. An empty package leaves "Foo".
			sourceName = _breakPoint.getPackage() + "." + sourceName;
		}
		
		if (DebugStarter.jvmReferenceTypes != null && DebugStarter.jvmIsConnected) {
			for (ReferenceType refType : DebugStarter.jvmReferenceTypes) {
				if (refType.name().equals(sourceName)) {
					List<BreakpointRequest> breakpointRequests = eventRequestManager.breakpointRequests();
					for (BreakpointRequest breakpointRequest : breakpointRequests) {
						// Requests are matched by location, so a request of another class on the
						// same line stays, and a line without a location matches none.
						if (breakpointRequest.location().equals(detectBreakpointLocation(_breakPoint.getLine(), refType))) {
							breakpointRequestToDelete = breakpointRequest;
						}
					}
				}
			}
			
			try {
				eventRequestManager.deleteEventRequest(breakpointRequestToDelete);
			} catch (NullPointerException e) {
				// No matching breakpointRequest was found, nothing to delete.
			}
		}
	}
	
	/**
	 * All breakpointRequests are deleted at once.
	 */
	public static void deleteAllBreakPointRequests() {
		if (DebugStarter.jvmReferenceTypes != null && DebugStarter.jvmIsConnected) {
			// Removes the breakpoint requests of all classes, not only one.
			eventRequestManager.deleteAllBreakpoints();
		}
	}
	
	/**
	 * Sets a stepIntoRequest.
	 * 
	 * @param _thread - threadreference on which to set the request
	 */
	public static void setStepIntoRequest(ThreadReference _thread) {
		// Create an event request specific to the passed thread
		StepRequest stepRequest = 
		eventRequestManager.createStepRequest(_thread, StepRequest.STEP_LINE, StepRequest.STEP_INTO); 
		
		// Exclude library classes of jvm
		for (int i = 0; i < excludeClasses.length; i++) {
			// Without these filters a step into a JDK method would stop inside it; the step
			// instead completes at the next line outside the excluded classes.
			stepRequest.addClassExclusionFilter(excludeClasses[i]);
		}
		
		// Having an event returned only once, remove it immediately after its first occurrence
		stepRequest.addCountFilter(1);
		// After its one event the request expires but stays registered; handleStepEvent deletes it
		// so the thread can take a new step request.
		stepRequest.enable();
	}
	
	/**
	 * Sets a stepOverRequest.
	 * 
	 * @param _thread - threadreference on which to set the request
	 */
	public static void setStepOverRequest(ThreadReference _thread) {
		// Create an event request specific to the passed thread
		StepRequest stepRequest = 
		eventRequestManager.createStepRequest(_thread, StepRequest.STEP_LINE, StepRequest.STEP_OVER); 
		
		// Exclude library classes of jvm
		for (int i = 0; i < excludeClasses.length; i++) {
			stepRequest.addClassExclusionFilter(excludeClasses[i]);
		}
		
		// Having an event returned only once, remove it immediately after its first occurrence
		stepRequest.addCountFilter(1);
		stepRequest.enable();
		System.out.println("\nSet StepOverRequest");
	}
	
	/**
	 * Sets a stepOutRequest.
	 * 
	 * @param _thread - threadreference on which to set the request
	 */
	public static void setStepOutRequest(ThreadReference _thread) {
		// Create an event request specific to the passed thread
		StepRequest stepRequest = 
		eventRequestManager.createStepRequest(_thread, StepRequest.STEP_LINE, StepRequest.STEP_OUT); 
		
		// Exclude library classes of jvm
		for (int i = 0; i < excludeClasses.length; i++) {
			stepRequest.addClassExclusionFilter(excludeClasses[i]);
		}
		
		// Having an event returned only once, remove it immediately after its first occurrence
		stepRequest.addCountFilter(1);
		stepRequest.enable();
		System.out.println("\nSet StepOutRequest");
	}
}
