/*
 * Abstract image loader whose platform implementation is named when this class loads and created
 * once, under a lock, by instance(). Decoded bitmaps are cached under getCacheKey(resourceName).
 * getBitmapWithCache checks the cache first; on a miss it obtains the bytes from a
 * ResourceResolver, decodes them with getBitmapWithoutCache and stores the result. By default that
 * resolver forwards to the subclass's resolveResourceAsBytes. The remaining decoding and sizing
 * operations are left to the implementation.
 */
package org.obtebex.mobile.rt.graphics;

import java.io.IOException;

import javassist.runtime.DotClass;

import org.obtebex.mobile.rt.SingletonImplementationInjectable;
import org.obtebex.mobile.util.cache.Cache;
import org.obtebex.mobile.util.cache.ExpiringItemCacheDecorator;
import org.obtebex.mobile.util.cache.adapter.AsynchronousMapAdapter;

public abstract class MobileImages implements SingletonImplementationInjectable
{
    /**
     * Cache of decoded bitmaps used by every cache method through getImagesCache(), which
     * subclasses may override.
     */
    private final Cache imagesCache = new ExpiringItemCacheDecorator(new AsynchronousMapAdapter());
    /**
     * Default resolver for the two-argument getBitmapWithCache; it forwards to this object's
     * resolveResourceAsBytes.
     */
    private final ResourceResolver resourceResolver = new MyResourceResolver();
    private static MobileImages myself;
    private static String instanceClassName;

    // Platform implementation that instance() creates
    static
    {
        Class implementationClass;
        try
        {
            implementationClass = Class.forName("org.obtebex.mobile.rt.android.graphics.Images");
        }
        catch (ClassNotFoundException e)
        {
            throw DotClass.fail(e);
        }
        instanceClassName = implementationClass.getName();
    }

    public static MobileImages instance()
    {
        if (myself == null)
        {
            // Double-checked creation: the second null test inside the lock stops two threads that
            // both saw null from each creating an instance.
            synchronized (MobileImages.class)
            {
                if (myself == null)
                {
                    try
                    {
                        myself = (MobileImages) Class.forName(instanceClassName).newInstance();
                    }
                    catch (Throwable e)
                    {
                        // Any failure, including a wrong class type, is wrapped as a
                        // RuntimeException carrying only its message.
                        throw new RuntimeException(e.getMessage());
                    }
                }
            }
        }
        return myself;
    }

    /**
     * Protected, so only subclasses can be constructed, as instance() does reflectively.
     */
    protected MobileImages()
    {
    }

    public abstract String getScreenDimensionedImageUrl(Class classReference, String qScreenName, String baseUrl);

    public abstract Object createEncodedImageNoCache(String resourceName, Class classReference) throws IOException;

    public abstract Object createEncodedImageNoCache(String resourceName, byte[] imageData) throws IOException;

    public abstract Object createScaledBitmap(String resourceName, Class classReference, int scaleFactor) throws IOException;

    public abstract Object createScaledBitmap(String resourceName, Class classReference, int desiredWidth, int desiredHeight) throws IOException;

    public abstract int getHeight(Object bitmap);

    public abstract int getWidth(Object bitmap);

    /**
     * True when the cache holds a non-null value under this resource's key.
     */
    public boolean isCached(String resourceName)
    {
        return (getImagesCache().get(getCacheKey(resourceName)) != null);
    }

    /**
     * Subclasses can override this to map a resource name to a cache key; by default the key is
     * the name itself. Every cache method goes through it, so lookups and stores stay consistent.
     */
    protected String getCacheKey(String resourceName)
    {
        return resourceName;
    }

    public Object getBitmapWithCache(String resourceName, Class classReference) throws IOException
    {
        return getBitmapWithCache(resourceName, classReference, getResourceResolver());
    }

    /**
     * A cache hit returns at once without calling the resolver. On a miss, the resolver's bytes go
     * to the byte-array overload, which checks the cache again, decodes and caches the bitmap, and
     * throws IOException when the bytes are null. The IllegalArgumentException is reached only
     * when that overload returns null, that is, when getBitmapWithoutCache produced null.
     */
    public Object getBitmapWithCache(String resourceName, Class classReference, ResourceResolver resourceResolver) throws IOException
    {
        Object bitmap = getImagesCache().get(getCacheKey(resourceName));

        if (bitmap == null)
        {
            byte[] imageData = resourceResolver.resolveResourceAsBytes(resourceName, classReference);
            bitmap = getBitmapWithCache(resourceName, imageData);
        }

        if (bitmap == null)
        {
            throw new IllegalArgumentException("Failed to get getBitmap(" + resourceName + ", " + classReference + ")");
        }
        return bitmap;
    }

    /**
     * Decodes only on a miss; when the key is already cached, imageData is ignored, even if it is
     * null.
     */
    public Object getBitmapWithCache(String resourceName, byte[] imageData) throws IOException
    {
        Object bitmap = getImagesCache().get(getCacheKey(resourceName));

        if (bitmap == null)
        {
            if (imageData == null)
            {
                throw new IOException("Failed to get getBitmap(" + resourceName + "). No image data found.");

            }

            bitmap = getBitmapWithoutCache(resourceName, imageData);
            // Stores whatever getBitmapWithoutCache returned, under the key from getCacheKey.
            addToCache(resourceName, bitmap);
        }

        return bitmap;
    }

    public abstract Object getBitmapWithoutCache(String resourceName, byte[] imageData) throws IOException;

    public void addToCache(String resourceName, Object bitmap)
    {
        getImagesCache().put(getCacheKey(resourceName), bitmap);
    }

    public void removeFromCache(String resourceName)
    {
        getImagesCache().remove(getCacheKey(resourceName));
    }

    public void clearCache()
    {
        getImagesCache().clear();
    }

    protected Cache getImagesCache()
    {
        return imagesCache;
    }

    protected abstract byte[] resolveResourceAsBytes(String resourceName, Class classReference) throws IOException;

    private ResourceResolver getResourceResolver()
    {
        return this.resourceResolver;
    }

    /**
     * Non-static inner class, so it can call the enclosing instance's protected
     * resolveResourceAsBytes.
     */
    private class MyResourceResolver implements ResourceResolver
    {
        public byte[] resolveResourceAsBytes(String resourceName, Class classReference) throws IOException
        {
            return MobileImages.this.resolveResourceAsBytes(resourceName, classReference);
        }
    }
}
