package de.daltedor.debugger.model;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.BooleanValue;
import com.sun.jdi.ByteValue;
import com.sun.jdi.CharValue;
import com.sun.jdi.DoubleValue;
import com.sun.jdi.Field;
import com.sun.jdi.FloatValue;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.IntegerValue;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.LongValue;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.PrimitiveValue;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.ShortValue;
import com.sun.jdi.StackFrame;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.VMDisconnectedException;
import com.sun.jdi.Value;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

/** 
 * This class contains the model data
 * of Variables, StackFrameSpecifications
 * and the current StackFrameSpecification.
 */
public class Monitor extends Observable {
	
	/**
	 * Singleton. All model state is kept in static fields and reset by clear, which notifies no
	 * observers and keeps threadReference and the selected variable.
	 */
	private static Monitor instance;
	
	/**
	 * Top-level variables start at depth 1, so levels 1 to 3 are filled in. Entries at depth 4 are
	 * added, but without a value string or value list.
	 */
	private static final int RECURSIONDEPTHLIMIT = 4;
	
	private static ThreadReference threadReference;
	private static StackFrameSpecification currentStackFrameSpecification;
	private static List<StackFrameSpecification> stackFrameSpecificationList;
	private static ArrayList<Variable> stackFrameStaticVariableList;
	private static ArrayList<Variable> stackFrameLocalVariableList;
	private static ArrayList<Variable> stackFrameInstanceVariableList;
	private static ArrayList<Variable> currentMonitorVariableList;
	
	// the currently selected variable
	private Variable currentSelectedVariable;
	
	// instantiation not possible from outside
	/**
	 * Creates an object instance of the Monitor class. 
	 * Sets the observable to observe the class.
	 * @see Observable
	 **/
	private Monitor() {
	}
	
	/**
   * This static method controls the singleton pattern
   * @return instance the object instance of the class.
   */
  public static Monitor __getInstance(){
  	// already instantiated?
  	if (instance != null)
      return instance;
    
  	// initialize variables
  	currentStackFrameSpecification = new StackFrameSpecification();
  	stackFrameSpecificationList = new ArrayList<StackFrameSpecification>();
  	stackFrameStaticVariableList = new ArrayList<Variable>();
  	stackFrameLocalVariableList = new ArrayList<Variable>();
  	stackFrameInstanceVariableList = new ArrayList<Variable>();
  	currentMonitorVariableList = new ArrayList<Variable>();
    
    // first instantiation
    instance = new Monitor();
    return instance;
  }
  
  /** @return the instance's threadReference */
  public ThreadReference getThreadReference(){
  	return threadReference;
  }
  
  /** @return the instance's currentStackFrameSpecification*/
  public StackFrameSpecification getCurrentStackFrameSpecification(){
  	return currentStackFrameSpecification;
  }
  
  /** @return the instance's stackFrameSpecificationlist*/
  public List<StackFrameSpecification> getStackFrameSpecificationList(){
  	return stackFrameSpecificationList;
  }
  
  /** @return the instance's stackFrameStaticVariableList */
  public ArrayList<Variable> getStackFrameStaticVariableList() {
		return stackFrameStaticVariableList;
	}

  /** @return the instance's stackFrameLocalVariableList */
	public ArrayList<Variable> getStackFrameLocalVariableList() {
		return stackFrameLocalVariableList;
	}
	
	/** @return the instance's stackFrameInstanceVariableList */
	public ArrayList<Variable> getStackFrameInstanceVariableList() {
		return stackFrameInstanceVariableList;
	}
	
	/** @return the instance's currentMonitorVariableList */
	public ArrayList<Variable> getCurrentMonitorVariableList() {
		return currentMonitorVariableList;
	}
  
  /** @return the instance's current selected object */
	public Variable getCurrentSelectedVariable() {
		return currentSelectedVariable;
	}
	
