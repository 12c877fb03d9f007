/*
 * Paginates a Pageable through the inherited base logic. Whenever the base reports that the
 * pagination has been updated, it broadcasts a PAGINATION_UPDATED intent carrying the current
 * Pagination as an extra, sent through the main activity so registered receivers can react.
 */
package com.alnenex.android.common.service.book.pagination;

import android.content.Intent;

import com.alnenex.android.common.util.Intents;
import com.alnenex.common.model.book.Pageable;
import com.alnenex.common.model.book.Pagination;
import com.alnenex.common.service.book.parser.AbstractPageablePaginator;

import org.obtebex.android.util.Activities;

/**
 * @exclude
 */
public class PageablePaginator extends AbstractPageablePaginator {

	public PageablePaginator(Pageable pageable, Pagination pagination) throws Throwable {
		super(pageable, pagination);
	}

	@Override
	protected void performPaginationUpdatedAction() {
		Intent intent = new Intent(Intents.PAGINATION_UPDATED);
		Intents.putObjectExtra(intent, Intents.PAGINATION, this.getPagination());
		Activities.getMainActivity().sendBroadcast(intent);
	}
}
