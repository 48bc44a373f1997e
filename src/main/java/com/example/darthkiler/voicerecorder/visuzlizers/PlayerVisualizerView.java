/*
 * Draws boxed short samples as evenly spaced bars across the whole view, framed by rules at the
 * top and bottom edges. The samples are split into one chunk per 3dp slot, and each bar's height
 * comes from peak, the largest magnitude found in its chunk. onLayout caches the size that onDraw
 * uses. Nothing is drawn while bytes is null or the width is zero.
 */
package com.example.darthkiler.voicerecorder.visuzlizers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.example.darthkiler.voicerecorder.R;

public class PlayerVisualizerView extends View {

    /**
     * Elements are unboxed when read, so each must be non-null.
     */
    private Short [] bytes = null;
    private Paint playedStatePainting = new Paint();
    private Paint notPlayedStatePainting = new Paint();
    private int width;
    private int height;

    public PlayerVisualizerView(Context context) {
        super(context);
        init();
    }

    public PlayerVisualizerView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    private void init() {
        bytes = null;
        playedStatePainting.setStrokeWidth(1f);
        playedStatePainting.setAntiAlias(true);
        playedStatePainting.setColor(Color.parseColor("#FF000000"));
        notPlayedStatePainting.setStrokeWidth(1f);
        notPlayedStatePainting.setAntiAlias(true);
        notPlayedStatePainting.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bytes == null || width == 0) {
            return;
        }
        // E.g. width 1080 at density 3 gives 120 slots; with 48000 samples, each bar covers 400 of
        // them, of which peak reads every 40th.
        float totalLineAmount = width / dp(3);
        if(totalLineAmount<=0.1f) {
            return;
        }
        int centerVertically = height / 2;

        for (int i = 0; i < totalLineAmount; i++) {
            float percent = peak((int) (bytes.length * (i / totalLineAmount)), (int)(bytes.length * (1.0f/totalLineAmount)))/Short.MAX_VALUE;

            // A full-scale peak makes the bar 80% of the view's height; anything under 1 px is
            // drawn as 1 px.
            float scaledHeight = (Math.max(1, percent * height * 0.8f));

            // scaledHeight is in pixels and is the whole bar, half of it on each side of the centre.
            float start = width * i / totalLineAmount;
            float bot = centerVertically + scaledHeight / 2;
            float end = (start + dp(2));
            float top = centerVertically - scaledHeight / 2;
            canvas.drawRect(start, top, end, bot, notPlayedStatePainting);
        }
            // 1dp rules along the top and bottom edges.
            canvas.drawRect(0, 0, width, dp(1), playedStatePainting);
            canvas.drawRect(0, height - dp(1), width, height, playedStatePainting);
    }

    /**
     * Peak magnitude of bytes[i .. i+length), sampled every length / 10 elements (every element
     * when length is under 10), stopping at the end of bytes. min and max start at 0, so the
     * result is never negative.
     */
    private float peak(int i, int length) {
        int max = 0;
        int min = 0;
        for(int y = i; y < i + length && y < bytes.length; y+=Math.max(1, length/10)) {
            if(bytes[y] > max) {
                max = bytes[y];
            }
            if(bytes[y] < min) {
                min = bytes[y];
            }
        }
        if(Math.abs(min) > Math.abs(max)) {
            return Math.abs(min);
        }
        else {
            return max;
        }
    }

    /**
     * Converts dp to whole pixels, rounding up; e.g. density 2.75 makes dp(3) 9.
     */
    public int dp(float value) {
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(getContext().getResources().getDisplayMetrics().density * value);
    }
}
