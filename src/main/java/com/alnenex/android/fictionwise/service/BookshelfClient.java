/*
 * Supplies the platform code "A" to the shared bookshelf client base; every other override here,
 * covering account creation, authentication, recent purchases and bookshelf paging or parsing,
 * throws NotImplementedException, so a caller reaching any of them gets that exception instead of
 * a result.
 */
package com.alnenex.android.fictionwise.service;

import com.alnenex.common.fictionwise.service.AbstractFictionWiseBookshelfClient;
import com.alnenex.common.net.AuthenticationResponseCallback;
import com.alnenex.common.net.BookshelfDownloadCallback;

import java.util.Vector;

import org.obtebex.android.exception.NotImplementedException;

public class BookshelfClient extends AbstractFictionWiseBookshelfClient
{
	@Override
	protected String getPlatformCode()
	{
		return "A";
	}
	
	/**
	 * NotImplementedException is thrown with no throws clause, so it is unchecked; callers compile
	 * without handling it and it propagates up the calling thread.
	 */
	@Override
	public boolean downloadRecentPurchases(Vector onlineBooks)
	{
		throw new NotImplementedException();
	}
	
	@Override
    public void authenticate(String emailAddress, String password, AuthenticationResponseCallback callback)
    {
        throw new NotImplementedException();
    }
    
    @Override
    public void createAccount(String emailAddress, String password, String firstName, String lastName, String securityQuestionId, String securityAnswer)
    {
        throw new NotImplementedException();
    }
    
    @Override
    public void handleAuthenticationResponse(String loginResponse, AuthenticationResponseCallback callback)
    {
        throw new NotImplementedException();
    }
    
    @Override
    public void handleBookshelfResponse(String bookshelfResponse, BookshelfDownloadCallback bookshelfCallback)
    {
        throw new NotImplementedException();
    }
    
    @Override
    public void retrieveBookList(final int startingIndex, final int pageSize, BookshelfDownloadCallback bookshelfCallback)
    {  
        throw new NotImplementedException();
    }
}
