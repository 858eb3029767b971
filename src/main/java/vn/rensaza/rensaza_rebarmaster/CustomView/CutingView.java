/*
 * Draws a rebar cutting diagram. A coded cut list set through setCuttingResult is decoded into
 * RebarPiece groups, which are laid end to end along one horizontal bar. The bar's full length,
 * set through setStdLength, spans the view width minus 10 dp padding on each side. Each onDraw
 * recomputes the scale from the current width and rebuilds the two Segment lists in buildSegments.
 * It then fills each cut piece as a thin strip and draws one overall dimension line above the bar
 * and one dimension line per piece group below it. Both setters only store values, so a redraw is
 * needed before they show.
 */
package vn.rensaza.rensaza_rebarmaster.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import app.database.AppSettings;
import vn.rensaza.rensaza_rebarmaster.Model.CutPoint;
import vn.rensaza.rensaza_rebarmaster.Model.RebarPiece;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.Utils.AppUtils;

public class CutingView extends View {

    private static final String TAG = "CadView";

    /**
     * unitsPerPixel converts lengths in the cut list's units into pixels by division; density
     * turns every dp size used in drawing into pixels.
     */
    private float density, stdLength, unitsPerPixel, segmentHeight, strokeWidth, viewWidth, viewHeight, paddingDp;
    private int labelBoxColor, partTextColor, labelTextColor, fillColor, backgroundColor, strokeColor, unitSystem;
    private Paint fillPaint, strokePaint, labelBoxPaint, labelTextPaint, partTextPaint;
    /**
     * Rebuilt on every onDraw by buildSegments: pieceSegments has one entry per cut piece, and
     * barSegments has one per RebarPiece group.
     */
    private ArrayList<Segment> pieceSegments;
    private ArrayList<Segment> barSegments;
    private ArrayList<RebarPiece> bars;
    /**
     * Left end and vertical center of the bar, reset in every onDraw before the segments are
     * built.
     */
    CutPoint origin;
    /**
     * A horizontal span in pixels at row y. In barSegments, label is the piece-length text and
     * barCount is the piece quantity. In pieceSegments, label is null and barCount is 1.
     */
    protected class Segment {
        private float startX, endX, y;
        private String label;
        private int barCount;

        /**
         * Only the x range, row, label and count are kept; the height and color arguments are not
         * stored, and drawing uses the view's segmentHeight and paints instead.
         */
        public Segment(float x, float x2, float y, float height, String label, int color, int barCount) {
            this.startX = x;
            this.endX = x2;
            this.y = y;
            this.label = label;
            this.barCount = barCount;
        }

        public String getLabel() {
            return label;
        }

        public int getBarCount() {
            return barCount;
        }

        public float getEndX() {
            return endX;
        }

        public float getStartX() {
            return startX;
        }

        public float getY() {
            return y;
        }

    }

    private Context context;
    private String cuttingResult;

    public CutingView(Context context) {
        super(context);
        this.context = context;
        initialize(null);
    }

