/*
 * Supplies one Universal Image Loader option set, built on the first call and reused afterwards.
 */
package net.kk.yalta.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import net.kk.yalta.R;

public class DisplayOptions {
	private static DisplayImageOptions options;
    public static DisplayImageOptions getOption(){
    	if(options == null){
    		// The placeholder covers loading, empty URIs and failures. RGB_565 uses two bytes per
    		// pixel, and IN_SAMPLE_INT decodes at an integer downsampling factor.
    		options = new DisplayImageOptions.Builder()
    		 .showStubImage(R.drawable.none_pic)
    		 .showImageForEmptyUri(R.drawable.none_pic)
    		 .bitmapConfig(Bitmap.Config.RGB_565)
			 .showImageOnFail(R.drawable.none_pic)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.build();
    	}	
		return options;
	}
}
