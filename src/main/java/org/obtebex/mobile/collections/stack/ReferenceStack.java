package org.obtebex.mobile.collections.stack;

import java.util.Hashtable;
import java.util.Stack;

import org.obtebex.mobile.util.text.Text;

/**
 * A <code>ReferenceStack</code> maintains the current context when
 * using <code>push() & pop()</code> semantics. If a application has 
 * been registering listeners and when that listener is de-registered it 
 * must know where to restore the previous context to.
 * <p>
 * For example, if a screen pushes a new screen onto the stack and then 
 * removes it how would that screen know where to go to next? This can easiliy 
 * be done using a <code>String</code> which represents the previous 
 * reference if being used as a stack.
 * </p>
 * 
 */
public class ReferenceStack {

	/**
	 * Maps each context key to its most recently pushed object; each stack entry also keeps its own object.
	 */
	private final Hashtable hashtable;
	private final Stack stack;

	private class Entry {

		private String key;
		private long value;
		private Object object;

		public Entry(String key) {
			setKey(key);
		}

		/**
		 * A count of 0 means the push is no longer repeated, so the next pop removes the entry.
		 */
		private boolean shouldPop() {
			return (getValue() == 0);
		}

		private void incrementValue() {
			setValue(getValue() + 1);
		}

		private void decrementValue() {

			long val = getValue();

			// The count never goes below zero.
			if ( val > 0 ) {
				setValue(val - 1);
			}
		}

		private String getKey() {
			return key;
		}

		private void setKey(String key) {
			this.key = key;
		}

		private long getValue() {
			return value;
		}

		private void setValue(long value) {
			this.value = value;
		}
	}

	public ReferenceStack() {

		hashtable = new Hashtable();
		stack = new Stack();
	}

	/**
	 * This method will return the object stored as the current context. This is 
	 * useful if an application has pushed a new context (reference) and that context
	 * has used <code>Observation</code>/<code>Event</code> notification mechanisms and 
	 * other components need to know what the current context is for that application.
	 */
	public Object getCurrentContext() {

		Stack stack = getStack();
		Object value = null;

		if ( !stack.isEmpty() ) {

			// The top entry determines the current context.
			Entry entry = (Entry) stack.lastElement();

			value = entry.object;
		}

		return value;
	}
	
	public synchronized void pushReference(String reference) {
		pushReference(reference, reference);
	}
	
	/**
	 * Used to denote a potentially new context as the current context.
	 * <br><br><b>VERY IMPORTANT:</b> All calls to this method 
	 * must also be <code>popref</code>'d. This method associates a <code>String</code>
	 * with some context/object. The context/object being associated with the <code>String</code> is
	 * what will be returned by <code>getCurrentContext()</code>.
	 * 
	 * @param ctxt The <code>String</code> to put on the stack.
	 * 
	 * <br><br><b>VERY IMPORTANT:</b>
	 * This method is short-circuited such that pushing the same <code>String</code> 
	 * contiguously will only result in one entry being put on the stack. This is only 
	 * done for stack continuity.
	 */
	public synchronized void pushReference(String ctxt, Object object) {

	 	boolean pushRef = true;
	 	Stack stack = getStack();
		
	 	if ( !stack.isEmpty() ) {

			Entry entry = (Entry) stack.lastElement();

			// Pushing the same key again while it is on top only increments its count; the stored
			// object is not replaced.
			if ( Text.equals(ctxt, entry.getKey()) ) {
				pushRef = false;
				entry.incrementValue();
			}
		}
	 	
	 	if ( pushRef ) {
	 		Entry pushed = new Entry(ctxt);
	 		pushed.object = object;
	 		stack.push(pushed);
	 		// A key lower on the stack is overwritten here, and popping the upper entry then
	 		// removes that key from the table.
	 		getHashtable().put(ctxt, object);
	 	}
	}

	/**
	 * Pop the "reference" of this stack.
	 * <br><br><b>VERY IMPORTANT:</b> All calls to <code>pushref()</code> must also be <code>popref()</code>.
	 */
	public synchronized void popReference() {
		
		Stack stack = getStack();
		
		// Popping more times than pushing throws IllegalStateException.
		if ( stack.isEmpty() ) {
			throw new IllegalStateException("Stack is empty");
		}
	
		Entry entry = (Entry) stack.lastElement();
	
		if ( entry.shouldPop() ) {
			stack.pop();
			getHashtable().remove(entry.getKey());
		}
		else {
			entry.decrementValue();
		}
	}

	private Stack getStack() {
		return stack;
	}

	private Hashtable getHashtable() {
		return hashtable;
	}
}
