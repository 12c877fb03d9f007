/*
 * Describes one alert request: message text, a kind code, optional yes and no actions and a
 * timeout in milliseconds. The constructor and setters are private, so instances come only from
 * the three static factories and do not change after creation.
 */
package org.obtebex.mobile.rt.alert;

import org.obtebex.mobile.event.Event;

public class MobileAlertEvent extends Event {

    /**
     * Kind codes stored in status and returned by getStatus.
     */
    public static final int INFORM = 100;

    public static final int INFORM_AND_WAIT = 110;

    public static final int ASK = 120;

    private String text;

    private int status;

    /**
     * In milliseconds; the factories pass -1 for events that wait for the user.
     */
    private long timeout;

    private Runnable yesAction;

    private Runnable noAction;

    /** Create an event that automatically times out after 3 seconds.*/
    public static MobileAlertEvent inform( String text ) {
        return new MobileAlertEvent( text, INFORM, null, null, 3000 );
    }

    public static MobileAlertEvent informAndWait( String text ) {
        // Waits for the user, so it has no timeout (-1) and no actions.
        return new MobileAlertEvent( text, INFORM_AND_WAIT, null, null, -1 );
    }

    /**
     * Creates an event which is a yes/no alert. Will not time out.
     * @param text
     * @param yesAction
     * @param noAction
     */
    public static MobileAlertEvent ask( String text, Runnable yesAction, Runnable noAction ) {
        return new MobileAlertEvent( text, ASK, yesAction, noAction, -1 );
    }

    /**
     * Each field is set exactly once here, by the factory that chose the kind and timeout.
     */
    private MobileAlertEvent( String text, int status, Runnable yesAction, Runnable noAction, long timeoutMS ) {
        setText( text );
        setStatus( status );
        setYesAction( yesAction );
        setNoAction( noAction );
        setTimeout( timeoutMS );
    }

    public int getStatus() {
        return status;
    }

    private void setStatus( int status ) {
        this.status = status;
    }

    public String getText() {
        return text;
    }

    private void setText( String text ) {
        this.text = text;
    }

    public long getTimeout() {
        return timeout;
    }

    private void setTimeout( long timeoutMS ) {
        this.timeout = timeoutMS;
    }

    public Runnable getYesAction() {
        return yesAction;
    }

    private void setYesAction( Runnable yesAction ) {
        this.yesAction = yesAction;
    }

    public Runnable getNoAction() {
        return noAction;
    }

    private void setNoAction( Runnable noAction ) {
        this.noAction = noAction;
    }

}
