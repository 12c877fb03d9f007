package org.obtebex.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Bitmaps
{
	private final static Logger log = LoggerFactory.getLogger( Bitmaps.class );
	
	/**
	 * Attempts to decoded the byte array into a Bitmap. Returns
	 * null instead of throwing a Throwables (such as an out of memory exception).
	 * @param array
	 * @return
	 */
	public static Bitmap safeDecodeByteArray( byte[] array )
	{
		Bitmap bitmap = null;
		
		if( array == null )
		{
			// Data not available
		}
		else
		{
			try
			{
				// Catching Throwable also covers OutOfMemoryError, so large images give null
				// instead of crashing.
				bitmap = BitmapFactory.decodeByteArray( array, 0, array.length );
			}
			catch( Throwable t )
			{
				log.error("Error decoding bitmap", t );
			}
		}
		
		return bitmap;
	}
	
	public static Bitmap createScaledBitmap( Bitmap source, int maxWidth, int maxHeight )
	{
		Bitmap img = null;
		
		if( source == null )
		{
			// No source bitmap to scale
		}
		else
		{
			int[] scaled = getScaledDimensions( source.getWidth(), source.getHeight(), maxWidth, maxHeight );
			int desiredWidth = scaled[0];
			int desiredHeight = scaled[1];

			img = Bitmap.createScaledBitmap( source, desiredWidth, desiredHeight, false );
		}
		
		return img;
	}

	/**
	 * Shrinks to fit within the bounds while keeping the aspect ratio; never enlarges. Example:
	 * 400x300 with max 200x200 gives 200x150.
	 */
	public static int[] getScaledDimensions( int width, int height, int maxWidth, int maxHeight )
	{
		int newWidth = width;	
		int newHeight = height;
		
		//If the image is too wide, scale down its height as well
		if( newWidth > maxWidth )
		{
			double percentChange = (double)maxWidth / (double)newWidth;
			
			// Casting to int truncates, so results can be one pixel under the exact ratio.
			newWidth = ( int )( percentChange * newWidth );
			newHeight = ( int )( percentChange * newHeight );
		}
		
		//If the image is still too tall, reduce both the width and height yet again
		if( newHeight > maxHeight )
		{
			double percentChange = (double)maxHeight / (double)newHeight;
			
			newWidth = ( int )( percentChange * newWidth );
			newHeight = ( int )( percentChange * newHeight );
		}
		
		return new int[]{ newWidth, newHeight };
	}
}
