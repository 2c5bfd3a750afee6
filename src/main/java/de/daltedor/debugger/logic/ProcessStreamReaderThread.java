/*
 * Drains a process stream line by line on a daemon thread and hands each line, with "\n" restored,
 * to the OnRead callback that subclasses supply. The optional output writer is only held for
 * subclasses to fetch; this class never writes to it.
 */
package de.daltedor.debugger.logic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

public abstract class ProcessStreamReaderThread extends Thread implements IReadable
{
    private InputStreamReader inputStreamReader;
    private PrintWriter outputStreamPrintWriter;

    public ProcessStreamReaderThread (InputStream _inputStream, OutputStream _outputStream)
    {
        this.setDaemon(true);
        this.setName("StreamReaderThread");
        this.inputStreamReader = new InputStreamReader(_inputStream);
        this.outputStreamPrintWriter = new PrintWriter(_outputStream);
    }
    
    /**
     * This form leaves the output writer null, so getOutputStreamPrintWriter returns null.
     */
    public ProcessStreamReaderThread (InputStream _inputStream)
    {
        this.setDaemon(true);
        this.setName("StreamReaderThread");
        this.inputStreamReader = new InputStreamReader(_inputStream);
    }

    @Override
    public void run()
    {
    	BufferedReader bufferedReader = null;
        try
        {
        	try
        	{
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            
            // readLine strips line terminators and returns null at end of stream, which ends the
            // thread once the process closes its output.
            while ((line = bufferedReader.readLine()) != null)
            {
                OnRead (line + "\n");
            }
            
        	}
        	catch(IOException e)
        	{
        		e.printStackTrace();
        	}
        } 
        finally
        {
            // Closing the reader also closes the underlying process stream.
            if (bufferedReader != null)
            {
                try
				{
					bufferedReader.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
            }
        }
    }

    public PrintWriter getOutputStreamPrintWriter()
    {
        return outputStreamPrintWriter;
    }
}
