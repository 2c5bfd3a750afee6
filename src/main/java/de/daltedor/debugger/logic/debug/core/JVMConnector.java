package de.daltedor.debugger.logic.debug.core;

import com.sun.jdi.Bootstrap;
import com.sun.jdi.VMDisconnectedException;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.VirtualMachineManager;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.connect.IllegalConnectorArgumentsException;
import com.sun.jdi.connect.LaunchingConnector;
import com.sun.jdi.connect.VMStartException;

import de.daltedor.debugger.logic.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * This class is responsible for launching and exiting the JVM.
 *
 */
public class JVMConnector {
	/**
	 * The currently running JVM.
	 */
	public static VirtualMachine Jvm;
	/**
	 * The jdi-VirtualMachineManager.
	 */
	private static VirtualMachineManager jvmManager;
	/**
	 * JVM-LaunchingConnector - contains jdi-Connector in Launch-Mode.
	 */
	private static LaunchingConnector launchingConnector;
	/**
	 * Predefined Map, containing mandatory and optional Arguments for the JVM.
	 */
	private static Map<String, Connector.Argument> connectorArguments;
	
	/**
	 * Terminates the running debugging JVM process.
	 */
	public static void terminateJVMProcess() {
		// Jvm is null before the first launch; the catch makes that, and an already disconnected
		// VM, a no-op, so this can run before every launch.
		try {
			Jvm.exit(0);
			System.out.println("\nJVMConnector: Terminated running JVM!");			
		} catch (NullPointerException | VMDisconnectedException e) {
			// Java VM was not connected. Nothing to do.
		}
	}	
	
	/**
	 * @return Connector - in Launch-Mode, the 'CommandLineLaunch' connector, or
	 *         null if it is not available - connectors do the work to launch a
	 *         jvm in debugging mode.
	 */
	private static LaunchingConnector getLaunchingConnector() {
		LaunchingConnector chosenConnector = null;
		// Bootstrap.virtualMachineManager() gives the JDI's shared manager, whose connectors are
		// listed below.
		jvmManager = Bootstrap.virtualMachineManager();
		
		System.out.println("\nPossible JVMConnectors: ");
		// Prints every connector name and marks the chosen one with " [x]". If none is named
		// CommandLineLaunch, null is returned.
		for (Connector connector : jvmManager.allConnectors()) {
			System.out.print(connector.name());
			// choose "CommandLineLaunch" over "RawCommandLineLaunch"
			if ("com.sun.jdi.CommandLineLaunch".equals(connector.name())) {
				System.out.print(" [x]");
				chosenConnector = (LaunchingConnector) connector;
			}	
			System.out.println();
		}
		
		System.out.println("----- [0]: "+jvmManager.launchingConnectors().get(0).toString());
		
		return chosenConnector;
	}
	
	/**
	 * @param _sourcePath
	 *            - full path to .java-file
	 * @param _classPath
	 *            - full path to .class-file
	 * @param _mainClassName
	 *            - name of the class that contains the main-method - the class
	 *            from which to start the program, e.g. 'DebugThis'
	 */
	private static void setConnectorArguments(String _sourcePath, String _classPath, String _mainClassName) {
		System.out.println("----- connectorArguments.get(\"main\"):"+connectorArguments.get("main").toString());
		// "main" and "options" are keys of the CommandLineLaunch default arguments; the values are
		// written into the same map that launch later receives.
		connectorArguments.get("main").setValue(_mainClassName);
		
		System.out.println("----- connectorArguments.get(\"options\"):"+connectorArguments.get("options").toString());
		// Example on Unix: class path "/bin" and source path "/src" give the option -cp
		// "/bin:/src". The quotes keep a path with spaces as one argument.
		connectorArguments.get("options").setValue("-cp \"" + _classPath + File.pathSeparator
				+ _sourcePath + "\"");
		
		System.out.println("\nLaunchingConnector-arguments: " + connectorArguments);
	}
	
	/**
	 * launches the connector in Launch-Mode
	 * 
	 * @param _sourcePath
	 *            - full path to .java-file
	 * @param _classPath
	 *            - full path to .class-file
	 * @param _mainClassName
	 *            - name of the class that contains the main-method - the class
	 *            from which to start the program, e.g. 'DebugThis'
	 * @return true if jvm is launched successfully
	 * @throws IOException
	 * @throws IllegalConnectorArgumentsException
	 * @throws VMStartException
	 */
	public static boolean connectToJVM(String _sourcePath, String _classPath, String _mainClassName)
			throws IOException, IllegalConnectorArgumentsException, VMStartException {
		
		boolean successfullyConnected = false;
		
		// terminate running JVM, if any is running
    	terminateJVMProcess();
		
		launchingConnector = getLaunchingConnector();
		// setConnectorArguments writes into this map, so it must run after this assignment and
		// before launch.
		connectorArguments = launchingConnector.defaultArguments();
		System.out.println("----- JVMConnector.connectorArguments: "+connectorArguments.toString());
		
		// set arguments for the LaunchingConnector
		System.out.println("----- _sourcePath: "+_sourcePath);
		System.out.println("----- _classPath: "+_classPath);
		System.out.println("----- _mainClassName: "+_mainClassName);
		setConnectorArguments(_sourcePath, _classPath, _mainClassName);
        System.out.println("----- arguments set");
        // Start the debuggable JVM (and establish a connection with it)
        Jvm = launchingConnector.launch(connectorArguments);
        System.out.println("----- JVMConnector.Jvm: "+Jvm.toString());
        
        if (Jvm != null) {
			successfullyConnected = true;
			System.out.println("JVMConnector: Connected to the program to debug successfully");
			Logger.log("JVMConnector: Connected to the program to debug successfully");
		}
        else {
			System.out.println("JVMConnector: Connection to the program to debug FAILED!");
			Logger.log("JVMConnector: Connection to the program to debug FAILED!");
		}
        
        
		return successfullyConnected;
	}
}
