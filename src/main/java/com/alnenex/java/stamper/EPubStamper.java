/*
 * Chooses a mode from the argument count and a case-insensitive first flag. Two arguments with
 * -encrypt build an Encryptor on the path. Four arguments with -stamp or -unlock build a Stamper
 * or a FileUnlocker from the path, user name and card number. Exceptions are printed rather than
 * rethrown.
 */
package com.alnenex.java.stamper;

public class EPubStamper 
{
	public static void main(String[] args) 
	{
		// A correct count with an unknown flag does nothing; usage is printed only when the count
		// is neither two nor four.
		if (args.length == 2)
		{
			// Encryption mode
			if (args[0].equalsIgnoreCase("-encrypt"))
			{
				String path = args[1];
				try {
					new Encryptor(path);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else if (args.length == 4)
		{
			// Stamping mode
			if (args[0].equalsIgnoreCase("-stamp"))
			{
				String path = args[1];
				String name = args[2];
				String cardNo = args[3];
				try {
					new Stamper(path, name, cardNo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Unlock mode
			else if (args[0].equalsIgnoreCase("-unlock"))
			{
				String path = args[1];
				String name = args[2];
				String cardNo = args[3];
				try {
					new FileUnlocker(path, name, cardNo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else
		{
			System.out.println("Usage:");
			System.out.println("\tEncrypt an ePub to be stamped:\t-encrypt <epub>");
			System.out.println("\tStamp an encrypted ePub:\t-stamp <epub> \"<user>\" <code>");
			System.out.println("\tUnlock a stamped ePub:\t\t-unlock <epub> \"<user>\" <code>");
		}
	}
}
