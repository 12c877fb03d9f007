package org.obtebex.mobile.rt;

import javassist.runtime.DotClass;

import java.util.HashMap;
import java.util.Map;
import m.org.apache.log4j.helpers.LogLog;

import org.obtebex.mobile.rt.persistence.MobilePersistence;

public abstract class MobileInitialization implements SingletonImplementationInjectable {

	private static MobileInitialization myself;

	private static String IMPLEMENTATION_CLASS_NAME;

	static {
		Class implementationClass;
		try {
			implementationClass = Class.forName( "org.obtebex.mobile.rt.android.Initialization" );
		} catch ( ClassNotFoundException e ) {
			throw DotClass.fail( e );
		}
		IMPLEMENTATION_CLASS_NAME = implementationClass.getName();
	}

	public static MobileInitialization instance() {
		// Double-checked creation under the class lock, so concurrent callers get a single
		// instance; any failure surfaces as a RuntimeException carrying only the message.
		if ( myself == null ) {
			synchronized ( MobileInitialization.class ) {
				if ( myself == null ) {
					try {
						myself = ( MobileInitialization ) Class.forName( IMPLEMENTATION_CLASS_NAME ).newInstance();
					} catch ( Throwable e ) {
						throw new RuntimeException( e.getMessage() );
					}
				}
			}
		}

		return myself;
	}

	/**
	 * Every subclass instance creates the initialization map during construction if it does not
	 * exist yet.
	 */
	protected MobileInitialization() {
		initialize( false );
	}

	private synchronized void initialize( boolean force ) {

		// With force, the map is rebuilt even when one already exists.
		if ( getInitializationMap() == null || force ) {
			// Synchronize on the class level to guarantee a lock in all implementation
			synchronized ( MobileInitialization.class ) {
				if ( getInitializationMap() == null || force ) {
					Map map = new HashMap();
					try {
						putInitializationMap( map );
					} catch ( Throwable e ) {
						// A failure to store the map is logged instead of thrown, and later calls
						// may then find getInitializationMap returning null.
						LogLog.error( "Error accessing runtime store.", e );
					}
				}
			}
		}
	}

	public void reset() {
		initialize( true );
	}

	/**
	 * Retrieves the global id for the given singleton.
	 */
	private String getGuid( Class singletonClass ) {
		return String.valueOf( MobilePersistence.instance().getModuleGuid( singletonClass.getName() ) );
	}

	/**
	 * This implementation stores the object in the initialization map using the guid of the given class.
	 */
	public final void putSingleton( Class singletonClass, Object singletonInstance ) {
		putSingleton( getGuid( singletonClass ), singletonInstance );
	}

	public void putSingleton( String guid, Object singletonInstance ) {
		// Re-registering a guid that already holds a non-null value throws instead of replacing
		// it. A null value can be overwritten.
		Object singleton = getSingleton( guid );
		if ( singleton != null ) {
			throw new IllegalStateException( "putSingleton(" + guid + ", " + singletonInstance + "): Singleton[" + singleton + "] " + "already added to RuntimeStore." );
		}
		getInitializationMap().put( guid, singletonInstance );
	}

	/**
	 * This implementation retrieves the object from the initialization map using the guid of the given class.
	 */
	public final Object getSingleton( Class singletonClass ) {
		return getSingleton( getGuid( singletonClass ) );
	}

	public Object getSingleton( String guid ) {
		if ( guid == null ) {
			throw new IllegalArgumentException( "Singleton guid cannot be null" );
		}
		return getInitializationMap().get( guid );
	}

	/**
	 * This implementation removes the object from the initialization map using the guid of the given class.
	 */
	public final void removeSingleton( Class singletonClass ) {
		removeSingleton( getGuid( singletonClass ) );
	}

	public void removeSingleton( String guid ) {
		getInitializationMap().remove( guid );
	}

	//==== ABSTRACT METHODS =========================

	protected abstract Map getInitializationMap();


	protected abstract void putInitializationMap( Map map );

}
