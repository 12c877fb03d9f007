/*
 * Marker type for maps used as Cache storage; it adds no methods.
 */
package org.obtebex.mobile.util.cache.adapter;

import org.obtebex.mobile.util.cache.Cache;

public interface StorageAdapter extends Cache {
}
