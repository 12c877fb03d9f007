/*
 * Connects the shared pagination logic to Android storage and broadcasts. Pagination and
 * PaginationInformation are read and written through the PaginationStore and
 * PaginationInformationStore singletons. Link-anchor, chapter-found and completion events are sent
 * as Intents. The first two go through the main activity's sendBroadcast, while completion goes
 * through Intents.send. Only savePagination and getPaginationFromDatabase lock on this instance,
 * so a read of a chapter's pagination cannot interleave with a write made through the same
 * service. The remove and information methods take no lock.
 */
package com.alnenex.android.common.service.book;

import android.content.Intent;

import com.alnenex.android.common.store.PaginationInformationStore;
import com.alnenex.android.common.store.PaginationStore;
import com.alnenex.android.common.util.Intents;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.model.book.BookLocation;
import com.alnenex.common.model.book.Pagination;
import com.alnenex.common.model.book.PaginationInformation;
import com.alnenex.common.service.book.AbstractPaginationService;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.service.book.chapter.ChapterEntry;

import org.obtebex.android.util.Activities;

public class PaginationService extends AbstractPaginationService {
    

    @Override
    public PaginationInformation getPaginationInformationFromDatabase(String bookKey) {
        PaginationInformation paginationInformation = PaginationInformationStore.instance().get(
                        bookKey);
        return paginationInformation;
    }

    @Override
    public void fireLinkAnchorFoundEvent(String anchor, BookLocation bookLocation) {
        Intent intent = new Intent(Intents.LINK_ANCHOR_FOUND);
        intent.putExtra(Intents.LINK_ANCHOR, anchor);
        // The location travels as an object extra through Intents.putObjectExtra rather than a
        // plain putExtra, so receivers must read it back with the matching helper.
        Intents.putObjectExtra(intent, Intents.BOOK_LOCATION, bookLocation);
        Activities.getMainActivity().sendBroadcast(intent);
    }

    @Override
    public void fireChapterFoundEvent(int chapterIndex) {
        Intent intent = new Intent(Intents.CHAPTER_FOUND);
        // The extra key is the literal "chapterIndex" rather than an Intents constant, so
        // receivers must use the same string.
        intent.putExtra("chapterIndex", chapterIndex);
        Activities.getMainActivity().sendBroadcast(intent);
    }

    @Override
    public void savePagination(ChapterEntry chapterEntry, Pagination pagination) {
        // The lock covers only the store call and is shared with getPaginationFromDatabase, which
        // serialises writes against reads on this instance.
        synchronized (this) {
            PaginationStore.instance().persist(chapterEntry, pagination);
        }
    }

    @Override
    public Pagination getPaginationFromDatabase(BookEntry bookEntry,
                                                int chapterIndex,
                                                String paginationKey) {
        synchronized (this) {
            Pagination pagination = PaginationStore.instance().get(bookEntry, chapterIndex,
                            paginationKey);
            return pagination;
        }
    }

    @Override
    public void removePaginationInformation(Book book) {
        PaginationInformationStore.instance().remove(book);
    }

    @Override
    public void removePaginations(Book book) {
        // Uses removeAll, which takes out every stored pagination of the book, unlike the single
        // remove used for pagination information.
        PaginationStore.instance().removeAll(book);
    }

    @Override
    public void savePaginationInformation(BookEntry bookEntry) {
        PaginationInformationStore.instance().persist(bookEntry);
    }

    @Override
    public void onPaginationComplete(String bookKey, String paginationKey) {
        Intent intent = new Intent(Intents.PAGINATION_COMPLETE);
        intent.putExtra(Intents.BOOK_KEY, bookKey);
        intent.putExtra(Intents.PAGINATION_KEY, paginationKey);
        // Completion is sent through Intents.send, not through the main activity as the chapter
        // and anchor events are.
        Intents.send(intent);
    }


}
