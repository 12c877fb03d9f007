/*
 * Declares how IntList and IntIntMap instances are created; implementations choose the concrete
 * types.
 */
package org.obtebex.mobile.util;

public interface ObjectFactory {

	IntList createIntList();
	
	IntIntMap createIntIntMap();
	
}
