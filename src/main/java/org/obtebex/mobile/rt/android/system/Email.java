/*
 * Android email facade on MobileEmail. It reports no unread messages, no addresses and no message
 * content. Listener calls either do nothing or log a warning. getAllEmailAddresses returns a new
 * empty HashSet, while store, address, body, sender and header lookups return null.
 */
package org.obtebex.mobile.rt.android.system;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import m.org.apache.log4j.Logger;

import org.obtebex.mobile.rt.system.MobileEmail;

public class Email extends MobileEmail{

	private Logger log = Logger.getLogger(Email.class);
	
	public boolean hasUnreadMessages() {
		return false;
	}

	public void attachViewListener(Object listener) {
	}

	public void attachFolderListener(Object listener) {
		log.warn("attachFolderListener() is not implemented for this platform.");
	}

	public void removeFolderListener(Object listener) {
		log.warn("removeFolderListener() is not implemented for this platform.");
	}

	public void createAndShowNewEmail(String[] recipients, String subject,
			String messageBody) {
		throw new RuntimeException("Not Implemented." );
	} 
	
	public void createAndShowNewEmail(String[] recipients, String subject) {
		log.warn("createAndShowNewEmail() is not implemented for this platform.");
	}

	/**
	 * Returns null, while getAllEmailAddresses returns an empty set, so callers must handle both
	 * shapes.
	 */
	public Set getUniqueStores() {
		return null;
	}

	public Set getAllEmailAddresses() {
		return new HashSet();
	}

	public String getDefaultEmailAddress() {
		return null;
	}
	
	public String getEmailAddress(){
		return null;
	}

	public String getMultipartBodyContent(Object message) {
		return null;
	}

	public String getFromAddress(Object message) {
		return null;
	}

	/**
	 * Null rather than an empty map, whatever message object is passed.
	 */
	public Map getHeaderContent(Object message) {
		return null;
	}

	/**
	 * The id-taking listener overloads stay silent, unlike the one-argument versions, which log a
	 * warning.
	 */
	public void attachFolderListener(Object listener, int id) {

	}
	public void removeFolderListener(Object listener, int id) {

	}

}
