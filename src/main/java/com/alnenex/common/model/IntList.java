/*
 * A fixed-capacity list of primitive ints: add appends at the current size, and get returns an
 * element only for indexes below that size.
 */
package com.alnenex.common.model;

public class IntList
{

    private final int[] list;
    private int size = 0;

    public IntList(int capacity)
    {
        this.list = new int[capacity];
    }

    /**
     * The array never grows, so once size equals the constructor's capacity another add throws
     * ArrayIndexOutOfBoundsException before size changes.
     */
    public void add(int i)
    {
        final int[] aList = getList();
        final int elementsInList = getSize();
        aList[elementsInList] = i;
        setSize(getSize() + 1);
    }

    public int get(int index)
    {
        if(!isValidIndex(index))
        {
            throw new IndexOutOfBoundsException(new StringBuffer("The list has ").append(getSize()).append(" item(s).  ").append(index).append(" is an invalid index.").toString());
        }

        final int[] aList = getList();
        return aList[index];
    }

    /**
     * Valid indexes run from 0 to size minus 1; with size 3, index 3 fails, and with size 0 every
     * index fails.
     */
    private boolean isValidIndex(int index)
    {

        if(index < 0)
        {
            return false;
        }

        final int lastValidIndex = getSize() - 1;
        if(index > lastValidIndex)
        {
            return false;
        }

        return true;
    }

    private int[] getList()
    {
        return this.list;
    }

    private int getSize()
    {
        return this.size;
    }

    private void setSize(int size)
    {
        this.size = size;
    }
}
