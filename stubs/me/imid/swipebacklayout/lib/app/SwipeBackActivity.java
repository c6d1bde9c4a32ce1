// Stand-in for the swipe-back library (me.imid.swipebacklayout, not served on Maven Central):
// a FragmentActivity whose content can be dragged to the right from the left edge; released past
// a third of the width, the activity finishes, otherwise the content springs back.
package me.imid.swipebacklayout.lib.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackActivity extends FragmentActivity {

    private SwipeFrame swipeFrame;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        if (swipeFrame == null && decor.getChildCount() > 0) {
            View content = decor.getChildAt(0);
            decor.removeView(content);
            swipeFrame = new SwipeFrame(this);
            swipeFrame.addView(content);
            decor.addView(swipeFrame);
        }
    }

    /** Slides the content out and closes the activity. */
    public void scrollToFinishActivity() {
        if (swipeFrame != null && swipeFrame.getChildCount() > 0) {
            // Jumps the content off-screen in one step and finishes at once with no exit
            // animation, whereas the library's scrollToFinishActivity slides the content out
            // smoothly and finishes the activity only once that slide has ended.
            swipeFrame.getChildAt(0).setTranslationX(swipeFrame.getWidth());
        }
        finish();
        overridePendingTransition(0, 0);
    }

    private class SwipeFrame extends FrameLayout {
        private final float edge;
        private float downX;
        private boolean dragging;

        SwipeFrame(Context context) {
            super(context);
            edge = 20 * context.getResources().getDisplayMetrics().density;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                dragging = false;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downX <= edge
                    && ev.getX() - downX > edge / 2) {
                dragging = true;
            }
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!dragging && !(ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() <= edge)) {
                return super.onTouchEvent(ev);
            }
            View content = getChildAt(0);
            float dx = Math.max(0, ev.getX() - downX);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    dragging = true;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    content.setTranslationX(dx);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f) {
                        scrollToFinishActivity();
                    } else {
                        content.setTranslationX(0);
                    }
                    return true;
            }
            return true;
        }
    }
}
