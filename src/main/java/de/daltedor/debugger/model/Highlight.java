/*
 * A single Observable that holds the class and line reached last and notifies its observers each
 * time a location is set.
 */
package de.daltedor.debugger.model;

import java.util.Observable;

/**
 * The class and line that debugging has reached at a breakpoint or step.
 */
public class Highlight extends Observable
{
	private static Highlight instance;

	private String className;
	private int lineNumber;

	// instantiation not possible from outside
	private Highlight()
	{
	}

	/**
	 * This static method controls the singleton pattern
	 * @return instance the object instance of the class.
	 */
	public static Highlight __getInstance()
	{
		if (instance == null)
		{
			instance = new Highlight();
		}
		return instance;
	}

	/**
	 * Keeps the reached location and notifies the observers.
	 * @param _className the class name without ".java"
	 * @param _lineNumber the reached line
	 */
	public void setDestination(String _className, int _lineNumber)
	{
		this.className = _className;
		this.lineNumber = _lineNumber;
		// setChanged must come first or notifyObservers does nothing; observers are notified even
		// when the location is the same as before.
		setChanged();
		notifyObservers();
	}
}
