// Stand-in for RWidgetHelper (com.ruffian.library.widget): written from this app's calls; not the library's code.
// Java with void setters, so Kotlin callers may write both helper.setX(v) and helper.x = v.
package com.ruffian.library.widget.helper;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/** Gives its view a background of rounded corners, a border and a fill colour. */
public class RBaseHelper {
    private final View view;
    private final GradientDrawable drawable = new GradientDrawable();
    private float cornerRadius;
    private int borderWidthNormal;
    private int borderColorNormal;
    private int backgroundColorNormal;

    public RBaseHelper(View view) {
        this.view = view;
    }

    public float getCornerRadius() { return cornerRadius; }

    /** In pixels. */
    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        apply();
    }

    public int getBorderWidthNormal() { return borderWidthNormal; }

    /** In pixels. */
    public void setBorderWidthNormal(int width) {
        borderWidthNormal = width;
        apply();
    }

    public int getBorderColorNormal() { return borderColorNormal; }

    public void setBorderColorNormal(int color) {
        borderColorNormal = color;
        apply();
    }

    public int getBackgroundColorNormal() { return backgroundColorNormal; }

    public void setBackgroundColorNormal(int color) {
        backgroundColorNormal = color;
        apply();
    }

    private void apply() {
        drawable.setCornerRadius(cornerRadius);
        drawable.setStroke(borderWidthNormal, borderColorNormal);
        drawable.setColor(backgroundColorNormal);
        view.setBackground(drawable);
    }
}
