package com.wellano.watermark.bean;

import android.view.View;

/**
 * One text colour swatch of the watermark editors: the swatch's view, its name ("blue", "red",
 * ...) and the colour resource id it stands for.
 */
public class WaterTextBean {

    private View item;
    private String name;
    /**
     * A colour resource id (R.color.*), not a colour value.
     */
    private int color;

    public WaterTextBean(View item, String name, int color) {
        this.item = item;
        this.name = name;
        this.color = color;
    }

    public View getItem() {
        return item;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }
}
