/*
 * Supplies the identification strings a bookshelf client reports, taken from the global
 * application plus a platform code that each subclass provides.
 */
package com.alnenex.common.fictionwise.service;

import com.alnenex.common.service.book.shelf.AbstractBookshelfClient;
import com.alnenex.common.util.EreaderApplications;

public abstract class AbstractFictionWiseBookshelfClient extends AbstractBookshelfClient
{

    @Override
    public String getClientVersion()
    {
        // For platform code P and application version V the result is "P V".
        return new StringBuffer().append(getPlatformCode()).append(" ").append(EreaderApplications.getApplication().getVersion()).toString();
    }

    @Override
    public String getDeviceInfo()
    {
        return EreaderApplications.getApplication().getDeviceModel();
    }

    protected abstract String getPlatformCode();
}
