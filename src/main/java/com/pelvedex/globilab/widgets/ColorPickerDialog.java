/*
 * Builds a dialog of colour swatches entirely in code. The constructor stores the listener and the
 * starting colour and hooks the dismiss event. onCreate stacks the rows with newRow and fills them
 * with addSwatch. A tap on a swatch calls colorChanged and then dismiss, and the dismiss handler
 * then calls colorPickerDismissed, so a pick always reports the colour first.
 */
package com.pelvedex.globilab.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Colour picker: the current colour, then rows of swatches (twelve hues in three shades, and
 * greys). A tap on a swatch reports its colour and closes the dialog; every close reports
 * colorPickerDismissed.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
        void colorPickerDismissed();
    }

    private OnColorChangedListener listener;
    private int initialColor;

    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        this.listener = listener;
        this.initialColor = initialColor;
        // Hooked in the constructor, so closes other than a tap, such as back or an outside touch,
        // also reach colorPickerDismissed.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ColorPickerDialog.this.listener.colorPickerDismissed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = newRow(rows);
        // The first row holds only the initial colour, so tapping it reports the unchanged colour.
        addSwatch(row, initialColor);
        // HSV brightness for the three hue rows, with saturation at 1. A value of 0.4 gives the
        // darkest row.
        float[] values = {1f, 0.7f, 0.4f};
        for (float v : values) {
            row = newRow(rows);
            // The hue steps 30 degrees from 0 to 330. For example, h = 4 gives 120, which is pure
            // green.
            for (int h = 0; h < 12; h++)
                addSwatch(row, Color.HSVToColor(new float[]{h * 30f, 1f, v}));
        }
        row = newRow(rows);
        int[] greys = {Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE};
        for (int g : greys)
            addSwatch(row, g);
        setContentView(rows);
    }

    private LinearLayout newRow(LinearLayout rows) {
        LinearLayout row = new LinearLayout(getContext());
        rows.addView(row);
        return row;
    }

    /**
     * The swatch's tag holds its colour.
     */
    private void addSwatch(LinearLayout row, final int color) {
        // A swatch is 36 dp converted to pixels, so 72 px on a screen of density 2.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
                getContext().getResources().getDisplayMetrics());
        View swatch = new View(getContext());
        swatch.setBackgroundColor(color);
        swatch.setTag(color);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        // These margins are raw pixels, while the swatch size is in dp.
        lp.setMargins(2, 2, 2, 2);
        row.addView(swatch, lp);
        swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.colorChanged(color);
                dismiss();
            }
        });
    }
}
