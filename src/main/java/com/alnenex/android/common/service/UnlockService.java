/*
 * Serves unlock credentials by delegating to the shared UnlockCredentialsStore instance, loading
 * every stored credential as a Vector or removing them all.
 */
package com.alnenex.android.common.service;

import com.alnenex.android.common.store.UnlockCredentialsStore;
import com.alnenex.common.service.AbstractUnlockService;

import java.util.Vector;

public class UnlockService extends AbstractUnlockService
{
    public Vector getUnlockCredentials()
    {
        return UnlockCredentialsStore.instance().loadAll();
    }

    @Override
    public void removeAll() 
    {
        UnlockCredentialsStore.instance().removeAll();
    }
}
