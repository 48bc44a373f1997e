/*
 * Shows a scrolling volume meter as a row of 2dp bars, one slot per 3dp, that grow up and down
 * from the vertical centre. refresh posts each volume reading to the main thread, shifts the
 * per-slot heights in Old one place left and writes a randomised height for the new reading into
 * the last slot; -1 resets all slots to zero. Readings are dropped until the first onDraw with a
 * nonzero width has created mCanvas. onDraw recomputes the slot count from the cached width each
 * frame, and refresh resizes Old to match.
 */
package com.example.darthkiler.voicerecorder.visuzlizers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class NewVisualizerView extends View {
    private int width;
    private int height;
    /**
     * Number of 3dp slots across the width; it stays 0 until the view is measured and drawn.
     */
    float totalBarsCount;
    /**
     * Extra half-height in px for each slot; index 0 is the leftmost, oldest reading.
     */
    private ArrayList<Float> Old;
    private Paint playedStatePainting = new Paint();

    private Bitmap mCanvasBitmap;
    private Canvas mCanvas;

    public NewVisualizerView(Context context) {
        super(context);
        init();
    }

    public NewVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewVisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void refresh(final int volume) {
        // Posting to the main looper lets callers run on any thread while Old is changed only on
        // the thread that runs onDraw.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                // Readings before the first measured onDraw are dropped.
                if (mCanvas == null)
                    return;

                // -1 zeroes every slot, which draws a flat line.
                if (volume == -1) {
                    Old = new ArrayList<>();
                    for (int i = 0; i < totalBarsCount; i++) {
                        Old.add(0f);
                    }
                    invalidate();
                } else {
                    // Old is empty when init ran before measurement, or sized for another width,
                    // so it is filled here once the slot count is known.
                    if (Old.size() != totalBarsCount) {
                        Old = new ArrayList<>();
                        for (int i = 0; i < totalBarsCount; i++) {
                            Old.add(0f);
                        }
                    }
                    // shift bars left and append the new volume at the end
                    for (int i = 0; i < totalBarsCount; i++) {
                        // Example: [a, b, c] with a new volume becomes [b, c, new].
                        if (i < (Old.size() - 1)) {
                            float buff = Old.get(i + 1);
                            Old.set(i, buff);
                        } else {
                            Old.set(i, getVolumeHeight(volume));
                        }
                    }
                }
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (width == 0) return;
            int centerHeight = height / 2;

            // Recomputed each frame, so a width change alters the slot count and the next refresh
            // rebuilds Old.
            totalBarsCount = width / dp(3);
            if (mCanvasBitmap == null) {
                mCanvasBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            }

            if (mCanvas == null) {
                mCanvas = new Canvas(mCanvasBitmap);
            }
            float rectX;
            float rectY;
            float rectX2;
            float rectY2;
            for (int i = 0; i < totalBarsCount; i++) {
                // Slot i starts at i * width / totalBarsCount.
                rectX = i * width / totalBarsCount;
                rectY = centerHeight + dp(1);
                if (Old.size() - 1 > i)
                    rectY = centerHeight + dp(1) + Old.get(i);
                rectX2 = rectX + dp(2);
                rectY2 = centerHeight - dp(1);
                if (Old.size() - 1 > i)
                    rectY2 = centerHeight - dp(1) - Old.get(i);
                canvas.drawRect(rectX, rectY2, rectX2, rectY, playedStatePainting);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        // Runs from the constructors before measurement, so width is usually 0 here and Old starts
        // empty.
        width = getMeasuredWidth();
        totalBarsCount = width / dp(3);
        playedStatePainting.setStrokeWidth(1f);
        playedStatePainting.setAntiAlias(true);
        playedStatePainting.setColor(Color.parseColor("#" + "ffffff"));
        Old = new ArrayList<>();
        for (int i = 0; i < totalBarsCount; i++) {
            Old.add(1f);
        }
        invalidate();
    }

    public float getVolumeHeight(int volume) {
        float h;
        // Each unit of volume is worth a sixtieth of the view height.
        h = getHeight() / (float) 60;
        // Math.random() is in [0, 1), so d is in [1, volume + 1). Example: height 600 and volume
        // 10 give 10 to 110 px.
        double d = ((Math.random() * volume) + 1);
        return h * (float) (d);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Caches the size read by onDraw; nothing is drawn until width is nonzero.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    public int dp(float value) {
        if (value == 0) {
            return 0;
        }
        // Rounds up to whole px, and 0 stays 0.
        return (int) Math.ceil(getContext().getResources().getDisplayMetrics().density * value);
    }

}
