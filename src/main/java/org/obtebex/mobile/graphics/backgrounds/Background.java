package org.obtebex.mobile.graphics.backgrounds;

/** 
 * <p> A background to allow painting to a canvas in certain locations. </p>
 */
public abstract class Background
{
    /**
     * Extra inset width shared by all backgrounds; zero by default, and this class never reads it
     * itself.
     */
    public int borderWidth = 0;
    
    public abstract void paint(Object g, int x, int y, int width, int height);
    
    public void showNotify()
    {
    }
    
    public void hideNotify()
    {
    }
    
    public void releaseResources()
    {
    }
    
    /**
     * Returns false because a plain background has nothing to animate; subclasses override to
     * report a frame change.
     */
    public boolean animate()
    {
        return false;
    }
}
