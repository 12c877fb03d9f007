package com.alnenex.android.common.intent;

import com.alnenex.android.common.util.Intents;

import org.obtebex.android.intent.ActionIntent;

public class SecurityQuestionRequestIntent extends ActionIntent {

	/* Creates a new Intent reporting the result of a security question request */
	public SecurityQuestionRequestIntent(boolean success) {
		// Passes a null message, so only the success flag is reported under
		// SECURITY_QUESTION_REQUEST.
		this( success, null);
	}

	/* Creates a new Intent reporting the result of a security question request */
	public SecurityQuestionRequestIntent(boolean success, String message) {
		super(Intents.SECURITY_QUESTION_REQUEST, success, message);
	}
}
