package de.daltedor.debugger.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

/** 
 * This class contains the model data 
 * of the java file tabs.
 */
public class JavaFiles extends Observable {
	
	private static JavaFiles instance;
	/**
	 * Both maps are keyed by class name without extension. removeJavaFile removes a file from both
	 * maps.
	 */
	private static HashMap<String, JavaFile> createdJavaFilesHashMap;
	private static HashMap<String, JavaFile> compiledJavaFilesHashMap;
	
	// instantiation not possible from outside
	/** 
	 * Creates an object instance of the JavaFiles class. 
	 * Sets the observable to observe the class.
	 * @see Observable
	 * */
	private JavaFiles(){
	 }
	
	/**
   * This static method controls the singleton pattern
   * @return instance the object instance of the class.
   */
  public static JavaFiles __getInstance(){
  	// already instantiated?
  	if (instance != null)
      return instance;
    
  	// initialize variables
  	createdJavaFilesHashMap = new HashMap<String, JavaFile>();
  	compiledJavaFilesHashMap = new HashMap<String, JavaFile>();
    
    // first instantiation
    instance = new JavaFiles();
    return instance;
  }

	/** @return the instance's created javaFile HashMap */
	public HashMap<String, JavaFile> getCreatedJavaFilesHashMap(){
		return createdJavaFilesHashMap;
	}
	
	/** @return the instance's compiled javaFile HashMap */
		public HashMap<String, JavaFile> getCompiledJavaFilesHashMap(){
			return compiledJavaFilesHashMap;
	}
	
	/** adds the new created java file to the HashMap
	 * @param _className the name of java file without extension
	 * @param _newJavaFileTab the new JavaFile to be added
	 */
	public void putIntoCreatedJavaFilesHashMap(String _className, JavaFile _newJavaFileTab){
		// Observers receive the added JavaFile as argument. Every other notification in this class
		// passes none, so observers can tell an addition apart.
		createdJavaFilesHashMap.put(_className, _newJavaFileTab);
		
		// HashMap "createdJavaFilesHashMap" has changed
		setChanged();
		// notify the observer, pass the new javaFileTab
		notifyObservers(_newJavaFileTab);
	}
	
	/** adds the new compiled java file to the HashMap
	 * @param _className the name of java file without extension
	 * @param _newJavaFileTab the new JavaFile to be added
	 */
	public void putIntoCompiledJavaFilesHashMap(String _className, JavaFile _newJavaFileTab){
		compiledJavaFilesHashMap.put(_className, _newJavaFileTab);
		
		// HashMap "compiledJavaFilesHashMap" has changed
		setChanged();
		// notify the observer
		notifyObservers();
	}
	
	/** clears the created and compiled java file HashMaps and notifies the observers */
	public void clear(){
		// New maps are assigned, so maps handed out earlier by the getters keep their old
		// contents.
		createdJavaFilesHashMap = new HashMap<String, JavaFile>();
		compiledJavaFilesHashMap = new HashMap<String, JavaFile>();
		
		// java file HashMaps have changed
		setChanged();
		// notify the observer
		notifyObservers();
	}
	
	/** 
	 * removes the java file with the passed class name from the model 
	 * @param _className the java file name to be used
	 **/
	public void removeJavaFile(String _className){
		String classNameToDelete = null;
		JavaFile javaFileTabToDelete = null;
		// Matches on JavaFile.getClassName rather than on the key. If several match, the last one
		// found is used.
		Iterator<Map.Entry<String, JavaFile>> it = createdJavaFilesHashMap.entrySet().iterator();
    while (it.hasNext()) {
        Map.Entry<String, JavaFile> pair = it.next();
        String className = pair.getKey();
        JavaFile javaFileTab = pair.getValue();
        if(javaFileTab.getClassName().equals(_className)){
        	classNameToDelete = className;
        	javaFileTabToDelete = javaFileTab;
        }
    }
    
		// The two-argument remove deletes only while the key still maps to an equal value. With no
		// match both arguments are null and nothing is removed, but observers are still notified.
		createdJavaFilesHashMap.remove(classNameToDelete, javaFileTabToDelete);
		compiledJavaFilesHashMap.remove(classNameToDelete, javaFileTabToDelete);
		
		// HashMap "createdJavaFilesHashMap" has changed
		setChanged();
		// notify the observer
		notifyObservers();
		
		// output to console
		System.out.println("\nJAVAFILES MODEL: Deleted java file: " + _className + ".java");
		System.out.println(getExistingJavaFilesString());
	}
	
	/** @return the existing java files in the model as String */
	public static String getExistingJavaFilesString(){
		String existingClasses = "\nJAVAFILES MODEL: "+ "\nCreated java files:";
			
		Iterator<Map.Entry<String, JavaFile>> createdIterator = createdJavaFilesHashMap.entrySet().iterator();
    while (createdIterator.hasNext()) {
        Map.Entry<String, JavaFile> pair = createdIterator.next();
        String className = pair.getKey();
        existingClasses = existingClasses + "\n" + className +".java";
    }
    
    existingClasses = existingClasses + "\nCompiled java files:";
    Iterator<Map.Entry<String, JavaFile>> compiledIterator = compiledJavaFilesHashMap.entrySet().iterator();
    while (compiledIterator.hasNext()) {
        Map.Entry<String, JavaFile> pair = compiledIterator.next();
        String className = pair.getKey();
        existingClasses = existingClasses + "\n" + className +".java";
    }
	  
		return existingClasses;
	}
	
}
