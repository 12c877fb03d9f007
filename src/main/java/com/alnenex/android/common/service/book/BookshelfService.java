/*
 * Keeps the bookshelf, made of an in-memory OfflineBookshelfAdapter and the persistent
 * BookShelfStore, matched to the book files under the file service's current path. Synchronizing
 * compares the store's keys for that path with keys built from the listed file names. It adds
 * books for new files, loads known ones into the adapter and removes books whose files are gone,
 * then always asks the adapter to refresh. The adapter must be set through setBookshelfAdapter
 * before any method that uses it runs. Removing a book also deletes it through Books and drops its
 * cover images.
 */
package com.alnenex.android.common.service.book;

import com.alnenex.android.common.adapter.OfflineBookshelfAdapter;
import com.alnenex.android.common.service.FileService;
import com.alnenex.android.common.store.BookShelfStore;
import com.alnenex.android.common.store.CoverImageStore;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.service.AbstractBookShelfService;
import com.alnenex.common.util.Books;
import com.alnenex.common.util.EreaderApplications;

import java.io.EOFException;
import java.security.InvalidKeyException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BookshelfService extends AbstractBookShelfService {
	
	private static final Logger log = LoggerFactory.getLogger(BookshelfService.class);

    private OfflineBookshelfAdapter bookshelfAdapter;

    /**
     * Brings the bookshelf in line with the book files found at the current path:
     * new files are added and books whose files are gone are removed.
     */
    public void synchronizeBooksWithFileSystem() {
        FileService fileService = (FileService) EreaderApplications.getApplication().getFileService();
        String path = fileService.getCurrentPath();

        log.info("Synchronizing the book list for file system path: " + path);

        List<String> currentBookKeys = BookShelfStore.instance().getKeysForPath(path);
        Set<String> newBookKeys = new HashSet<String>();

        try {

            // The directory is created first so it can be listed; any failure while listing or in
            // the loop below is caught by the outer handler.
            fileService.ensureDirectoryExists(path);

            String[] fileNames = fileService.listBookFileNames(path);

            for (String fileName : fileNames) {
                try {
                    String key = Books.getKey(path, fileName);

                    if (!currentBookKeys.contains(key)) {
                        
                    	log.debug("Adding new book: " + fileName);
                        
                    	Book book = createBook(path, fileName);
                        
                        add(book);
                    
                    } else {
                        
                        log.debug("Keeping existing book: " + fileName);
                        
                        Book book = getBook(key);
                        
                        // The key is stored but the adapter does not hold the book, e.g. after a
                        // restart, so the book is loaded from the store and added without a
                        // refresh or a new persist.
                        if (book == null) {
                        
                        	book = BookShelfStore.instance().get(key);
                        
                            if (book == null) {
                            	
                                log.warn("Could not retrieve the book for key \"" + key + "\" from the database.  The model may have changed");
                                // When the store cannot return the book, it is rebuilt from the
                                // file and persisted again, still without refreshing.
                                book = createBook(path, fileName);
                                
                                add(book, false, true);
                            
                            } else {
                            
                            	add(book, false, false);
                            }
                        }
                    }

                    // Only keys reached here count as present. A file that threw EOFException is
                    // left out, so a book already shelved for it is removed by removeOldBooks.
                    newBookKeys.add(key);

                } catch (EOFException eof) {
                    log.error("Error reading book: " + fileName + " Skipping. ", eof);                
                }
            }

            // Runs only when the whole listing loop has finished; any other throwable skips
            // removal, though the refresh in finally still happens.
            removeOldBooks(currentBookKeys, newBookKeys);

        } catch (Throwable e) {
            log.error("Error synchronizing the book list with the filesystem.", e);
        } finally {

            sendRefreshBookShelfIntent();
        }
    }

    private void removeOldBooks(List<String> currentBookKeys, Set<String> newBookKeys) throws InvalidKeyException {
        
    	for (String key : currentBookKeys) {
    		
    		if (newBookKeys.contains(key) == false) {
            
    			// Keys whose book the store can no longer return are skipped, so nothing is
    			// removed for them.
    			Book book = BookShelfStore.instance().get(key);
            
    			if (book == null) {
    				log.warn("Could not retrieve the book for key \"" + key + "\" from the database.  Skipping removal.");
    				continue;
    			}
    			remove(book);
            }
        }
    }

    private int findBookIndexByFilename(List<Book> oldBooks, String filename) {
        // Compares file names exactly and returns the index of the first match, or -1 when none
        // matches.
        for (int i = 0; i < oldBooks.size(); i++) {
        
        	Book book = oldBooks.get(i);
        
        	if (book.getFilename().equals(filename)) {
                return i;
            }
        }

        return -1;
    }

    public Book getBookByFilename(String filename) {
        String path = EreaderApplications.getApplication().getFileService().getCurrentPath();
        String key = Books.getKey(path, filename);
        // Looks only in the adapter, so a book that is stored but not loaded gives null.
        return getBook(key);
    }

    public Book findBookByFilename(List<Book> oldBooks, String filename) {
        int index = findBookIndexByFilename(oldBooks, filename);

        return index == -1 ? null : oldBooks.get(index);
    }

    private void add(Book book, boolean refreshBookList, boolean persist) {
        getBookshelfAdapter().add(book, refreshBookList);
        // refreshBookList goes to the adapter, and persist decides whether the store is written.
        // For example, synchronizing passes false and false for books the store already has.
        if (persist == true) {
        	BookShelfStore.instance().persist(book);
        }
    }

    public void add(Book book) throws Throwable {
        add(book, true, true);
    }

    public void remove(Book book) throws InvalidKeyException {
        getBookshelfAdapter().remove(book);
        // The adapter and store entries go first, then the book itself through Books, then its
        // cover images.
        BookShelfStore.instance().remove(book);

        Books.deleteBook(book);
        removeCoverImages(book);
    }

    private void removeCoverImages(Book book) {
        // A book may have no cover image URLs.
        String largeCoverUrl = Books.getLargeCoverImageUrl(book);
        String smallCoverUrl = Books.getSmallCoverImageUrl(book);

        if (largeCoverUrl != null) {
            CoverImageStore.instance().remove(largeCoverUrl);
        }

        if (smallCoverUrl != null) {
            CoverImageStore.instance().remove(smallCoverUrl);
        }
    }

    private void sendRefreshBookShelfIntent() {
        getBookshelfAdapter().sendRefreshBookShelfIntent();
    }

    private OfflineBookshelfAdapter getBookshelfAdapter()
    {
        return bookshelfAdapter;
    }

    public Book getBook(String key) {
        return getBookshelfAdapter().get(key);
    }

    public void setBookshelfAdapter(OfflineBookshelfAdapter bookshelfAdapter)
    {
        this.bookshelfAdapter = bookshelfAdapter;
    }
}