	/** @param _currentSelectedVariable the instance's new current selected object */
	public void setCurrentSelectedVariable(Variable _currentSelectedVariable) {
		this.currentSelectedVariable = _currentSelectedVariable;
	}
	
	/** clears the Monitor's ArrayLists and CurrentStackFrameSpecification */
	public void clear(){
		currentStackFrameSpecification = new StackFrameSpecification();
		stackFrameSpecificationList = new ArrayList<StackFrameSpecification>();
		stackFrameStaticVariableList = new ArrayList<Variable>();
		stackFrameLocalVariableList = new ArrayList<Variable>();
		stackFrameInstanceVariableList = new ArrayList<Variable>();
		currentMonitorVariableList = new ArrayList<Variable>();
	}
	
	/** 
	 * @param  _stackFrame the StackFrame element to get StackFrameSpecification from
	 * @return StackFrameSpecification the new StackFrameSpecification with all attributes filled in
	 **/
	private StackFrameSpecification getStackFrameSpecification(StackFrame _stackFrame){
		String argumentTypeNames = "";
		// Joined with commas and no spaces, e.g. "int,java.lang.String". A method without
		// arguments gives "".
		List<String> argumentTypeNameList = _stackFrame.location().method().argumentTypeNames();
		for (String argument : argumentTypeNameList){
			if (argumentTypeNames.equals("")) {
				argumentTypeNames = argumentTypeNames + argument;
			} else {
				argumentTypeNames = argumentTypeNames + "," + argument;
			}
		}
		
		// The last dot-separated segment, e.g. "de.daltedor.Foo" gives "Foo".
		String[] sources = _stackFrame.location().declaringType().name().split("\\.");
		String stackFrameSourceName = sources[sources.length-1];
		
		StackFrameSpecification stackFrameSpecification = new StackFrameSpecification(
				_stackFrame.location().declaringType().name(),
				stackFrameSourceName,
				_stackFrame.location().method().name(),
				argumentTypeNames,
				_stackFrame.location().lineNumber(),
				_stackFrame.location().codeIndex());
		
		return stackFrameSpecification;
	}
	
	/** 
	 * sets the current StackFrame Specification 
	 * @param _stackFrame the current StackFrame Specification to be added
	 **/
	public void setCurrentStackFrameSpecification(StackFrame _stackFrame){
		StackFrameSpecification cStackFrameSpecification = getStackFrameSpecification(_stackFrame);
		
		// A frame counts as the same when class, method and argument types match. Line and code
		// index are ignored, so the stored specification keeps its old line. The first call always
		// reports a change, because the default specification holds null names.
		if (cStackFrameSpecification.getClassName().equals(currentStackFrameSpecification.getClassName()) && 
				cStackFrameSpecification.getMethodName().equals(currentStackFrameSpecification.getMethodName()) && 
				cStackFrameSpecification.getArgumentTypeNames().equals(currentStackFrameSpecification.getArgumentTypeNames())) {
			// stackFrame is still the same
			// methodName and arguments are the same
			setChanged();
			// notify the observer, pass an object to identify from whom we come from
			notifyObservers("stackFrameHasNOTChanged");
		} else {
			currentStackFrameSpecification = cStackFrameSpecification;
			// currentStackFrameSpecification has changed
			setChanged();
			// notify the observer
			notifyObservers("stackFrameHasChanged");
		}
	}
	
