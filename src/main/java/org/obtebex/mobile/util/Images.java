package org.obtebex.mobile.util;

/**
 * Base for the image helpers of an application; the helpers themselves are static members of
 * subclasses.
 */
public class Images {
}
