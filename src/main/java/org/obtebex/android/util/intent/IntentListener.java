/*
 * Callback interface for code that wants to be handed an Intent.
 */
package org.obtebex.android.util.intent;

import android.content.Intent;

public interface IntentListener {
	void onIntent(Intent intent);
}
