/*
 * A web view that detects swipes from the touch-down and touch-up points and calls page JavaScript
 * functions for them. An upward swipe counts only at the bottom of the content and a downward
 * swipe only at the top; left and right swipes count anywhere. Every event is still passed to
 * WebView, so scrolling and taps work as usual.
 */
package app.com.getting.gt.online.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class BaseWebView extends WebView {

    public BaseWebView(final Context context) {
        super(context);
    }

    public BaseWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Start point, recorded on ACTION_DOWN, and end point, recorded on ACTION_UP, of the current
     * gesture.
     */
    float x1 = 0;
    float x2 = 0;
    float y1 = 0;
    float y2 = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x1 = event.getX();
            y1 = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            x2 = event.getX();
            y2 = event.getY();
            // Vertical checks come first, so a diagonal swipe of over 50 pixels both ways counts
            // as vertical. For example, down at y=400 and up at y=300 gives 100, an upward swipe.
            if (y1 - y2 > 50) {
                // Content height times scale gives the content's pixel height. The swipe counts
                // only when the bottom of the visible area is within 10 pixels of it.
                if (this.getContentHeight() * this.getScale() - (this.getHeight() + this.getScrollY()) <= 10) {
                    this.loadUrl("javascript:upSlider()");
                }
            } else if (y2 - y1 > 50) {
                if (this.getScrollY() == 0) {
                    this.loadUrl("javascript:downSlider()");
                }
            } else if (x1 - x2 > 50) {
                this.loadUrl("javascript:leftSlider()");
            } else if (x2 - x1 > 50) {
                this.loadUrl("javascript:rightSlider()");
            }
        }
        return super.onTouchEvent(event);
    }
}
