// Stand-in for AndroidWM's WatermarkImage (com.watermark.androidwm.bean.WatermarkImage), which no
// registry here serves: a picture to lay over another, drawn a fifth of the background's width,
// with its alpha (0..255) and position.
package com.watermark.androidwm.bean;

import android.graphics.Bitmap;

public class WatermarkImage {
    private final Bitmap image;
    private int imageAlpha = 255;
    private WatermarkPosition position = new WatermarkPosition(0, 0, 0);

    public WatermarkImage(Bitmap image) {
        this.image = image;
    }

    public WatermarkImage setImageAlpha(int imageAlpha) {
        this.imageAlpha = imageAlpha;
        return this;
    }

    public WatermarkImage setPosition(WatermarkPosition position) {
        this.position = position;
        return this;
    }

    public Bitmap getImage() {
        return image;
    }

    public int getImageAlpha() {
        return imageAlpha;
    }

    public WatermarkPosition getPosition() {
        return position;
    }
}
