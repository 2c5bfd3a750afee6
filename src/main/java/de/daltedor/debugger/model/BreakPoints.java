package de.daltedor.debugger.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * Singleton model of breakpoints per class. Each change calls setChanged before notifyObservers,
 * because Observable delivers only while its changed flag is set.
 */
public class BreakPoints extends Observable {
	
	private static BreakPoints instance;
	/**
	 * Keyed by class name without the ".java" extension, which the log messages append. The map is
	 * created in __getInstance and replaced by clear.
	 */
	private static HashMap<String, List<BreakPoint>> javaFileBreakPointsHashMap;
	
	// instantiation not possible from outside
	/** 
	 * Creates an object instance of the BreakPoints class. 
	 * Sets the observable to observe the class.
	 * @see Observable
	 * */
	private BreakPoints(){
	 }
	
	/**
   * This static method controls the singleton pattern
   * @return instance the object instance of the class.
   */
  public static BreakPoints __getInstance(){
  	// already instantiated?
  	if (instance != null)
      return instance;
    
  	// initialize variables
  	javaFileBreakPointsHashMap = new HashMap<String, List<BreakPoint>>();
  	
    // first instantiation
    instance = new BreakPoints();
    return instance;
  }
	
	/** clears the javaFileBreakPoints HashMap and notifies the observers */
	public void clear(){
		// A new map is assigned instead of clearing the old one, so maps handed out earlier by the
		// getter keep their old entries.
		javaFileBreakPointsHashMap = new HashMap<String, List<BreakPoint>>();
		// HashMap "javaFileBreakPointsHashMap" has changed
		setChanged();
		// notify the observer
		notifyObservers();
	}
	
	/** @return the instance's javaFileBreakPoints HashMap */
	public HashMap<String, List<BreakPoint>> getJavaFileBreakPointsHashMap(){
		// Returns the live map, not a copy. Changes made through it notify no observers.
		return javaFileBreakPointsHashMap;
	}
	
	/** removes the HashMap entry of the java file with the passed class name */
	public void removeJavaFileBreakPointsHashMapEntry(String _className){
		javaFileBreakPointsHashMap.remove(_className);
		System.out.println(getExistingBreakPoints());
		
		// HashMap javaFileBreakPointsHashMap has changed
		setChanged();
		// notify the observer
		notifyObservers();
	}

	/** 
	 * adds the passed breakpoint to the model
	 * @param _breakPoint the breakPoint to be added
	 */
	public void addBreakPoint(BreakPoint _breakPoint){		
		boolean breakPointExists = false;
		// A list must already be stored for this class name. Otherwise get returns null and the
		// loop throws a NullPointerException.
		List<BreakPoint> breakPointList = javaFileBreakPointsHashMap.get(_breakPoint.getClassName());
		for (BreakPoint existingBreakPoint : breakPointList){
			// Within one class, breakpoints are matched by line only. An existing breakpoint on
			// that line takes the new status instead of being added twice.
			if (existingBreakPoint.getLine() == _breakPoint.getLine()){
				existingBreakPoint.setStatus(_breakPoint.getStatus());
				breakPointExists = true;
			}
		}
			
		if (!breakPointExists)
			breakPointList.add(_breakPoint);
			
		// The list was changed in place, so this stores the same reference under the same key.
		javaFileBreakPointsHashMap.put(_breakPoint.getClassName(), breakPointList);
		
		// output to console
		System.out.println("\nBREAKPOINTS MODEL: Added " + _breakPoint.getStatus() +
				" on line: " + _breakPoint.getLine() +
				" from JavaFileTab " + _breakPoint.getClassName() + ".java");
		System.out.println(getExistingBreakPoints());
		
		// javaFileBreakPointsHashMap has changed
		setChanged();
		// notify the observer
		notifyObservers();
	}
	
	/** removes all breakPoints from model */
	public void removeAllBreakPoints(){
		// Only the lists are emptied and the keys stay, so addBreakPoint still finds a list for
		// every known class afterwards.
		for(Map.Entry<String, List<BreakPoint>> entry : javaFileBreakPointsHashMap.entrySet()) {
	    List<BreakPoint> breakpointList = entry.getValue();
	    breakpointList.clear();
		}
		
		// HashMap javaFileBreakPointsHashMap has changed
		setChanged();
		// notify the observers
		notifyObservers();
	}

