/*
 * An unchecked exception that adds nothing beyond RuntimeException except a fixed serialization
 * version.
 */
package org.obtebex.android.exception;

public class NotImplementedException extends RuntimeException
{
   private static final long serialVersionUID = 1L;
}
