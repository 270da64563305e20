// Stand-in for AndroidWM's WatermarkPosition (com.watermark.androidwm.bean.WatermarkPosition),
// which no registry here serves: where a watermark goes, x and y as fractions (0..1) of the
// picture's width and height, and its rotation in degrees.
package com.watermark.androidwm.bean;

public class WatermarkPosition {
    private final double positionX;
    private final double positionY;
    private final double rotation;

    public WatermarkPosition(double positionX, double positionY, double rotation) {
        this.positionX = positionX;
        this.positionY = positionY;
        this.rotation = rotation;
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
}
