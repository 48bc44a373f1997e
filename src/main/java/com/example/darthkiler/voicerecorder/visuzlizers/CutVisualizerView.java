/*
 * Draws an audio waveform inside a zoomable, pannable time window, with a time ruler along the
 * top, a red playhead and two blue cut handles whose range is shaded. Samples arrive either all at
 * once through updateVisualizer, or one index at a time through addDiagrammData after
 * setDurationandBytesLength has sized the array; recalculate later removes a cut range from them.
 * All times are milliseconds, and timeToPositionPX maps a time to a pixel in the window
 * [startBorderTime, endBorderTime], returning -1 outside it. Drag deltas given to
 * updateStartEndTimes and updateBorderStartEnd move a handle, pan or zoom, and handle moves are
 * reported to the context, which must be a CutAudio.
 */
package com.example.darthkiler.voicerecorder.visuzlizers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.example.darthkiler.voicerecorder.R;
import com.example.darthkiler.voicerecorder.activities.CutAudio;

import java.util.ArrayList;
import java.util.Locale;

public class CutVisualizerView extends View implements View.OnTouchListener {
    /**
     * Waveform samples, spread evenly over duration; null until data arrives, and onDraw draws
     * nothing while it is null.
     */
    private short[] bytes;
    private int width;

    /**
     * Playhead time in ms, or -1 to hide the playhead.
     */
    private long playerPosition;
    private long duration;

    /**
     * Visible window in ms; it is reset to the whole duration whenever new data is set.
     */
    private long startBorderTime;
    private long endBorderTime;
    /**
     * Cut handles in ms; these defaults are replaced at duration/3 and 2*(duration/3) when data is
     * set.
     */
    private long startCutTime = 1000;
    private long endCutTime = 5000;
    /**
     * Lower edge of the waveform band in px, set in onLayout to 20dp above the view bottom.
     */
    private int height;

    /**
     * Upper edge of the waveform band; the time labels are drawn in the strip above it.
     */
    private int bottom = dp(30);

    Paint paint = new Paint();
    private Paint darkPaint = new Paint();
    private Paint redPaint = new Paint();
    private Paint bluePaint = new Paint();
    private Paint selectedPaint = new Paint();

    public CutVisualizerView(Context context) {
        super(context);
        init();
    }

    public CutVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Drops samples with indices from..to inclusive, shortens duration, then clamps all four times
     * to it, moving the window back whole where it can. Example: 1000 samples over 10000 ms, cut
     * 2000..3000 removes indices 200..300, leaving 899 samples over 9000 ms.
     */
    public void recalculate(long from, long to) {
        // Both indices come from the old duration, so they must be taken before duration is
        // reduced below.
        int startIndex = timeToIndex(from);
        int endIndex = timeToIndex(to);

        ArrayList<Short> kept = new ArrayList<>();

        for (int i = 0; i < bytes.length; i++) {
            if (i < startIndex || i > endIndex) {
                kept.add(bytes[i]);
            }
        }

        duration -= to - from;
        bytes = new short[kept.size()];

        for (int i = 0; i < kept.size(); i++) {
            bytes[i] = kept.get(i);
        }

        // The window keeps its width and moves back to end at the new duration, or shows the
        // whole length when that is shorter.
        if (endBorderTime > duration) {
            startBorderTime = Math.max(0, startBorderTime - (endBorderTime - duration));
        }

        if (endBorderTime > duration) {
            endBorderTime = duration;
        }

        if (startCutTime > duration) {
            startCutTime = duration;
        }

        if (endCutTime > duration) {
            endCutTime = duration;
        }
    }

    /**
     * Allocates a zeroed array for addDiagrammData to fill, shows the whole duration and puts the
     * handles at the thirds; duration 9000 gives handles at 3000 and 6000.
     */
    public void setDurationandBytesLength(long duration, int length) {
        this.duration = duration;
        this.bytes = new short[length];
        startCutTime = duration / 3;
        startBorderTime = 0;
        endBorderTime = duration;
        endCutTime = 2 * (duration / 3);
    }

