/*
 * Downloads one image from a URL when run and passes the bytes on in up to three steps. First the
 * bytes are scaled to a PNG when both target sizes are set. Then they are saved in CoverImageStore
 * under the URL string when persist is true. Finally they are broadcast with the URL in an
 * UPDATE_COVER_IMAGE intent when a context was given. Any exception is logged and stops the
 * remaining steps.
 */
package com.alnenex.android.common.service.book;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.alnenex.android.common.store.CoverImageStore;
import com.alnenex.android.common.util.Intents;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.obtebex.android.util.Bitmaps;
import org.obtebex.android.util.text.Text;
import org.obtebex.mobile.util.io.IOUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageDownloadRunnable implements Runnable {
	
	private static final Logger log = LoggerFactory.getLogger(ImageDownloadRunnable.class);

	private String url;
    private boolean persist;
    private Context context;
    private int scaledWidth;
    private int scaledHeight;

    public ImageDownloadRunnable(String coverUrl, boolean persist) {
        // Without a context no broadcast is sent, so the image can only be persisted.
        this(null, coverUrl, persist);
    }

    public ImageDownloadRunnable(Context context, String coverUrl, boolean persist) {
    
    	super();
    	
        // -1 in either size means no scaling; enableScaling and disableScaling change both sizes.
        scaledWidth = -1;
        scaledHeight = -1;

        setContext(context);
        setUrl(coverUrl);
        setPersist(persist);
    }

    public void enableScaling(int desiredWidth, int desiredHeight) {
        setScaledWidth(desiredWidth);
        setScaledHeight(desiredHeight);
    }

    public void disableScaling() {
        setScaledHeight(-1);
        setScaledWidth(-1);
    }

    public void run() {
        
    	String urlString = getUrl();

        try {
        
            log.info("Downloading image: " + urlString);

            URL url = new URL(urlString);

            InputStream inputStream = url.openStream();

            try {
            
            	byte[] data = IOUtility.getInputStreamAsByteArray(inputStream);

                if (isScalingEnabled() == true) {
                    // Scaling happens before persisting, so the store and the broadcast both get
                    // the scaled bytes.
                    data = getScaledImageData(data);
                }

                if (isPersist() == true) {
                    CoverImageStore.instance().persist(urlString, data);
                }

                if (getContext() != null) {
                    Intent intent = new Intent(Intents.UPDATE_COVER_IMAGE);
                    intent.putExtra(Intents.IMAGE_DATA, data);
                    // The URL extra lets receivers tell which cover the bytes belong to.
                    intent.putExtra(Intents.URL, urlString);

                    getContext().sendBroadcast(intent);
                }

            } finally {
            
            	// The stream is closed and the finish is logged even when reading, scaling or
            	// storing fails.
            	IOUtility.safeClose(inputStream);

                log.info("Finished downloading image: " + urlString);
            }

        } catch (Exception e) {
        	log.error("Error downloading cover from url: " + urlString, e);
        }
    }

    private boolean isScalingEnabled() {
        // Both sizes must be set, e.g. enableScaling(120, -1) leaves scaling off.
        return getScaledHeight() != -1 && getScaledWidth() != -1;
    }

    private byte[] getScaledImageData(byte[] data) {
        Bitmap bitmap = Bitmaps.safeDecodeByteArray(data);

        bitmap = Bitmaps.createScaledBitmap(bitmap, getScaledWidth(), getScaledHeight());

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);

        data = outputStream.toByteArray();

        return data;
    }

    private String getUrl() {
        return url;
    }

    private void setUrl(String url) {
    	
        if (Text.isNull(url)) {
        	// A missing URL fails in the constructor rather than in run.
        	throw new IllegalArgumentException("Cannot download an image from a null URL.");
        }

        this.url = url;
    }

    private Context getContext() {
        return context;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private boolean isPersist() {
        return persist;
    }

    private void setPersist(boolean persist) {
        this.persist = persist;
    }

    private int getScaledWidth() {
        return scaledWidth;
    }

    private void setScaledWidth(int scaledWidth) {
        this.scaledWidth = scaledWidth;
    }

    private int getScaledHeight() {
        return scaledHeight;
    }

    private void setScaledHeight(int scaledHeight) {
        this.scaledHeight = scaledHeight;
    }
}
