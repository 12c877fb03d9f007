/*
 * Android alert that turns inform, inform-and-wait and the three-argument ask into
 * MobileAlertEvent objects fired through the shared EventDispatcher. Showing anything is left to
 * whichever listener handles those events. Audio paths are reported as unsupported.
 */
package org.obtebex.mobile.rt.android.alert;

import javax.microedition.media.Player;

import org.obtebex.mobile.event.dispatcher.EventDispatcher;
import org.obtebex.mobile.rt.alert.MobileAlert;
import org.obtebex.mobile.rt.alert.MobileAlertEvent;

/**
 * Alert implementation for the Android platform.
 */
public class Alert extends MobileAlert {

	public Alert() { /*Intentionally left blank.*/ }
	
	public void show(String message) {
		throw new RuntimeException("Not Implemented.");
	}
	
	public void show(String message, int timeout) {
		throw new RuntimeException("Not Implemented.");
	}

	public void inform(String message) {
		EventDispatcher.instance().fireEvent(MobileAlertEvent.inform(message));
	}

	public void informAndWait(String message) {
		// Differs from inform only in the event factory used; any waiting depends on how the event
		// is handled.
		EventDispatcher.instance().fireEvent(MobileAlertEvent.informAndWait(message));
	}
	
	public void ask(String message, String yesOption, String noOption,
			Runnable yesAction, Runnable noAction) {
		throw new RuntimeException();
	}

	public void ask(String message, Runnable yesAction, Runnable noAction) {
		// The yes and no actions travel inside the event for the handling listener to run; nothing
		// here invokes them.
		EventDispatcher.instance().fireEvent(MobileAlertEvent.ask(message, yesAction, noAction));
		
	}

	public void ask(String message, Runnable yesAction, Runnable noAction, int timeout) {
		throw new RuntimeException("Not implemented"); 

	}

	public void ask(String message, String yesOption, String noOption,
			Runnable yesAction, Runnable noAction, int timeout) {
		throw new RuntimeException("Not Implemented.");
	}

    @Override
    public boolean setPath(Player player, String path) {
        // Returns false without touching the player or the path, which matches supportsAudioPath
        // below.
        return false;
    }
    
    public boolean supportsAudioPath(){
    	return false;
    }
    public void vibrate(int duration){
    	throw new RuntimeException("Not Implemented.");
    }
}
