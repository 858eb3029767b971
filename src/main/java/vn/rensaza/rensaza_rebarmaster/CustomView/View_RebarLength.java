/*
 * Draws one green horizontal bar on a white background, centred across the view's width and pinned
 * to its top edge. A caller sets the bar's share of the width with setLengthFraction, and onDraw
 * turns that share into a rectangle. Every constructor calls initView, so the paint, colour and
 * reusable bounds exist before the first draw.
 */
package vn.rensaza.rensaza_rebarmaster.CustomView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import vn.rensaza.rensaza_rebarmaster.R;

public class View_RebarLength  extends View {

    private Paint paint;
    private RectF bounds;
    private int color;
    /**
     * Starts at 0, so only the white background shows until a fraction is set.
     */
    private float lengthFraction;
    /**
     * Raw pixels, not density-scaled, so the bar is 10 px tall on every screen.
     */
    private float barHeight;

    public View_RebarLength(Context context)
    {
        super(context);
        initView();
    }

    public View_RebarLength(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public View_RebarLength(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    @TargetApi(21)
    public View_RebarLength(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);

        initView();
    }

    private void initView()
    {
        // Allocated once here and refilled in each onDraw, so drawing creates no new rectangle.
        bounds = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barHeight = 10;
        color = getContext().getResources().getColor(R.color.green);
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);

        // lengthFraction is a fraction, not 0 to 100. For example, a 220 px view gives a width of
        // 200, and 0.5 gives a 100 px bar from x 60 to x 160, centred with a 10 px margin each
        // side. Values above 1 reach into the margins.
        float width = getWidth() - 20;
        float barWidth = lengthFraction * width;
        float startX = (float)((double)(width - barWidth)*0.5) + 10;
        bounds.left = startX;
        bounds.top = 0;
        bounds.bottom = bounds.top + barHeight;
        bounds.right = bounds.left + barWidth;

        canvas.drawRect(bounds,paint);
    }

    //_________SETTER__________
    public void setLengthFraction(float lengthFraction) {
        // Nothing here redraws the view, so the caller must request a redraw, such as
        // invalidate(), before the new width appears.
        this.lengthFraction = lengthFraction;
    }
}
