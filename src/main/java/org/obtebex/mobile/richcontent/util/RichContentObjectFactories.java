/*
 * Holds a single static RichContentObjectFactory. It stays null until setObjectFactory is called,
 * and the descriptor factories need it set first.
 */
package org.obtebex.mobile.richcontent.util;

public class RichContentObjectFactories {

    private static RichContentObjectFactory objectFactory;

    public static RichContentObjectFactory getObjectFactory() {
        return objectFactory;
    }

    public static void setObjectFactory(RichContentObjectFactory richContentObjectFactory) {
        RichContentObjectFactories.objectFactory = richContentObjectFactory;
    }
    
}
