/*
 * Holds the listener array for one event class. The array starts as 10 null slots. Adding fills
 * the first null slot or grows the array by one, and removing nulls the matching slots without
 * shrinking it. Counting the non-null slots lets the component drop empty entries. Anyone
 * iterating getEventListeners must skip nulls.
 */
package org.obtebex.mobile.event.dispatcher.component;

import org.obtebex.mobile.event.EventListener;

final class EventClassEntry {

    private Class eventClass;
    private EventListener[] eventListeners;

    public EventClassEntry(Class eventClass) {
        setEventClass(eventClass);
        setEventListeners(new EventListener[10]);
    }

    /**
     * Example: with all 10 slots taken, an 11th listener copies the array into a new one of length
     * 11 and stores the listener in the last slot. Later additions reuse freed null slots first.
     */
    public synchronized void addEventListener(EventListener eventListener) {
        EventListener[] tmpEventListeners = getEventListeners();
        for (int i = 0; i < tmpEventListeners.length; i++)
            if (tmpEventListeners[i] == null) {
                tmpEventListeners[i] = eventListener;
                return;
            }
        EventListener[] tmpListeners2 = new EventListener[tmpEventListeners.length + 1];
        System.arraycopy(tmpEventListeners, 0, tmpListeners2, 0, tmpEventListeners.length);
        tmpListeners2[tmpListeners2.length - 1] = eventListener;
        setEventListeners(tmpListeners2);
    }

    /**
     * Nulls every slot equal to the listener, so one call fully removes a listener that was added
     * twice. A null argument is ignored.
     */
    public void removeEventListener(EventListener eventListener) {
        if (eventListener != null) {
            EventListener[] tmpEventListeners = getEventListeners();

            for (int i = 0; i < tmpEventListeners.length; i++)
                if (eventListener.equals(tmpEventListeners[i])) {
                    tmpEventListeners[i] = null;
                }
        }
    }

    int actualEventListenerCount() {
        EventListener[] tmpEventListeners = getEventListeners();
        int counter = 0;
        for (int i = 0; i < tmpEventListeners.length; i++)
            if (tmpEventListeners[i] != null) {
                counter++;
            }
        return counter;
    }

    public Class getEventClass() {
        return eventClass;
    }

    public EventListener[] getEventListeners() {
        return eventListeners;
    }

    private void setEventListeners(EventListener[] eventListeners) {
        this.eventListeners = eventListeners;
    }

    public void setEventClass(Class eventClass) {
        this.eventClass = eventClass;
    }
}
