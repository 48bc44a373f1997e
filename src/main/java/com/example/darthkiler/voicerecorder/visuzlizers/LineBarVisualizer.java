/*
 * Draws a row of 2dp bars, one slot per 3dp of width, centred on the view's middle line. Bar
 * heights come from the byte array held by BaseVisualizer, and flat 2dp bars are drawn when there
 * is no array. The base class draws after the bars, using its paint and color fields.
 */
package com.example.darthkiler.voicerecorder.visuzlizers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class LineBarVisualizer extends BaseVisualizer {

    private float density;
    private Paint middleLine;

    public LineBarVisualizer(Context context) {
        super(context);
    }

    public LineBarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineBarVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void init() {
        // Sets the starting density; setDensity later clamps new values into 10..250.
        density = 50;
        middleLine = new Paint();
        middleLine.setColor(Color.WHITE);
    }

    /**
     * Values above 256 become 250 and values at or below 10 become 10; those in between pass as
     * given. The stroke-width check reads the previous density, before it is replaced.
     */
    public void setDensity(float density) {
        if (this.density > 180) {
            middleLine.setStrokeWidth(1);
        }
        this.density = density;
        if (density > 256) {
            this.density = 250;
        } else if (density <= 10) {
            this.density = 10;
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        if (middleLine.getColor() != Color.WHITE) {
            middleLine.setColor(color);
        }
        if (bytes != null) {
            float barWidth = getMeasuredWidth();
            float middleY = getMeasuredHeight() / 2;

            // Slot count from the width, with the same 3dp pitch as the other visualizers.
            float barCount = barWidth / dp(3);
            if (barCount <= 0.1f) return;

            byte[] bars = bytes;
            for (int i = 0; i < barCount; i++) {
                // Spreads the slots evenly over the array. Example: 1024 bytes and 360 slots give
                // a step of about 2.84, so slot 100 reads index 284.
                int index = (int) (bars.length / barCount * i);
                // Integer arithmetic, in pixels. A 0 byte gives half the view height and ±128
                // gives the floor of 1. Example: height 200 and byte 64 give 50.
                float barHeight = Math.max(1, (128 - Math.abs(bytes[index])) * (getHeight() / 2) / 128);
                // Each bar starts at its slot's left edge and is 2dp wide, leaving a gap of about
                // 1dp.
                float rectX = i * barWidth / barCount;
                float rectY = middleY + barHeight;
                float rectX2 = rectX + dp(2);
                float rectY2 = middleY - barHeight;
                canvas.drawRect(rectX, rectY2, rectX2, rectY, paint);
            }
        } else {
            // Placeholder with no data: the same slots, each a 2dp-high bar on the middle line.
            float barWidth = getMeasuredWidth();
            float middleY = getMeasuredHeight() / 2;

            float barCount = barWidth / dp(3);
            if (barCount <= 0.1f) return;

            for (int i = 0; i < barCount; i++) {
                float rectX = i * barWidth / barCount;
                float rectY = middleY + dp(1);
                float rectX2 = rectX + dp(2);
                float rectY2 = middleY - dp(1);
                canvas.drawRect(rectX, rectY2, rectX2, rectY, paint);
            }
        }
        // Called last, so anything the base class draws lands on top of the bars.
        super.onDraw(canvas);
    }

    /**
     * Rounds up to whole px, and 0 stays 0.
     */
    public int dp(float value) {
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(getContext().getResources().getDisplayMetrics().density * value);
    }
}
