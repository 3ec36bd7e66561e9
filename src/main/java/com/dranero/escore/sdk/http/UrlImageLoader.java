/*
 * Singleton image loader that fills an ImageView from three tiers: soft references in memory, one
 * file per URL in a .res folder under YJFDownloads, and the network. display checks memory and
 * then disk on the caller's thread. On a miss it shows the placeholder and queues the URL on a
 * pool of three threads through asyncLoad. downloadBitmap fetches the bytes over HTTP, writes them
 * to the disk cache, decodes and optionally scales them, and keeps small results in memory. clear
 * empties the memory cache and the view tags and recycles the placeholder.
 */
package com.dranero.escore.sdk.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import com.AlsaLia.net.engine.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpGet;

public enum UrlImageLoader {
	/**
	 * The single enum constant gives one loader per class loader, so its caches, view tags and
	 * pool are shared by every caller.
	 */
	INSTANCE;
	/**
	 * Maps each URL to a SoftReference of its bitmap; the garbage collector may clear a referent
	 * under memory pressure, so an entry can outlive its bitmap. Synchronized because pool threads
	 * and the UI thread both use it.
	 */
	private final Map memoryCache = Collections.synchronizedMap(new HashMap());
	/**
	 * At most three loads run at once and the rest queue; clear does not shut the pool down.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Holds the last URL asked for each view; weak keys let a discarded view be collected.
	 */
	Map viewTags = Collections.synchronizedMap(new WeakHashMap());
	Bitmap placeholder;
	
	public Bitmap getFromMemory(String url) {
		if (this.memoryCache.containsKey(url)) {
			SoftReference ref = (SoftReference) this.memoryCache.get(url);
			// Null both for a URL never cached and for one whose soft reference was cleared;
			// callers treat both as a miss.
			return (Bitmap) ref.get();
		}
		return null;
	}
	
	public void asyncLoad(Context context, String url, ImageView target, final int width, final int height) {
		// A Handler binds to the Looper of the thread that creates it, so this must run on a
		// thread with a Looper, such as the UI thread display runs on.
		Handler handler = new ImageHandler(this, target, url);
		this.executor.submit(new ImageLoadTask(this, context, url, width, height, handler));
	}
	
	public void display(Context context, String url, ImageView imageView, final int w, final int h) {
		// Recorded before any lookup, so a reused view's tag is replaced even when the new picture
		// is found at once.
		this.viewTags.put(imageView, url);
		// Check in-memory cache, then the local file cache
		Bitmap result = getFromMemory(url);
		
		if (result == null) {
			// A disk hit is decoded with sampling but is not added to the memory cache.
			result = loadLocalBitmap(context, url);
		}
		
		if (result != null) {
			imageView.setImageBitmap(result);
		} else {
			// Init imageview with placeholder
			imageView.setImageBitmap(this.placeholder);
			this.asyncLoad(context, url, imageView, w, h);
		}
	}
	
