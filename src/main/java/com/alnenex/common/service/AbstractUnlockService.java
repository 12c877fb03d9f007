package com.alnenex.common.service;

import java.util.Vector;

import org.obtebex.mobile.util.LuhnAlgorithm;
import org.obtebex.mobile.util.text.Text;

public abstract class AbstractUnlockService {

	public abstract Vector getUnlockCredentials();
	public abstract void removeAll();
	
	/**
	 * Returns whether the credit card number passed in represents a valid credit
	 * card number using the Luhn Algorithm.
	 *  
	 * @param creditCardNumber The credit card number associated with the purchase.
	 * @return Whether or not this credit card number is valid.
	 */
	public boolean isValid(String creditCardNumber) {
		// The Luhn check is skipped for the one code accepted by isTestAccountCardNumber.
		return isTestAccountCardNumber(creditCardNumber) ? true : LuhnAlgorithm.isValid(creditCardNumber);
	}
	
	private boolean isTestAccountCardNumber(String creditCardNumber) {
				
		String unlockCode = getUnlockCode(creditCardNumber);		
		// Only the last eight digits are compared, after non-digits are removed.
		return unlockCode.equals("34607928");
	}

	private String getUnlockCode(String creditCardNumber) {

		String unlockCode = "";
		String strippedCreditCardNumber = Text.stripNonNumericCharacters(creditCardNumber);

		// Numbers with fewer than eight digits give an empty code and never match.
		if (strippedCreditCardNumber.length() >= 8) {
			unlockCode = Text.substringLast(strippedCreditCardNumber, 8);
		}
		return unlockCode;
	}
}