    /**
     * Stores one sample, cancels the pending runnable and redraws. If the store throws (for
     * example an index outside the array, or no array yet), only the runnable is cancelled.
     */
    public void addDiagrammData(final short value, final int index, Handler handler, Runnable runnable) {
        try {
            bytes[index] = value;
            handler.removeCallbacks(runnable);
            invalidate();
        } catch (Exception e) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Sets up the stroke paints; the handle paint takes the app's accent colour resource.
     */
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
        selectedPaint.setColor(Color.parseColor("#1A" + "2A64FF"));
    }

    /**
     * Takes the given array as the full sample set and resets window and handles the same way as
     * setDurationandBytesLength.
     */
    public void updateVisualizer(short[] bytes, long duration) {
        this.bytes = bytes;
        this.duration = duration;
        startCutTime = duration / 3;
        startBorderTime = 0;
        endBorderTime = duration;
        endCutTime = 2 * (duration / 3);
        invalidate();
    }

    /**
     * Any value other than -1 is stored as the playhead time; -1 hides the playhead in onDraw.
     */
    public void updatePlayerPercent(long position) {
        if (position != -1) {
            playerPosition = position;
        } else {
            playerPosition = -1;
        }
        invalidate();
    }

    /**
     * Zooms symmetrically: positive dX narrows the window and negative widens it, and each edge is
     * clamped to 0..duration. A change that would leave the window under 1000 ms is skipped, but
     * the view still redraws.
     */
    public void updateBorderStartEnd(float dX) {
        // Converts px to ms at the current zoom. Example: window 0..10000 over 1000 px with dX 50
        // gives step 500, so the window becomes 500..9500.
        float step = dX * (endBorderTime - startBorderTime) / width;
        // The window loses step at each edge.
        if ((endBorderTime - startBorderTime) - 2 * step < 1000) {
        } else {
            if (startBorderTime + step < 0)
                startBorderTime = 0;
            else
                startBorderTime += step;
            if ((endBorderTime - step) > duration)
                endBorderTime = duration;
            else
                endBorderTime -= step;
        }
        invalidate();
    }

    /**
     * Routes a drag by its y position. The strip between height and the view bottom moves the
     * start handle, the strip above bottom moves the end handle, and anything else pans the
     * window. A handle is grabbed only when x is within dp(40) of it.
     */
    public void updateStartEndTimes(float dX, float x, float y) {
        float step = dX * (endBorderTime - startBorderTime) / width;
        if (y < getMeasuredHeight() && y > height) {
            if (x > timeToPositionPX(startCutTime) - dp(40) && x < timeToPositionPX(startCutTime) + dp(40)) {
                // The start handle moves by -step, is floored at 0 and must stay strictly before
                // endCutTime, or the drag is ignored. Each accepted move is sent to the CutAudio
                // context.
                if (startCutTime - step < endCutTime) {
                    if (startCutTime - step > 0) startCutTime -= step;
                    else {
                        startCutTime = 0;
                    }
                    ((CutAudio) getContext()).editStartTime(startCutTime);
                }
            }
        } else if (y > 0 && y < bottom) {
            if (x > timeToPositionPX(endCutTime) - dp(40) && x < timeToPositionPX(endCutTime) + dp(40)) {
                // The end handle must stay strictly after startCutTime and is capped at duration;
                // accepted moves are sent to CutAudio.
                if ((endCutTime - step > startCutTime)) {
                    if (endCutTime - step < duration) endCutTime -= step;
                    else {
                        endCutTime = duration;
                    }
                    ((CutAudio) getContext()).editEndTime(endCutTime);
                }
            }
        } else {
            // Panning keeps the window width; when the step would cross either end, the window is
            // pushed flush against it. Example: window 2000..6000, duration 7000, step 1500 gives
            // 3000..7000.
            if (endBorderTime + step < duration && (startBorderTime + step > 0)) {
                startBorderTime += step;
                endBorderTime += step;
            } else if (endBorderTime + step > duration) {
                startBorderTime += duration - endBorderTime;
                endBorderTime = duration;
            } else if (startBorderTime + step < 0) {
                endBorderTime -= startBorderTime;
                startBorderTime = 0;
            }

        }
        invalidate();
    }

