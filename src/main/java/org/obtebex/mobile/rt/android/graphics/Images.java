/*
 * Android image loader under MobileImages whose methods for decoding, scaling, measuring, building
 * screen-sized image URLs and resolving resource bytes each throw RuntimeException when called.
 * Any image request routed here therefore fails at runtime rather than returning a placeholder
 * image or a null result.
 */
package org.obtebex.mobile.rt.android.graphics;

import java.io.IOException;

import org.obtebex.mobile.rt.graphics.MobileImages;

public class Images extends MobileImages {
	public Object createEncodedImageNoCache(String name, Class resourceLoader) throws IOException {
		throw new RuntimeException("Not implemented");
	}
	public Object createEncodedImageNoCache(String name, byte[] bytesToConsume) throws IOException {
		throw new RuntimeException("Not implemented");
	}
	
	public Object createScaledBitmap(String name, Class referencingClass, int newWidth, int newHeight) throws IOException {
		throw new RuntimeException("Not implemented");
	}
	public Object createScaledBitmap(String name, Class referencingClass, int percent) throws IOException { // percent
		throw new RuntimeException("Not implemented");
	}
	
	public Object getBitmapWithoutCache(String name, byte[] data) throws IOException {
		throw new RuntimeException("Not implemented");
	}
	
	/**
	 * Width and height lookups throw as well, rather than returning 0 for an image they cannot
	 * measure.
	 */
	public int getWidth(Object image) {
		throw new RuntimeException("Not implemented");
	}
	public int getHeight(Object image) {
		throw new RuntimeException("Not implemented");
	}
	
	public String getScreenDimensionedImageUrl(Class referencingClass, String prefix, String imageName) {
		throw new RuntimeException("Not implemented");
	}
	
	/**
	 * Throws like the public methods, so no resource bytes are produced here for any name or
	 * class.
	 */
	protected byte[] resolveResourceAsBytes(String name, Class referencingClass) throws IOException {
		throw new RuntimeException("Not implemented");
	}
	
	
	
	
}
