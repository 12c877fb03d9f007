/*
 * Attributes for graphical components; adds no fields, only passes constructors through.
 */
package org.obtebex.mobile.richcontent.model.descriptor;

public class GraphicalComponentAttributes extends ComponentAttributes {

    public GraphicalComponentAttributes(ComponentAttributes attributes) {
        super(attributes);
    }

    public GraphicalComponentAttributes() {

    }
}
