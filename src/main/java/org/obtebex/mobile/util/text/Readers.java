package org.obtebex.mobile.util.text;

import java.io.IOException;
import java.io.Reader;

public class Readers
{
	public static int read(Reader reader, char[] data) throws IOException
	{
		return read(reader,data,0,data.length);
	}
	
	public static int read(Reader reader, char[] data, int start, int length) throws IOException
	{
		int ret;
		
		// The loop runs from start up to this bound, so length chars are read, capped at the
		// array size.
		int min = start + Math.min(length,data.length - start);
		
		for(int count=start; count<min; count++)
		{
			int character = reader.read();
			
			if(character == -1)
			{
				// Returns -1 only if end of stream is hit before any char is stored. Otherwise it
				// returns the count read so far.
				ret = (count == start ? -1 : count-start);
				return ret;
			}
			else
			{
				data[count] = (char)character;
			}
		}
		
		ret = min-start;
		
		return ret;
	}
}
