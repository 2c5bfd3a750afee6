/*
 * Callback through which a reader thread hands over each line it has read.
 */
package de.daltedor.debugger.logic;

/**
 * Receives each line that a ProcessStreamReaderThread reads, with its line end.
 */
public interface IReadable
{
	void OnRead(String _line);
}