	/** sets the instance's stackFrameSpecificationList, outermost frame first */
	public void setStackFrameSpecificationList(List<StackFrame> _stackFrameList){
		stackFrameSpecificationList.clear();
		
		// JDI lists the current frame at index 0, and this loop reverses that order. For example,
		// frames [b, a, main] are stored as [main, a, b].
		int i = _stackFrameList.size() - 1;
		while (i >= 0){
			StackFrameSpecification stackFrameSpecification = getStackFrameSpecification(_stackFrameList.get(i));
			stackFrameSpecificationList.add(stackFrameSpecification);
			i--;
		}
	}
	
	
	// returns path to the selected list entry "_searchedVariable" in the ArrayList "_list" of all Variables
	/**
	 * for the = "Find in..."-function
	 * @param _list the list to be looked through
	 * @param _searchedVariable the selected variable to be looked for
	 * @return those the "way" to the selected variable (subordinated and/or superordinated 
	 * ==> contained in each others value lists)
	 */
	public ArrayList<Variable> getVariableHierarchyList(ArrayList<Variable> _list, Variable _searchedVariable){
		// Depth-first search. The path is built leaf first, e.g. c inside b inside a gives [c, b,
		// a]. The list is empty when nothing matches. Entries named "this$0" are neither descended
		// into nor matched.
		ArrayList<Variable> pathList = new ArrayList<Variable>();
		
		for (Variable var : _list){
			// itself a reference without value?
			if(!var.getValueList().isEmpty() && !var.getName().equals("this$0")){
				// value reachable?
				pathList = getVariableHierarchyList(var.getValueList(), _searchedVariable);
				if (!pathList.isEmpty()){
					pathList.add(var);
					// all correct entries
					return pathList;
				}
			}
			// value reached?
			try{
				// Hash codes are compared first, then reference identity of the value objects.
				// Null values throw a NullPointerException, which is caught so the entry is
				// skipped.
				if (var.getValue().hashCode() == _searchedVariable.getValue().hashCode()){
					if (var.getValue() == _searchedVariable.getValue()){
							if(!var.getName().equals("this$0")){
								pathList.add(var);
								// all correct entries
								return pathList;
							}
					}
				}
			} catch(NullPointerException npe){}
		}
		return pathList;
	}
  
  // returns Variable in recursive list that corresponds to String parameters
  /**
   * helper method for identification of variables
   * @param _list the list to be looked through
   * @param _searchedVariableHashCode variable's hashcode to be identified
   * @param _searchedVariableName variable's name to be identified
   * @param _searchedVariableValueString variable's value to be identified
   * @return the actual Variable
   */
  public Variable findVariable(ArrayList<Variable> _list, String _searchedVariableHashCode, 
  		String _searchedVariableName, String _searchedVariableValueString){
  	
  	Variable searchedVar = null;
  	// Children are searched before the entry itself. A match needs the hash code as a decimal
  	// string, the name and the value string. Returns null when nothing matches.
  	for (Variable var : _list){
  		// itself a reference without value?
    	if(!var.getValueList().isEmpty() && !var.getName().equals("this$0")){
      	// value reachable?
    		searchedVar = findVariable(var.getValueList(), _searchedVariableHashCode, _searchedVariableName, _searchedVariableValueString);
      	if (searchedVar != null)
      		return searchedVar;
      }
    	// value reached?
    	try{
	    	if (Integer.toString(var.getHashCode()).equals(_searchedVariableHashCode)){
	    		if (var.getName().equals(_searchedVariableName)){
	    			if (var.getValueString().equals(_searchedVariableValueString)){
	    				if(!var.getName().equals("this$0"))
	    					return var;
	    			}
	    		}
	    	}
    	} catch(NullPointerException npe){}
  	}
  	
		return searchedVar;
	}
  
  /** sets the Variable List of current StackFrame */
  private void setStackFrameVariableLists(
			ArrayList<Variable> _staticVariableList,
			ArrayList<Variable> _localVariableList, 
			ArrayList<Variable> _instanceVariableList,
			ArrayList<String> _currentMonitorVariableStringList) {
  	
  	// The monitor list keeps its identity and is refilled in place, ordered static, local,
  	// instance. The three frame lists are replaced by the passed ones.
  	currentMonitorVariableList.clear();
  	// add static, local and instance variables to MonitorVariableList
  	stackFrameStaticVariableList = _staticVariableList;
  	stackFrameLocalVariableList = _localVariableList;
  	stackFrameInstanceVariableList = _instanceVariableList;
  	currentMonitorVariableList.addAll(_staticVariableList);
  	currentMonitorVariableList.addAll(_localVariableList);
  	currentMonitorVariableList.addAll(_instanceVariableList);
	}

