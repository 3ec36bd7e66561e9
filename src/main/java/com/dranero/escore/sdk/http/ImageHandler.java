/*
 * Delivers a downloaded bitmap to an ImageView on the handler's thread, but only while the
 * loader's viewTags map still ties that view to this handler's URL.
 */
package com.dranero.escore.sdk.http;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class ImageHandler extends Handler {
	private final ImageView target;
	private final String url;
	final UrlImageLoader loader;
	
	ImageHandler(UrlImageLoader loader, ImageView target, String url) {
		this.loader = loader;
		this.target = target;
		this.url = url;
	}
	
	@Override
	public void handleMessage(Message message) {
		String currentUrl = (String) this.loader.viewTags.get(this.target);
		// If the view has since been tagged with another URL or untagged, this result is stale and
		// is ignored; a null bitmap shows the loader's placeholder instead.
		if ((currentUrl != null) && (currentUrl.equals(this.url))) {
			if (message.obj != null) {
				this.target.setImageBitmap((Bitmap) message.obj);
			} else {
				this.target.setImageBitmap(this.loader.placeholder);
			}
		}
	}
}
