/*
 * Routes a received Intent to onSuccess or onFailure by reading the same success and message
 * extras that ActionIntent writes.
 */
package org.obtebex.android.intent;

import android.content.Intent;

import org.obtebex.android.util.intent.IntentListener;
import org.obtebex.android.util.intent.Intents;

public abstract class ActionIntentListener implements IntentListener
{
	@Override
	public void onIntent(Intent intent)
	{
		// An intent without the success extra reads as false and counts as a failure, and
		// onFailure then receives null if no message was attached.
		if(intent.getBooleanExtra(Intents.SUCCESS, false))
		{
			onSuccess(intent);
		}
		else
		{
			String message = intent.getStringExtra(Intents.MESSAGE);
			onFailure(message);
		}
	}
	
	protected abstract void onSuccess(Intent intent);
	protected abstract void onFailure(String message);
}