    /**
     * Clamps to 0..duration only. It does not check against endCutTime and does not call back to
     * CutAudio.
     */
    public void setStart(long start) {
        if (start < 0)
            startCutTime = 0;
        else if (start > duration)
            startCutTime = duration;
        else
            startCutTime = start;
        invalidate();
    }

    public void setEnd(long end) {
        if (end < 0)
            endCutTime = 0;
        else if (end > duration)
            endCutTime = duration;
        else
            endCutTime = end;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Caches the size used by every time-to-pixel conversion; the 20dp strip below height
        // holds the start handle's knob.
        width = getMeasuredWidth();
        height = getMeasuredHeight() - dp(20);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bytes == null) return;
        if (width == 0) return;

        // One slot per 3dp: a 2dp bar plus a 1dp gap. width / dp(3) is integer division before the
        // float conversion.
        float barCount = width / dp(3);
        if (barCount <= 0.1f) return;

        // Vertical centre of the band between bottom and height.
        int middleY = (height + bottom) / 2;
        if (duration == 0) return;
        // Aims for about four labels in the visible window. Example: duration 60000 and window
        // 20000 give labelCount 12 and a step of 5000 ms.
        long labelCount = endBorderTime - startBorderTime != 0 ? 4 * duration / (endBorderTime - startBorderTime) : 4 * duration;

        long timeStampStep = duration / labelCount;
        if (timeStampStep == 0) timeStampStep = 1;

        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                11f, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        paint.setColor(Color.parseColor("#AA000000"));

        String st;
        // The hours field appears only when duration has a nonzero hour part, and the last digit
        // is tenths of a second. Example: i = 65300 gives "01:05:3". Labels outside the window are
        // skipped.
        for (long i = 0; i < duration; i += timeStampStep) {
            if ((duration / 3600000) % 24 != 0)
                st = String.format(Locale.ENGLISH, "%02d:%02d:%02d:%01d", (i / (3600000)) % 24, (i / (60 * 1000)) % 60, (i / (1000)) % 60, (i % 1000) / 100);
            else
                st = String.format(Locale.ENGLISH, "%02d:%02d:%01d", (i / (60 * 1000)) % 60, (i / (1000)) % 60, (i % 1000) / 100);
            if (timeToPositionPX(i) == -1) continue;
            canvas.drawText(st, timeToPositionPX(i), bottom / 3, paint);
        }
        long firstBarTime = 0, endBarTime = 0;
        // barStep is the time per bar. The empty loops round the window edges up to multiples of
        // barStep, so bars stay on a fixed time grid while panning.
        long barStep = (long) ((endBorderTime - startBorderTime) / barCount);
        if (barStep == 0) barStep = 1;
        for (firstBarTime = 0; firstBarTime < startBorderTime; firstBarTime += barStep) ;
        for (endBarTime = 0; endBarTime < endBorderTime; endBarTime += barStep) ;

