/*
 * Caches component descriptors in a lazily created table keyed by each attributes' key, so a
 * descriptor is built only the first time its key is seen. Textual attributes become a
 * TextualComponentDescriptor that shares this factory's single font descriptor factory. Image
 * attributes are handed to the globally registered RichContentObjectFactory, and horizontal rule
 * attributes become a HorizontalRuleDescriptor. The typed getters cast whatever is stored under a
 * key, so asking for the wrong kind throws ClassCastException. The String lookups and put never
 * create a descriptor.
 */
package org.obtebex.mobile.richcontent.util;

import org.obtebex.mobile.persistence.PersistableTable;
import org.obtebex.mobile.richcontent.model.descriptor.ComponentAttributes;
import org.obtebex.mobile.richcontent.model.descriptor.ComponentDescriptor;
import org.obtebex.mobile.richcontent.model.descriptor.GraphicalComponentAttributes;
import org.obtebex.mobile.richcontent.model.descriptor.GraphicalComponentDescriptor;
import org.obtebex.mobile.richcontent.model.descriptor.HorizontalRuleAttributes;
import org.obtebex.mobile.richcontent.model.descriptor.HorizontalRuleDescriptor;
import org.obtebex.mobile.richcontent.model.descriptor.ImageAttributes;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentAttributes;
import org.obtebex.mobile.richcontent.model.descriptor.TextualComponentDescriptor;
import org.obtebex.mobile.rt.persistence.Persistable;

public class ComponentDescriptorFactory implements Persistable{

	/**
	 * Maps each attributes or descriptor key to its ComponentDescriptor. It is created on first
	 * access by getComponentDescriptors, so always read it through that getter.
	 */
	private PersistableTable componentDescriptors;
    private FontDescriptorFactory fontDescriptorFactory;
    
	public TextualComponentDescriptor getTextualComponentDescriptor(TextualComponentAttributes textualComponentAttributes) {
		ComponentDescriptor componentDescriptor = getComponentDescriptor(textualComponentAttributes);
		return (TextualComponentDescriptor) componentDescriptor;
	}
	
	private ComponentDescriptor getComponentDescriptor(ComponentAttributes componentAttributes) {
		//The componentAttributes has an id that can be used to uniquely identify
		//the component to this factory.
		String key = componentAttributes.getKey();
		// The cache is consulted first, so attributes that share a key get the same descriptor
		// instance. Any later attributes with that key but different other values still receive
		// the first descriptor.
		ComponentDescriptor componentDescriptor = (ComponentDescriptor) this.getComponentDescriptors().get(key);
		if (componentDescriptor == null) {
			// Only a miss creates and stores a descriptor. If creation throws, nothing is stored
			// under the key.
			componentDescriptor = createComponentDescriptor(componentAttributes);
			this.getComponentDescriptors().put(key, componentDescriptor);
		}
		return componentDescriptor;
	}
	
	private ComponentDescriptor createComponentDescriptor(ComponentAttributes componentAttributes){
		ComponentDescriptor componentDescriptor;
        
		if (componentAttributes instanceof TextualComponentAttributes){
			componentDescriptor = new TextualComponentDescriptor((TextualComponentAttributes)componentAttributes, getFontDescriptorFactory());
		} else if (componentAttributes instanceof ImageAttributes){ //Create image Descriptor
            // The global factory must be registered with
            // RichContentObjectFactories.setObjectFactory before any image attributes arrive.
            // Otherwise objectFactory is null and the next line throws NullPointerException.
            RichContentObjectFactory objectFactory = RichContentObjectFactories.getObjectFactory();
			componentDescriptor = objectFactory.createImageDescriptor((ImageAttributes) componentAttributes);

		}else if (componentAttributes instanceof HorizontalRuleAttributes){
			componentDescriptor = new HorizontalRuleDescriptor((HorizontalRuleAttributes)componentAttributes);
		}else{
			// Attributes of any other subtype end here, for example graphical attributes that are
			// neither an image nor a horizontal rule. No entry is stored for them.
			throw new IllegalStateException("Could not create a descriptor for the specified ComponentAttributes: " + componentAttributes);
		}
		return componentDescriptor;
	}

	private PersistableTable getComponentDescriptors() {
		if (componentDescriptors == null) {
			this.setComponentDescriptors(new PersistableTable());
		}
		return componentDescriptors;
	}

	private void setComponentDescriptors(PersistableTable textualComponentDescriptors) {
		this.componentDescriptors = textualComponentDescriptors;
	}

	public TextualComponentDescriptor getTextualComponentDescriptor(String textualComponentDescriptorKey) {
		// Goes through the String overload, which only reads the table and never builds a
		// descriptor for an unseen key.
		return (TextualComponentDescriptor) this.getComponentDescriptor(textualComponentDescriptorKey);
	}
	
	public boolean contains(String componentDescriptorKey) {
		return this.getComponentDescriptors().contains(componentDescriptorKey);
	}
	
	public GraphicalComponentDescriptor getGraphicalComponentDescriptor(GraphicalComponentAttributes graphicalComponentAttributes) {
		return (GraphicalComponentDescriptor) this.getComponentDescriptor(graphicalComponentAttributes);
	}
	
	public GraphicalComponentDescriptor getGraphicalComponentDescriptor(String key) {
		return (GraphicalComponentDescriptor) this.getComponentDescriptor(key);
	}
	
	public ComponentDescriptor getComponentDescriptor(String descriptorKey) {
		return (ComponentDescriptor) this.getComponentDescriptors().get(descriptorKey);
	}

	/**
	 * Stores the descriptor under its own key, so a later attributes lookup with the same key
	 * returns it instead of creating a new one.
	 */
	public void put(ComponentDescriptor componentDescriptor) {
		String key = componentDescriptor.getKey();
		this.getComponentDescriptors().put(key, componentDescriptor);
	}

	/**
	 * Created once per factory and passed to every TextualComponentDescriptor built here, so those
	 * descriptors draw fonts from one shared cache.
	 */
	private FontDescriptorFactory getFontDescriptorFactory() {
		if(fontDescriptorFactory==null){
			fontDescriptorFactory = new FontDescriptorFactory();
		}
		return fontDescriptorFactory;
	}
}
