/*
 * Turns the editor's text for a new value into a JDI value and writes it into the suspended main
 * thread's top frame. The target is a field or element of a parent variable, a local variable, or
 * a field of the running method's class. The Monitor is then refreshed from the main thread.
 */
package de.daltedor.debugger.logic.debug.core;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.ClassNotLoadedException;
import com.sun.jdi.ClassType;
import com.sun.jdi.Field;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.InvalidTypeException;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.StackFrame;
import com.sun.jdi.Value;
import com.sun.jdi.VirtualMachine;

import de.daltedor.debugger.model.Monitor;
import de.daltedor.debugger.model.Variable;

/**
 * Changes the value of a variable in the stopped program.
 */
public class JVMValueChanger
{
	/**
	 * Sets the field (or array element) _variableToChangeName of the parent variable. Without a
	 * parent it sets the local variable of that name in the current frame, else the field of
	 * 'this' or of the frame's class. The Monitor is updated afterwards.
	 */
	public static void changeValue(String _parentVariableHashCode, String _parentVariableName, String _parentVariableValue,
			String _variableToChangeType, String _variableToChangeName, String _newValue)
			throws InvalidTypeException, ClassNotLoadedException, IncompatibleThreadStateException, AbsentInformationException
	{
		// Frame 0 is the innermost frame; JDI throws IncompatibleThreadStateException when the
		// thread is not suspended.
		StackFrame stackFrame = DebugStarter.jvmMainThreadReference.frame(0);
		// The value is built before the target is looked up, so text that cannot be parsed throws
		// before anything is written.
		Value newValue = createValue(stackFrame.virtualMachine(), _variableToChangeType, _newValue);
		// The parent is looked up in the variable list last shown; a null result means the target
		// has no parent.
		Variable parentVariable = Monitor.__getInstance().findVariable(Monitor.__getInstance().getCurrentMonitorVariableList(),
				_parentVariableHashCode, _parentVariableName, _parentVariableValue);

		if (parentVariable != null)
		{
			// For an array the name is the element index, for example "1" sets prices[1]; a name
			// that is not a number throws NumberFormatException.
			if (parentVariable.getValue() instanceof ArrayReference)
			{
				((ArrayReference) parentVariable.getValue()).setValue(Integer.parseInt(_variableToChangeName), newValue);
			}
			else
			{
				ObjectReference parentObject = (ObjectReference) parentVariable.getValue();
				parentObject.setValue(parentObject.referenceType().fieldByName(_variableToChangeName), newValue);
			}
		}
		else
		{
			// Locals are tried first, so a local hides a field of the same name.
			LocalVariable localVariable = stackFrame.visibleVariableByName(_variableToChangeName);

			if (localVariable != null)
			{
				stackFrame.setValue(localVariable, newValue);
			}
			else
			{
				// Falls back to a field of the class that declares the running method.
				Field field = stackFrame.location().declaringType().fieldByName(_variableToChangeName);

				// A static field is set on its declaring class; an instance field is set on the
				// frame's this object.
				if (field.isStatic())
				{
					((ClassType) field.declaringType()).setValue(field, newValue);
				}
				else
				{
					stackFrame.thisObject().setValue(field, newValue);
				}
			}
		}

		// Runs only after a successful write, because every failure above throws first.
		Monitor.__getInstance().update(DebugStarter.jvmMainThreadReference);
	}

	/**
	 * Makes the value from its text by the type name; a text that does not fit the type throws a
	 * NumberFormatException.
	 */
	private static Value createValue(VirtualMachine _jvm, String _type, String _text)
	{
		// The match is by exact type name. For char only the first character is used, so "xy"
		// gives 'x'. For boolean any text other than true, in any case, gives false, so boolean
		// never throws.
		switch (_type)
		{
			case "boolean":
				return _jvm.mirrorOf(Boolean.parseBoolean(_text));
			case "byte":
				return _jvm.mirrorOf(Byte.parseByte(_text));
			case "char":
				return _jvm.mirrorOf(_text.charAt(0));
			case "short":
				return _jvm.mirrorOf(Short.parseShort(_text));
			case "int":
				return _jvm.mirrorOf(Integer.parseInt(_text));
			case "long":
				return _jvm.mirrorOf(Long.parseLong(_text));
			case "float":
				return _jvm.mirrorOf(Float.parseFloat(_text));
			case "double":
				return _jvm.mirrorOf(Double.parseDouble(_text));
			case "java.lang.String":
				return _jvm.mirrorOf(_text);
			default:
				throw new IllegalArgumentException("Changing a value of type " + _type + " is not supported!");
		}
	}
}
