/*
 * Holds one project file. The class name is fixed when the object is created, while the package
 * and the source code are filled later through the setters and are null until then.
 */
package de.daltedor.debugger.model;

/**
 * One java file of the project: its class name without ".java", its package and its source code.
 */
public class JavaFile
{
	private String className;
	private String packageName;
	private String sourceCode;

	public JavaFile(String _className)
	{
		this.className = _className;
	}

	public String getClassName()
	{
		return className;
	}

	public String getPackage()
	{
		return packageName;
	}

	public void setPackage(String _package)
	{
		this.packageName = _package;
	}

	public String getSourceCode()
	{
		return sourceCode;
	}

	public void setSourceCode(String _sourceCode)
	{
		this.sourceCode = _sourceCode;
	}
}
