/*
 * ListView that reports black as its solid background color, which ListView uses when drawing edge
 * fades; built from layout XML.
 */
package com.dranovio.exhibitor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListView;

public class ExhibitorListView extends ListView  {

    public ExhibitorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public int getSolidColor(){
        return Color.BLACK;
    }
}
