package com.bravano.vvportal.viewer.video.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * The video view of the viewer's videos (PdfVideoOverlay on the page, PDFVideoActivity full
 * screen, which hand the one view to each other): a VideoView that also tells a listener when its
 * picture is tapped.
 */
public class FsvvVideoView extends VideoView {

    /** A tap on the video's picture. */
    public interface VideoGestureListener {
        void onVideoAreaTapped();
    }

    private VideoGestureListener gestureListener;
    private final GestureDetector detector;

    public FsvvVideoView(Context context) {
        super(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onVideoAreaTapped();
                }
                return true;
            }
        });
    }

    public void setFSVVGestureListener(VideoGestureListener listener) {
        gestureListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
