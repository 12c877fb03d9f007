package org.obtebex.android.widgets.util;

import java.util.HashMap;
import java.util.Map;

import org.obtebex.android.util.paint.SafePaint;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentDescriptor;

/**
 * Caches one SafePaint per descriptor key, so descriptors with equal keys share a paint. Not
 * synchronized, so concurrent callers may each create a paint for the same key.
 */
public class PaintFactory {

	private Map<String, SafePaint> paints;
	
	/**
	 * Gets a Paint object for the given font descriptor.  If necessary,
	 *   a Paint object will be created for this descriptor.
	 */
	public SafePaint getPaint(TextualComponentDescriptor descriptor) {
		
		Map<String, SafePaint> paints = getPaints();
		
		String descriptorKey = descriptor.getKey();
		// A missing key and a key stored with a null paint both lead to creating a new paint.
		SafePaint paint = paints.get(descriptorKey);
		
		if (paint == null) {
			//Create a new Paint
			paint = new SafePaint(descriptor);
			
			//Save Paint for later
			paints.put(descriptorKey, paint);
		}
		
		return(paint);
	}
	
	/**
	 * Creates the map lazily on first use.
	 */
	private Map<String, SafePaint> getPaints() {
		
		if (paints == null) {
			paints = new HashMap<String, SafePaint>();
		}
		
		return paints;
	}
}
