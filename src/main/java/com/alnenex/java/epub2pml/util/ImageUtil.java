/*
 * Declares an empty utility class with no members.
 */
package com.alnenex.java.epub2pml.util;

public class ImageUtil {
}
