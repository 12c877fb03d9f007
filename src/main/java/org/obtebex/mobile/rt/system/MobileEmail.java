package org.obtebex.mobile.rt.system;

import java.util.Map;
import java.util.Set;

import org.obtebex.mobile.rt.SingletonImplementationInjectable;

public abstract class MobileEmail implements SingletonImplementationInjectable {
    /**
     * Sentinel folder type meaning any folder, chosen as a value not used by real types.
     */
    protected static final int FOLDER_TYPE_ANY = -9999;

    private static MobileEmail myself;

    private static String IMPLEMENTATION_CLASS_NAME;

    static {
        IMPLEMENTATION_CLASS_NAME = org.obtebex.mobile.rt.android.system.Email.class.getName();
    }

    /**
     * Double-checked lazy creation; load failures become a RuntimeException with only the message.
     */
    public static MobileEmail instance() {
        if (myself == null) {
            synchronized (MobileEmail.class) {
                if (myself == null) {
                    try {
                        myself = (MobileEmail) Class.forName(IMPLEMENTATION_CLASS_NAME).newInstance();
                    } catch (Throwable t) {
                        throw new RuntimeException(t.getMessage());
                    }
                }
            }
        }
        return myself;
    }

    protected MobileEmail() {
    }

    public abstract Set getAllEmailAddresses();

    public abstract Set getUniqueStores();

    public abstract String getDefaultEmailAddress();

    /**
     * Attaches a folder listener to any folder type
     * @param folderListener
     */
    public abstract void attachFolderListener(Object folderListener);

    public abstract void attachFolderListener(Object folderListener, int folderType);

    /**
     * Attaches a view listener to the email stores
     * @param viewListener
     */
    public abstract void attachViewListener(Object viewListener);

    /**
     * Removes a folder listener from any folder type
     * @param folderListener
     */
    public abstract void removeFolderListener(Object folderListener);

    public abstract void removeFolderListener(Object folderListener, int folderType);

    /**
     * Gets all of the header data of a particular mobile message
     * 
     * @param message The mobile message
     * @return A Map containing all of the header content and also includes the content type
     */
    public abstract Map getHeaderContent(Object message);

    /**
     * Gets the entire content of a multipart in a mobile message.
     * 
     * @param newMessage The mobile message
     * @return A String containing all the content of the mobile message
     */
    public abstract String getMultipartBodyContent(Object newMessage);

    /**
     * Gets the from address of a mobile message
     * @param message The mobile message
     * @return the String represenation of the from address
     */
    public abstract String getFromAddress(Object message);

    /**
     * Checks if there is any unread mail
     * @return true if there are unread messages, false if not
     */
    public abstract boolean hasUnreadMessages();

    /**
     * Displays a messagelist screen with a preloaded draft message.
     * 
     * @param addresses The email addresses to appear in the "To" field
     * @param subject The subject to appear in the "Subject" field
     * @param content The content to appear in the "Body" field
     */
    public abstract void createAndShowNewEmail(String[] addresses, String subject, String content);

}
