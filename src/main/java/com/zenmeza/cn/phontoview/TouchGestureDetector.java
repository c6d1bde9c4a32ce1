/*
 * Turns raw touch events into drag, fling and pinch-scale callbacks on a GestureListener, choosing
 * an implementation by platform level. Each layer does its part and then delegates upward:
 * ScaleTouchDetector feeds a ScaleGestureDetector, MultiTouchDetector tracks which pointer drives
 * the drag, and SingleTouchDetector turns that pointer's movement into onDrag and onFling. The
 * layers share lastX/lastY and the current pointer index through package-private fields and the
 * overridable getX/getY. Instances come only from create, which sets the listener before any event
 * can arrive.
 */
package com.zenmeza.cn.phontoview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class TouchGestureDetector {
    public static interface GestureListener {
        void onDrag(float dx, float dy);

        void onFling(float startX, float startY, float velocityX, float velocityY);

        void onScale2(float scaleFactor, float focusX, float focusY);
    }

    /**
     * Picks the richest detector the running platform supports: below Eclair single-pointer
     * coordinates only, below Froyo pointer tracking without pinch scaling, otherwise both.
     */
    public static TouchGestureDetector create(Context context, GestureListener gestureListener) {
        TouchGestureDetector detector;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR)
            detector = new SingleTouchDetector(context);
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
            detector = new MultiTouchDetector(context);
        else
            detector = new ScaleTouchDetector(context);
        detector.listener = gestureListener;
        return detector;
    }

    GestureListener listener;

    public abstract boolean isInProgress();

    public abstract boolean onTouchEvent(MotionEvent event);

    @TargetApi(Build.VERSION_CODES.FROYO)
    private static class ScaleTouchDetector extends MultiTouchDetector {
        private final ScaleGestureDetector scaleDetector;
        private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                listener.onScale2(detector.getScaleFactor(), detector.getFocusX(),
                        detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };

        public ScaleTouchDetector(Context context) {
            super(context);
            scaleDetector = new ScaleGestureDetector(context, scaleListener);
        }

        @Override
        public boolean isInProgress() {
            return scaleDetector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The scale detector sees each event first and its result is ignored; the event then
            // always continues to drag and fling handling, so a pinch can also produce drag
            // callbacks.
            scaleDetector.onTouchEvent(event);
            return super.onTouchEvent(event);
        }
    }

    /**
     * Ties dragging to one pointer id so that lifting a finger mid-gesture does not make
     * coordinates jump to another finger.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static class MultiTouchDetector extends SingleTouchDetector {
        /**
         * Id of the pointer driving the drag, or INVALID_POINTER_ID when no gesture is active.
         */
        private int activePointerId = MotionEvent.INVALID_POINTER_ID;
        /**
         * Recomputed for every event because pointer indices shift as pointers come and go.
         */
        private int pointerIndex = 0;

        public MultiTouchDetector(Context context) {
            super(context);
        }

        @Override
        float getX(MotionEvent event) {
            try {
                return event.getX(pointerIndex);
            } catch (Exception e) {
                return event.getX();
            }
        }

        @Override
        float getY(MotionEvent event) {
            try {
                return event.getY(pointerIndex);
            } catch (Exception e) {
                return event.getY();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Masks off the pointer index bits so secondary-pointer actions match their base
            // constants.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = event.getPointerId(0);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // When the driving pointer lifts, hands over to index 1 if it was index 0,
                        // otherwise to index 0, and restarts lastX/lastY there so the next move
                        // yields a small delta rather than the distance between fingers.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        activePointerId = event.getPointerId(newPointerIndex);
                        lastX = event.getX(newPointerIndex);
                        lastY = event.getY(newPointerIndex);
                    }
                    break;
            }
            // With no active pointer, looks up id 0 instead; findPointerIndex may return -1, which
            // getX/getY then handle by their fallback.
            pointerIndex = event.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
            return super.onTouchEvent(event);
        }
    }

    private static class SingleTouchDetector extends TouchGestureDetector {
        final float minFlingVelocity;
        final float touchSlop;
        float lastX;
        float lastY;
        private boolean isDragging;

        private VelocityTracker velocityTracker;

        public SingleTouchDetector(Context context) {
            super();
            ViewConfiguration configuration = ViewConfiguration.get(context);
            // Both thresholds are pixel values scaled for the device's screen density.
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            touchSlop = configuration.getScaledTouchSlop();
        }

        float getX(MotionEvent event) {
            return event.getX();
        }

        float getY(MotionEvent event) {
            return event.getY();
        }

        @Override
        public boolean isInProgress() {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Compares the raw action, so only actions without pointer index bits match here,
            // ACTION_MOVE included.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each gesture gets a fresh tracker; it is recycled and nulled on up or
                    // cancel, hence the null checks.
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                    lastX = getX(event);
                    lastY = getY(event);
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A fling is considered only after a drag has started, so a tap never flings.
                    if (isDragging && velocityTracker != null) {
                        lastX = getX(event);
                        lastY = getY(event);
                        velocityTracker.addMovement(event);
                        velocityTracker.computeCurrentVelocity(1000);
                        final float vX = velocityTracker.getXVelocity();
                        final float vY = velocityTracker.getYVelocity();
                        // Either axis alone can pass the threshold, and velocities are negated
                        // before reporting: vX -300 and vY 120 with a minimum of 50 give max 300,
                        // so onFling receives 300 and -120.
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity)
                            listener.onFling(lastX, lastY, -vX, -vY);
                    }
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                case MotionEvent.ACTION_MOVE: {
                    final float x = getX(event);
                    final float y = getY(event);
                    final float dx = x - lastX;
                    final float dy = y - lastY;
                    // lastX/lastY stay at the down point until dragging starts, so the slop test
                    // measures total distance from there: dx 3 and dy 4 give 5, which starts a
                    // drag only if the slop is at most 5.
                    if (!isDragging) {
                        isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                    }
                    if (isDragging) {
                        // The delta that crossed the slop is delivered in full, so the first drag
                        // step includes the slop distance.
                        listener.onDrag(dx, dy);
                        lastX = x;
                        lastY = y;
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(event);
                        }
                    }
                    break;
                }
            }
            return true;
        }
    }
}
