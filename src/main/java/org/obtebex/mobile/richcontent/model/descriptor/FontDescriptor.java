/*
 * Read-only font properties that FontAttributes can copy from, plus an identifying key string.
 */
package org.obtebex.mobile.richcontent.model.descriptor;

import org.obtebex.mobile.rt.persistence.Persistable;

public interface FontDescriptor extends Persistable {

    String getFamily();

    int getSize();

    boolean isBold();

    boolean isItalic();

    boolean isUnderlined();

    boolean isOverstrike();

    String getKey();

}