        // Steps through every millisecond but draws only on multiples of barStep. Example: a 30000
        // ms window with 300 slots gives bars at 0, 100, 200 ms.
        for (long l = firstBarTime; l < endBarTime; l += 1) {
            if (timeToPositionPX(l) == -1) continue;
            if (l % barStep != 0) continue;
            float maxBarHeight = (middleY) * 0.90f / 2;
            // Maps the time proportionally onto the sample array, the same way timeToIndex does.
            int index = (int) (((float) l / duration) * bytes.length);
            // value is signed, so negative samples and silence both end at the dp(1) floor below.
            float value = (((float) (bytes[index]) / Short.MAX_VALUE));
            // maxBarHeight is already in px.
            float barHeight = Math.max(dp(1), maxBarHeight * value);
            float rectX = timeToPositionPX(l);
            float rectY = middleY + barHeight;
            float rectX2 = rectX + dp(2);
            float rectY2 = middleY - barHeight;
            canvas.drawRect(rectX, rectY2, rectX2, rectY, darkPaint);
        }

        // Two 1dp rules mark the top and bottom of the band.
        canvas.drawRect(0, bottom, width, bottom + dp(1), darkPaint);
        canvas.drawRect(0, height - dp(1), width, height, darkPaint);

        // The playhead is a 2dp red line through the band, with a knob at its centre.
        if (playerPosition != -1) {
            if (timeToPositionPX(playerPosition) != -1) {
                canvas.drawRect(timeToPositionPX(playerPosition), bottom, timeToPositionPX(playerPosition) + dp(2), height, redPaint);
                canvas.drawCircle(timeToPositionPX(playerPosition) + dp(1), middleY, dp(8), redPaint);
            }
        }
        // The start handle has its large knob below the band and the end handle has its knob above
        // it. This matches the touch strips in updateStartEndTimes.
        float startx = timeToPositionPX(startCutTime), endx = timeToPositionPX(endCutTime);

        if (startx != -1) {
            canvas.drawRect(startx, bottom - dp(1), startx + dp(2), height + dp(1), bluePaint);
            canvas.drawCircle(startx + dp(1), height + dp(9), dp(8), bluePaint);
            canvas.drawCircle(startx + dp(1), bottom, dp(3), bluePaint);
        }
        if (endx != -1) {

            canvas.drawCircle(endx - dp(1), bottom - dp(9), dp(8), bluePaint);
            canvas.drawRect(endx - dp(2), bottom - dp(1), endx, height + dp(1), bluePaint);
            canvas.drawCircle(endx - dp(1), height, dp(3), bluePaint);
        }

        // Shading covers the part of the cut range that is inside the window. When neither handle
        // is visible, the whole band is shaded unless both handles lie before the window or both
        // lie after it.
        if (endx != -1 && startx != -1) {
            canvas.drawRect(startx, bottom, endx, height, selectedPaint);
        } else if (startx == -1 && endx != -1) {
            canvas.drawRect(0, bottom, endx, height, selectedPaint);
        } else if (startx != -1) {
            canvas.drawRect(startx, bottom, width, height, selectedPaint);
        } else if (!(startCutTime < startBorderTime && endCutTime < startBorderTime)) {
            if (!(startCutTime > endBorderTime && endCutTime > endBorderTime))
                canvas.drawRect(0, bottom, width, height, selectedPaint);
        }
    }

    /**
     * Proportional time-to-index mapping in long arithmetic; duration must be nonzero. Example:
     * 1000 samples over 10000 ms maps 2500 to 250.
     */
    public int timeToIndex(long time) {
        return (int) (time * bytes.length / duration);
    }

    /**
     * Times outside the window return -1, which every caller checks. The division is in long
     * before the float return. Example: width 1000, window 2000..6000 and time 3000 give 250.
     */
    public float timeToPositionPX(long time) {
        if (time < startBorderTime) return -1;
        if (time > endBorderTime) return -1;
        return width * (time - startBorderTime) / (endBorderTime - startBorderTime);
    }

    /**
     * Rounds up, so small values never vanish. Example: density 2.75 and value 3 give 8.25, which
     * rounds to 9 px.
     */
    public int dp(float value) {
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(getContext().getResources().getDisplayMetrics().density * value);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Toast.makeText(getContext(), "qwe", Toast.LENGTH_SHORT).show();
        return false;
    }
}
