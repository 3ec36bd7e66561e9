/*
 * Image view that can play an animated GIF: the constructor decodes the stream into a Movie, and
 * when isGif is true onDraw draws the frame for the time elapsed since the first draw and
 * invalidates at once to schedule the next frame. With isGif false it draws as a plain ImageView,
 * so callers must set a drawable themselves.
 */
package com.dranero.escore.plaque;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

import java.io.InputStream;

public class MovieImageView extends ImageView {
    ImageView imageView = null;
    private Movie movie;
    private long movieStart;
    private Boolean isGif;

    public MovieImageView(Context context, InputStream stream, Boolean isGif) {
        super(context);
        this.isGif = isGif;
        this.movie = Movie.decodeStream(stream);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(this.isGif) {
            long now = SystemClock.uptimeMillis();
            if(this.movieStart == 0L) {
                this.movieStart = now;
            }

            if(this.movie != null) {
                int duration = this.movie.duration();
                if(duration == 0) {
                    duration = 1000;
                }

                // Frame time loops over the duration: for a 1200 ms movie, 2500 ms after the first
                // draw gives frame time 100 ms; a duration of 0 becomes 1000 so the modulo never
                // divides by zero.
                int relTime = (int)((now - this.movieStart) % duration);
                this.movie.setTime(relTime);
                this.movie.draw(canvas, 0.0F, 0.0F);
                this.invalidate();
            }
        } else {
            super.onDraw(canvas);
        }

    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onDetachedFromWindow() {
        if(this.movie != null) {
            // After detach the movie is gone, so a reattached GIF view draws nothing.
            this.movie = null;
        }

        super.onDetachedFromWindow();
    }
}
