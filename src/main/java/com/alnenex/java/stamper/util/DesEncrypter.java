package com.alnenex.java.stamper.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * With the default provider, "DES" means ECB with PKCS5 padding. An 8-byte input therefore
 * encrypts to 16 bytes.
 */
public class DesEncrypter 
{
    Cipher ecipher;

    Cipher dcipher;

    final IvParameterSpec iv = new IvParameterSpec(new byte[8] );

    // buffer to be used to read/write data
    byte[] buf = new byte[1024];

    public DesEncrypter(SecretKey key) 
    {
        try 
        {
            ecipher = Cipher.getInstance("DES");
            dcipher = Cipher.getInstance("DES");
        	ecipher.init(Cipher.ENCRYPT_MODE, key);
            dcipher.init(Cipher.DECRYPT_MODE, key);
        } catch (NoSuchPaddingException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
        }
    }
    
    public byte [] encrypt( byte[] data ) throws IllegalBlockSizeException, BadPaddingException
    {
    	return ecipher.doFinal( data );
    }
    
    public byte [] decrypt( byte[] data ) throws IllegalBlockSizeException, BadPaddingException
    {
    	// data must be a whole number of 8-byte blocks with valid padding.
    	return dcipher.doFinal( data );
    }

    public void encrypt(InputStream in, OutputStream out) {
        try 
        {
            // Bytes written to out will be encrypted
            OutputStream cipherOut = new CipherOutputStream(out, ecipher);

            // Read in the cleartext bytes and write to out to encrypt
            int numRead;
            while ((numRead = in.read(buf)) >= 0) {
                cipherOut.write(buf, 0, numRead);
            }
            // Closing writes the final padded block and also closes out.
            cipherOut.close();
        } catch (IOException e) {
        }
    }

    public void decrypt(InputStream in, OutputStream out) {
        try 
        {
            // Bytes read from in will be decrypted
            InputStream cipherIn = new CipherInputStream(in, dcipher);

            // Read in the decrypted bytes and write the cleartext to out
            int numRead;
            while ((numRead = cipherIn.read(buf)) >= 0) {
                out.write(buf, 0, numRead);
            }

            try {
				out.write(dcipher.doFinal());
			} catch (Exception e) {
				e.printStackTrace();
			}

            // out is flushed but left open, while closing cipherIn also closes in.
            out.flush();
            cipherIn.close();
            
        } catch (IOException e) {
        }
    }
    
    /**
     * Returns a stream that decrypts the given input; used by Unlocker
     */
    public InputStream decrypt(InputStream in)
    {
        // The caller owns the stream and must close it. The stream reuses dcipher, so two streams
        // from one instance interfere.
        return new CipherInputStream(in, dcipher);
    }
}
