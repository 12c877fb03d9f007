/*
 * Collection that can be read, pushed and popped at both ends, head and tail; the int overloads
 * pop several elements at once.
 */
package org.obtebex.mobile.collections.stack;

import java.util.Collection;

public interface EdgeStack extends Collection {

	public abstract Object head();

	public abstract void popHead();

	public abstract void popHead(int amount);

	public abstract boolean pushHead(Object element);

	public abstract Object tail();

	public abstract void popTail();

	public abstract void popTail(int amount);

	public abstract boolean pushTail(Object element);

}
