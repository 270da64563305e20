// Stand-in for AndroidWM's WatermarkText (com.watermark.androidwm.bean.WatermarkText), which no
// registry here serves: a text to lay over a picture, with colour, font resource, alpha
// (0..255), rotation in degrees, position (fractions of the picture) and size. The size is in
// units of 1/360 of the picture's width, so it looks the same whatever the picture's resolution.
package com.watermark.androidwm.bean;

import android.graphics.Color;

public class WatermarkText {
    private final String text;
    private double positionX;
    private double positionY;
    private double rotation;
    private int textColor = Color.BLACK;
    private int textFont;
    private int textAlpha = 255;
    private double textSize = 20;

    public WatermarkText(String text) {
        this.text = text;
    }

    public WatermarkText setPositionX(double positionX) {
        this.positionX = positionX;
        return this;
    }

    public WatermarkText setPositionY(double positionY) {
        this.positionY = positionY;
        return this;
    }

    public WatermarkText setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /** A font resource id (res/font), read with ResourcesCompat.getFont. */
    public WatermarkText setTextFont(int textFont) {
        this.textFont = textFont;
        return this;
    }

    public WatermarkText setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
        return this;
    }

    public WatermarkText setRotation(double rotation) {
        this.rotation = rotation;
        return this;
    }

    public WatermarkText setTextSize(double textSize) {
        this.textSize = textSize;
        return this;
    }

    public String getText() {
        return text;
    }

    public double getPositionX() {
        return positionX;
    }

    public double getPositionY() {
        return positionY;
    }

    public double getRotation() {
        return rotation;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextFont() {
        return textFont;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public double getTextSize() {
        return textSize;
    }
}
