/*
 * Turns the store's XML reply text into a BookshelfResponse. parseResponse trims and parses the
 * text with the platform DOM parser and checks that the root element's name equals
 * HttpRequests.RESPONSE. It then copies the type, message and three paging numbers from the root's
 * child elements, and builds one Book per direct book child through parseBook. getChildTexts
 * gathers child texts into a name-to-text map. Absent elements read as empty text, empty numbers
 * as 0, and empty covers or unlock fields as null; every parse failure surfaces as an IOException.
 */
package com.alnenex.common.service.book.shelf;

import com.alnenex.common.model.BookshelfResponse;
import com.alnenex.common.model.book.Book;
import com.alnenex.common.util.HttpRequests;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads the store's response XML: its type, message, paging figures and one book element per
 * book.
 */
public class BookshelfResponseParser
{
	private static final Logger log = LoggerFactory.getLogger(BookshelfResponseParser.class);

	// Response elements.
	public static final String TYPE = "type";
	public static final String MESSAGE = "message";
	public static final String FIRST = "first";
	public static final String TOTAL = "total";
	public static final String SIZE = "size";
	/**
	 * Several book children may occur, so they are found by walking the children rather than from
	 * the name map.
	 */
	public static final String BOOK = "book";

	// Book elements.
	public static final String TITLE = "title";
	public static final String AUTHOR = "author";
	public static final String ISBN = "isbn";
	public static final String OFFER = "offer";
	public static final String ITEM = "item";
	public static final String FILENAME = "filename";
	public static final String FILE_SIZE = "filesize";
	public static final String SMALL_COVER = "smallcover";
	public static final String LARGE_COVER = "largecover";
	/**
	 * Unlock fields are stored on the book as null when absent or empty.
	 */
	public static final String UNLOCK_NAME = "unlockname";
	public static final String UNLOCK_CARD = "unlockcard";

	private BookshelfResponseParser()
	{
	}

	/**
	 * @throws IOException when the text is not a store response.
	 */
	public static BookshelfResponse parseResponse(String response) throws IOException
	{
		if (response == null)
		{
			throw new IOException("No response");
		}
		Element root;
		try
		{
			// Trimming lets a reply with whitespace before its XML declaration parse; otherwise
			// the parser rejects it.
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(response.trim())));
			root = document.getDocumentElement();
		}
		catch (Exception e)
		{
			// Parser and configuration failures all become an IOException, the one exception
			// callers handle; the cause object is not kept.
			throw new IOException("Unreadable response: " + e.getMessage());
		}
		if (!HttpRequests.RESPONSE.equals(root.getNodeName()))
		{
			throw new IOException("Not a response: <" + root.getNodeName() + ">");
		}

		BookshelfResponse bookshelfResponse = new BookshelfResponse();
		Map fields = getChildTexts(root);
		bookshelfResponse.setType(getText(fields, TYPE));
		bookshelfResponse.setMessage(getText(fields, MESSAGE));
		// For example, first 20, total 57 and size 10 give those numbers; a missing element gives
		// 0, and a non-number throws IOException.
		bookshelfResponse.setIndexOfFirstBook(getInt(fields, FIRST));
		bookshelfResponse.setTotalNumberOfBooks(getInt(fields, TOTAL));
		bookshelfResponse.setResultSize(getInt(fields, SIZE));

		Vector books = new Vector();
		// Only direct children named book are taken, in document order; a book nested deeper is
		// ignored.
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeType() == Node.ELEMENT_NODE && BOOK.equals(node.getNodeName()))
			{
				books.addElement(parseBook((Element) node));
			}
		}
		bookshelfResponse.setBooks(books);
		if (log.isDebugEnabled())
		{
			log.debug("Parsed " + bookshelfResponse.getType() + " response with " + books.size() + " books");
		}
		return bookshelfResponse;
	}

	private static Book parseBook(Element bookElement) throws IOException
	{
		Map fields = getChildTexts(bookElement);
		long fileSize;
		try
		{
			// An empty or missing filesize reads as 0; text such as 12.5 fails parseLong and
			// becomes an IOException.
			fileSize = Long.parseLong(getText(fields, FILE_SIZE).length() == 0 ? "0" : getText(fields, FILE_SIZE));
		}
		catch (NumberFormatException e)
		{
			throw new IOException("Bad file size: " + getText(fields, FILE_SIZE));
		}
		// Missing text fields reach the Book as empty strings, while missing or empty covers reach
		// it as null.
		Book book = new Book(getText(fields, TITLE), getText(fields, AUTHOR), getText(fields, ISBN), getText(fields, OFFER),
				getText(fields, FILENAME), fileSize, getText(fields, ITEM), getOptionalText(fields, SMALL_COVER),
				getOptionalText(fields, LARGE_COVER));
		book.setUnlockName(getOptionalText(fields, UNLOCK_NAME));
		book.setUnlockCard(getOptionalText(fields, UNLOCK_CARD));
		return book;
	}

	/**
	 * The text of each child element by its name.
	 */
	private static Map getChildTexts(Element element)
	{
		Map texts = new HashMap();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				// getTextContent joins the text of all descendants, and trimming drops surrounding
				// indentation. A later child with the same name replaces an earlier one.
				texts.put(node.getNodeName(), node.getTextContent().trim());
			}
		}
		return texts;
	}

	/**
	 * The element's text, "" when it is absent.
	 */
	private static String getText(Map fields, String name)
	{
		String text = (String) fields.get(name);
		return text == null ? "" : text;
	}

	/**
	 * The element's text, null when it is absent or empty.
	 */
	private static String getOptionalText(Map fields, String name)
	{
		String text = getText(fields, name);
		return text.length() == 0 ? null : text;
	}

	private static int getInt(Map fields, String name) throws IOException
	{
		String text = getText(fields, name);
		try
		{
			// Empty text counts as 0, so a response without paging elements still parses.
			return text.length() == 0 ? 0 : Integer.parseInt(text);
		}
		catch (NumberFormatException e)
		{
			throw new IOException("Bad number in <" + name + ">: " + text);
		}
	}
}
