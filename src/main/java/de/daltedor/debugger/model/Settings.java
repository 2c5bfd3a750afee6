/*
 * Holds the program's options as public static fields, which are read without the instance; the
 * instance exists as the Observable for its observers.
 */
package de.daltedor.debugger.model;

import java.util.Observable;

/**
 * The options of the program, filled from .debugconfig and the program arguments, and changed by
 * a new project.
 */
public class Settings extends Observable
{
	private static Settings instance;

	public static String SourcePath;
	public static String ClassPath;
	/**
	 * Used when nothing sets another port; the tests pass -port to Main.
	 */
	public static int Port = 4444;

	// instantiation not possible from outside
	private Settings()
	{
	}

	/**
	 * Leaves the options as they are, since they are filled before the first call.
	 * @return instance the object instance of the class.
	 */
	public static Settings __getInstance()
	{
		if (instance == null)
		{
			instance = new Settings();
		}
		return instance;
	}
}
