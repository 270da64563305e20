// Stand-in for photoedit's DrawMosaicView (cn.jarlen.photoedit.mosaic.DrawMosaicView, with the
// OnMoveListen / setMosaicResource1 additions the app's copy had), which no registry here serves.
// Shows a picture (the background) fitted into the view; the user's strokes reveal a second
// picture of the same size (the mosaic or brush layer) and ERASER strokes hide it again. Strokes
// are kept in picture coordinates; after each stroke OnMoveListen.upShow gets all brush strokes
// since the brush layer was last set. A new brush layer starts with no strokes; a new background
// of the same size keeps them.
package cn.jarlen.photoedit.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DrawMosaicView extends View {

    public interface OnMoveListen {
        /** After each stroke: the brush strokes in picture coordinates, and the picture size. */
        void upShow(List<MosaicPath> list, int width, int height);

        /** While a stroke is drawn. */
        void moveShow();
    }

    private Bitmap background;
    private Bitmap brushLayer;
    /** Picture-sized: opaque where the brush layer shows. */
    private Bitmap mask;
    private final List<MosaicPath> touchPaths = new ArrayList<>();
    private MosaicPath current;
    private boolean currentErases;
    private MosaicUtil.MosaicType type = MosaicUtil.MosaicType.MOSAIC;
    private int brushWidth = 20;
    private OnMoveListen onMoveListen;
    private final RectF imageRect = new RectF();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint layerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public DrawMosaicView(Context context) {
        this(context, null);
    }

    public DrawMosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setColor(Color.WHITE);
        layerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public void setMosaicBackgroundResource(String path) {
        setMosaicBackgroundResource(BitmapFactory.decodeFile(path));
    }

    public void setMosaicBackgroundResource(Bitmap bitmap) {
        if (bitmap == null) {
            Log.e("DrawMosaicView", "setMosaicBackgroundResource: no bitmap");
            return;
        }
        background = bitmap;
        if (mask == null || mask.getWidth() != bitmap.getWidth() || mask.getHeight() != bitmap.getHeight()) {
            clearStrokes();
        }
        updateImageRect();
        invalidate();
    }

    /** The layer strokes reveal; stretched to the picture size. Clears the strokes, brush type MOSAIC. */
    public void setMosaicResource(Bitmap bitmap) {
        brushLayer = bitmap;
        type = MosaicUtil.MosaicType.MOSAIC;
        clearStrokes();
        invalidate();
    }

    /** The same as setMosaicResource (used when a finished result is shown). */
    public void setMosaicResource1(Bitmap bitmap) {
        setMosaicResource(bitmap);
    }

    /** Brush width in view pixels. */
    public void setMosaicBrushWidth(int width) {
        brushWidth = Math.max(1, width);
    }

    public void setMosaicType(MosaicUtil.MosaicType type) {
        this.type = type;
    }

    public void setOnMoveListen(OnMoveListen listen) {
        onMoveListen = listen;
    }

    /** The picture as shown, at picture size: background with the revealed brush layer. */
    public Bitmap getMosaicBitmap() {
        if (background == null) {
            return null;
        }
        int w = background.getWidth();
        int h = background.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        drawPicture(canvas, new RectF(0, 0, w, h));
        return out;
    }

    private void clearStrokes() {
        touchPaths.clear();
        current = null;
        mask = background == null ? null
                : Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
    }

    private void drawPicture(Canvas canvas, RectF dst) {
        canvas.drawBitmap(background, null, dst, bitmapPaint);
        if (brushLayer == null || mask == null) {
            return;
        }
        int save = canvas.saveLayer(dst, null);
        canvas.drawBitmap(mask, null, dst, bitmapPaint);
        canvas.drawBitmap(brushLayer, null, dst, layerPaint);
        canvas.restoreToCount(save);
    }

    private void updateImageRect() {
        imageRect.setEmpty();
        if (background == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / background.getWidth(), (float) getHeight() / background.getHeight());
        float w = background.getWidth() * scale;
        float h = background.getHeight() * scale;
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        imageRect.set(left, top, left + w, top + h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (background != null && !imageRect.isEmpty()) {
            drawPicture(canvas, imageRect);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (background == null || mask == null || imageRect.isEmpty()) {
            return super.onTouchEvent(event);
        }
        float scale = background.getWidth() / imageRect.width();
        float x = (event.getX() - imageRect.left) * scale;
        float y = (event.getY() - imageRect.top) * scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new MosaicPath();
                current.drawPath = new Path();
                current.drawPath.moveTo(x, y);
                current.drawPath.lineTo(x + 0.1f, y);
                current.paintWidth = Math.max(1, Math.round(brushWidth * scale));
                currentErases = type == MosaicUtil.MosaicType.ERASER;
                paintCurrent();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.drawPath.lineTo(x, y);
                    paintCurrent();
                    if (onMoveListen != null) {
                        onMoveListen.moveShow();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        current.drawPath.lineTo(x, y);
                    }
                    paintCurrent();
                    if (!currentErases) {
                        touchPaths.add(current);
                    }
                    current = null;
                    if (onMoveListen != null) {
                        onMoveListen.upShow(new ArrayList<>(touchPaths), background.getWidth(), background.getHeight());
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /** Draws the stroke so far into the mask (or clears it there, for the eraser). */
    private void paintCurrent() {
        strokePaint.setStrokeWidth(current.paintWidth);
        strokePaint.setXfermode(currentErases ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        new Canvas(mask).drawPath(current.drawPath, strokePaint);
        invalidate();
    }
}
