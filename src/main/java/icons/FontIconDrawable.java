/*
 * Draws a string, normally one icon glyph, with an anti-aliased paint that uses the FontAwesome
 * typeface. Paint.Align.CENTER centres it across the bounds, and a baseline offset centres it from
 * top to bottom. setTextSize turns a dp size into whole pixels and uses that number as the text
 * size, as both sides of the square bounds and as the intrinsic width and height. Until
 * setTextSize is called the size is 0. Each setter calls invalidateSelf so that the view holding
 * the drawable redraws it.
 */
package icons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A Drawable that draws one glyph of the FontAwesome icon font (assets/fonts/fontawesome-webfont.ttf),
 * centred in its bounds, e.g. as a tab icon.
 */
public class FontIconDrawable extends Drawable {

    private final Context context;
    private final TextPaint paint;
    private String icon = "";
    private int size;

    public FontIconDrawable(Context context) {
        this.context = context;
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf"));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sets the glyph to draw. */
    public void setIcon(CharSequence icon) {
        // A null icon becomes the empty string, so draw then paints nothing.
        this.icon = icon == null ? "" : icon.toString();
        invalidateSelf();
    }

    /** Sets the glyph size in dp; the drawable is that size square. */
    public void setTextSize(float sizeDp) {
        // The dp size is converted with the display density and rounded: 24 dp at density 2.0
        // gives 48 px.
        size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp,
                context.getResources().getDisplayMetrics()));
        paint.setTextSize(size);
        setBounds(0, 0, size, size);
        invalidateSelf();
    }

    /** Sets the glyph colour. */
    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Ascent is negative and descent positive, so this moves the baseline down by half the
        // glyph's height: with ascent -30, descent 8 and centre 24, the baseline is 24 + 11 = 35,
        // and the glyph spans 5 to 43, centred on 24.
        float baseline = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(icon, bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because only the glyph is painted, with anti-aliased edges, and the rest of
        // the bounds stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
