/*
 * Loads a class's breakpoint line numbers from a comma-separated .bp file. Each number is
 * registered as an enabled BreakPoint in the shared BreakPoints registry, and the list of line
 * numbers is returned.
 */
package de.daltedor.debugger.logic;

import de.daltedor.debugger.model.BreakPoint;
import de.daltedor.debugger.model.BreakPoints;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BreakPointFileReader 
{
	public static List<Integer> readBreakPointFile(String _path, String _packageName, String _fileName)
	{
		List<String> breakPointLinesList = null;
		List<Integer> breakPointList = new ArrayList<>();
		
		try 
		{
			// No separator is inserted, so _path must end with one: "/work/src/pkg/" with "Foo"
			// gives "/work/src/pkg/Foo.bp".
			Path source = Paths.get(_path + _fileName + ".bp");
			if (!source.toAbsolutePath().normalize().startsWith(Paths.get(_path).toAbsolutePath().normalize()))
			{
				throw new IOException("File location outside of " + _path + ": " + source);
			}
			// All lines are read before parsing, so a read failure returns an empty list and
			// registers nothing.
			breakPointLinesList = Files.readAllLines(source);
			
			for (String line : breakPointLinesList)
			{
				List<String> list = Arrays.asList(line.split(","));
				for (String breakPoint : list)
				{
					try
					{
						// Tokens are not trimmed: "3, 5" yields 3, then " 5" fails and is logged;
						// an empty line also yields one failing empty token.
						breakPointList.add(Integer.parseInt(breakPoint));
						BreakPoint bp = new BreakPoint(_packageName, _fileName, "enabled_BreakPoint", Integer.parseInt(breakPoint));
						BreakPoints.__getInstance().addBreakPoint(bp);
					}
					catch (NumberFormatException e)
			        {
						Logger.log("Error: Readout breakpoint value from: " + _fileName + ".bp is not a number!");
						Logger.log(e);
			        }
				}
			}
				
			Logger.log(_fileName + ".bp successfully opened from: " + _path);
		}
		catch (IOException e) 
		{
			Logger.log("ERROR: Opening " + _fileName + ".bp from: " + _path + " FAILED!");
		}
		
		return breakPointList;
	}
}
