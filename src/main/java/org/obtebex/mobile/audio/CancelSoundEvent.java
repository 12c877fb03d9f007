/*
 * Carries no data; dispatching it signals SoundUtility to stop current playback.
 */
package org.obtebex.mobile.audio;

import org.obtebex.mobile.event.Event;

public class CancelSoundEvent extends Event {

}