	/** @return the String representation of the attached primitive value */
  private String findPrimitiveValue(PrimitiveValue _value) {
  	
  	// Falls back to "" for a primitive type not listed here.
  	if (_value instanceof BooleanValue) {
      return Boolean.toString(_value.booleanValue());
    } else if (_value instanceof CharValue){
      return Character.toString(_value.charValue());
    } else if (_value instanceof ByteValue) {
      return Byte.toString(_value.byteValue());
    } else if (_value instanceof ShortValue){
      return Short.toString(_value.shortValue());
    } else if (_value instanceof IntegerValue) {
      return Integer.toString(_value.intValue());
    } else if (_value instanceof DoubleValue){
      return Double.toString(_value.doubleValue());
    } else if (_value instanceof FloatValue) {
      return Float.toString(_value.floatValue());
    } else if (_value instanceof LongValue){
      return Long.toString(_value.longValue());
    } else {
    	return "";
    }
  }
  
  /**
   * d.h. Startrootlist -> es wird durch #allFields gegangen bis es
	 * fuer ein field entweder eine Liste gibt -> dann rekursion mit dieser 
	 * oder es den wert gibt, dann soll der wert ausgelesen werden 
	 * und schlussendlich als String an der Variablen mitgegeben werden ...
   * @param _variable the variable whose value is to be read
   * @param _depth the current recursion depth
   * @param _hashSet hash codes of the entries already visited
   * @return the passed variable with its value string or value list filled in
   */
  private Variable getValueOf(Variable _variable, int _depth, Set<Integer> _hashSet){
  	
  	// remember this variable as visited
  	_hashSet.add(_variable.hashCode());
  	
  	// The visited set is shared by the whole subtree of one top-level variable. Entries whose hash
  	// code is already in it are not added again.
  	if (_depth >= RECURSIONDEPTHLIMIT){
  		return _variable;
  	}
  	
  	// Primitives get only a value string. References get only a value list. A null value matches
  	// neither check and is returned unchanged.
  	if (_variable.getValue() instanceof PrimitiveValue){
  		_variable.setValueString(findPrimitiveValue((PrimitiveValue)_variable.getValue()));
  		return _variable;
  	}
  	
  	if (_variable.getValue() instanceof ObjectReference){
  		// Elements are named by their index. A null element throws a NullPointerException and is
  		// added as a name-only placeholder. A disconnect or stack overflow also gives a
  		// placeholder.
  		if (_variable.getValue() instanceof ArrayReference){
  			ArrayReference array = (ArrayReference)_variable.getValue();
        // descend into each array element
        for (int i = 0; i < array.length(); i++){
        		try{
	        		if(!_hashSet.contains(array.getValue(i).hashCode()))
	        			_variable.getValueList().add(getValueOf(new Variable(array.getValue(i), array.getValue(i).hashCode(), array.getValue(i).type().name(), String.valueOf(i)), _depth+1, _hashSet));
        		}catch (NullPointerException|VMDisconnectedException|StackOverflowError ae){
	  					_variable.getValueList().add(new Variable(String.valueOf(i)));
	  				}
          }
  			return _variable;
  		}
  		
	  	// Covers every field, inherited ones included. On a disconnect or stack overflow, the
	  	// field is added without descending into it.
	  	ReferenceType refType = (ReferenceType)_variable.getValue().type();
	  	List<Field> refTypeFieldList = refType.allFields();
	  	
	  	for (Field field : refTypeFieldList){
	  		try{
	  			if(!_hashSet.contains(field.hashCode()))
	    			_variable.getValueList().add(getValueOf(new Variable(((ObjectReference)_variable.getValue()).getValue(field), field.hashCode(), field.typeName(), field.name()), _depth + 1, _hashSet));
	    	} catch (VMDisconnectedException|StackOverflowError e){
	  			// add the field without descending into it
	  			_variable.getValueList().add(new Variable(((ObjectReference)_variable.getValue()).getValue(field), field.hashCode(), field.typeName(), field.name()));
	  		}
  		}
  	}
  	return _variable;
  }
	
