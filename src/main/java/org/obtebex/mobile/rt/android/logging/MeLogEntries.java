/*
 * LogEntries subtype that adds nothing; its constructor only delegates to the superclass.
 */
package org.obtebex.mobile.rt.android.logging;

import org.obtebex.mobile.rt.logging.LogEntries;

public class MeLogEntries extends LogEntries{

	public MeLogEntries()
	{
		super();
	}
}
