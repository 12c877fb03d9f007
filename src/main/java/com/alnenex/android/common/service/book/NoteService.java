/*
 * Keeps per-chapter note sets in the NoteStore singleton and hands out empty ordered sets when
 * nothing is stored. getNotes and saveNotes both work with TreeSet<Note>, and new sets are ordered
 * by NoteComparator. That comparator sorts by chapter index and then by starting offset, and it
 * treats notes in the same chapter whose text ranges overlap as equal. As a result, a set built
 * with it keeps at most one note from any group of mutually overlapping ranges.
 */
package com.alnenex.android.common.service.book;

import com.alnenex.android.common.store.NoteStore;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.model.book.Note;
import com.alnenex.common.model.book.Pageable;
import com.alnenex.common.service.AbstractNoteService;
import com.alnenex.common.service.book.BookEntry;
import com.alnenex.common.service.book.chapter.ChapterEntry;

import java.util.Comparator;
import java.util.TreeSet;

import org.obtebex.mobile.rt.persistence.Persistable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoteService extends AbstractNoteService {
    private static Logger log = LoggerFactory.getLogger(NoteService.class);
    private static final Comparator<Note> NOTE_COMPARATOR = new NoteComparator();

    @Override
    public TreeSet<Note> getNotes(BookEntry bookEntry, int chapterIndex) {
        TreeSet<Note> notes = NoteStore.instance().get(bookEntry, chapterIndex);
        if (notes == null) {
            // The empty set is not stored here; it reaches NoteStore only if the caller later
            // passes it to saveNotes.
            notes = new TreeSet<Note>(NOTE_COMPARATOR);
        }

        return notes;
    }

    @Override
    public void removeNotes(Book book) {
        NoteStore.instance().remove(book);
    }

    @Override
    public void saveNotes(Pageable pageable, Object notesObject) {
        // Any other Pageable type is ignored without logging, so nothing is persisted for it.
        if (pageable instanceof ChapterEntry) {
            ChapterEntry chapterEntry = (ChapterEntry) pageable;
            int chapterIndex = chapterEntry.getChapterIndex();
            // The cast is unchecked, so passing anything that is not a TreeSet fails here with a
            // ClassCastException.
            TreeSet<Note> notes = (TreeSet<Note>) notesObject;
            int numberOfNotes = notes.size();
            log.info("Saving " + numberOfNotes + " notes for  chapter index "
                            + chapterIndex);
            NoteStore.instance().persist((ChapterEntry) pageable, notes);
        }
    }

    private static class NoteComparator implements Comparator<Note>, Persistable {
        @Override
        public int compare(Note one, Note two) {
            int comparison = compareChapters(one, two);
            if (comparison == 0) {
                // Overlap returns 0, so TreeSet.add of a note overlapping an existing one in the
                // same chapter returns false and keeps the existing note. For example, [0,10) and
                // [5,15) overlap because 5 < 10.
                if (areNotesOverlapping(one, two)) {
                    comparison = 0;
                } else {
                    if (one.getStartingTextOffset() < two.getStartingTextOffset()) {
                        comparison = -1;
                    } else if (one.getStartingTextOffset() > two.getStartingTextOffset()) {
                        comparison = 1;
                    } else {
                        // This is reachable when ranges start together but do not overlap, e.g.
                        // [5,5) and [5,10) give overlapStart 5 and overlapEnd 5.
                        throw new IllegalStateException(
                                        "The following notes do not overlap, but have the same starting offset.  This should not be possible."
                                                        + "\n" + one + "\n" + two);
                    }
                }
            }

            return comparison;
        }

        private int compareChapters(Note one, Note two) {
            return one.getChapterIndex() > two.getChapterIndex() ? 1 : one.getChapterIndex() < two
                            .getChapterIndex() ? -1 : 0;
        }

        private boolean areNotesOverlapping(Note one, Note two) {
            int overlapStart = Math.max(one.getStartingTextOffset(), two.getStartingTextOffset());
            int overlapEnd = Math.min(one.getEndingTextOffset(), two.getEndingTextOffset());
            // Ranges are treated as half-open, so notes that only touch, such as [0,5) and [5,9),
            // do not overlap and compare as -1.
            return overlapStart < overlapEnd;
        }
    }
}
