/*
 * Shows a single bitmap, passed as the BITMAP object extra, in an ImageView that fills the
 * activity; no layout resource is used. The view is created and stored before the bitmap is
 * applied, and a missing bitmap leaves it empty.
 */
package com.alnenex.android.common.ui.reader;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.alnenex.android.common.ui.EreaderActivity;
import com.alnenex.android.common.util.Intents;

/**
 * Displays a large image in a window. 
 *
 **/
public class ImageViewerActivity extends EreaderActivity
{
	@Override
	protected void afterOnCreate(Bundle savedInstanceState)
	{
		super.afterOnCreate(savedInstanceState);
		
		ImageView imageView = new ImageView(this);
		setImageView(imageView);
		setContentView(imageView);
		setImageBitmap();
	}
	
	protected void setImageBitmap()
	{
		Bitmap bitmap = (Bitmap) getObjectExtra(Intents.BITMAP);
		setImageBitmap(bitmap);
	}
	
	protected void setImageBitmap(Bitmap bitmap)
	{
		if (bitmap != null)
		{
			getImageView().setImageBitmap(bitmap);
		}
	}
	
	
	private ImageView imageView;
	private ImageView getImageView()
	{
		return imageView;
	}
	
	private void setImageView(ImageView imageView)
	{
		this.imageView = imageView;
	}
}
