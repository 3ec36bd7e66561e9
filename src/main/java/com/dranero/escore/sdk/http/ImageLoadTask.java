/*
 * Runnable that downloads one bitmap at the requested width and height through the loader, then
 * sends it, possibly null, to a Handler for display on that handler's thread.
 */
package com.dranero.escore.sdk.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class ImageLoadTask implements Runnable {
	private final String url;
	final UrlImageLoader loader;
	private final Context context;
	private final int width;
	private final int height;
	private final Handler handler;
	
	ImageLoadTask(UrlImageLoader loader, Context context, String url, final int w, final int h, Handler handler) {
		this.loader = loader;
		this.context = context;
		this.url = url;
		this.width = w;
		this.height = h;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		Bitmap bmp = this.loader.downloadBitmap(this.context, this.url, this.width, this.height);
		
		// A null bitmap is still sent, so a receiving ImageHandler can show its placeholder
		// instead of leaving the view unchanged.
		Message message = Message.obtain();
		message.obj = bmp;
		
		this.handler.sendMessage(message);
	}
}
