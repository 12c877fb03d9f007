/*
 * Passes bytes through a null cipher unchanged; close only flushes, so the wrapped stream stays
 * open.
 */
package com.alnenex.java.stamper;

import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.CipherOutputStream;

public class ZCipherOutputStream extends CipherOutputStream
{
    protected ZCipherOutputStream(OutputStream os) 
    {
		super(os);
	}
    
	@Override
	public void close() throws IOException 
	{
		super.flush();
	}
}
