/*
 * Supplies the image width and height that the descriptor base class asks for by decoding the file
 * named by getFilename into a Bitmap. Each width or height query decodes the file again, and a
 * file that cannot be decoded yields 0.
 */
package org.obtebex.android.richcontent.descriptors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.obtebex.mobile.richcontent.model.descriptor.AbstractImageDescriptor;
import org.obtebex.mobile.richcontent.model.descriptor.ImageAttributes;

public class ImageDescriptor extends AbstractImageDescriptor
{
    public ImageDescriptor(ImageAttributes imageAttributes)
    {
        super(imageAttributes);
    }
    
    public Bitmap getBitmap()
    {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
        Bitmap result = BitmapFactory.decodeFile(getFilename());
        return result;
    }

    @Override
    protected int getImageWidth()
    {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) { return 0; }
        
        int result = bitmap.getWidth();
        return result;
    }

    @Override
    protected int getImageHeight()
    {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) { return 0; }
        
        int result = bitmap.getHeight();
        return result;
    }
}
