package com.pelvedex.globilab.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.TypedValue;

import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.LayoutManager;
import com.androidplot.ui.PositionMetrics;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.ui.widget.Widget;

/**
 * A marker on a plot: a point at pixel (x, y) with a text bubble and an optional image.
 * Types: 1 annotation, 2 tangent, 3 x marker, 4 regression formula. The offset is the point
 * minus the bubble's corner that faces the point, in pixels; the bubble grows away from the point.
 * The point is drawn from the last pixel position given, not from the widget's layout rectangle,
 * so the widget is not clipped to its small size.
 */
public class MarkerWidget extends Widget {

    public static boolean isXlarge = false;
    /**
     * Indexed by type.
     */
    public static String[] names = {"", "Annotation", "Tangent", "Marker", "Formula"};

    public int type;
    public int curveIndex;
    // value coordinates of the point
    public double xVal;
    public double yVal;
    /**
     * Pixel width over pixel height of the tangent, as LineGraphFragment computes it.
     */
    public double tangentSlope;

    private Context ctx;
    private float px, py;
    private PointF offset;
    private String text = "";
    private Bitmap image = null;
    private float bubbleW, bubbleH;
    private RectF bubble = new RectF();

    private Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MarkerWidget(LayoutManager layoutManager, SizeMetrics sizeMetrics, int curveIndex, int type, Context ctx) {
        super(layoutManager, sizeMetrics);
        this.curveIndex = curveIndex;
        this.type = type;
        this.ctx = ctx;
        setClippingEnabled(false);
        offset = new PointF(-dp(30), dp(30));
        pointPaint.setColor(Color.RED);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(dp(1.5f));
        bubblePaint.setColor(Color.WHITE);
        bubblePaint.setAlpha(220);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp(1));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, isXlarge ? 18 : 13,
                ctx.getResources().getDisplayMetrics()));
        pack();
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, ctx.getResources().getDisplayMetrics());
    }

    /**
     * First placement: puts the marker on the plot's layout. Later moves use moveTo.
     */
    public void position(float x, float y) {
        px = x;
        py = y;
        position(x, XLayoutStyle.ABSOLUTE_FROM_LEFT, y, YLayoutStyle.ABSOLUTE_FROM_TOP, AnchorPosition.CENTER);
    }

    public void moveTo(float x, float y) {
        px = x;
        py = y;
        setPositionMetrics(new PositionMetrics(x, XLayoutStyle.ABSOLUTE_FROM_LEFT,
                y, YLayoutStyle.ABSOLUTE_FROM_TOP, AnchorPosition.CENTER));
    }

    public void setText(String s) {
        text = (s == null) ? "" : s;
        pack();
    }

    public String getText() {
        return text;
    }

    public String getTextHint() {
        return names[type];
    }

    public void setImage(Bitmap bm) {
        image = bm;
        pack();
    }

    public Bitmap getImage() {
        return image;
    }

    public boolean hasImage() {
        return image != null;
    }

    public PointF getOffset() {
        return new PointF(offset.x, offset.y);
    }

    public void setOffsetTo(float x, float y) {
        offset = new PointF(x, y);
    }

    /**
     * The deltas are previous minus current finger position, so subtracting them from the bubble
     * position (adding to the offset) makes the bubble follow the finger.
     */
    public void moveBubbleBy(float dX, float dY) {
        offset.x += dX;
        offset.y += dY;
    }

    /**
     * Points the bubble toward the middle of the visible range: a point in the right half gets
     * its bubble on the left, a point in the upper half gets it below.
     */
    public void fixOffsets(PointF val, PointF minXY, PointF maxXY) {
        fixOffsets(val.x, val.y, minXY, maxXY);
    }

    public void fixOffsets(double x, double y, PointF minXY, PointF maxXY) {
        float d = dp(30);
        offset.x = (x > (minXY.x + maxXY.x) / 2) ? d : -d;
        offset.y = (y > (minXY.y + maxXY.y) / 2) ? -d : d;
    }

    /**
     * Sizes the bubble to hold the text lines and, below them, the image scaled to at most
     * 100 dp (160 dp on xlarge screens).
     */
    public void pack() {
        float pad = dp(4);
        float w = 0, h = 0;
        if (text.length() > 0) {
            for (String line : text.split("\n"))
                w = Math.max(w, textPaint.measureText(line));
            h = text.split("\n").length * textPaint.getFontSpacing();
        }
        if (image != null) {
            float scale = imageScale();
            w = Math.max(w, image.getWidth() * scale);
            h += image.getHeight() * scale + (h > 0 ? pad : 0);
        }
        bubbleW = (w > 0) ? w + 2 * pad : 0;
        bubbleH = (h > 0) ? h + 2 * pad : 0;
    }

    private float imageScale() {
        float max = dp(isXlarge ? 160 : 100);
        return Math.min(1f, max / Math.max(image.getWidth(), image.getHeight()));
    }

    private RectF bubbleRect() {
        float ax = px - offset.x;
        float ay = py - offset.y;
        float left = (offset.x > 0) ? ax - bubbleW : ax;
        float top = (offset.y > 0) ? ay - bubbleH : ay;
        bubble.set(left, top, left + bubbleW, top + bubbleH);
        return bubble;
    }

    /**
     * Returns 1 on the bubble, 2 within 24 dp of the point, 0 elsewhere.
     */
    public int isTouching(PointF pt) {
        if (!isVisible()) return 0;
        if (bubbleW > 0 && bubbleRect().contains(pt.x, pt.y)) return 1;
        if (Math.hypot(pt.x - px, pt.y - py) < dp(24)) return 2;
        return 0;
    }

    @Override
    protected void doOnDraw(Canvas canvas, RectF widgetRect) {
        float r = dp(5);
        if (type == 2) {
            // tangentSlope is dx/dy on screen; atan2 also covers a flat tangent (infinite ratio)
            double a = Math.atan2(1.0, tangentSlope);
            if (!Double.isNaN(a)) {
                float len = dp(80);
                float dx = (float) (Math.cos(a) * len), dy = (float) (Math.sin(a) * len);
                canvas.drawLine(px - dx, py - dy, px + dx, py + dy, linePaint);
            }
        }
        if (type == 3) {
            canvas.drawLine(px, py - 3 * r, px, py + 3 * r, linePaint);
        }
        if (bubbleW > 0) {
            RectF b = bubbleRect();
            canvas.drawLine(px, py, (offset.x > 0) ? b.right : b.left, (offset.y > 0) ? b.bottom : b.top, linePaint);
            canvas.drawRect(b, bubblePaint);
            canvas.drawRect(b, borderPaint);
            float pad = dp(4);
            float y = b.top + pad;
            if (text.length() > 0) {
                for (String line : text.split("\n")) {
                    y += textPaint.getFontSpacing();
                    canvas.drawText(line, b.left + pad, y - textPaint.descent(), textPaint);
                }
                y += pad;
            }
            if (image != null) {
                float s = imageScale();
                canvas.drawBitmap(image, null,
                        new RectF(b.left + pad, y, b.left + pad + image.getWidth() * s, y + image.getHeight() * s), null);
            }
        }
        canvas.drawCircle(px, py, r, pointPaint);
    }
}
