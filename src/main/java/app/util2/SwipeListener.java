/*
 * Turns touch events on a view into four-direction swipe callbacks by feeding each event to a
 * GestureDetector whose handler classifies every fling. Subclasses override the swipe methods to
 * react; the handler calls at most one of them per fling.
 */
package app.util2;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeListener implements View.OnTouchListener {

    private final GestureDetector detector;

    public SwipeListener(Context context) {
        detector = new GestureDetector(context, new GestureHandler());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The result tells the view whether the touch was consumed, and it depends on onDown
        // returning true below.
        return detector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
        throw null;
    }

    public void onSwipeRight() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    private final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the initial down event makes the detector keep tracking the gesture, so
            // onFling can fire later.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent start, MotionEvent finish, float velX, float velY) {
            try {
                float diffY = finish.getY() - start.getY();
                float diffX = finish.getX() - start.getX();
                // The larger displacement picks the axis: a fling moving 150 px right and 40 px
                // down counts only as horizontal.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Distance and speed must both exceed 100 px and 100 px per second; a 150 px
                    // move at 80 px/s triggers nothing.
                    if (Math.abs(diffX) > 100.0f && Math.abs(velX) > 100.0f) {
                        if (diffX > 0.0f) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > 100.0f && Math.abs(velY) > 100.0f) {
                        if (diffY > 0.0f) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
