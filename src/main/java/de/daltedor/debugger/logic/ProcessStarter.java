/*
 * Runs external processes for the debugger. It compiles every created Java file with a single
 * javac call and waits for the result, and it launches other commands while keeping only the
 * newest one tracked. The two compile overloads differ only in where javac's output streams are
 * redirected, one of them through a DebugServerService. Launched processes are held in a static
 * list that executeProcess empties, destroying any still alive before starting the next; compile
 * processes are not added to it.
 */
package de.daltedor.debugger.logic;

import de.daltedor.debugger.logic.debug.server.DebugServerService;
import de.daltedor.debugger.model.JavaFile;
import de.daltedor.debugger.model.JavaFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProcessStarter 
{
	private static List<Process> processList = new ArrayList<Process>();
	
	private static Process executeCompilationProcess(String _sourcePath, String _classPath) throws Exception
	{
		List<String> commandList = new ArrayList<>();
		// -g keeps full debug information and -d writes class files into the source path itself,
		// e.g. "javac -g -classpath /cp -d /src /src/a/b/Foo.java".
		commandList.add("javac"); //$NON-NLS-1$
		commandList.add("-g"); //$NON-NLS-1$
		commandList.add("-classpath"); //$NON-NLS-1$
		commandList.add(_classPath);
		commandList.add("-d"); //$NON-NLS-1$
		commandList.add(_sourcePath);
		Iterator<Map.Entry<String, JavaFile>> it = JavaFiles.__getInstance().getCreatedJavaFilesHashMap().entrySet().iterator();
		
		while (it.hasNext()) 
        {	
            Map.Entry<String, JavaFile> pair = it.next();
            String className = pair.getKey();
            JavaFile javaFileTab = pair.getValue();
            String packageName = javaFileTab.getPackage();
    	    
            // Files in the default package sit directly under the source path, so no separator is
            // appended for an empty package.
            if(!packageName.equals(""))
            {
            	packageName = packageName.replace(".",File.separator) + File.separator;
            }
            
            commandList.add(_sourcePath + File.separator + packageName + className + ".java");
        }
		
		//Collection to Array
		String[] commandArray = commandList.toArray(new String[commandList.size()]);
		
        // The array form passes each element as one argument without shell parsing, so paths
        // containing spaces stay intact.
        return Runtime.getRuntime().exec(commandArray);
	}
	
	public static boolean compileCreatedJavaFiles(String _sourcePath, String _classPath)
	{
		boolean successfullyCompiled = false;
		Process process;
		Logger.log("Start compiling"); //$NON-NLS-1$
		try
		{
			process = executeCompilationProcess(_sourcePath, _classPath);

			// Streams are redirected before waitFor so javac's output is consumed while it runs.
			ProcessStreamDiverter.redirectProcessStreams(process);
			
			process.waitFor();
		    
		    // javac exits with 0 only when compilation succeeded; any other value reports failure.
		    int exitVal = process.exitValue();
		    if (exitVal == 0) 
		    {
		    	successfullyCompiled = true;
		    	Logger.log("All java files successfully compiled");
		    	System.out.println("\nAll java files successfully compiled");
		    	}
		    else 
		    {
		    	Logger.log("Compilation FAILED!");
		    	System.out.println("\nCompilation FAILED!");
		    	}
		} 
		catch (Exception e) 
		{
			// Any exception, including javac not being found on the PATH or an interrupted wait,
			// is logged and yields false.
			Logger.log("Compilation FAILED!");
            Logger.log(e);
		}
		return successfullyCompiled;
	}
	
	public static boolean compileCreatedJavaFiles(String _sourcePath, String _classPath, DebugServerService _serverService)
	{
		boolean successfullyCompiled = false;
		Process process;
		Logger.log("Start compiling"); //$NON-NLS-1$
		try 
		{
			process = executeCompilationProcess(_sourcePath, _classPath);

			ProcessStreamDiverter.redirectProcessStreams(process, _serverService);
			
			process.waitFor();
		    
		    int exitVal = process.exitValue();
		    if (exitVal == 0) 
		    {
		    	successfullyCompiled = true;
		    	
		    	Logger.log("All java files successfully compiled");
		    	System.out.println("\nAll java files successfully compiled");
		    	}
		    else 
		    {
		    	Logger.log("Compilation FAILED!");
		    	System.out.println("\nCompilation FAILED!");
		    	}
		} 
		catch (Exception e) 
		{
			Logger.log("Compilation FAILED!");
            Logger.log(e);
		}
		
		return successfullyCompiled;
	}
	
	public static void destroyAliveProcess()
	{
		System.out.println("\nRunner: Destroy all alive proccesses!");
		for (Process process : processList)
		{
			System.out.println("process.isAlive(): " + process.isAlive());
			if(process.isAlive())
			{
				process.destroy();
			}
		}
		processList.clear();
	}
	
	public static Process executeProcess(String[] _commands,  String[] _environments) throws Exception
	{
		// Kills earlier runs first, so a new launch replaces whatever was still executing.
		destroyAliveProcess();
		Process process = Runtime.getRuntime().exec(_commands, _environments);
		processList.add(process);
		return process;
	}
}
