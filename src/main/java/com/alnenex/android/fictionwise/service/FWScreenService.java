/*
 * Screen hooks for the shared Android screen service: reader screens use ReaderActivity, the
 * online bookshelf opens OnlineBookshelfActivity through Activities.startActivity, and
 * getSignInActivityClass returns null.
 */
package com.alnenex.android.fictionwise.service;

import com.alnenex.android.common.service.AbstractAndroidScreenService;
import com.alnenex.android.common.ui.reader.AbstractReaderActivity;
import com.alnenex.android.fictionwise.ui.OnlineBookshelfActivity;
import com.alnenex.android.fictionwise.ui.ReaderActivity;

import org.obtebex.android.util.Activities;

public class FWScreenService extends AbstractAndroidScreenService
{
	@Override
	protected Class<? extends AbstractReaderActivity> getReaderActivityClass(){ return ReaderActivity.class; }

	@Override
	public void showOnlineBookshelf()
	{
		// Starts the activity by class alone, passing no extras.
		Activities.startActivity(OnlineBookshelfActivity.class);	
	}

	@Override
	public Class<? extends Object> getSignInActivityClass(){ return null;}
}
