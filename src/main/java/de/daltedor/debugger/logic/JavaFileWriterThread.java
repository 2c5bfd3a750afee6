/*
 * Writes the source of every JavaFile in the JavaFiles created-files map to base/package
 * path/Class.java on a daemon thread. Each success or failure is logged, and the loop continues
 * with the next file. The package is read from the JavaFile, so it must have been set beforehand,
 * as JavaFileSourceCodeManager.createPackages does; that method also creates the directories this
 * write needs.
 */
package de.daltedor.debugger.logic;

import de.daltedor.debugger.model.JavaFile;
import de.daltedor.debugger.model.JavaFiles;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;

public class JavaFileWriterThread extends Thread
{
    private String path;

    public JavaFileWriterThread(String _path)
    {
        this.setDaemon(true);
        this.setName("JavaFileWriterThread");
        path = _path;
    }
    
    public void writeJavaFiles() 
    {
        Iterator<Map.Entry<String, JavaFile>> it = JavaFiles.__getInstance().getCreatedJavaFilesHashMap().entrySet().iterator();
        
        while (it.hasNext()) 
        {	
            Map.Entry<String, JavaFile> pair = it.next();
            String className = pair.getKey();
            JavaFile javaFileTab = pair.getValue();
            String packageName = javaFileTab.getPackage();
    	    String packageNamePath = packageName.replace(".",File.separator);
            
        	try
	        {
	            Path target = Paths.get(path + File.separator + packageNamePath + File.separator + className + ".java");
	            // Rejects any target that normalizes to a location outside path, before anything
	            // is written.
	            if (!isInsideFolder(path, target))
	            {
	            	throw new IOException("File location outside of " + path + ": " + target);
	            }
	            // getBytes uses the platform default charset, so non-ASCII source is stored in
	            // that encoding.
	            Files.write(target, javaFileTab.getSourceCode().getBytes());
	            Logger.log(className + ".java has been successfully saved to: " + path + packageNamePath);
	        }
	        catch (IOException e)
	        {
	        	Logger.log("ERROR: Saving " + className + ".java to: " + path + packageNamePath + " FAILED!");
	        	Logger.log(e);
	        }
        }
    }
    
    private static boolean isInsideFolder(String _base, Path _target)
    {
        Path base = Paths.get(_base).toAbsolutePath().normalize();
        return _target.toAbsolutePath().normalize().startsWith(base);
    }
    
    @Override
    public void run()
    {
        writeJavaFiles();
    }
}
