/*
 * Displays a zoomable, pannable waveform with time labels in a top strip and numbered markers for
 * the items of the hosting activity's audioList, and lets those markers be dragged along the
 * timeline. Samples arrive either all at once through updateVisualizer, or slot by slot through
 * setDurationandBytesLength followed by addDiagrammData. The window startBorderTime..endBorderTime
 * is shared state. updateBorderStartEnd zooms it, updateStartEndTimes pans it, and
 * timeToPositionPX and positionToTime convert through it. onDraw reads the window together with
 * the activity's list and its edit index, and marker moves are reported back through
 * changeFilePosition.
 */
package com.example.darthkiler.voicerecorder.visuzlizers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.example.darthkiler.voicerecorder.R;
import com.example.darthkiler.voicerecorder.activities.InsertAudioActivity;
import com.example.darthkiler.voicerecorder.adapters.PasteListAdapter;

import java.util.Locale;

public class PasteVisualizerView extends View implements View.OnTouchListener {

    /**
     * Scratch paint, recoloured for each marker in onDraw.
     */
    Paint p = new Paint();
    /**
     * Reused for measuring marker numbers.
     */
    Rect bounds = new Rect();
    public long playerPosition;
    /**
     * Cast from the Context once in init, so the view needs an InsertAudioActivity as its Context;
     * any other Context makes construction throw ClassCastException.
     */
    private InsertAudioActivity insertAudioActivity;
    private short [] bytes = null;
    private Paint darkPaint = new Paint();
    private Paint redPaint = new Paint();
    private Paint bluePaint = new Paint();
    private Paint whitePaint = new Paint();
    private Paint selectedPaint = new Paint();
    private Paint paint = new Paint();
    private int width;
    private int height;
    /**
     * Height in px of the top strip that holds the time labels; bars and marker lines start below
     * it.
     */
    private int bottom = dp(25);
    private long endBorderTime;
    private long duration;
    private long startBorderTime;

    public PasteVisualizerView(Context context) {
        super(context);
        init();
    }

    public PasteVisualizerView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    private void init() {
        bytes = null;
        insertAudioActivity = (InsertAudioActivity)getContext();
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

        whitePaint.setStrokeWidth(1f);
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.parseColor("#FFFFFFFF"));
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11 , getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        paint.setColor(Color.parseColor("#AA000000"));

