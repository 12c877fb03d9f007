package org.obtebex.mobile.net;

import org.obtebex.mobile.event.EventListener;

/**
 * A listener interface for receiving radio status events.
 */
public interface RadioStatusListener extends EventListener {

}
