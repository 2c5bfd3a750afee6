/*
 * Applies saved and command-line settings, then starts the debugger.
 */
package de.daltedor.debugger;

public class Main
{
	public static void main(String[] args) 
    {
        new ProgramArgumentsHandler().handle(args);
        new JavaDebugger().start();
    }
}
