/*
 * Renders a short sample array as a waveform of vertical bars with a playhead marker, over a
 * window that always spans the whole clip. updateVisualizer supplies the samples and the clip
 * length in ms. updatePlayerPercent moves the playhead, and onLayout caches the view size that
 * onDraw and timeToPositionPX read. Each setter calls invalidate so Android schedules onDraw.
 * Nothing is drawn until samples, a nonzero duration and a laid-out width all exist.
 */
package com.example.darthkiler.voicerecorder.visuzlizers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.example.darthkiler.voicerecorder.R;

/**
 * Draws the samples between startBorderTime and endBorderTime as 2dp bars on a 3dp grid. Bars up
 * to the playback position playerPosition are blue, and later ones are black.
 */
public class PasteAudioAdapterDiagram extends View implements View.OnTouchListener {

    Paint paint = new Paint();
    private short [] bytes = null;
    private Paint darkPaint = new Paint();
    private Paint redPaint = new Paint();
    private Paint bluePaint = new Paint();
    private Paint selectedPaint = new Paint();
    private int width;
    private int height;
    /**
     * height is still 0 when this initializer runs, and bottom is not reassigned in this class, so
     * the top rule sits at y 0 and centerVertically works out to height / 2.
     */
    private int bottom = height;
    private long endBorderTime;
    private long playerPosition;
    private long duration;
    private long startBorderTime;

    public PasteAudioAdapterDiagram(Context context) {
        super(context);
        init();
    }

    public PasteAudioAdapterDiagram(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    private void init() {
        bytes = null;
        darkPaint.setStrokeWidth(1f);
        darkPaint.setAntiAlias(true);
        darkPaint.setColor(Color.parseColor("#FF000000"));

        redPaint.setStrokeWidth(1f);
        redPaint.setAntiAlias(true);
        redPaint.setColor(Color.parseColor("#FFEB1A21"));

        bluePaint.setStrokeWidth(1f);
        bluePaint.setAntiAlias(true);
        bluePaint.setColor(getResources().getColor(R.color.colorAccent));

        selectedPaint.setStrokeWidth(1f);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(Color.parseColor("#1A2A64FF"));
    }

    /**
     * Both borders are reset here, so any earlier window is discarded. duration must be the clip
     * length in ms that the samples span, because onDraw maps times to sample indexes by that
     * ratio.
     */
    public void updateVisualizer(short[] bytes, long duration) {
        this.bytes = bytes;
        this.duration = duration;
        startBorderTime = 0;
        endBorderTime = duration;
        invalidate();

    }

    /**
     * -1 means there is no playback position; onDraw then skips the playhead.
     */
    public void updatePlayerPercent(long position){
        if(position != -1) {
            playerPosition = position;
        }
        else {
            playerPosition = -1;
        }
        invalidate();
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
        if (bytes == null || width == 0 || duration == 0) {
            return;
        }

        // width / dp(3) is integer division, so width 1080 at density 3 gives 120 bar slots of 9
        // px each.
        float totalLineAmount = width / dp(3);
        if(totalLineAmount<=0.1f) {
            return;
        }
        int centerVertically = (height + bottom) / 2;

        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        paint.setColor(Color.parseColor("#AA000000"));

        // Milliseconds per bar; e.g. a 60000 ms window over 120 slots gives 500. The floor of 1
        // keeps the modulo and the stepping loops below from working with zero.
        long unscaledDuration = (long) ((endBorderTime - startBorderTime) / totalLineAmount);
        if (unscaledDuration == 0) unscaledDuration = 1;
        long startTime = 0;

        // Rounds both borders up to multiples of unscaledDuration, so bars fall on a fixed grid of
        // times; e.g. start 1200 with step 500 begins at 1500.
        while (startTime < startBorderTime) {
            startTime += unscaledDuration;
        }
        long endTime = 0;
        while (endTime < endBorderTime) {
            endTime += unscaledDuration;
        }
        // Walks one millisecond at a time and draws only on grid times; times past endBorderTime
        // fail timeToPositionPX and are skipped.
        while (startTime < endTime) {
            if (timeToPositionPX(startTime) == -1) {
                startTime++;
                continue;
            }
            if (startTime % unscaledDuration == 0) {
                // Scales time to a sample index; e.g. 30000 ms of 60000 with 1000 samples reads
                // index 500. Negative samples give a negative percent, which Math.max lifts to 1dp.
                float percent = bytes[(int)((float) startTime / duration * bytes.length)] / (float) Short.MAX_VALUE;
                // centerVertically is already in px.
                float scaledHeight = Math.max(dp(1), centerVertically * 0.9f / 2 * percent);

                float start = timeToPositionPX(startTime);
                float bot = centerVertically + scaledHeight;
                float end = (start + dp(2));
                float top = centerVertically - scaledHeight;
                // When playerPosition is -1, every non-negative time exceeds it, so all bars stay
                // black.
                if(startTime > playerPosition) {
                    canvas.drawRect(start, top, end, bot, darkPaint);
                }
                else {
                    canvas.drawRect(start, top, end, bot, bluePaint);
                }
            }
            startTime++;
        }

        // The playhead is a 2dp vertical line with a 5dp-radius dot at mid-height, drawn after the
        // bars so it lies on top of them.
        if(playerPosition != -1) {
            if(timeToPositionPX(playerPosition) != -1) {
                canvas.drawRect(timeToPositionPX(playerPosition), bottom, timeToPositionPX(playerPosition) + dp(2), height, bluePaint);
                canvas.drawCircle((timeToPositionPX(playerPosition) + dp(1)), centerVertically, dp(5), bluePaint);
            }
        }

        canvas.drawRect(0, bottom, width, bottom +dp(1), darkPaint);
        canvas.drawRect(0, height - dp(1), width, height, darkPaint);
    }

    /**
     * Maps a time in ms to an x pixel in the current window using long arithmetic, so the result
     * is truncated; e.g. width 1000, window 0..60000 and time 30000 give 500. Times outside the
     * window return -1, which callers treat as off-screen.
     */
    public float timeToPositionPX(long time) {
        if (time >= startBorderTime && time <= endBorderTime) {
            return width * (time - startBorderTime) / (endBorderTime - startBorderTime);
        } else {
            return -1;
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

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Toast.makeText(getContext(), "qwe", Toast.LENGTH_SHORT).show();
        return false;
    }
}
