/*
 * Returns the raw bytes of a named resource, given a class reference for lookup.
 */
package org.obtebex.mobile.rt.graphics;

import java.io.IOException;

public interface ResourceResolver
{

    byte[] resolveResourceAsBytes(String resourceName, Class classReference) throws IOException;
}
