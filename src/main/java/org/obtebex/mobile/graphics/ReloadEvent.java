package org.obtebex.mobile.graphics;

import org.obtebex.mobile.event.Event;

/** 
 * <p> Event used to reload an area </p>
 */
public class ReloadEvent extends Event {

}
