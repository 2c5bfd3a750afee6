/*
 * Holds one breakpoint: its package, class and line are fixed when it is created, and only its
 * status can change afterwards.
 */
package de.daltedor.debugger.model;

/**
 * One breakpoint of a class. The status is "enabled_BreakPoint", "disabled_BreakPoint" or
 * "deleted_BreakPoint".
 */
public class BreakPoint
{
	private String packageName;
	private String className;
	private String status;
	private int line;

	public BreakPoint(String _package, String _className, String _status, int _line)
	{
		this.packageName = _package;
		this.className = _className;
		this.status = _status;
		this.line = _line;
	}

	public String getPackage()
	{
		return packageName;
	}

	public String getClassName()
	{
		return className;
	}

	public String getStatus()
	{
		return status;
	}

	/**
	 * The status is a free string; nothing here checks it against the three values.
	 */
	public void setStatus(String _status)
	{
		this.status = _status;
	}

	public int getLine()
	{
		return line;
	}
}
