/*
 * Lets a plain HashMap act as Cache storage, because HashMap already supplies every Cache method.
 */
package org.obtebex.mobile.util.cache.adapter;

import java.util.HashMap;

public class AsynchronousMapAdapter extends HashMap implements StorageAdapter{
	private static final long serialVersionUID = 3245632725661818555L;
}
