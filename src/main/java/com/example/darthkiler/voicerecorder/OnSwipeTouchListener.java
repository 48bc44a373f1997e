package com.example.darthkiler.voicerecorder;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns touches on a view into swipes, pinches and taps; the editors override the callbacks they
 * need. A one-finger drag reports each step as onSwipeLeft or onSwipeRight with the step's signed
 * distance, previous x minus new x (positive when the finger moves left), the x where the step
 * began and the y where the drag began. Two fingers report the change of their distance:
 * zoomIn with a positive change when they spread, zoomOut with a negative one when they close. A
 * touch that ends without moving past the touch slop is a tap, reported as playFrom(x).
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private final int touchSlop;
    private float downX, downY, lastX;
    /**
     * Distance between the first two pointers at the last pinch step, -1 until the next move
     * measures it again.
     */
    private float lastDistance = -1;
    private boolean moved, pinching;

    public OnSwipeTouchListener(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastX = downX;
                moved = false;
                pinching = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                moved = true;
                pinching = true;
                lastDistance = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching) {
                    if (event.getPointerCount() < 2) break;
                    float distance = distance(event);
                    if (lastDistance >= 0) {
                        float diff = distance - lastDistance;
                        if (diff > 0) zoomIn(diff);
                        else if (diff < 0) zoomOut(diff);
                    }
                    lastDistance = distance;
                } else {
                    if (!moved && Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop)
                        break;
                    moved = true;
                    float diffX = lastX - event.getX();
                    if (diffX > 0) onSwipeLeft(diffX, lastX, downY);
                    else if (diffX < 0) onSwipeRight(diffX, lastX, downY);
                    lastX = event.getX();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pointers left after this one lifts give the next distance or drag step.
                lastDistance = -1;
                if (event.getPointerCount() - 1 < 2) {
                    pinching = false;
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(remaining);
                    downY = event.getY(remaining);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) playFrom(event.getX());
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public void onSwipeLeft(float distance, float x, float y) {
    }

    public void onSwipeRight(float distance, float x, float y) {
    }

    public void zoomIn(float scale) {
    }

    public void zoomOut(float scale) {
    }

    public void playFrom(float x) {
    }
}
