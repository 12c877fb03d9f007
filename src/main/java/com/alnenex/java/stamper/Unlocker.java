/*
 * Opens an ePub zip by parsing META-INF/encryption.xml and recording every CipherReference URI as
 * an encrypted entry. unlock must succeed before getFile, because the content key stays null until
 * then. unlock hashes the normalized name and card number, uses the digest as a DES key to decrypt
 * the first CipherValue, and turns the resulting 8 bytes into the key that getFile uses to decrypt
 * entries as streams.
 */
package com.alnenex.java.stamper;

import com.alnenex.java.stamper.util.DesEncrypter;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.util.encoders.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Unlocker 
{
	private ZipFile epub = null;
	/**
	 * Null until unlock succeeds.
	 */
	private SecretKey baseSecretKey = null;
	/**
	 * Holds URIs exactly as written; isFileEncrypted compares paths against them without
	 * normalisation.
	 */
	private Set<String> encryptedFiles = new HashSet<String>();
	/**
	 * Kept after construction so that unlock can read the CipherValue later.
	 */
	private Document doc;
	
    public Unlocker(ZipFile epub) throws Exception 
    {
    	this.epub = epub;
		ZipEntry encryptionXML = epub.getEntry("META-INF/encryption.xml");
		
		if (encryptionXML == null)
			throw new Exception("Unable to find META-INF/encryption.xml");
		
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    // Do not resolve external entities or DTDs from the archive's XML
	    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    dbf.setExpandEntityReferences(false);
    	DocumentBuilder db;

	    db = dbf.newDocumentBuilder();
	    // The factory is not namespace-aware by default, so the tag lookups below must match the
	    // literal enc: prefix.
	    doc = db.parse(epub.getInputStream(encryptionXML));
		doc.getDocumentElement().normalize();
		
		// Keep a list of the encrypted files
		NodeList nodes = doc.getElementsByTagName("enc:CipherReference");
		for (int i = 0; i < nodes.getLength(); i++)
		{
			// getNamedItem returns null for a CipherReference without a URI attribute, so such an
			// element makes construction fail with a NullPointerException.
			encryptedFiles.add(nodes.item(i).getAttributes().getNamedItem("URI").getNodeValue());
		}
    }
    
    public boolean isFileEncrypted(String path)
    {
    	return encryptedFiles.contains(path);
    }
    
    public InputStream getFile(String path) throws IOException
    {
    	if (!isFileEncrypted(path))
    		throw new IOException("File is not encrypted");
    	
    	ZipEntry entry = epub.getEntry(path);
		// Decryption happens as the returned stream is read.
		return new DesEncrypter(baseSecretKey).decrypt(epub.getInputStream(entry));
    }
    
    public void unlock(String name, String cardNo) throws Exception
    {
    	if (name == null || cardNo == null)
    		throw new Exception("Invalid unlock credentials");
    	
    	// Normalize user credentials
    	String normalizedName = name.toLowerCase().replaceAll(" ", "");
		// Only spaces are stripped, and only the name is lower-cased. For example, "John Smith"
		// and "1234 5678" hash as "johnsmith12345678".
		String normalizedCardNo = cardNo.replaceAll(" ", "");
		
	    // Generate user key
		MessageDigest md = MessageDigest.getInstance("SHA");
		// getBytes uses the platform default charset, so names outside ASCII may hash differently
		// on different platforms.
		md.update(new String(normalizedName + normalizedCardNo).getBytes());
		
	    // Get the unlock code
	    Node keyValue = doc.getElementsByTagName("enc:CipherValue").item(0);
	    String base64key = getTextContent(keyValue);
	    if (base64key == null || base64key.length() == 0)
	    	throw new IOException("Unable to get unlock code");
	    byte[] keyBytes = Base64.decode(base64key);
	   
		// Generate a DES secret key from the digest
	    SecretKey secretKey = generateSecretKeyForDigest(md);
        
		// Decrypt the unlock code
	    byte[] stampedBytes = new DesEncrypter(secretKey).decrypt(keyBytes);
	    if (stampedBytes.length != DESKeySpec.DES_KEY_LEN)
	    	throw new InvalidKeyException("Invalid unlock credentials");
	
	    // Base64 is a round trip here: generateSecretKeyForString decodes it back to the same 8
	    // bytes.
	    String code = new String(Base64.encode(stampedBytes));
	    baseSecretKey = generateSecretKeyForString(code);
    }
    
    private String getTextContent(Node e)
    {
		StringBuffer buffer = new StringBuffer();
		if (e != null) {
			// Only direct text children are joined; nested elements and CDATA sections are
			// skipped.
			NodeList childList = e.getChildNodes();
			for (int i = 0; i < childList.getLength(); i++) {
				Node child = childList.item(i);
				if (child.getNodeType() == Node.TEXT_NODE) {
					buffer.append(child.getNodeValue());
				}
			}
			return buffer.toString();
		}
		return "";
    }
    
    private SecretKey generateSecretKeyForDigest(MessageDigest md) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException
    {
        // digest() resets md. DESKeySpec keeps the first 8 of the 20 digest bytes.
        DESKeySpec desKeySpec = new DESKeySpec(md.digest());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
        return secretKey;
    }

    private SecretKey generateSecretKeyForString(String data) throws Exception
    {
    	byte[] bData = Base64.decode(data);
        DESKeySpec desKeySpec = new DESKeySpec(bData);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
        return secretKey;
    }
}
