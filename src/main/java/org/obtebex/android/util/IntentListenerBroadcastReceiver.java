/*
 * Adapts an IntentListener to Android's BroadcastReceiver callback.
 */
package org.obtebex.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.obtebex.android.util.intent.IntentListener;

public class IntentListenerBroadcastReceiver extends BroadcastReceiver {

	private final IntentListener intentListener;
	private final String intentAction;
	
	public IntentListenerBroadcastReceiver(IntentListener intentListener, String intentAction) {
		this.intentListener = intentListener;
		this.intentAction = intentAction;
	}
	
	/**
	 * Forwards every received intent without checking its action; only the IntentFilter used at
	 * registration limits what arrives, and the stored action is only reported through
	 * getIntentAction.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		getIntentListener().onIntent(intent);
	}
	
	private IntentListener getIntentListener() {
		return intentListener;
	}
	
	@Override
	public String toString() {
		return super.toString();
	}
	
	public String getIntentAction() {
		return intentAction;
	}
}
