/*
 * A ViewPager whose swiping stays off until setTouchEnabled(true) is called. While it is disabled,
 * both intercept and touch handling return false, so the pager neither pages nor consumes touches,
 * leaving them to its children. When its height is AT_MOST, as with wrap_content, it measures one
 * child with unbounded height and takes exactly that height.
 */
package vn.rensaza.rensaza_rebarmaster.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class PrintViewPager extends ViewPager {

    private boolean touchEnabled;

    public PrintViewPager(Context context) {
        super(context);
        touchEnabled = false;
    }

    public PrintViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchEnabled = false;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchEnabled) return super.onInterceptTouchEvent(ev);
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        boolean measuredFirst = getCurrentItem() != 0;
        if (mode == MeasureSpec.AT_MOST) {
            // Child index 0 is measured when the current item is 0; otherwise it is the index
            // equal to the offscreen page limit, for example 1 with the default limit.
            View child = this.getChildAt(measuredFirst ? this.getOffscreenPageLimit() : 0);
            if (child != null) {
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchEnabled) return super.onTouchEvent(ev);
        return false;
    }
}
