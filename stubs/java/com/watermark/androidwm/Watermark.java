// Stand-in for AndroidWM's Watermark (com.watermark.androidwm.Watermark), which no registry here
// serves: a copy of the background with the texts and pictures drawn on it, once at their
// position or, in tile mode, repeated over the whole picture (rotated, with a gap between
// copies).
package com.watermark.androidwm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.watermark.androidwm.bean.WatermarkImage;
import com.watermark.androidwm.bean.WatermarkText;

import java.util.List;

public class Watermark {
    private final Bitmap output;

    Watermark(Context context, Bitmap background, List<WatermarkText> texts, List<WatermarkImage> images,
              boolean tileMode) {
        output = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(output);
        int w = output.getWidth();
        for (WatermarkText text : texts) {
            place(canvas, textBitmap(context, text, w), text.getPositionX(), text.getPositionY(),
                    text.getRotation(), 255, tileMode);
        }
        for (WatermarkImage image : images) {
            Bitmap src = image.getImage();
            if (src == null) {
                continue;
            }
            // Every picture is scaled to a fixed fifth of the background's width. The library's
            // WatermarkImage has its own size setting, which defaults to 0.2 of the width, and
            // this stub does not read it.
            int mw = Math.max(1, Math.round(w * 0.2f));
            int mh = Math.max(1, Math.round(mw * (float) src.getHeight() / src.getWidth()));
            place(canvas, Bitmap.createScaledBitmap(src, mw, mh, true), image.getPosition().getPositionX(),
                    image.getPosition().getPositionY(), image.getPosition().getRotation(), image.getImageAlpha(),
                    tileMode);
        }
    }

    public void setToImageView(ImageView imageView) {
        imageView.setImageBitmap(output);
    }

    public Bitmap getOutputImage() {
        return output;
    }

    private static Bitmap textBitmap(Context context, WatermarkText text, int pictureWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(text.getTextColor());
        paint.setAlpha(text.getTextAlpha());
        paint.setTextSize((float) (text.getTextSize() * pictureWidth / 360.0));
        if (text.getTextFont() != 0) {
            try {
                Typeface font = ResourcesCompat.getFont(context, text.getTextFont());
                if (font != null) {
                    paint.setTypeface(font);
                }
            } catch (RuntimeException e) {
                // keep the default font
            }
        }
        String s = text.getText() == null ? "" : text.getText();
        Paint.FontMetrics fm = paint.getFontMetrics();
        int bw = Math.max(1, (int) Math.ceil(paint.measureText(s)));
        int bh = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
        Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(s, 0, -fm.ascent, paint);
        return bitmap;
    }

    /** Draws mark rotated, its top-left at (x, y) fractions of the picture, or tiled from there. */
    private static void place(Canvas canvas, Bitmap mark, double x, double y, double rotation, int alpha,
                              boolean tileMode) {
        float left = (float) (x * canvas.getWidth());
        float top = (float) (y * canvas.getHeight());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(alpha);
        if (!tileMode) {
            canvas.save();
            canvas.translate(left, top);
            canvas.rotate((float) rotation);
            canvas.drawBitmap(mark, 0, 0, paint);
            canvas.restore();
            return;
        }
        // One tile: the rotated mark in the middle of its bounds plus a gap of its height.
        Matrix rotate = new Matrix();
        rotate.setRotate((float) rotation);
        RectF bounds = new RectF(0, 0, mark.getWidth(), mark.getHeight());
        rotate.mapRect(bounds);
        float gap = mark.getHeight();
        int tw = (int) Math.ceil(bounds.width() + gap);
        int th = (int) Math.ceil(bounds.height() + gap);
        Bitmap tile = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);
        Canvas tc = new Canvas(tile);
        tc.translate(tw / 2f, th / 2f);
        tc.rotate((float) rotation);
        tc.drawBitmap(mark, -mark.getWidth() / 2f, -mark.getHeight() / 2f,
                new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        BitmapShader shader = new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Matrix offset = new Matrix();
        offset.setTranslate(left, top);
        shader.setLocalMatrix(offset);
        paint.setShader(shader);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
    }
}
