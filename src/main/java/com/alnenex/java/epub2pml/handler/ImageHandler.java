package com.alnenex.java.epub2pml.handler;

import com.alnenex.java.epub2pml.model.EPUBFile;
import com.alnenex.java.epub2pml.model.xhtml.Element;
import com.alnenex.java.epub2pml.parser.CSSParser.CSSFormat;

import java.io.IOException;

/**
 * Turns the images of a book into PML. Set on an EPUBFile, it is asked for every img, svg image
 * and CSS background image, and for the cover; without one the converter writes a plain
 * \m="path" image tag.
 */
public interface ImageHandler {

	/**
	 * The PML for the image src, as written in the chapter at path (both relative to the OPF
	 * folder); element and format are null for a CSS background image, width and height 0 when
	 * the tag gives none. Null drops the image.
	 */
	public String getPMLForImageTag(String src, Element element, CSSFormat format, boolean inLink, EPUBFile file, String path, int width, int height) throws IOException;

	/**
	 * Called with the container path of the image found to be the book's cover.
	 */
	public void processImageAsCover(String src, EPUBFile file) throws IOException;

}