    public CutingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize(attrs);
    }

    public CutingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize(attrs);

    }

    /**
     * For example, a count of 3 gives "3 " followed by the localized bar label.
     */
    private String barLabel(int barCount) {
        return barCount +" "+ context.getResources().getString(R.string.Label_bar);
    }

    private void buildSegments() {
        // startX advances by each group's full length, so the groups are placed one after another
        // from the origin.
        float startX = origin.getX(), y0 = origin.getY();
        int color = Color.rgb(255, 0, 0);
        Log.d(TAG, "CalculateData: code kết quả cắt thép : " + cuttingResult);
        bars = AppUtils.decodeCutList(cuttingResult);
        pieceSegments = new ArrayList<>();
        barSegments = new ArrayList<>();
        for (int i = 0; i < bars.size(); i++) {
            int pieceCount = bars.get(i).getCount();
            // The group's span comes from computeTotalLength, while individual pieces are spaced
            // by getLength.
            float barLength = (float) bars.get(i).computeTotalLength();
            float pieceLength = (float) bars.get(i).getLength();
            float barDrawX2 = startX + barLength / unitsPerPixel;
            float label_y;
            String label;
            label = AppUtils.formatNumberSimple(pieceLength , unitSystem);
            label_y = y0;
            barSegments.add(new Segment(startX, barDrawX2, label_y, segmentHeight, label, color, pieceCount));
            // Pieces are laid at multiples of the piece length from the group start. For example,
            // with unitsPerPixel 10, a start of 30 px and a piece length of 3000, piece 0 covers
            // 30 to 330 px and piece 1 covers 330 to 630 px.
            for (int j = 0; j < pieceCount; j++) {
                pieceSegments.add(new Segment(startX + j * (pieceLength / unitsPerPixel), startX + (j + 1) * (pieceLength / unitsPerPixel), y0, segmentHeight, null, color, 1));
            }
            startX = barDrawX2;
        }
    }

    private void drawBarSegments(Canvas canvas) {
        Log.d(TAG, "DrawBarSegments: vẽ các đoạn thép cắt");
        // Half a dp is trimmed from each side that touches a neighbour, leaving a 1 dp gap between
        // adjacent pieces while the outer ends of the whole bar stay flush. A single piece takes
        // the first branch and loses only its right half-dp.
        float margin = 0.5f * density;
        for (int i = 0; i < pieceSegments.size(); i++) {
            Segment seg = pieceSegments.get(i);
            float startX = 0, endX = 0;
            if (i == 0) {
                startX = seg.getStartX();
                endX = seg.getEndX() - margin;
            } else if (i == pieceSegments.size() - 1) {
                startX = seg.getStartX() + margin;
                endX = seg.getEndX();

            } else {
                startX = seg.getStartX() + margin;
                endX = seg.getEndX()-margin;
            }
            canvas.drawRect(new RectF(
                    startX,
                    seg.getY(),
                    endX,
                    seg.getY() + segmentHeight
            ), fillPaint);

        }
    }

    private void drawTotalDimension(Canvas canvas, float x1, float x2, float y, String label) {
        Log.d(TAG, "DrawDimTotal: vẽ kích thước tổng thể");
        float labelY, renderX, renderY, boxLeft, boxTop, boxRight, boxBottom, boxPad;
        float arrowWidth = 5 * density;
        float tickHeight = 20 * density;
        float labelBoxSize = 2 * density;
        float textCenterX = (x1 + x2) * 0.5f;
        float textWidth = labelTextPaint.measureText(label);
        // The dimension line sits 30 dp above the bar row y.
        labelY = y - 30 * density;
        ArrayList<CutPoint> points = new ArrayList<>();

        // The left tick starts 15 dp below the line, halfway to the bar, and rises to 5 dp above
        // it. The list returns to the line point after each 5 dp arrow stroke, crosses to x2, does
        // the same there and then runs along that tick, so one path draws the whole dimension.
        points.add(new CutPoint(x1, tickHeight - arrowWidth + labelY));
        points.add(new CutPoint(x1, labelY - arrowWidth));
        points.add(new CutPoint(x1, labelY));
        points.add(new CutPoint(x1 + arrowWidth, labelY + 3 * density * 0.5f));
        points.add(new CutPoint(x1, labelY));
        points.add(new CutPoint(x1 + arrowWidth, labelY - 3 * density * 0.5f));
        points.add(new CutPoint(x1, labelY));
        points.add(new CutPoint(x2, labelY));
        points.add(new CutPoint(x2 - arrowWidth, labelY + 3 * density * 0.5f));
        points.add(new CutPoint(x2, labelY));
        points.add(new CutPoint(x2 - arrowWidth, labelY - 3 * density * 0.5f));
        points.add(new CutPoint(x2, labelY));
        points.add(new CutPoint(x2, labelY - arrowWidth));
        points.add(new CutPoint(x2, tickHeight - arrowWidth + labelY));
        canvas.drawPath(AppUtils.createPath(points), strokePaint);

        labelTextPaint.setTextAlign(Paint.Align.CENTER);
        renderX = textCenterX;
        renderY = labelY - 3 * density;
        // The box is the text width plus 2 dp on each side; its bottom sits 3 dp above the line
        // and its top 14 dp higher, and the text baseline is 2 dp above the box bottom.
        boxLeft = textCenterX - textWidth * 0.5f - labelBoxSize;
        boxRight = textCenterX + textWidth * 0.5f + labelBoxSize;
        boxBottom = renderY;
        boxPad = 4 * density;
        boxTop = boxBottom - boxPad - 10 * density;
        canvas.drawRoundRect(new RectF(boxLeft, boxTop, boxRight, boxBottom), 3 * density, 3 * density, labelBoxPaint);
        canvas.drawText(label, renderX, renderY - 2 * density, labelTextPaint);
    }

    /**
     * Mirror of drawTotalDimension below the bar: the line is 30 dp below y and the ticks rise 15
     * dp toward the bar. lengthLabel goes in the box above the line. countLabel is plain text 13
     * dp below it.
     */
    private void drawPartDimension(Canvas canvas, float cutStartX, float cutEndX, float y, String lengthLabel, String countLabel) {
        Log.d(TAG, "DrawDimPart: vẽ kích thước từng phần nhỏ");

        float labelY, textCenterX;
        float arrowWidth = 5 * density;
        float tickHeight = 20 * density;
        float labelBoxSize = 2 * density;

        textCenterX = (cutStartX + cutEndX) * 0.5f;
        labelY = y + 30 * density;

        ArrayList<CutPoint> points = new ArrayList<>();
        points.add(new CutPoint(cutStartX, labelY - (tickHeight - arrowWidth)));
        points.add(new CutPoint(cutStartX, labelY + arrowWidth));
        points.add(new CutPoint(cutStartX, labelY));
        points.add(new CutPoint(cutStartX + arrowWidth, labelY - 3 * density * 0.5f));
        points.add(new CutPoint(cutStartX, labelY));
        points.add(new CutPoint(cutStartX + arrowWidth, labelY + 3 * density * 0.5f));
        points.add(new CutPoint(cutStartX, labelY));
        points.add(new CutPoint(cutEndX, labelY));
        points.add(new CutPoint(cutEndX - arrowWidth, labelY - 3 * density * 0.5f));
        points.add(new CutPoint(cutEndX, labelY));
        points.add(new CutPoint(cutEndX - arrowWidth, labelY + 3 * density * 0.5f));
        points.add(new CutPoint(cutEndX, labelY));
        points.add(new CutPoint(cutEndX, labelY + arrowWidth));
        points.add(new CutPoint(cutEndX, labelY - (tickHeight - arrowWidth)));
        Path path = AppUtils.createPath(points);
        canvas.drawPath(path, strokePaint);

        partTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(countLabel, textCenterX, labelY + 3 * density + 10 * density, partTextPaint);

        // lengthLabel is measured with labelTextPaint because that is the paint it is drawn with
        // inside the box; countLabel uses partTextPaint and has no box.
        float textWidth = labelTextPaint.measureText(lengthLabel);
        float textCenterX1 = (cutStartX + cutEndX) * 0.5f;
        float renderX = textCenterX1;
        float renderY = labelY - 3 * density;
        float boxLeft = textCenterX1 - textWidth * 0.5f - labelBoxSize;
        float boxRight = textCenterX1 + textWidth * 0.5f + labelBoxSize;
        float boxBottom = renderY;
        float boxPad = 4 * density;
        float boxTop = boxBottom - boxPad - 10 * density;
        canvas.drawRoundRect(new RectF(boxLeft, boxTop, boxRight, boxBottom), 3 * density, 3 * density, labelBoxPaint);
        canvas.drawText(lengthLabel, renderX, renderY - 2 * density, labelTextPaint);

    }

    private void initialize(AttributeSet attrs) {
        Log.d(TAG, "Initialize: khởi tạo Cadview");
        // The unit system is read once when the view is created, so later changes to the setting
        // do not reach this view.
        unitSystem = AppSettings.getUnitSystem();
        // density must be set before initPaints, which scales the strip height, stroke width and
        // text sizes by it.
        density = getDensity();
        paddingDp = 10f;
        initPaints();
        bars = new ArrayList<>();
        origin = new CutPoint();
    }

    private float getDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    private void initPaints() {
        Log.d(TAG, "InitialiezPaint: khởi tạo Pain");
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        partTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        segmentHeight = 5 * density;
        strokeWidth = 0.5f * density;
        backgroundColor = Color.WHITE;
        fillColor = getContext().getResources().getColor(R.color.green_dark);
        strokeColor = getContext().getResources().getColor(R.color.red);
        labelBoxColor = getContext().getResources().getColor(R.color.red);
        labelTextColor = getContext().getResources().getColor(R.color.white);
        partTextColor = getContext().getResources().getColor(R.color.red);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(fillColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        labelBoxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        labelBoxPaint.setColor(labelBoxColor);
        labelTextPaint.setColor(labelTextColor);
        partTextPaint.setColor(partTextColor);
        labelTextPaint.setTypeface(Typeface.SANS_SERIF);
        partTextPaint.setTypeface(Typeface.SANS_SERIF);
        labelTextPaint.setTextSize(10 * density);
        partTextPaint.setTextSize(10 * density);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float labelY;
        Log.d(TAG, "onDraw: Bắt đầu vẽ lại trên Cadview");
        canvas.drawColor(backgroundColor);

        // Size is read at draw time, so the scale follows the current layout width.
        viewWidth = getWidth();
        viewHeight = getHeight();
        origin.setX(paddingDp * density);
        origin.setY(viewHeight * 0.5f);
        // The width minus 10 dp padding on both sides maps to stdLength. For instance, stdLength
        // 11700 on a 1080 px view at density 3 gives 11700 / (1080 − 60) ≈ 11.47 units per pixel.
        // A stdLength of 0 makes this 0, and the float divisions downstream then give infinite
        // widths rather than an exception.
        unitsPerPixel = stdLength / (viewWidth - 2f * paddingDp * density);
        Log.d(TAG, "onDraw: hệ số 1 pixel = " + unitsPerPixel + " đơn vị dài.");

        // Build and Draw bar/piece segments
        buildSegments();
        drawBarSegments(canvas);

        // Draw total dimension
        labelY = origin.getY();
        // stdLength / unitsPerPixel equals the drawable width, so the overall dimension spans
        // exactly from padding to padding.
        float totalLengthPixels = stdLength / unitsPerPixel;
        String label = AppUtils.formatNumberSimple(stdLength, unitSystem);
        drawTotalDimension(canvas, origin.getX(), origin.getX() + totalLengthPixels, labelY, label);

        // Draw part dimensions
        for (int i = 0; i < barSegments.size(); i++) {
            Segment seg1 = barSegments.get(i);
            String lengthLabel, countLabel;
            lengthLabel = seg1.getLabel();
            countLabel = barLabel(seg1.getBarCount());
            // Each group's dimension spans the whole group and is labelled with one piece's length
            // and the number of pieces.
            drawPartDimension(canvas, seg1.getStartX(), seg1.getEndX(), seg1.getY(), lengthLabel, countLabel);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setCuttingResult(String cuttingResult) {
        this.cuttingResult = cuttingResult;
    }

    public void setStdLength(float stdLength) {
        this.stdLength = stdLength;
    }
}
