package de.daltedor.debugger.logic;

import de.daltedor.debugger.model.JavaFile;
import de.daltedor.debugger.model.JavaFiles;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;

public class JavaFileSourceCodeManager  
{
	/**
	 * Plain text match, so it also matches inside a comment or string, and misses the words when
	 * they are separated by other whitespace.
	 */
	public static boolean isMainClass(String _sourceCode)
	{
		String searchStringPSVM = "public static void main";
		
		if(_sourceCode.contains(searchStringPSVM))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Takes the word after the first occurrence of the text "class", even inside another word or a
	 * comment. It looks for "interface" only when "class" does not occur, and gives "" when
	 * neither does.
	 */
	public static String getClassName(String _sourceCode)
	{
		String searchStringClass = "class", searchStringInterface = "interface";
		int firstIndex = -1, lastIndex;
		
		String subString = "";
		String className = "";
		
		if (_sourceCode.indexOf(searchStringClass) != -1)
		{
			firstIndex = _sourceCode.indexOf(searchStringClass);
		}
		else if (_sourceCode.indexOf(searchStringInterface) != -1)
		{
			firstIndex = _sourceCode.indexOf(searchStringInterface);			
		}
		else
		{
			return className;
		}
		
		lastIndex = _sourceCode.length();
		
		subString = _sourceCode.substring(firstIndex,lastIndex);
		
		// Each single whitespace character splits, so adjacent spaces give empty entries, and a
		// name must follow its keyword after exactly one whitespace character.
		String[] array = subString.split("\\s"); //Split on white space
		
        for (int i = 1; i < array.length; i++)
        {
        	 // get found keyword and returns the word (named) immediately after it            
            if (array[i-1].equals(searchStringClass) || array[i-1].equals(searchStringInterface))
            {
            	// Removes only a trailing "{": "Foo{" becomes "Foo", while "Foo<T>" stays
            	// unchanged.
            	if(array[i].contains("{"))
            	{
            		array[i] = array[i].substring(0,array[i].length() - 1);
            	}
            	className =  array[i];
            	
            	//Exit loop immediately (do not process the subsequent array)
            	break;
            }
        }
		
		return className;
	}
	
	public static String getPackage(String _sourceCode)
	{
		String searchStringPackage = "package";
		int firstIndex = -1, lastIndex;
		
		
		
		String packageName = "";
		String subString = "";
		
		// No "package" text means the default package and an empty result. As with class names,
		// the first occurrence is used.
		if (_sourceCode.indexOf(searchStringPackage) != -1)
		{
			firstIndex = _sourceCode.indexOf(searchStringPackage);
		}
		else
		{
			return packageName;
		}
		
		
		lastIndex = _sourceCode.length();
		
		subString = _sourceCode.substring(firstIndex,lastIndex);
		
		String[] array = subString.split("\\s"); //Split on white space
		
        for (int i = 1; i < array.length; i++)
        {
        	 // get found keyword and returns the word (named) immediately after it
            if (array[i-1].equals(searchStringPackage))
            {
            	// Removes a trailing ";": "a.b;" becomes "a.b".
            	if(array[i].contains(";"))
            	{
            		array[i] = array[i].substring(0,array[i].length() - 1);
            	}
            	packageName =  array[i];
            	
            	//Exit loop immediately (do not process the subsequent array)
            	break;
            }
        }
		
		return packageName;
	}
	
	/**
	 * Also stores each file's package, which the writer threads and the compiler read back. Run it
	 * before them.
	 */
	public static void createPackages(String _path)
	{
        Iterator<Map.Entry<String, JavaFile>> it = JavaFiles.__getInstance().getCreatedJavaFilesHashMap().entrySet().iterator();
        
        while (it.hasNext())
        {   
            Map.Entry<String, JavaFile> pair = it.next();
            JavaFile javaFileTab = pair.getValue();
            String packageName = getPackage(javaFileTab.getSourceCode());
        	javaFileTab.setPackage(packageName);
            packageName = packageName.replace(".",File.separator);
            packageName += File.separator;

            // E.g. package "a.b" gives <_path>/a/b/. A directory outside _path is silently not
            // created.
            String packageDirectory = _path + File.separator + packageName;
            if (isInsideFolder(_path, Paths.get(packageDirectory)))
            {
            	new File(packageDirectory).mkdirs();
            }
        }
	}
	
	private static boolean isInsideFolder(String _base, Path _target)
	{
		Path base = Paths.get(_base).toAbsolutePath().normalize();
		return _target.toAbsolutePath().normalize().startsWith(base);
	}
}
