/*
 * Saves the breakpoints held in BreakPoints as one .bp file per class under a base directory, in
 * the comma-separated form BreakPointFileReader parses. Each class's package subdirectory comes
 * from the JavaFile registered under the same class name in JavaFiles, so every class with
 * breakpoints must also be a created Java file. run performs the whole save, so start() executes
 * it on this daemon thread, which does not keep the JVM alive until writing finishes.
 */
package de.daltedor.debugger.logic;

import de.daltedor.debugger.model.BreakPoint;
import de.daltedor.debugger.model.BreakPoints;
import de.daltedor.debugger.model.JavaFiles;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

public class BreakPointFileWriterThread extends Thread
{
    private String path;

    public BreakPointFileWriterThread(String _path)
    {
        this.setDaemon(true);
        this.setName("BreakPointFileWriterThread");
        path = _path;
    }
    
    public void writeBreakPointFiles()
    {
    	for (Map.Entry<String, List<BreakPoint>> entry : BreakPoints.__getInstance().getJavaFileBreakPointsHashMap().entrySet()) 
    	{
    	    String className = entry.getKey();
    	    String packageName = JavaFiles.__getInstance().getCreatedJavaFilesHashMap().get(className).getPackage();
    	    // For example, package "a.b" becomes "a/b" on Unix, giving the target base/a/b/Foo.bp.
    	    String packageNamePath = packageName.replace(".",File.separator);
    	    String breakPointString = "";
    	    List<BreakPoint> breakpointList = entry.getValue();
    	    if(!breakpointList.isEmpty())
    	    {
	    	    for (BreakPoint breakPoint : breakpointList)
	    	    {
	    	    	if(breakPointString.isEmpty())
	    	    	{
	    	    		breakPointString = String.valueOf(breakPoint.getLine());
	    	    	}
	    	    	else
	    	    	{
	    	    		// Lines are joined in list order, so breakpoints on 3, 10 and 42 produce
	    	    		// "3,10,42".
	    	    		breakPointString += "," + breakPoint.getLine();
	    	    	}
	    	    }
	    	    
		    	try
		        {
		            Path target = Paths.get(path + File.separator + packageNamePath + File.separator + className + ".bp");
		            if (!isInsideFolder(path, target))
		            {
		            	throw new IOException("File location outside of " + path + ": " + target);
		            }
		            // Files.write creates or truncates the file but not its directories; a missing
		            // package directory surfaces as an IOException and is logged.
		            Files.write(target, breakPointString.getBytes());
		            Logger.log(className + ".bp has been successfully saved to: " + path + packageNamePath);
		        }
		        catch (IOException e)
		        {
		        	Logger.log("ERROR: Saving " + className + ".bp to: " + path + packageNamePath + " FAILED!");
		        	Logger.log(e);
		        }
    	    }
    	    else
    	    {
    	    	// An empty list still writes a zero-length file, overwriting the old breakpoints
    	    	// so none are restored on reading.
    	    	try
		        {
		        	String emptyString = "";
		            Path target = Paths.get(path + File.separator + packageNamePath + File.separator + className + ".bp");
		            if (!isInsideFolder(path, target))
		            {
		            	throw new IOException("File location outside of " + path + ": " + target);
		            }
		            Files.write(target, emptyString.getBytes());
		            Logger.log(className + ".bp has been successfully saved to: " + path + packageNamePath);
		        }
		        catch (IOException e)
		        {
		        	Logger.log("ERROR: Saving " + className + ".bp to: " + path + packageNamePath + " FAILED!");
		        	Logger.log(e);
		        }
    	    }
    	}
    }
    
    /**
     * normalize resolves ".." segments before the prefix test, and Path.startsWith compares whole
     * name elements. So base "/w/src" rejects both "/w/src/../x" and "/w/src2/Foo.bp".
     */
    private static boolean isInsideFolder(String _base, Path _target)
    {
        Path base = Paths.get(_base).toAbsolutePath().normalize();
        return _target.toAbsolutePath().normalize().startsWith(base);
    }
    
    @Override
    public void run()
    {
        writeBreakPointFiles();
    }
}
