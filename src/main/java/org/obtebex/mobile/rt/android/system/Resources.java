/*
 * Android resource lookup for MobileResources: a named resource is opened through this class's own
 * Class.getResourceAsStream.
 */
package org.obtebex.mobile.rt.android.system;

import java.io.InputStream;

import m.org.apache.log4j.Logger;

import org.obtebex.mobile.rt.system.MobileResources;

public class Resources extends MobileResources {

	private Logger log = Logger.getLogger( Resources.class );

    protected InputStream getResourceAsStream0( String name ) {
		// Class.getResourceAsStream resolves a name without a leading slash against this class's
		// package, and it returns null when nothing is found.
		return Resources.class.getResourceAsStream( name );
    }

    protected InputStream returnInputStreamWithCheckForCompression( String name, InputStream is ) {
        throw new RuntimeException("Not implemented");
    }
}
