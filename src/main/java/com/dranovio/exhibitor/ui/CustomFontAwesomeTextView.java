package com.dranovio.exhibitor.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A TextView that draws its text with the Font Awesome icon font
 * (assets/fonts/fontawesome-webfont.ttf), so that a string such as "&#xf070;" shows as an icon.
 * The setters set the glyph, its colour and its size in one call.
 */
public class CustomFontAwesomeTextView extends TextView {

    private static final String TAG = "CustomFontAwesome";
    private static final String FONT_PATH = "fonts/fontawesome-webfont.ttf";

    private static Typeface iconFont;

    public CustomFontAwesomeTextView(Context context) {
        super(context);
        init(context);
    }

    public CustomFontAwesomeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomFontAwesomeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        applyIconFont(this, context);
    }

    /**
     * Loads the icon font once. Returns null (the default font stays) when the asset cannot be
     * read.
     */
    private static synchronized Typeface getIconFont(Context context) {
        if (iconFont == null) {
            try {
                iconFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_PATH);
            } catch (RuntimeException e) {
                Log.e(TAG, "Icon font not loaded: " + e.getMessage());
            }
        }
        return iconFont;
    }

    private static void applyIconFont(TextView view, Context context) {
        Typeface typeface = getIconFont(context);
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    /**
     * Shows the icon in the colour of the resource colorRes, at size sizeSp (in sp).
     */
    public void setIcon(String icon, Context context, int colorRes, float sizeSp) {
        applyIconFont(this, context);
        setText(icon);
        setTextColor(ContextCompat.getColor(context, colorRes));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    /**
     * Shows the icon on the given view in the given colour value (not a resource id).
     */
    public void setIcon(TextView view, String icon, Context context, int color) {
        applyIconFont(view, context);
        view.setText(icon);
        view.setTextColor(color);
    }

    /**
     * Shows the icon with the icon font, keeping the current colour and size.
     */
    public void setIconText(String icon, Context context) {
        applyIconFont(this, context);
        setText(icon);
    }

    /**
     * Tints the compound drawables of this view with the given colour value.
     */
    public void setDrawableColor(int color) {
        for (Drawable drawable : getCompoundDrawables()) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
