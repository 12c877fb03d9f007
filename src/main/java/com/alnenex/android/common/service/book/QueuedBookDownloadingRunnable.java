/*
 * Runs queued book downloads on a thread-pool thread and stores each result under the file
 * service's current path before adding it to the bookshelf. queueBookDownload refreshes the
 * credentials from preferences and appends a queue item holding the book, whether to alert the
 * user on error and an optional callback. It then schedules this runnable unless the running flag
 * says a drain is already in progress. onRun drains the queue: it posts the client's request XML
 * for each book and passes successful responses to saveBook. Failures end in onFailure, which may
 * show an alert, notifies the callback and broadcasts a processing status. The shared running flag
 * and the final "M.idle" broadcast mark the start and end of a drain.
 */
package com.alnenex.android.common.service.book;

import android.content.Intent;

import com.alnenex.android.common.service.auth.CredentialedWebServiceRunnable;
import com.alnenex.android.common.util.ImageDownloadRunnables;
import com.alnenex.android.common.util.Intents;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.service.AbstractFileService;
import com.alnenex.common.service.PreferenceService;
import com.alnenex.common.service.book.download.AbstractBookDownloadClient;
import com.alnenex.common.service.book.download.BookDownloadCallback;
import com.alnenex.common.util.Books;
import com.alnenex.common.util.EreaderApplications;
import com.alnenex.common.util.HttpRequests;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.obtebex.android.AlertDialogs;
import org.obtebex.android.util.net.HttpResponses;
import org.obtebex.mobile.util.ContentTypes;
import org.obtebex.mobile.util.io.IOUtility;
import org.obtebex.mobile.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles downloading of books and storing them to disk. Only one book is downloaded at a time.
 * Books that are queued for download but not currently being downloaded are put on a queue, so they
 * are downloaded sequentially.
 */
public class QueuedBookDownloadingRunnable extends CredentialedWebServiceRunnable {
    private static final Logger log = LoggerFactory
                    .getLogger(QueuedBookDownloadingRunnable.class);

    /**
     * A ConcurrentLinkedQueue, so callers can add items while the worker thread removes them.
     */
    private Queue<BookDownloadQueueItem> booksToDownload;
    /**
     * Set by onRun for the duration of a drain and read by queueBookDownload to decide whether to
     * schedule the runnable again.
     */
    private boolean running;

    public QueuedBookDownloadingRunnable(String username, String password,
                    AbstractHttpClient httpClient) {
        super(username, password, httpClient);
        setBooksToDownload(new ConcurrentLinkedQueue<BookDownloadQueueItem>());
    }

    /**
     * Linear scan using Book.equals. The book currently downloading has already been removed from
     * the queue, so it does not count as queued.
     */
    public boolean isDownloadQueued(Book book) {
        // The queue holds queue items, so compare against the book each item wraps
        for (BookDownloadQueueItem item : getBooksToDownload()) {
            if (item.getBook().equals(book)) {
                return true;
            }
        }
        return false;
    }

    public void queueBookDownload(Book book, boolean informUserOnError) {
        queueBookDownload(book, informUserOnError, null);
    }

    public void queueBookDownload(Book book,
                                  boolean informUserOnError,
                                  BookDownloadCallback bookDownloadCallback) {
        if (isDownloadQueued(book)) {
            // A duplicate request is dropped after this warning, and its callback, if any, is
            // never called.
            log.warn("Not queuing book download for " + book
                            + ". Book is already queued for download.");
        } else {
            log.debug("Queueing: " + book.getTitle());

            // Before we process the record make sure the user has updated login information
            PreferenceService prefService = EreaderApplications.getApplication()
                            .getPreferenceService();
            // These credentials replace the ones given to the constructor, so each enqueue picks
            // up the latest stored login.
            setUsername(prefService.getUsername());
            setPassword(prefService.getPassword());

            getBooksToDownload().add(
                            new BookDownloadQueueItem(book, informUserOnError,
                                            bookDownloadCallback));

            // When a drain is already running, the new item is picked up by that drain's loop,
            // which keeps going until the queue is empty.
            if (!isRunning()) {
                // Start this runnable on the thread pool to work through the queue
                EreaderApplications.getApplication().getThreadPool()
                .invokeLater(this, 1);
            }
        }
    }

