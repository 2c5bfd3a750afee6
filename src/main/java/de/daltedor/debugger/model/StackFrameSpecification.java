/*
 * Holds one stack frame's location as plain values; Monitor fills it from a JDI StackFrame and
 * compares class, method and argument-type names to decide whether the current frame changed.
 */
package de.daltedor.debugger.model;

public class StackFrameSpecification {
	
	// name of the stack frame location's declaring type
	private String declaringType;
	/**
	 * Simple name without the package, cut by Monitor from declaringType.
	 */
	private String className;
	// name of the stack frame location's method
	private String methodName;
	/**
	 * Argument type names joined by commas without spaces, e.g. "int,java.lang.String"; empty for
	 * a method with no arguments.
	 */
	private String argumentTypeNames;
	private int lineNumber;
	private long codeIndex;
	
	/**
	 * Leaves every String field null, so Monitor's first comparison against a real frame fails and
	 * reports the frame as changed.
	 */
	public StackFrameSpecification(){
	}
	
	public StackFrameSpecification(String _declaringType, String _className, String _method, String _argumentTypeNames, int _lineNumber, long _codeIndex){
		this.declaringType = _declaringType;
		this.className = _className;
		this.methodName = _method;
		this.argumentTypeNames = _argumentTypeNames;
		this.lineNumber = _lineNumber;
		this.codeIndex = _codeIndex;
	}
	
	public String getDeclaringType(){
		return declaringType;
	}
	
	public String getClassName(){
		return className;
	}
	
	public String getMethodName(){
		return methodName;
	}
	
	public String getArgumentTypeNames(){
		return argumentTypeNames;
	}
	
	public int getLineNumber(){
		return lineNumber;
	}
	
	public long getCodeIndex(){
		return codeIndex;
	}
	
	public void setDeclaringType(String _declaringType){
		this.declaringType = _declaringType;
	}
	
	public void setClassName(String _className){
		this.className = _className;
	}
	
	public void setMethodName(String _method){
		this.methodName = _method;
	}
	
	public void setArgumentTypeNames(String _argumentTypeNames){
		this.argumentTypeNames = _argumentTypeNames;
	}
	
	public void setLineNumber(int _lineNumber){
		this.lineNumber = _lineNumber;
	}
	
	public void setCodeIndex(long _codeIndex){
		this.codeIndex = _codeIndex;
	}

}