        float textSizeN = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        whitePaint.setTextSize(textSizeN);

    }

    public void updateVisualizer(short[] bytes, long duration) {
        this.bytes = bytes;
        this.duration = duration;
        startBorderTime = 0;
        endBorderTime = duration;
        invalidate();
    }

    /**
     * Allocates a zeroed buffer of bytesLenght samples for addDiagrammData to fill. The window
     * borders are left unchanged and no redraw is requested.
     */
    public void setDurationandBytesLength(long duration, int bytesLenght){
        this.duration = duration;
        bytes = new short[bytesLenght];
    }

    /**
     * Whether the store succeeds or throws (e.g. a position outside the buffer, or no buffer yet),
     * pending posts of runnable are removed from handler. invalidate runs only when the store
     * succeeds.
     */
    public void addDiagrammData(short value, int position, Handler handler, Runnable runnable) {
        try {
            bytes[position] = value;
            handler.removeCallbacks(runnable);
            invalidate();
        }
        catch (Exception e) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * -1 hides the playhead in onDraw.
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

    public void updateBorderStartEnd(float diff){
        // Converts a pinch distance in px into ms of the current window and trims that much from
        // each end; e.g. a 60000 ms window on 1200 px with diff 100 removes 5000 ms per side,
        // giving 5000..55000. A negative diff widens the window instead.
        float removeMs = diff * (endBorderTime - startBorderTime) / (width);
        // Zooming stops once the span minus twice removeMs would drop below 1000 ms. Each edge is
        // then clamped to [0, duration].
        if (!((endBorderTime - startBorderTime) - 2 * removeMs < 1000)) {

            if (startBorderTime + removeMs < 0) {
                startBorderTime = 0;
            } else {
                startBorderTime += removeMs;
            }
            if (endBorderTime - removeMs > duration) {
                endBorderTime = duration;
            } else {
                endBorderTime -= removeMs;
            }
        }
        invalidate();
    }

    /**
     * Handles a drag of diff px that began at (startX, startY). A start in the lower marker strip
     * or the top strip drags the marker at index pos when startX is within 40dp of its x. A start
     * anywhere else pans the window. dx is diff in ms of the window, computed as in
     * updateBorderStartEnd.
     */
    public void updateStartEndTimes(float diff, float startX, float startY, int pos) {
        float dx = diff*(endBorderTime - startBorderTime)/(width);
        // The top-strip limit adds 20 raw px, not dp(20), to bottom.
        if(startY < getMeasuredHeight() && startY > height - dp(20) || startY > 0 && startY < (bottom + 20)) {
            // With pos -1 or out of range, a drag starting in either strip does nothing, not even
            // a pan. With a valid pos, changeFilePosition is called after this block even when the
            // touch missed the marker.
            if(pos != -1 && pos < insertAudioActivity.audioList.size()) {
                long time = insertAudioActivity.audioList.get(pos).time;
                if (startY < getMeasuredHeight() && startY > height - dp(20)) {
                    if (startX > timeToPositionPX(time) - dp(40) && startX < timeToPositionPX(time) + dp(40)) {

                        // Subtracting dx means a positive diff moves the marker earlier. The new
                        // time is clamped to [0, duration], and both strips apply the same move.
                        if (insertAudioActivity.audioList.get(pos).time - dx < 0) {
                            insertAudioActivity.audioList.get(pos).time = 0;
                        } else if (time - dx > duration) {
                            insertAudioActivity.audioList.get(pos).time = duration;
                        } else {
                            insertAudioActivity.audioList.get(pos).time -= dx;
                        }
                    }
                } else if (startY > 0 && startY < (bottom + 20)) {
                    if (startX > timeToPositionPX(time) - dp(40) && startX < timeToPositionPX(time) + dp(40)) {

                        if (insertAudioActivity.audioList.get(pos).time - dx < 0) {
                            insertAudioActivity.audioList.get(pos).time = 0;
                        } else if (time - dx > duration) {
                            insertAudioActivity.audioList.get(pos).time = duration;
                        } else {
                            insertAudioActivity.audioList.get(pos).time -= dx;
                        }
                    }
                }
                ((InsertAudioActivity)getContext()).changeFilePosition(pos, insertAudioActivity.audioList.get(pos).time);
            }
        }
        else {
            // A pan shifts both borders by dx, so the span is kept. A shift that would pass either
            // end of the clip lands exactly on that end instead; e.g. window 50000..58000 of 60000
            // with dx 5000 becomes 52000..60000.
            if(endBorderTime + dx < duration && startBorderTime + dx > 0) {
                startBorderTime += dx;
                endBorderTime += dx;
            }
            else if(endBorderTime + dx > duration) {
                startBorderTime += duration - endBorderTime;
                endBorderTime = duration ;
            }
            else if (startBorderTime + dx < 0) {
                endBorderTime -= startBorderTime;
                startBorderTime = 0;
            }
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        width = getMeasuredWidth();
        // Leaves dp(20) below height for the marker circles and numbers, which are centred on y =
        // height.
        height = getMeasuredHeight() - dp(20);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (width == 0) {
            return;
        }
        if (bytes == null) {
            return;
        }
        float totalLineAmount = width / dp(3);
        if(totalLineAmount<=0.1f) {
            return;
        }
        // Middle of the bar area between the label strip and the marker strip.
        int centerVertically = (height + bottom) / 2;

        // timeStampStep is the label spacing in ms, about a quarter of the window; e.g. duration
        // 60000 and window 50000 give labelCount = 4 and timeStampStep = 15000. A zero-length
        // window falls back to duration * 4.
        long labelCount = (endBorderTime - startBorderTime) != 0 ? duration * 4 / (endBorderTime - startBorderTime) : duration * 4;
        long timeStampStep = duration / labelCount;

        // Bars sit on a grid of unscaledDuration ms found by rounding both borders up to its
        // multiples. The loop below steps one ms at a time and draws only on grid times.
        long unscaledDuration = (long) ((endBorderTime - startBorderTime) / totalLineAmount);
        if (unscaledDuration == 0) unscaledDuration = 1;
        long startTime = 0;

        while (startTime < startBorderTime) {
            startTime += unscaledDuration;
        }
        long endTime = 0;
        while (endTime < endBorderTime) {
            endTime += unscaledDuration;
        }
        while (startTime < endTime) {
            if (timeToPositionPX(startTime) == -1) {
                startTime++;
                continue;
            }
            if (startTime % unscaledDuration == 0) {
                float h;
                // A bar's half-height is the sample's fraction of half the bar area; e.g. with
                // height 400 and bottom 75, a sample at half of Short.MAX_VALUE gives 81.25 px.
                // The else branch caps it at that half area.
                if((height - bottom) / 2 > centerVertically / 2.0f * (bytes[(int)((float) startTime / duration * bytes.length)] / (float) Short.MAX_VALUE)) {
                    float percent = bytes[(int) ((float) startTime / duration * bytes.length)] / (float) Short.MAX_VALUE;
                    h = (height - bottom) / 2.0f * percent;
                }
                else {
                    h = (height - bottom) / 2;
                }
                // Negative and silent samples both end up as 1 px bars; this floor is 1 px, not
                // dp(1).
                float scaledHeight = Math.max(1, random(h));

                float start = timeToPositionPX(startTime);
                float bot = centerVertically + scaledHeight;
                float end = (start + dp(2));
                float top = centerVertically - scaledHeight;

                // Bars at or before the playhead use bluePaint; with playerPosition -1 all of them
                // stay dark.
                if(startTime > playerPosition) {
                    canvas.drawRect(start, top, end, bot, darkPaint);
                }
                else {
                    canvas.drawRect(start, top, end, bot, bluePaint);
                }
            }
            startTime++;
        }

        // Labels start at 0 and step by timeStampStep across the whole clip, skipping those
        // outside the window. The hours field appears only when the clip's whole hours mod 24 are
        // nonzero; e.g. 75500 ms reads "01:15:5".
        long time = 0;
        while (time < duration) {
            String label = null;
            if((duration/3600000)%24 != 0) {
                label = String.format(Locale.ENGLISH, "%02d:%02d:%02d:%01d", (time / 3600000 % 24), (time / 60000 % 60), (time / 1000 % 60), (time % 1000 / 100));
            } else {
                label = String.format(Locale.ENGLISH, "%02d:%02d:%01d", (time / 60000 % 60), (time / 1000 % 60), (time % 1000 / 100));
            }
            if (timeToPositionPX(time) == -1) {
                time += timeStampStep;
                continue;
            }
            // Each label starts at its own time's x, with its baseline a third of the way down the
            // top strip.
            canvas.drawText(label, timeToPositionPX(time), bottom/3, paint);
            time += timeStampStep;
        }

        // Playhead: a 2dp line through the bar area with a 5dp-radius dot at mid-height.
        if(playerPosition != -1) {
            if(timeToPositionPX(playerPosition) != -1) {

                canvas.drawRect(timeToPositionPX(playerPosition), bottom, timeToPositionPX(playerPosition) + dp(2), height, bluePaint);
                canvas.drawCircle((timeToPositionPX(playerPosition) + dp(1)), centerVertically, dp(5), bluePaint);
            }
        }

        // Frames the bar area with 1dp rules at its top and bottom.
        canvas.drawRect(0, bottom, width, bottom +dp(1), darkPaint);
        canvas.drawRect(0, height - dp(1), width, height, darkPaint);

        // h is the index of the current item, i remembers the index of the edited item
        int h = 0;
        int i = 0;
        // Every marker except the edited one is drawn in this loop, and the edited one is drawn
        // after it so it appears above the others. Each marker is a 2dp line across the bar area,
        // a dp(10) circle carrying its 1-based number at the bottom, and a dp(2) dot at the top.
        for(PasteListAdapter.Item item : insertAudioActivity.audioList) {
            if(h != ((InsertAudioActivity)getContext()).edit) {
                long markerTime = item.time;
                p.setStrokeWidth(1f);
                p.setAntiAlias(true);
                if(((InsertAudioActivity)getContext()).edit == h) {
                    p.setColor(Color.parseColor("#FF2A64FF"));
                }
                else {
                    p.setColor(Color.parseColor("#FF000000"));
                }
                if (timeToPositionPX(markerTime) != -1) {
                    canvas.drawRect(timeToPositionPX(markerTime), bottom, timeToPositionPX(markerTime) + dp(2), height, p);
                    // The playhead is redrawn after each marker line, dp(4) shorter, so it stays
                    // on top where the two overlap.
                    if (playerPosition != -1) {
                        if (timeToPositionPX(playerPosition) != -1) {
                            canvas.drawRect(timeToPositionPX(playerPosition), bottom, timeToPositionPX(playerPosition) + dp(2), height - dp(4), bluePaint);
                            canvas.drawCircle((timeToPositionPX(playerPosition) + dp(1)), centerVertically, dp(5), bluePaint);
                        }
                    }
                    canvas.drawCircle(timeToPositionPX(markerTime) + dp(1), height, dp(10), p);
                    canvas.drawCircle(timeToPositionPX(markerTime) + dp(2)/2, bottom, dp(2), p);
                    whitePaint.setTextAlign(Paint.Align.CENTER);
                    // Only the first character is measured; its height centres the number
                    // vertically on the circle at y = height.
                    whitePaint.getTextBounds("" + (h+1), 0, 1, bounds);
                    canvas.drawText("" + (h+1), timeToPositionPX(markerTime) + dp(2)/2, height + bounds.height() / 2, whitePaint);
                }
            }
            else {
                // i keeps the edited item's index for the number drawn after the loop.
                i = h;
            }
            h++;
        }

        // edit -1 means no item is being edited; any other value is used directly as an index into
        // audioList.
        if(((InsertAudioActivity)getContext()).edit != -1) {
            long markerTime = insertAudioActivity.audioList.get(((InsertAudioActivity)getContext()).edit).time;
            p.setStrokeWidth(1f);
            p.setAntiAlias(true);
            p.setColor(Color.parseColor("#FF2A64FF"));
            if (timeToPositionPX(markerTime) != -1) {
                canvas.drawRect(timeToPositionPX(markerTime), bottom, timeToPositionPX(markerTime) + dp(2), height, p);
                if (playerPosition != -1) {
                    if (timeToPositionPX(playerPosition) != -1) {
                        canvas.drawRect(timeToPositionPX(playerPosition), bottom, timeToPositionPX(playerPosition) + dp(2), height - dp(4), bluePaint);
                        canvas.drawCircle((timeToPositionPX(playerPosition) + dp(1)), centerVertically, dp(5), bluePaint);
                    }
                }
                canvas.drawCircle(timeToPositionPX(markerTime) + dp(1), height, dp(10), p);
                canvas.drawCircle(timeToPositionPX(markerTime) + dp(2)/2, bottom, dp(2), p);
                whitePaint.setTextAlign(Paint.Align.CENTER);
                whitePaint.getTextBounds("" + (i+1), 0, 1, bounds);
                canvas.drawText("" + (i+1), timeToPositionPX(markerTime) + dp(2)/2, height + bounds.height() / 2, whitePaint);
            }
        }
    }

    /**
     * Same mapping as the -1-for-off-window rule used throughout onDraw; e.g. width 1200, window
     * 10000..70000 and time 40000 give 600.
     */
    public float timeToPositionPX(long time) {
        if (time >= startBorderTime && time <= endBorderTime) {
            return width * (time - startBorderTime) / (endBorderTime - startBorderTime);
        } else {
            return -1;
        }
    }

    /**
     * Inverse of timeToPositionPX for x strictly inside (0, width); e.g. width 1200, window
     * 10000..70000 and x 600 give 40000. Any other x returns 0.
     */
    public long positionToTime(float startTouch) {
        if (startTouch > 0 && startTouch < width) {
            return (long) (startBorderTime + (endBorderTime - startBorderTime) * startTouch/ (width));
        } else {
            return 0;
        }
    }

    /**
     * Converts dp to whole pixels, rounding up; zero maps to 0.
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

    /**
     * Returns its argument unchanged.
     */
    private float random(float vall) {
        return vall;
    }
}
