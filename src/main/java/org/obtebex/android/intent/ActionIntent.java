/*
 * Builds an Intent for the given action that always carries the success flag and carries the
 * message extra only when Text.isNull returns false for it.
 */
package org.obtebex.android.intent;

import android.content.Intent;

import org.obtebex.android.util.intent.Intents;
import org.obtebex.mobile.util.text.Text;

public class ActionIntent extends Intent
{
	public ActionIntent(String action, boolean successful, String message)
	{
		super(action);
		
		putExtra(Intents.SUCCESS, successful);
		if(!Text.isNull(message))
		{
			putExtra(Intents.MESSAGE, message);
		}
	}
}
