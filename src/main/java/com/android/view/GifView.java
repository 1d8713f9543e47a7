/*
 * Reads a whole stream into memory, tries it as an animated Movie and otherwise decodes it as a
 * still bitmap, then draws whichever it got stretched over the padded content area. play() sets
 * the start time and lets onDraw reschedule itself every frame until the view is detached. Before
 * play(), frames are picked from uptime against a start time of 0.
 */
package com.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Draws a GIF scaled to the view; a file that is no movie is drawn as a still bitmap.
 */
public class GifView extends View {
    private Movie movie;
    private Bitmap bitmap;
    private long startTime;
    private boolean playing;

    public GifView(Context context) {
        super(context);
    }

    public void setGifInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        byte[] data = out.toByteArray();
        movie = Movie.decodeByteArray(data, 0, data.length);
        // A movie of zero width or height counts as undecoded, so the bitmap path is tried
        // instead.
        if (movie != null && (movie.width() <= 0 || movie.height() <= 0)) {
            movie = null;
        }
        // At most one of movie and bitmap is set; if both decodes fail, nothing is drawn.
        bitmap = movie == null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
        invalidate();
    }

    public void play() {
        playing = true;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        playing = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            int duration = movie.duration();
            // Time loops over the duration: 2500 ms after play() with a 1000 ms GIF gives frame
            // time 500.
            movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - startTime) % duration) : 0);
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            // Each axis is scaled on its own, so the aspect ratio is not kept.
            canvas.scale((float) (getWidth() - getPaddingLeft() - getPaddingRight()) / movie.width(),
                    (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / movie.height());
            movie.draw(canvas, 0, 0);
            canvas.restore();
            // A movie with duration 0 is drawn once and not redrawn.
            if (playing && duration > 0) {
                postInvalidateOnAnimation();
            }
        } else if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, new Rect(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom()), null);
        }
    }
}
