/*
 * Provides shared drawing resources for the SDK's UI: a static dark gradient, two cached 8 dp
 * round dot bitmaps (one gray, one red), and loaders that decode images packaged as classpath
 * resources. Each dot bitmap is drawn on first request, at the density of the context passed that
 * time, and reused afterwards. The caches have no locking, so concurrent first calls may each draw
 * one. The loaders return null rather than throwing.
 */
package com.dranero.escore.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.sdk.util.DeviceInfo;

import java.io.InputStream;

public class ImageLoader {
	/**
	 * A single shared drawable instance; its three stops form a dark, lighter, dark vertical band.
	 */
	public static final GradientDrawable WALL_TOP_BACKGROUND = new GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
					Color.parseColor("#303030"), Color.parseColor("#404040"),
					Color.parseColor("#303030") });

	private static Bitmap pointDown;
	private static Bitmap pointNormal;

	/**
	 * Draws a filled, antialiased gray circle that fills an 8 dp square bitmap. Later calls return
	 * the cached bitmap, whatever context they pass.
	 */
	public static Bitmap getPointDownBitmap(Context context) {
		if (pointDown == null) {
			Bitmap bitmap = Bitmap.createBitmap(
					DeviceInfo.dpToPx(context, 8), DeviceInfo.dpToPx(context, 8),
					Bitmap.Config.ARGB_8888);
			Canvas ca = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setAntiAlias(true);
			paint.setColor(Color.GRAY);
			ca.drawOval(new RectF(0, 0, DeviceInfo.dpToPx(context, 8), DeviceInfo.dpToPx(context, 8)),
					paint);

			pointDown = bitmap;
			return pointDown;
		} else {
			return pointDown;
		}
	}

	/**
	 * Same as getPointDownBitmap but red, and cached in its own field.
	 */
	public static Bitmap getPointNormalBitmap(Context context) {
		if (pointNormal == null) {
			Bitmap bitmap = Bitmap.createBitmap(
					DeviceInfo.dpToPx(context, 8), DeviceInfo.dpToPx(context, 8),
					Bitmap.Config.ARGB_8888);
			Canvas ca = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setAntiAlias(true);
			paint.setColor(Color.RED);
			ca.drawOval(new RectF(0, 0, DeviceInfo.dpToPx(context, 8), DeviceInfo.dpToPx(context, 8)),
					paint);

			pointNormal = bitmap;
			return pointNormal;
		} else {
			return pointNormal;
		}
	}

	/**
	 * Loads the resource relative to the given class, so a path without a leading slash resolves
	 * in that class's package. A missing resource still ends in null. OutOfMemoryError is caught
	 * separately because it is an Error, not an Exception.
	 */
	public static Drawable fetchDrawable(Class clazz, String rpath) {
		Drawable d = null;
		try {
			InputStream is = clazz.getResourceAsStream(rpath);
			d = BitmapDrawable.createFromStream(is, rpath);
			is.close();
		} catch (Exception ex) {
			LogUtil.error("[ERR]", "fetchDrawable: " + ex);
			d = null;
		} catch (OutOfMemoryError e) {
			LogUtil.error("[ERR]", "fetchDrawable: " + e);
			d = null;
		}

		return d;
	}

	/**
	 * Same as the other overload, but the path resolves against ImageLoader's own package, or
	 * against the classpath root if it starts with a slash.
	 */
	public static Drawable fetchDrawable(String path) {
		Drawable d = null;
		try {

			InputStream is = ImageLoader.class.getResourceAsStream(path);

			d = BitmapDrawable.createFromStream(is, path);
			is.close();
		} catch (Exception e) {
			LogUtil.error("[ERR]", "fetchDrawable: " + e);
			d = null;
		} catch (OutOfMemoryError e) {
			LogUtil.error("[ERR]", "fetchDrawable: " + e);
			d = null;
		}
		return d;
	}
}
