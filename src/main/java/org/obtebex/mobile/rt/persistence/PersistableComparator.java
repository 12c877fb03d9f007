package org.obtebex.mobile.rt.persistence;

public interface PersistableComparator
{
    /**
     * Return values of compare(), matching the usual negative, zero and positive ordering
     * convention.
     */
    public static final int PRECEDES = -1;

    public static final int EQUIVALENT = 0;

    public static final int FOLLOWS = 1;

    /**
	 * Returns whether the first transferable precedes the second,
	 * if they are equivalent or if the first one follows the second.
	 */
    public int compare(Persistable transferable1, Persistable transferable2);
}
