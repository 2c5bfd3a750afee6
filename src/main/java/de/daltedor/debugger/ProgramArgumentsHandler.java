/*
 * Fills the static Settings fields from two sources in turn: the .debugconfig file in the user's
 * home directory, then the command-line arguments. Both are reduced to the same flag/value token
 * list and fed through one parser. A valid argument therefore overwrites a value loaded from the
 * file, while an invalid or missing one leaves the file's value in place. A first argument of
 * -help prints usage and ends the program before the arguments are applied.
 */
package de.daltedor.debugger;

import de.daltedor.debugger.model.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;

public class ProgramArgumentsHandler 
{
	/**
	 * Printed by handleArguments when -help is the first argument, after which the process exits.
	 */
	private final static String HELP_INFO = 
		    "Usage: java -jar JavaDebugger.jar <options> \n" +
		    "Where possible options include: \n" +
            "  -sourcepath \"<path>\"\t Specify where the java files are stored\n" +
		    "  -CLASSPATH \"<path>\"\t Specify where the class files for execution and debugging are stored\n" +
            "  -port<portNumber>\t Establish port number of debugger server (Default: 4444)\n\n" +
		    "  NOTICE 1: \n" +
		    "  Path specifications for -sourcepath and -CLASSPATH options are required.\n" +
		    "  Special character or character mutations such as \ufffd, \ufffd, or \ufffd are not permitted in the paths.\n" +
		    "  The specified destination directory has to exists in the file system.\n" +
		    "  The valid value range for the -port option is between 1023 and 65535.\n\n" +
		    "  If you do not specify an option, or its value is not valid, the corresponding saved option\n" +
		    "  from the configuration file of the JavaDebugger (.debugconfig) is taken, if exists.\n" +
		    "  If no value for -sourcepath or -CLASSPATH options are found, the JavaDebugger wont work properly!\n\n" +
		    "  NOTICE 2: \n" +
		    "  If the path environment variable does not include the absolute directory path of javac.exe and java.exe, \n" +
		    "  the JavaDebugger will not work properly!\n" +
		    "  Therefore, it is advised to execute Javadebugger.jar with JavaDebugger.bat:\n\n" +
		    "  1) Open JavaDebugger.bat and add the absolute directory path of javac.exe and java.exe to path environment variable:\n\n" +
		    "  Command: Set path=%path%;<Absolute_directory_path_of_javac.exe_and_java.exe>\n" +
		    "  javac.exe and java.exe are usually located in one of the following directories: \n" +
		    "  C:\\Program Files\\Java\\<JDK Version>\\bin\n" +
		    "  C:\\Program Files (x86)\\Java\\<JDK Version>\\bin\n\n" +
		    "  2) Specify options\n\n" +
		    "  3) Execute JavaDebugger.bat\n\n" + 
		    "  4) Close the JavaDebugger by closing the Windows Command Prompt (CMD)";
	
    public void handle(String[] _args)
    {
    	// Order matters: the file is applied first so that command-line values, parsed second,
    	// take precedence.
    	initSettings();
    	handleArguments(_args);
    }

    /**
     * Reads flag/value pairs: a known flag takes the next entry as its value. Unknown entries, and
     * a last entry, which has no value after it, are skipped. An invalid value leaves the earlier
     * setting unchanged.
     */
    private void setSettings(String[] values) 
    {
		// The loop steps one token at a time, so a flag's value is visited again as a key. For
		// example, with "-sourcepath", "-port", "5000", the token "-port" fails as a directory and
		// is then parsed as a flag, setting the port to 5000.
		for( int i = 0; i < values.length - 1; i++ ) 
		{
			switch (values[ i ])
			{
	        	case "-sourcepath":
	        		File corePathFile = new File(values[i+1]);
	        		
	        		// isDirectory is false for a missing path or a plain file, so the earlier
	        		// SourcePath stays; a relative path is stored resolved against the working
	        		// directory.
	        		if (corePathFile.isDirectory())
	        		{
	        			System.out.println("Set SourcePath to:");
	        			
		        		Settings.SourcePath = corePathFile.getAbsolutePath();
		        		System.out.println("sourcepath: " + Settings.SourcePath);
	        		}
	        		break;
	        	case "-CLASSPATH":
	        		File classPathFile = new File(values[i+1]);
	        		
	        		if (classPathFile.isDirectory())
	        		{
	        			System.out.println("Set CLASSPATH to:");
	        				        			
		        		Settings.ClassPath = classPathFile.getAbsolutePath();
		        		System.out.println("CLASSPATH: " + Settings.ClassPath);
	        		}
	        		break;
	            case "-port":
	            	try
	            	{
		                // A non-number such as "abc" throws from parseInt and lands in the catch.
		                // A number is accepted when it lies in 1..65535 and also satisfies the
		                // second clause: 5000 passes and 80 fails.
		                if (Integer.parseInt(values[i+1]) >= 1 && Integer.parseInt(values[i+1]) <= 65535
		                	&& (Integer.parseInt(values[i+1]) <= 1 || Integer.parseInt(values[i+1]) >= 1023))
		                {
		                	Settings.Port = Integer.parseInt(values[i+1]);
		                	System.out.println("Set Port to:");
		                	System.out.println("port: " + Settings.Port);
		                }
	            	}
	            	catch(NumberFormatException e) 
		            {
		                //Do nothing
		            }
	                break;
                default:
                	break;
	        }
		}
	}

	private void initSettings()
    {
		try 
		{
            // A missing file raises NoSuchFileException, which is silently ignored, so startup
            // works with no saved configuration.
            File configFile = new File(System.getProperty("user.home") + File.separator + ".debugconfig");
            byte[] encoded = Files.readAllBytes(configFile.toPath());
            // Line breaks, "\n" or "\r\n", become separators, so the file holds one token per line in
            // the same form as the arguments, e.g. "-sourcepath", "/home/u/src", "-port", "5000".
            String configFileString = new String(encoded,"UTF-8").replaceAll("[\n\r]+","&");
            // Because runs of line breaks collapse to one separator, blank lines between entries
            // produce no empty tokens, and split drops a trailing empty one.
            String[] configFileValues = configFileString.split("&");
            
            System.out.println("Handle values from .debugconfig:");
            setSettings(configFileValues);
        }
		catch(NoSuchFileException | FileNotFoundException  e)
		{
        	//Do nothing
        }
		catch (IOException e)
        {
            // Other read failures are printed but do not stop startup; the arguments are still
            // applied afterwards.
            e.printStackTrace();
        }
    }
	
	private void handleArguments(String[] _args)
    {
        // -help is recognized only as the first argument; elsewhere it is an unknown token and
        // skipped.
        if( _args.length > 0 && _args[0].equals("-help"))
        {
        	System.out.println(HELP_INFO);
        	// Exits before setSettings runs on the arguments, so Main never reaches
        	// JavaDebugger.start.
        	System.exit(0);
        }
        
        System.out.println("Handle application parameter:"); 
        setSettings(_args);
    }

}
