package com.dranovio.exhibitor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The row of mutually exclusive mode buttons (Scan / Badge / Email) at the top of the add-lead
 * screen: a RadioGroup declared in the layout add_lead_master.
 */
public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context) {
        super(context);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
