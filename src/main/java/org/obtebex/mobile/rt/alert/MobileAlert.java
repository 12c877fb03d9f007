package org.obtebex.mobile.rt.alert;

import javassist.runtime.DotClass;

import javax.microedition.media.Player;

import org.obtebex.mobile.rt.SingletonImplementationInjectable;

public abstract class MobileAlert implements SingletonImplementationInjectable {

    private static MobileAlert myself;

    private static String IMPLEMENTATION_CLASS_NAME;

    static {
        Class implementationClass;
        try {
            implementationClass = Class.forName( "org.obtebex.mobile.rt.android.alert.Alert" );
        } catch ( ClassNotFoundException e ) {
            throw DotClass.fail( e );
        }
        IMPLEMENTATION_CLASS_NAME = implementationClass.getName();
    }

    public static MobileAlert instance() {

        // Unlike MobileInitialization, there is no locking here, so concurrent first calls can
        // each create an instance and the last assignment wins.
        if ( myself == null ) {
            try {
                myself = ( MobileAlert ) Class.forName( IMPLEMENTATION_CLASS_NAME ).newInstance();
            } catch ( Throwable e ) {
                // The stack trace is printed because the rethrown RuntimeException keeps only the
                // message.
                e.printStackTrace();
                throw new RuntimeException( e.getMessage() );
            }
        }

        return myself;

    }

    /** Inform the user via an alert.
     * @param message the message to display
     */
    public abstract void inform( String message );

    /** Inform the user via an alert, waiting for them to accept the message.
     * @param message the message to display
     */
    public abstract void informAndWait( String message );

    /** Ask the user a question via an alert. The alert isn't closed until the
     * user chooses an option. The timeout is infinite.
     * @param message the question
     * @param yesAction the action to perform is they answer "true"
     * @param noAction the action to perform if they answer "false."
     */
    public abstract void ask( String message, Runnable yesAction, Runnable noAction );

    /**
     * 
     * @param message
     * @param yesAction
     * @param noAction
     * @param timeout the time in milliseconds after-which, an automatic "no"
     * response will be executed. If timeout is less than zero, the timeout
     * is infinite.
     */
    public abstract void ask( String message, Runnable yesAction, Runnable noAction, int timeout );

    /** Ask the user a question via an alert. The alert isn't closed until the
     * user chooses an option.
     * @param message the question
     * @param yesAction the action to perform is they answer "true"
     * @param noAction the action to perform if they answer "false."
     */
    public abstract void ask( String message, String yesText, String noText, Runnable yesAction, Runnable noAction );

    /**
     * 
     * @param message
     * @param yesText
     * @param noText
     * @param yesAction
     * @param noAction
     * @param timeout the time in milliseconds after-which, an automatic "no"
     * response will be executed. If timeout is less than zero, the timeout
     * is infinite.
     */
    public abstract void ask( String message, String yesText, String noText, Runnable yesAction, Runnable noAction, int timeout );

    /**
     * This method is implementation-dependent.
     */
    public abstract void show( String text );

    /**
     * This method is implementation-dependent.
     */
    public abstract void show( String text, int timeout );

    /**
     * Some MobileAlert implementations may support an audio path.
     */
    public abstract boolean supportsAudioPath();

    /**
     * Set the audio path
     */
    public abstract boolean setPath( Player player, String audioPath );

    /**
     * Vibrate the device
     * @param vibrateDuration duration in milliseconds
     */
    public abstract void vibrate( int vibrateDuration );

}
