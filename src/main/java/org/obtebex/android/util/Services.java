package org.obtebex.android.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * A set of utility methods for working with Android Services.
 */
public class Services {

	/**
	 * Starts the service by explicit class, within the given context's app.
	 */
	public static void startService(Context context, Class<? extends Service> clazz) {
		Intent intent = new Intent(context, clazz);
		context.startService(intent);
	}

}
