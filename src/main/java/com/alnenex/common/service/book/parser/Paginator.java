/*
 * A Runnable that paginates, reports its progress and page size, and can be stopped.
 */
package com.alnenex.common.service.book.parser;

public interface Paginator extends Runnable
{
    boolean isPaginating();
    boolean isPaginationComplete();
    void stop();
    int getPaginationWidth();
    int getPaginationHeight();
}
