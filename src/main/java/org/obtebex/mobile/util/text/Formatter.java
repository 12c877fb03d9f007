/*
 * Builds readable text from string arrays, Vectors, Maps, the project's persistable maps and byte
 * arrays, with each static method doing one standalone conversion and no shared state. The
 * String[], Vector and Map versions check for null and empty input and return marker text for
 * those cases instead of building a list. Byte arrays are handed to ByteArrays.toHexString
 * unchanged.
 */
package org.obtebex.mobile.util.text;

import java.util.Vector;

import java.util.Iterator;
import java.util.Map;

import org.obtebex.mobile.persistence.PersistableMap;
import org.obtebex.mobile.rt.persistence.Persistable;
import org.obtebex.mobile.util.ByteArrays;

public class Formatter
{
	public static String toDisplayString( double value, int precision ) throws NumberFormatException
	{
		throw new RuntimeException( "Someone fix me. I do not work" );
	}
	
	public static String toString( String[] strings )
	{
		String ret = null;
		
		if( strings == null )
		{
			ret = "(null)";
		}
		else if( strings.length == 0 )
		{
			ret = "(0 length)";
		}
		else
		{
			// String.valueOf lets a null first entry print as "null"; each later entry follows a
			// ", " separator, so {"a","b"} becomes "a, b".
			StringBuffer buffer = new StringBuffer( String.valueOf( strings[0] ) );
			
			for( int i=1; i<strings.length; i++ )
			{
				buffer.append( ", " );
				buffer.append( strings[i] );
			}
			
			ret = buffer.toString();
		}
		
		return ret;
	}
	   
    public static String toDisplayString( Map map )
	{
		return toDisplayString( map, "\t" );
	}
    
    /**
     * The prefix starts each header line, and entries get one extra tab of indentation beyond it.
     */
    public static String toDisplayString( Map map, String prefix )
    {
    	String ret = null;
    	
    	if( map == null )
    	{
    		ret = "map == null";
    	}
    	else
    	{
    		StringBuffer buffer = new StringBuffer( 1024 );
    		buffer.append( prefix+"Type: "+map.getClass().getName()+Text.lineSeparator() );
    		buffer.append( prefix+"Size: "+map.size()+Text.lineSeparator() );
    		buffer.append( prefix+"Contents: " );
    		
    		if(map.size() == 0)
    		{
    			buffer.append("(empty)");
    		}
    		else
    		{
    			prefix = prefix+"\t";
    			
    			// Each entry starts on a new line and is looked up again by its key to get its
    			// value.
    			Iterator iter = map.keySet().iterator();
    			
    			while( iter.hasNext() )
    			{
    				buffer.append( Text.lineSeparator() );
    				
    				Object key = iter.next();
    				Object element = map.get(key);

    				String keyString = null;
    				if(key != null)
    				{
    					keyString = key.toString();
    				}
    				
    				// Keys whose text is 13 or more characters get no tab after the colon, while
    				// shorter keys, and null keys, get one so their values line up further right.
    				if(keyString != null && keyString.length() >= 13)
    				{
    					buffer.append( prefix+key+": "+element );
    				}
    				else
    				{
    					buffer.append( prefix+key+": \t"+element );
    				}
    				
    			}
    		}
    		
    		// The closing separator is added in both the empty and non-empty cases.
    		buffer.append( Text.lineSeparator() );
    		
    		ret = buffer.toString();
    	}
    	
    	return ret;
    }

	public static String toDisplayString(byte[] data, boolean showBytes )
	{
		return ByteArrays.toHexString( data, showBytes );
	}
	
	public static String toDisplayString( Vector values )
	{
		String ret = null;
		
		if( values == null )
		{
			ret = "(null)";
		}
		else if( values.size() == 0 )
		{
			ret = "(0 length)";
		}
		else
		{
			// Joins elements the same way as toString(String[]), for example a Vector of 1 and 2
			// gives "1, 2".
			StringBuffer buffer = new StringBuffer( String.valueOf( values.elementAt(0) ) );
			
			for( int i=1; i<values.size(); i++ )
			{
				buffer.append( ", " );
				buffer.append( values.elementAt(i) );
			}
			
			ret = buffer.toString();
		}
		
		return ret;
	}
	
	public static String toDisplayString(PersistableMap map)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("Map size:"+map.size());
		buffer.append("Values:\n");
		
		// Each key gives one line of the form tab, key, " -> ", value, newline.
		for(Iterator iter = map.keys().iterator(); iter.hasNext();)
		{
			Object key = iter.next();
			Persistable persistable = map.get(key);
			
			buffer.append("\t"+key+" -> "+persistable+"\n");

		}
		
		return buffer.toString();
	}
}
