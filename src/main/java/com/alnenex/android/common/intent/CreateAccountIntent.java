package com.alnenex.android.common.intent;

import com.alnenex.android.common.util.Intents;

import org.obtebex.android.intent.ActionIntent;

public class CreateAccountIntent extends ActionIntent {

	
	/* Creates a new Intent to create an account */
	public CreateAccountIntent(boolean success) {
		// Passes a null message, so only the success flag is reported under CREATE_ACCOUNT.
		this( success, null);
	}

	/* Creates a new Intent to create an account */
	public CreateAccountIntent(boolean success, String message) {
		super(Intents.CREATE_ACCOUNT, success, message);
	}
}