    @Override
    public void onRun() {
        // Make sure only ONE download sequence is running at a time
        synchronized (this) {
            // A second guard inside the lock, so two threads entering onRun cannot both start
            // draining.
            if (isRunning()) {
                log.error("A download thread is already running, cannot start another one!  This should never happen.");
                return;
            }

            setRunning(true);
        }

        // Items added while the loop runs are processed in this same drain.
        while (getBooksToDownload().peek() != null) {
            BookDownloadQueueItem bookDownloadQueueItem = getBooksToDownload()
                            .remove();

            // Each item has its own try, so a failure for one book reports that book and the loop
            // moves on to the next.
            try {
                // Add cover images to the download queue
                Book book = bookDownloadQueueItem.getBook();
                queueCoverImageDownload(book);

                // Log and update UI
                String downloadStartedMessage = "Downloading: " + book.getTitle();
                log.info(downloadStartedMessage);
                broadcastUiProcessing(downloadStartedMessage);

                AbstractBookDownloadClient bookDownloadClient = EreaderApplications
                                .getApplication().getBookDownloadClient();
                HttpPost httpPost = new HttpPost(bookDownloadClient.getDownloadUrl());
                httpPost.setHeader("Content-Type", ContentTypes.TEXT_XML);

                StringEntity stringEntity = new StringEntity(
                                bookDownloadClient.getRequestXml(book));
                httpPost.setEntity(stringEntity);

                HttpResponse response = getHttpClient().execute(httpPost);
                
                if (HttpResponses.isSuccess(response)) {

                    saveBook(bookDownloadQueueItem, response);

                } else {
                    log.error("Download failed for " + book.getTitle()
                                    + ": Invalid response code of "
                                    + response.getStatusLine().getStatusCode());

                    String message = response.getStatusLine().getReasonPhrase();

                    // The client turns the status line's reason phrase, the status code and the
                    // response body into the message shown to the user.
                    message = bookDownloadClient.parseDownloadErrorResponse(message, response
                                    .getStatusLine().getStatusCode(), response.getEntity()
                                    .getContent());
                    onFailure(bookDownloadQueueItem, message);
                }
            } catch (Throwable e) {
                String message = "Error adding book";
                log.error(message, e);
                onFailure(bookDownloadQueueItem, e.getMessage());
            }
        }

        // Cleared only after the queue is empty, and then the status broadcast returns to
        // "M.idle".
        setRunning(false);

        // Now that we're done downloading revert the status back to idle
        Intent intent = new Intent(Intents.ONLINEBOOKSHELF_ACTION);
        intent.putExtra(Intents.STATUS, "M.idle");
        Intents.send(intent);
    }

    private void saveBook(BookDownloadQueueItem bookDownloadQueueItem,
                          HttpResponse response) throws IOException, FileNotFoundException,
                    Throwable {
        Book book = bookDownloadQueueItem.getBook();

        byte[] errorCheckBytes = new byte[300];
        BufferedInputStream bufferedInputStream = new BufferedInputStream(response.getEntity()
                        .getContent());

        // We have to read the first bit of the stream to see if it contains an error message
        bufferedInputStream.mark(errorCheckBytes.length + 1);
        // Reads until 300 bytes are in or the stream ends; only then does the rest stay zero.
        errorCheckBytes = IOUtility.getInputStreamAsByteArray(bufferedInputStream, errorCheckBytes.length);
        // Rewinds to the first byte so the file copy, or the error log, still includes the bytes
        // that were just checked.
        bufferedInputStream.reset();

        if (!HttpRequests.isErroredBookDownloadResponse(errorCheckBytes)) {
            // We have a valid book, copy the stream to the specified file

            // Create the directory which will contain the file
            AbstractFileService fileService = EreaderApplications.getApplication()
                            .getFileService();
            String path = fileService.getCurrentPath();
            File bookRootDirectory = new File(path);
            // The result of mkdirs is not checked; an existing directory is fine.
            bookRootDirectory.mkdirs();

            // Delete the book in case we are overwriting an existing title
            File bookFile = new File(bookRootDirectory, book.getFilename());
            // Deleting first and then calling createNewFile replaces any earlier file with the
            // same name with an empty one before the copy.
            if (bookFile.exists()) {
                bookFile.delete();
            }
            bookFile.createNewFile();

            // Copy the input stream over from the server to the phone
            FileOutputStream fos = new FileOutputStream(bookFile);
            try {
                IOUtility.pipeStreams(bufferedInputStream, fos);
                fos.flush();

                log.info("Wrote file: " + bookFile.getAbsolutePath() + " Size: "
                        + bookFile.length());

                // Now add the book to the bookshelf
                BookshelfService bookShelfService = (BookshelfService) EreaderApplications.getApplication()
                                .getBookshelfService();
                // The path is set before the add, so the bookshelf entry records the directory the
                // file was written to.
                book.setPath(path);
                bookShelfService.add(book);
                // Reached only when the copy and the bookshelf add succeeded; a failure goes to
                // the outer catch, which calls onFailure.
                BookDownloadCallback bookDownloadCallback = bookDownloadQueueItem
                                .getBookDownloadCallback();
                if (bookDownloadCallback != null) {
                    bookDownloadCallback.onSuccess(bookDownloadQueueItem.getBook());
                }
            } finally {
                // Only the output stream is closed here, even when the copy or the bookshelf add
                // throws.
                IOUtility.safeClose(fos);
            }

        } else {
            // The failure is reported before the log call, which reads the rest of the body from
            // the rewound stream.
            onFailure(bookDownloadQueueItem, "Bad File: " + book.getTitle());
            log.error("Received error response from the server: "
                    + IOUtility.getInputStreamAsString(bufferedInputStream));
        }
    }

