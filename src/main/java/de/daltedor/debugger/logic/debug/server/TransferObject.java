/*
 * Carries every kind of message between editor and server in one flat object. Requests fill the
 * string fields, which the server reads through the getters. Responses are filled through the
 * setters: command, value, exit code, call stack, variable lists and breakpoints.
 */
package de.daltedor.debugger.logic.debug.server;

import de.daltedor.debugger.model.StackFrameSpecification;
import de.daltedor.debugger.model.Variable;

/**
 * One JSON message between the editor and the server, in both directions. Gson leaves fields that
 * are not set (null) out of the JSON.
 */
public class TransferObject
{
	private String command;
	private String value;
	private String sourcePath;
	private String classPath;
	private String[] javaFiles;
	private String packageName;
	private String className;
	/**
	 * Kept as text as the editor sends it, for example "19".
	 */
	private String lineNumber;
	/**
	 * These three fields identify the parent variable whose field or element is changed; for a
	 * local the editor sends empty strings.
	 */
	private String parentVariableHashCode;
	private String parentVariableName;
	private String parentVariableValue;
	private String variableToChangeType;
	private String variableToChangeName;
	private String newValue;
	/**
	 * An Integer rather than an int, so it stays null and is left out of the JSON unless
	 * setExitCode was called.
	 */
	private Integer exitCode;
	private StackFrameSpecification[] callStack;
	private Variable[] staticVariables;
	private Variable[] instanceVariables;
	/**
	 * The field name is also the JSON key that the editor reads, localeVariables, so renaming it
	 * changes the message.
	 */
	private Variable[] localeVariables;
	/**
	 * Typed Object[], so entries of any class can be sent; the tests read packageName, className,
	 * lineNumber and status from each entry.
	 */
	private Object[] breakPoints;

	public String getCommand()
	{
		return command;
	}

	public void setCommand(String _command)
	{
		this.command = _command;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String _value)
	{
		this.value = _value;
	}

	public String getSourcePath()
	{
		return sourcePath;
	}

	public String getClassPath()
	{
		return classPath;
	}

	public String[] getJavaFiles()
	{
		return javaFiles;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public String getClassName()
	{
		return className;
	}

	public String getLineNumber()
	{
		return lineNumber;
	}

	public String getParentVariableHashCode()
	{
		return parentVariableHashCode;
	}

	public String getParentVariableName()
	{
		return parentVariableName;
	}

	public String getParentVariableValue()
	{
		return parentVariableValue;
	}

	public String getVariableToChangeType()
	{
		return variableToChangeType;
	}

	public String getVariableToChangeName()
	{
		return variableToChangeName;
	}

	public String getNewValue()
	{
		return newValue;
	}

	/**
	 * Boxing the int makes exitCode appear in the JSON.
	 */
	public void setExitCode(int _exitCode)
	{
		this.exitCode = _exitCode;
	}

	public void setCallStack(StackFrameSpecification[] _callStack)
	{
		this.callStack = _callStack;
	}

	public void setStaticVariables(Variable[] _staticVariables)
	{
		this.staticVariables = _staticVariables;
	}

	public void setInstanceVariables(Variable[] _instanceVariables)
	{
		this.instanceVariables = _instanceVariables;
	}

	public void setLocaleVariables(Variable[] _localeVariables)
	{
		this.localeVariables = _localeVariables;
	}

	public void setBreakPoints(Object[] _breakPoints)
	{
		this.breakPoints = _breakPoints;
	}
}
