/*
 * Collects appended strings as separate pieces in a Vector that is created on first use, joining
 * them only when toString is called. A running character count is kept alongside, so length is
 * answered without joining the pieces.
 */
package org.obtebex.mobile.util.text;

import java.util.Enumeration;
import java.util.Vector;

import org.obtebex.mobile.rt.persistence.Persistable;

public class PersistableStringBuffer implements Persistable
{
	private Vector strings;
	
	/**
	 * Sum of the lengths of all appended strings, for example "ab" then "cde" gives 5.
	 */
	private int length;
	
	{
		length = 0;
	}
	
	public String toString()
	{
		StringBuffer newString = new StringBuffer();
		
		for( Enumeration e = getStrings().elements(); e.hasMoreElements(); )
		{
			newString.append( e.nextElement() );
		}
		
		return newString.toString();
	}


	public int length()
	{
		return getLength();
	}
	
	
	
	public void append( String appendString )
	{
		getStrings().addElement( appendString );
		setLength( getLength() + appendString.length() );
	}
	
	private Vector getStrings()
	{
		if (strings == null)
		{
		    setStrings( new Vector() );
		}
		return strings;
	}
	private void setStrings(Vector strings)
	{
		this.strings = strings;
	}
	private int getLength()
	{
		return length;
	}
	private void setLength(int length)
	{
		this.length = length;
	}

	
	
	
}
