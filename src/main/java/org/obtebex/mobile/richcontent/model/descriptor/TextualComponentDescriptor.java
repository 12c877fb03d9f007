/*
 * Text component descriptor that turns the attributes' font settings into a FontDescriptor through
 * the supplied factory.
 */
package org.obtebex.mobile.richcontent.model.descriptor;

import org.obtebex.mobile.richcontent.util.FontDescriptorFactory;
import org.obtebex.mobile.rt.persistence.Persistable;

public class TextualComponentDescriptor extends ComponentDescriptor implements Persistable {

    private final FontDescriptor fontDescriptor;

    public TextualComponentDescriptor(TextualComponentAttributes attributes, FontDescriptorFactory fontFactory) {

        super(attributes);
        // The base constructor has already captured the key, which includes the font attributes'
        // key.
        this.fontDescriptor = fontFactory.getFontDescriptor(attributes.getFontAttributes());
    }

    public FontDescriptor getFontDescriptor() {
        return this.fontDescriptor;
    }
}
