/*
 * Holds one bookshelf web-service reply: a vector of book entries, a type and message, and three
 * integer counters, all filled in by whoever parses the reply. isError is the only logic.
 */
package com.alnenex.common.model;

import java.util.Vector;

/**
 * Information about the client's book shelf contents.
 */
public class BookshelfResponse
{
    /**
     * Constant used to identify a web service response indicating an error
     */
    private static final String ERROR = "error";

    /**
     * Starts as an empty Vector, so getBooks returns null only if setBooks was given null;
     * setBooks replaces the vector rather than copying into it.
     */
    private Vector books;
    private String type;
    private String message;
    private int indexOfFirstBook;
    private int totalNumberOfBooks;
    private int resultSize;

    public BookshelfResponse()
    {
        this.books = new Vector();
    }

    /**
     * A null type yields false because the constant's equals receives it, so an unset type never
     * counts as an error.
     */
    public boolean isError()
    {
        return BookshelfResponse.ERROR.equals(getType());
    }

    public int getIndexOfFirstBook()
    {
        return indexOfFirstBook;
    }

    public void setIndexOfFirstBook( int indexOfFirstBook )
    {
        this.indexOfFirstBook = indexOfFirstBook;
    }

    public int getTotalNumberOfBooks()
    {
        return totalNumberOfBooks;
    }

    public void setTotalNumberOfBooks( int totalNumberOfBooks )
    {
        this.totalNumberOfBooks = totalNumberOfBooks;
    }

    public Vector getBooks()
    {
        return this.books;
    }

    public void setBooks( Vector bookshelfEntries )
    {
        this.books = bookshelfEntries;
    }

    public String getType()
    {
        return type;
    }

    public void setType( String type )
    {
        this.type = type;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage( String message )
    {
        this.message = message;
    }

    public int getResultSize()
    {
        return resultSize;
    }

    public void setResultSize( int resultSize )
    {
        this.resultSize = resultSize;
    }
}
