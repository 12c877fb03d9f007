/*
 * Keeps a process-wide list of PaginatorEntry workers, one per pageable, and starts, finds and
 * stops them. startPaginations reuses the worker already tracked for a pageable unless that worker
 * is neither complete nor paginating. In that case it stops the worker, replaces it with a fresh
 * one and clears the paginating flag of every Pagination before asking the worker to start at the
 * given size. Public lookups match by book entry, while the private lookup matches by pageable.
 * stopAllPaginations drains every worker and empties the list.
 */
package com.alnenex.common.service.book.pagination;

import com.alnenex.common.model.book.Pageable;
import com.alnenex.common.model.book.Pagination;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.service.book.chapter.ChapterDetails;
import com.alnenex.common.service.book.chapter.ChapterEntry;
import com.alnenex.common.service.book.parser.PaginatorEntry;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks one PaginatorEntry per pageable in a static Vector shared by all callers.
 * stopAllPaginations, startPaginations and getPaginatorEntry(BookEntry) are synchronized; the
 * private lookup by pageable reads the Vector without holding the class lock.
 */
public class PaginationManager
{

   /**
    * Holds raw PaginatorEntry objects; order matters because both lookups return the first match.
    */
   private static Vector paginatorEntries = new Vector();

   /**
    * Returns the first worker whose pageable matches under isMatch, or null when none does; its
    * only caller, startPaginations, holds the class lock.
    */
   private static PaginatorEntry getPaginatorEntry(Pageable pageable)
   {
      Iterator paginatorEntryItr = getPaginatorEntries().iterator();
      while (paginatorEntryItr.hasNext())
      {
         PaginatorEntry worker = (PaginatorEntry) paginatorEntryItr.next();
         if (isMatch(pageable, worker))
         {
            return worker;
         }
      }
      return null;
   }

   /**
    * Checks whether the given pageable is the one the given worker is already processing. Two ChapterEntry pageables
    * match when they share the same ChapterDetails instance; all other pageables are compared by identity (==).
    */
   private static boolean isMatch(Pageable pageable, PaginatorEntry worker)
   {
      if (pageable instanceof ChapterEntry)
      {
         Pageable workerPageable = worker.getPageable();
         if (workerPageable instanceof ChapterEntry)
         {
            ChapterEntry chapterEntry = (ChapterEntry) pageable;
            ChapterDetails chapterDetails = chapterEntry.getChapterDetails();
            ChapterEntry workerChapterEntry = (ChapterEntry) workerPageable;
            ChapterDetails workerChapterDetails = workerChapterEntry.getChapterDetails();
            if (chapterDetails == workerChapterDetails)
            {
               return true;
            }
         }
      }
      else
      {
         if (pageable == worker.getPageable())
         {
            return true;
         }
      }
      return false;
   }

   /**
    * False both when no worker exists for the book and when its worker is idle.
    */
   public static boolean isPaginating(BookEntry bookEntry)
   {
      PaginatorEntry paginatorEntry = getPaginatorEntry(bookEntry);
      return paginatorEntry != null && paginatorEntry.isPaginating();
   }

   /**
    * Compares the book entry of each worker's pageable by identity, so when several pageables of
    * one book have workers, the earliest added one is returned.
    */
   public static synchronized PaginatorEntry getPaginatorEntry(BookEntry bookEntry)
   {
      Iterator paginatorEntryItr = getPaginatorEntries().iterator();
      while (paginatorEntryItr.hasNext())
      {
         PaginatorEntry paginatorEntry = (PaginatorEntry) paginatorEntryItr.next();
         if (paginatorEntry.getPageable().getBookEntry() == bookEntry)
         {
            return paginatorEntry;
         }
      }
      return null;
   }

   /**
    * Walks every worker, calling stop until its request count reads zero, then removes it through
    * the iterator; the list is empty on return.
    */
   public static synchronized void stopAllPaginations()
   {
      Iterator paginatorEntryItr = getPaginatorEntries().iterator();
      while (paginatorEntryItr.hasNext())
      {
         PaginatorEntry paginatorEntry = (PaginatorEntry) paginatorEntryItr.next();
         while (paginatorEntry.getPaginationRequestCount() > 0)
         {
            paginatorEntry.stop();
         }
         // Removing through the iterator rather than the Vector avoids a
         // ConcurrentModificationException during the walk.
         paginatorEntryItr.remove();
      }
   }

   static Class ownClass;
   /**
    * ownClass starts out null here, so the logger's class is resolved once by name and cached in
    * ownClass.
    */
   private static final Logger log = LoggerFactory.getLogger((ownClass != null) ? ownClass : (ownClass = classForName("com.alnenex.common.service.book.pagination.PaginationManager")));

   /**
    * Turns a missing class into NoClassDefFoundError, an unchecked error that needs no throws
    * clause.
    */
   static Class classForName(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Any Throwable raised while starting is logged rather than thrown, so callers never see a
    * failure.
    */
   public static synchronized void startPaginations(Pageable pageable, int currentPaginationWidth, int currentPaginationHeight)
   {
      try
      {
         // Read before any list change, so if getPaginations throws, the tracked workers stay as
         // they were.
         Map paginations = pageable.getPaginations();

         PaginatorEntry paginatorEntry = getPaginatorEntry(pageable);
         // When an entry is replaced, the old one is removed from the Vector and the new one is
         // appended. getPaginatorEntry still returns the first match.
         if (paginatorEntry == null || (!paginatorEntry.isPaginationComplete() && !paginatorEntry.isPaginating()))
         {
            // The replaced entry is stopped first, as stopAllPaginations would have stopped it.
            while (paginatorEntry != null && paginatorEntry.getPaginationRequestCount() > 0)
            {
               paginatorEntry.stop();
            }
            // When no worker was found this is remove(null), which changes nothing because only
            // non-null workers are ever added.
            getPaginatorEntries().remove(paginatorEntry);
            paginatorEntry = new PaginatorEntry(pageable);
            getPaginatorEntries().add(paginatorEntry);
            // Every Pagination of the pageable is marked as not paginating before the fresh worker
            // starts.
            Iterator paginationItr = paginations.entrySet().iterator();
            while (paginationItr.hasNext())
            {
               Map.Entry entry = (Map.Entry) paginationItr.next();
               Pagination pagination = (Pagination) entry.getValue();
               pagination.setPaginating(false);
            }
         }
         // Runs for a reused worker too, so a complete or already paginating worker is still
         // handed the new width and height.
         paginatorEntry.startPagination(currentPaginationWidth, currentPaginationHeight);
      }
      catch (Throwable t)
      {
         log.error("Error starting pagination for book " + pageable.getBookEntry().getBook().getTitle() + " and pageable " + pageable, t);
      }
   }

   private static Vector getPaginatorEntries()
   {
      return paginatorEntries;
   }

   private static void setPaginatorEntries(Vector paginationWorkers)
   {
      paginatorEntries = paginationWorkers;
   }

}
