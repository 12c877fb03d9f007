package org.obtebex.mobile.richcontent.model;

import java.util.Hashtable;
import java.util.Vector;

import org.obtebex.mobile.persistence.PersistableVector;
import org.obtebex.mobile.richcontent.model.component.AbstractRichComponent;
import org.obtebex.mobile.richcontent.model.component.RichGraphicalComponent;
import org.obtebex.mobile.richcontent.model.component.RichTextComponent;
import org.obtebex.mobile.richcontent.model.descriptor.GraphicalComponentAttributes;
import org.obtebex.mobile.richcontent.model.descriptor.GraphicalComponentDescriptor;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentAttributes;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentDescriptor;
import org.obtebex.mobile.richcontent.util.AbstractRichContentDelineator;
import org.obtebex.mobile.richcontent.util.ComponentDescriptorFactory;
import org.obtebex.mobile.richcontent.util.RichContentObjectFactories;
import org.obtebex.mobile.richcontent.util.RichTextComponents;
import org.obtebex.mobile.rt.persistence.Persistable;
import org.obtebex.mobile.util.Vectors;

/**
 * Rich content: its components in order, the visible text they cover, and the lines laid out for a
 * width.
 */
public class RichContent implements RichComponentHandler, Persistable {

	private final ComponentDescriptorFactory componentDescriptorFactory = new ComponentDescriptorFactory();
	private final PersistableVector components = new PersistableVector();
	private final StringBuffer textBuffer = new StringBuffer();
	/**
	 * Built from textBuffer when first asked for. It is transient, so it is rebuilt after loading
	 * and reset after each add.
	 */
	private transient String text;
	/**
	 * Transient, so it is null after loading. The getter creates it again, and every width is laid
	 * out afresh.
	 */
	private transient Hashtable displayInformationByWidth;
	/**
	 * Not cleared when the content changes, so the next delineator still receives the previous
	 * layout.
	 */
	private transient RichContentDisplayInformation lastDisplayInformation;

	/**
	 * Appends the text and adds a component covering it. The text must not be empty.
	 */
	public synchronized void addTextualComponent(String text, TextualComponentAttributes textualComponentAttributes) {
		// Empty text would make a component whose offsets are equal. Null text throws here too.
		if (text.length() == 0) {
			throw new IllegalArgumentException("The text cannot be an empty string.");
		}
		TextualComponentDescriptor descriptor = getComponentDescriptorFactory().getTextualComponentDescriptor(textualComponentAttributes);
		// Example: with "Hello" in the buffer, " world" gets offsets 5 and 11.
		int startingOffset = textBuffer.length();
		textBuffer.append(text);
		getComponents().addElement(new RichTextComponent(descriptor.getKey(), startingOffset, textBuffer.length()));
		contentChanged();
	}

	public synchronized void addGraphicalComponent(GraphicalComponentAttributes graphicalComponentAttributes) {
		GraphicalComponentDescriptor descriptor = getComponentDescriptorFactory().getGraphicalComponentDescriptor(graphicalComponentAttributes);
		getComponents().addElement(new RichGraphicalComponent(descriptor.getKey()));
		contentChanged();
	}

	public synchronized int getLastComponentIndex() {
		// -1 while there are no components.
		return getComponents().size() - 1;
	}

	/**
	 * The text of all textual components; a component's offsets index into it.
	 */
	public synchronized String getText() {
		if (text == null) {
			text = textBuffer.toString();
		}
		return text;
	}

	/**
	 * Lines are laid out once per width and kept until a component is added.
	 */
	public synchronized RichContentDisplayInformation getDisplayInformation(int width) {
		Integer key = new Integer(width);
		RichContentDisplayInformation displayInformation = (RichContentDisplayInformation) getDisplayInformationByWidth().get(key);
		if (displayInformation == null) {
			displayInformation = createDisplayInformation(width);
			getDisplayInformationByWidth().put(key, displayInformation);
			// Only a newly laid out width becomes the one handed to the next delineator.
			lastDisplayInformation = displayInformation;
		}
		return displayInformation;
	}

	/**
	 * Feeds every component, in index order, through a delineator for the width, so line component
	 * indexes are content indexes. The last, unfinished line counts only if it holds something.
	 */
	private RichContentDisplayInformation createDisplayInformation(int width) {
		// Each layout gets the layout made before it, even one made for another width.
		AbstractRichContentDelineator delineator = RichContentObjectFactories.getObjectFactory().createRichContentDelineator(width, lastDisplayInformation);
		ComponentDescriptorFactory factory = getComponentDescriptorFactory();
		delineator.setComponentDescriptorFactory(factory);
		Vector lines = new Vector();
		PersistableVector components = getComponents();
		for (int i = 0; i < components.size(); i++) {
			AbstractRichComponent component = (AbstractRichComponent) components.elementAt(i);
			if (component instanceof RichTextComponent) {
				String componentText = RichTextComponents.getText(this, (RichTextComponent) component);
				delineator.addTextualComponent(componentText, factory.getTextualComponentDescriptor(component.getDescriptorKey()));
			} else {
				delineator.addGraphicalComponent(factory.getGraphicalComponentDescriptor(component.getDescriptorKey()));
			}
			// The delineator clears its lines added on the next add, so they are copied now.
			Vectors.addAll(delineator.getLinesAdded(), lines);
		}
		Line currentLine = delineator.getCurrentLine();
		// With no components the current line starts at index 0, which is not below a size of 0,
		// so no line is added.
		if (!currentLine.isEmpty() && currentLine.getStartingComponentIndex() < components.size()) {
			lines.addElement(currentLine);
		}
		// Example: lines of heights 12, 12 and 20 give a total of 44.
		int totalContentHeight = 0;
		for (int i = 0; i < lines.size(); i++) {
			totalContentHeight += ((Line) lines.elementAt(i)).getHeight();
		}
		return delineator.createRichContentDisplayInformation(lines, totalContentHeight);
	}

	private void contentChanged() {
		text = null;
		// Every width is dropped, since the lines for any width depend on all components.
		getDisplayInformationByWidth().clear();
	}

	private Hashtable getDisplayInformationByWidth() {
		if (displayInformationByWidth == null) {
			displayInformationByWidth = new Hashtable();
		}
		return displayInformationByWidth;
	}

	/**
	 * One factory per content, shared by the parser, the delineator and the views.
	 */
	public ComponentDescriptorFactory getComponentDescriptorFactory() {
		return componentDescriptorFactory;
	}

	/**
	 * The component index is the index in this vector.
	 */
	public PersistableVector getComponents() {
		return components;
	}
}
