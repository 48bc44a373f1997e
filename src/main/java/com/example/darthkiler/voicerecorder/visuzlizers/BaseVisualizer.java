package com.example.darthkiler.voicerecorder.visuzlizers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that draws the waveform of a playing audio session. setPlayer attaches it to the
 * session; each capture is kept in bytes and the view is redrawn.
 */
public abstract class BaseVisualizer extends View {

    /**
     * The largest capture size the visualizer engine accepts.
     */
    private static final int CAPTURE_SIZE = 1024;

    protected byte[] bytes;
    protected Paint paint;
    protected Visualizer visualizer;
    protected int color = Color.BLUE;

    public BaseVisualizer(Context context) {
        super(context);
        setUp();
    }

    public BaseVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public BaseVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    private void setUp() {
        paint = new Paint();
        paint.setColor(color);
        init();
    }

    /**
     * Called once from the constructor, after paint exists.
     */
    protected abstract void init();

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    /**
     * Captures the waveform of the given audio session (MediaPlayer.getAudioSessionId()).
     */
    public void setPlayer(int audioSessionId) {
        visualizer = new Visualizer(audioSessionId);
        visualizer.setEnabled(false);
        visualizer.setCaptureSize(CAPTURE_SIZE);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                BaseVisualizer.this.bytes = waveform;
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
        invalidate();
    }

    /**
     * Stops the capture. The last waveform stays drawn.
     */
    public void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }
}