    /**
     * Shared failure path: the alert appears only if the item asked for it, the callback receives
     * the book, and the status stays "M.processing" with a generic message until the drain ends.
     */
    private void onFailure(BookDownloadQueueItem bookDownloadQueueItem, String message) {
        if (bookDownloadQueueItem.isInformUserOnError()) {
            AlertDialogs.inform(message);
        }

        BookDownloadCallback bookDownloadCallback = bookDownloadQueueItem.getBookDownloadCallback();
        if (bookDownloadCallback != null) {
            bookDownloadCallback.onFailure(bookDownloadQueueItem.getBook());
        }

        broadcastUiProcessing("Error downloading book");
    }

    private void broadcastUiProcessing(String message) {
        Intent intent = new Intent(Intents.ONLINEBOOKSHELF_ACTION);
        intent.putExtra(Intents.STATUS, "M.processing");
        intent.putExtra(Intents.MESSAGE, message);
        Intents.send(intent);
    }

    /**
     * Cover downloads are handed to the thread pool and not awaited, so they run alongside the
     * book download. A URL that Text.isNull reports is skipped.
     */
    private void queueCoverImageDownload(Book book) {
        String smallCoverImageUrl = Books.getSmallCoverImageUrl(book);
        if (!Text.isNull(smallCoverImageUrl)) {
            EreaderApplications.getApplication().getThreadPool()
                            .invokeLater(ImageDownloadRunnables.createSmallCoverImageDownloadRunnable(null, smallCoverImageUrl, true));
        }
        String largeCoverImageUrl = Books.getLargeCoverImageUrl(book);
        if (!Text.isNull(largeCoverImageUrl)) {
            EreaderApplications.getApplication().getThreadPool()
                            .invokeLater(new ImageDownloadRunnable(largeCoverImageUrl, true));
        }
    }

    private Queue<BookDownloadQueueItem> getBooksToDownload() {
        return booksToDownload;
    }

    private void setBooksToDownload(Queue<BookDownloadQueueItem> booksToDownload) {
        this.booksToDownload = booksToDownload;
    }

    /**
     * An immutable record of one request, created in queueBookDownload and read in onRun, saveBook
     * and onFailure.
     */
    private class BookDownloadQueueItem {
        private final Book book;
        private final boolean informUserOnError;
        private final BookDownloadCallback bookDownloadCallback;

        private BookDownloadQueueItem(Book book,
                                      boolean informUserOnError,
                                      BookDownloadCallback bookDownloadCallback) {
            this.book = book;
            this.informUserOnError = informUserOnError;
            this.bookDownloadCallback = bookDownloadCallback;
        }

        private Book getBook() {
            return book;
        }

        private boolean isInformUserOnError() {
            return informUserOnError;
        }

        private BookDownloadCallback getBookDownloadCallback() {
            return bookDownloadCallback;
        }
    }

    /**
     * Delegates to the superclass; queueBookDownload calls this with the stored password before
     * each enqueue.
     */
    @Override
    public void setPassword(String password) {
        super.setPassword(password);
    }

    @Override
    public void setUsername(String username) {
        super.setUsername(username);
    }

    public boolean isRunning() {
        return running;
    }

    private void setRunning(boolean running) {
        this.running = running;
    }
}