  /**
   * determines the local, static and instance variables of the passed stack frame
   * @param _stackFrame current stack frame to determine variable from
   */
	private void determineCurrentStackFrameVariables(StackFrame _stackFrame) {
		
		ArrayList<Variable> localVariableList = new ArrayList<Variable>();
		ArrayList<Variable> staticVariableList = new ArrayList<Variable>();
		ArrayList<Variable> instanceVariableList = new ArrayList<Variable>();
		ArrayList<String> currentMonitorVariableStringList = new ArrayList<String>();
		
		try{
			// determine LOCAL variables of current frame
			List<LocalVariable> visibleVariablesList = _stackFrame.visibleVariables();
	    
	    for(LocalVariable localVariable : visibleVariablesList){
	      Value value = _stackFrame.getValue(localVariable);
	    	// Each local variable starts with its own empty visited set at depth 1.
	    	Set<Integer> set = new HashSet<Integer>();
	      if(!set.contains(localVariable.hashCode()))
					localVariableList.add(getValueOf(new Variable(value, localVariable.hashCode(), localVariable.typeName(), localVariable.name()), 1, set));
	    }
	  } catch (AbsentInformationException e) {
	  		e.printStackTrace();
	  }
	    
	    // determine STATIC and INSTANCE variables of current frame
	    try{
		    // an Object reference representing the currently executing object in this stack frame,
		    // null in a static method, whose class then gives the static fields
		    ObjectReference thisObjectReference = _stackFrame.thisObject();
				// object of a class, interface, string or array
		    ReferenceType refType = thisObjectReference != null ? thisObjectReference.referenceType() : _stackFrame.location().declaringType();
		    // all instance and static field in this type and from supertypes
		    List<Field> refTypeFieldList = refType.allFields();
		  		
		    for(Field field : refTypeFieldList){
		    	Set<Integer> set = new HashSet<Integer>();
		    	if(!set.contains(field.hashCode())){
			    	// Static fields are read from the type, instance fields from the current
			    	// object.
			    	if (field.isStatic()){
			    		Value value = refType.getValue(field);
			    		staticVariableList.add(getValueOf(new Variable(value, field.hashCode(), field.typeName(), field.name()), 1, set));
			    	} else if (thisObjectReference != null){
			    		Value value = thisObjectReference.getValue(field);
			    		instanceVariableList.add(getValueOf(new Variable(value, field.hashCode(), field.typeName(), field.name()), 1, set));
			    	}
		    	}
			  }
	    } catch (NullPointerException npe){
	    	System.out.println("\nCurrent location: public static void main(String[] args)-method\nNo instance variable of 'this' available!");
	    }
	  
	  // get all variables of the current stack frame
	  setStackFrameVariableLists(staticVariableList, localVariableList, instanceVariableList, currentMonitorVariableStringList);
	}
	
	/**
	 * updates the MonitorModel and all sub objects as soon as a new thread reference appears
	 * @param _threadReference the thread whose stack frames are to be read
	 */
	public void update(ThreadReference _threadReference) {
		
		// The order matters. The frame list and variables are updated before
		// setCurrentStackFrameSpecification notifies, so observers read fresh data. If the thread
		// is not suspended, frames() throws and nothing after the assignment is updated.
		threadReference = _threadReference;
		
		try {
			// get Stack Frame stuff
			setStackFrameSpecificationList(threadReference.frames());
			
			StackFrame stackFrame = _threadReference.frame(0);
			determineCurrentStackFrameVariables(stackFrame);
			setCurrentStackFrameSpecification(stackFrame);
			
		} catch (IncompatibleThreadStateException e) {
			e.printStackTrace();
		}
	}
}
