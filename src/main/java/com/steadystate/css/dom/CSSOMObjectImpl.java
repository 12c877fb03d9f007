/*
 * Keeps per-object user data in a map that is created lazily on first access, so objects that
 * never store data allocate no map.
 */
package com.steadystate.css.dom;

import java.util.Hashtable;
import java.util.Map;

public class CSSOMObjectImpl implements CSSOMObject {

    private Map userDataMap;

    public CSSOMObjectImpl() {
    }

    public Map getUserDataMap() {
        // The default Hashtable rejects null keys and values, so setUserData with a null key or
        // null data throws NullPointerException.
        if (userDataMap == null)
            userDataMap = new Hashtable();
        return userDataMap;
    }

    public void setUserDataMap(final Map userDataMap) {
        // The supplied map is used directly, not copied. Passing null makes the next access create
        // a fresh empty Hashtable.
        this.userDataMap = userDataMap;
    }

    /**
     * @see com.steadystate.css.dom.CSSOMObject#getUserData(java.lang.String)
     */
    @Override
    public Object getUserData(final String key) {
        return getUserDataMap().get(key);
    }

    /**
     * @see com.steadystate.css.dom.CSSOMObject#setUserData(java.lang.String, java.lang.Object)
     */
    @Override
    public Object setUserData(final String key, final Object data) {
        // Returns the value previously stored under the key, or null if there was none.
        return getUserDataMap().put(key, data);
    }

}
