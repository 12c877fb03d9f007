package org.obtebex.mobile.util.sort;

import java.util.Comparator;

import org.obtebex.mobile.persistence.PersistableVector;

public class BinarySearch
{
	/**
	 * Expects searchString sorted in ascending char order. Returns the index of a match, or -1
	 * when there is none, including for an empty string.
	 */
	public static int binarySearch(String searchString, char searchChar) 
	{
	    int index = -1;

	    int min = 0;
	    int max = searchString.length() - 1;

	    while (min <= max) 
	    {
	    	// The shift halves the sum. Lengths of a String are far below the range where min +
	    	// max could overflow.
	    	index = (min + max) >> 1;  // divide by 2

	    	char testChar = searchString.charAt(index);
	    	
	    	if (searchChar == testChar) 
	    	{
	    		return index;
	    	} 
	    	else if (searchChar < testChar) 
	    	{
	    		max = index - 1;
	    	} 
	    	else 
	    	{
	    		min = index + 1;
	    	}
	    }
	    return -1;
	}
	
	
	/**
	 * Returns the index of the character in the string, or the nearest
	 * position below where it would be if it is not found.
	 */
	public static int binarySearchRange(String searchString, char searchChar) 
	{
	    int index = -1;

	    int min = 0;
	    int max = searchString.length() - 1;
	    
	    // Holds the last char probed, so the final adjustment can tell which side of it the search
	    // ended on.
	    char testChar = 0x0;

	    while (min <= max) 
	    {
	    	index = (min + max) >> 1;  // divide by 2

	    	testChar = searchString.charAt(index);
	    	
	    	if (searchChar > testChar) 
	    	{
	    		min = index + 1;
	    	} 
	    	else if(searchChar == testChar)
	    	{
	    		return index;
	    	}
	    	else 
	    	{
	    		max = index - 1;
	    	} 
	    }
	    
	    // If the search ended on a char greater than searchChar, step back one. For example,
	    // "aceg" with 'd' last probes 'e' at 2 and returns 1. Empty strings return -1.
	    if(searchChar < testChar)
	    {
	    	index--;
	    }
	    
	    return index;
	}
	
	public static int binarySearch(PersistableVector vector, int fromIndex, int toIndex, Object value, Comparator comparator)
	{
	    int ret = -1;
		
		// Bounds are inclusive. A range that has narrowed to empty (toIndex < fromIndex) falls
		// through and yields -1.
		if( fromIndex <= toIndex && fromIndex >= 0 && toIndex < vector.size() )
	    {
			// A single-element range returns its index only when the comparator reports a match.
			if( fromIndex == toIndex )
			{
				if( comparator.compare( value, vector.elementAt(fromIndex) ) == 0 )
				{
					ret = fromIndex;
				}
			}
			else
			{
				// Rounds the midpoint down, so for 3..6 it probes index 4.
				int index = (int)Math.floor( (double)(fromIndex+toIndex)*0.5 );  // divide by 2

				int result = comparator.compare( value, vector.elementAt(index) );
				
		    	if( result == 0 ) 
		    	{
		    		ret = index;
		    	} 
		    	else 
		    	{
		    		if( result < 0 )
		    		{
		    			//Search elements left of current index
		    			toIndex = index - 1;
		    		}
		    		else
		    		{
		    			//Search elements to the right of the current index
		    			fromIndex = index + 1;
		    		}
		    		
		    		//try again one level down
		    		ret = binarySearch( vector, fromIndex, toIndex, value, comparator );
		    	} 
			}
	    }
		
	    return ret;
	}
	
}
