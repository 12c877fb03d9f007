/*
 * Pagination information whose chapter parsing is reported as complete on every call, whatever its
 * state.
 */
package com.alnenex.common.model.book;

import org.obtebex.mobile.rt.persistence.Persistable;

public class EpubPaginationInformation extends PaginationInformation implements Persistable
{

    @Override
    public boolean isChapterParsingComplete()
    {
        return true;
    }
}