	/**
	 * removes the passed breakPoint from the model
	 * @param _breakPoint the breakPoint to be removed
	 */
	public void removeBreakPoint(BreakPoint _breakPoint){
		List<BreakPoint> targetBreakpointList = null;
		BreakPoint breakPointToDelete = null;
		// Every list is scanned, matching on class name and line. If several match, the last one
		// found is removed.
		for(Map.Entry<String, List<BreakPoint>> entry : javaFileBreakPointsHashMap.entrySet()) {
	    List<BreakPoint> breakpointList = entry.getValue();
		    for (BreakPoint breakPoint : breakpointList) {
		      if(breakPoint.getClassName().equals(_breakPoint.getClassName()) && breakPoint.getLine() == _breakPoint.getLine()){
		      	targetBreakpointList = breakpointList;
		      	breakPointToDelete = breakPoint;
		      }
		    }
		}
		
		// found the correct list where to delete the element
		if (breakPointToDelete != null){
			// When nothing matched, the model stays unchanged and no observer is notified.
			targetBreakpointList.remove(breakPointToDelete);
			javaFileBreakPointsHashMap.put(_breakPoint.getClassName(), targetBreakpointList);
			
			// output to console
			System.out.println("\nBREAKPOINTS MODEL: Removed " + _breakPoint.getStatus() +
					" on line: " + _breakPoint.getLine() +
					" from JavaFileTab " + _breakPoint.getClassName() + ".java");
			System.out.println(getExistingBreakPoints());
			
			// javaFileBreakPointsHashMap has changed
			setChanged();
			// notify the observer
			notifyObservers();
		}
	}
	
	/** disables all breakPoints of the model */
	public void disableAllBreakPoints(){
		for(Map.Entry<String, List<BreakPoint>> entry : javaFileBreakPointsHashMap.entrySet()) {
	    List<BreakPoint> breakpointList = entry.getValue();
	    for (BreakPoint breakPoint : breakpointList) {
	      // Status is a plain string. Every breakpoint gets this value, including ones that were
	      // already disabled.
	      breakPoint.setStatus("disabled_BreakPoint");
	    }
		}
		
		// javaFileBreakPointsHashMap has changed
		setChanged();
		// notify the observers
		notifyObservers();
	}
	
	/**
	 * switches the passed breakPoint in the model to the targetStatus of _breakPoint 
	 * @param _breakPoint the new breakPoint to be used
	 */
	public void switchBreakPointStatus(BreakPoint _breakPoint){
		List<BreakPoint> targetBreakpointList = null;
		BreakPoint targetBreakPoint = null;
		for(Map.Entry<String, List<BreakPoint>> entry : javaFileBreakPointsHashMap.entrySet()) {
	    List<BreakPoint> breakpointList = entry.getValue();
		    for (BreakPoint breakPoint : breakpointList) {
		      if(breakPoint.getClassName().equals(_breakPoint.getClassName()) && breakPoint.getLine() == _breakPoint.getLine()){
		      	targetBreakpointList = breakpointList;
		      	targetBreakPoint = breakPoint;
		      }
		    }
		}
		if (targetBreakPoint != null){
			// replace the old breakPoint at the same position
			int targetIndex = targetBreakpointList.indexOf(targetBreakPoint);
			targetBreakpointList.remove(targetBreakPoint);
			targetBreakpointList.add(targetIndex,_breakPoint);
			
			javaFileBreakPointsHashMap.put(_breakPoint.getClassName(), targetBreakpointList);
			
			// output to console
			System.out.println("\nBREAKPOINTS MODEL: Switched breakPoint status to " + _breakPoint.getStatus() +
					" on line: " + _breakPoint.getLine() +
					" in JavaFileTab " + _breakPoint.getClassName() + ".java");
			System.out.println(getExistingBreakPoints());
			
			// breakPointsHashMap has changed
			setChanged();
			// notify the observer
			notifyObservers();
		}
	}
	
	/** @return the existing breakpoints in the model as String */
	public String getExistingBreakPoints(){
		String existingBreakPoints = "\nBREAKPOINT MODEL: \n" + "Existing breakPoints:\n";
		
		// HashMap iteration, so the order of classes in the text is unspecified.
		for(Map.Entry<String, List<BreakPoint>> entry : javaFileBreakPointsHashMap.entrySet()) {
      String className = entry.getKey();
      existingBreakPoints = existingBreakPoints + className + ".java:\n";
      List<BreakPoint> breakpointList = entry.getValue();
	    for (BreakPoint breakPoint : breakpointList) {
	      existingBreakPoints = existingBreakPoints + "Line: " + breakPoint.getLine() + ", Status: " + breakPoint.getStatus() + "\n";
	    }
		}
		return existingBreakPoints;
	}

}
