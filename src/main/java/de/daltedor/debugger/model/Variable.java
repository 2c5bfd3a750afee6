/*
 * Represents one variable as a debugger sees it: a JDI Value, plus a hash code, type and name
 * given by the caller, and a list of child Variables. The string form of the value is rebuilt from
 * the Value whenever it is read, and toString joins every field into a multi-line summary.
 */
package de.daltedor.debugger.model;

import com.sun.jdi.Value;

import java.util.ArrayList;

public class Variable {
    
    private Value value;
    private int hashCode;
    private String type;
    private String name;
    private String valueString;
    private ArrayList<Variable> valueList;
    
    /**
     * The Integer hash code is unboxed into an int, so passing null throws a NullPointerException.
     */
    public Variable (Value _value, Integer _hashCode, String _type, String _name) {
        this.value = _value;
        this.hashCode = _hashCode;
        this.type = _type;
        this.name = _name;
        this.valueString = "";
        this.valueList = new ArrayList<>();
    }

    /**
     * A placeholder that has only a name, with a null value, hash code 0 and an empty type.
     */
    public Variable(String _name) {
        this.value = null;
        this.hashCode = 0;
        this.type = "";
        this.name = _name;
        this.valueString = "";
        this.valueList = new ArrayList<>();
    }

    public Value getValue() {
        return this.value;
    }

    public int getHashCode() {
        return this.hashCode;
    }

    public String getType() {
        return this.type;
    }

    public String getName() {
        return this.name;
    }

    public String getValueString() {
        // The text is recomputed on each call, so anything stored through setValueString is
        // replaced here; a null value yields "null".
        if (this.value != null) {
            this.valueString = this.value.toString();
        } else {
            this.valueString = "null";
        }

        return this.valueString;
    }

    public ArrayList<Variable> getValueList() {
        return this.valueList;
    }

    public void setValue(Value _value) {
        this.value = _value;
    }

    public void setHashCode(int _hashCode) {
        this.hashCode = _hashCode;
    }
    
    public void setType(String _type) {
        this.type = _type;
    }
    
    public void setName(String _name) {
        this.name = _name;
    }
    
    public void setValueString(String _value) {
        this.valueString = _value;
    }
    
    public void setValueList(ArrayList<Variable> _value) {
        this.valueList = _value;
    }
    
    @Override
    public String toString() {
        // The summary reports only the child count, for example "ValueListSize: 0" for a new
        // instance, and fails if the list was set to null.
        return "\nHashCode: " + getHashCode() + "\nType: " + getType() + "\nName: " + getName()
				+ "\nValueString: " + getValueString() + "\nValueListSize: " + getValueList().size();
    }
}