	final Bitmap downloadBitmap(Context context, String url, final int w, final int h) {
		try {
			HttpGet get = new HttpGet(url);
			byte[] data = HttpUtil.getBytesByGet(get);
			// The raw bytes go to disk before decoding; if a file for this URL already exists it
			// is left as it is.
			saveLocalBitmap(context, data, url);
			
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// A positive w scales to exactly w by h, ignoring aspect ratio; zero or a negative
			// value keeps the decoded size.
			if (w > 0) {
				bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);

			}
			// Only requests with w below 100 are kept in memory, including unscaled ones with w 0;
			// the gallery's 320 by 480 request is cached on disk only.
			if (w < 100) {
				this.memoryCache.put(url, new SoftReference<Bitmap>(bitmap));

			}
			return bitmap;
		} catch (Exception e) {
			// Any exception from the network, decoding or scaling ends here and yields null.
			LogUtil.error("[ERR]", "downloadBitmap: " + e);
		}
		return null;

	}

	private Bitmap loadLocalBitmap(Context context, String url) {
		try {
			File cacheFile = new File(this.getCacheDir(context) + ".res" + File.separator + URLEncoder.encode(url));
			if ((cacheFile.exists()) && (cacheFile.isFile())) {
				// Decode image size
				BitmapFactory.Options o = new BitmapFactory.Options();
				// A bounds-only decode reads the size without allocating pixels.
				o.inJustDecodeBounds = true;
				
				FileInputStream in = new FileInputStream(cacheFile);
				BitmapFactory.decodeFileDescriptor(in.getFD(), null, o);
				// Closed and reopened because the first decode consumed the stream.
				in.close();
				
				// Images larger than 390px are sampled down by the ratio of their shorter side
				int scale = 1;
				final int REQUIRED_SIZE = 390;
				int width_tmp = o.outWidth, height_tmp = o.outHeight;
				// E.g. 1080 by 1920: 1080 / 390 = 2.77 rounds to 3. A thin 1000 by 100 image gives
				// 100 / 390 = 0.26, which rounds to 0, and BitmapFactory treats a sample size of 1
				// or less as 1.
				if ((width_tmp > REQUIRED_SIZE) || (height_tmp > REQUIRED_SIZE)) {
					if (width_tmp > height_tmp) {
						scale = Math.round(height_tmp / (float) REQUIRED_SIZE);
					} else {
						scale = Math.round(width_tmp / (float) REQUIRED_SIZE);
					}
				}

				
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inJustDecodeBounds = false;
				o2.inSampleSize = scale;
				
				in = new FileInputStream(cacheFile);
				try {
					return BitmapFactory.decodeFileDescriptor(in.getFD(), null, o2);
				} finally {
					in.close();
				}
			}
		} catch (OutOfMemoryError e) {
			// An image too large for memory yields null, so display shows the placeholder and
			// starts a network load.
			LogUtil.error("[ERR]", "getLocalImg: " + e);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns true if a file for the URL already exists, without rewriting it, and true after a
	 * successful write. Returns false for null or empty data and for write exceptions.
	 */
	private boolean saveLocalBitmap(Context context, byte[] data, String url) {
		try {
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			
			String folder = this.getCacheDir(context) + ".res" + File.separator;
			File cacheFile = new File(folder + URLEncoder.encode(url));
				if (!cacheFile.exists()) {
					if (!cacheFile.getParentFile().exists()) {
						// Parent folders are made before the empty-data check, so they may exist
						// even when nothing is saved.
						cacheFile.getParentFile().mkdirs();
					}
					if ((data == null) || (data.length <= 0)) {
						return false;
					}
					
					cacheFile.createNewFile();
					try {
						fos = new FileOutputStream(cacheFile);
						bos = new BufferedOutputStream(fos);
						bos.write(data);
						bos.flush();
					}catch (Exception e) {
						LogUtil.error("[ERR]", "saveImg: " + e);
						// The partial file is removed so a later save does not skip it as existing
						// and a later load does not read a truncated image.
						cacheFile.delete();
						return false;
					} catch (OutOfMemoryError e) {
						LogUtil.error("[ERR]", "saveImg: " + e);
					} finally {
						if(bos != null) {
							try {
								bos.close();
							} catch(Exception e) {
								LogUtil.error("[ERR]", "saveImg: " + e);
							} catch(OutOfMemoryError e) {
								LogUtil.error("[ERR]", "saveImg: " + e);
							}
						}
						
						if(fos != null) {
							try {
								fos.close();
							} catch(Exception e) {
								LogUtil.error("[ERR]", "saveImg: " + e);
							} catch(OutOfMemoryError e) {
								LogUtil.error("[ERR]", "saveImg: " + e);
							}
						}
					}
				}

				return true;
			} catch (Exception e) {
				LogUtil.error("[ERR]", "saveImg: " + e);
			} catch (OutOfMemoryError e) {
				LogUtil.error("[ERR]", "saveImg: " + e);
			}
			return false;
		}
	
	private String getCacheDir(Context context) {
		if (this.isSdCardMounted()) {
			// Both branches end in /YJFDownloads/, so the .res appended by callers gives a hidden
			// .res subfolder inside it.
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/YJFDownloads/";
		}
		return Environment.getDataDirectory().getAbsolutePath() + File.separator + "data" + File.separator + context.getPackageName() + "/YJFDownloads/";
	}
	private Boolean isSdCardMounted() {
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		return "mounted".equals(Environment.getExternalStorageState());
	}
	
	public void clear() {
		// Empties only the memory cache and the view tags; disk files and queued loads stay.
		if (this.memoryCache != null) {
			this.memoryCache.clear();
		}
		if (this.viewTags != null) {
			this.viewTags.clear();
		}
		if ((this.placeholder != null) && (!this.placeholder.isRecycled())) {
			this.placeholder.recycle();
		}
	}
}
