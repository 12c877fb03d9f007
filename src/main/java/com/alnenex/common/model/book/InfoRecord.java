package com.alnenex.common.model.book;

/**
 * The metadata held in a PDB book's info record: title, author, copyright, publisher and ISBN.
 */
public class InfoRecord {

	/**
	 * Each field stays null until its setter is called; the setters store what they are given,
	 * without checks or trimming.
	 */
	private String title;
	private String author;
	private String copyright;
	private String publisher;
	private String isbn;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
}
