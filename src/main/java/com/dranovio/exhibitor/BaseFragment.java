package com.dranovio.exhibitor;

import androidx.fragment.app.Fragment;

/**
 * Holds a selection flag that subclasses set; this class never changes it. Subclasses also record
 * in backToDashboard whether their arguments asked for a return to the dashboard.
 */
public class BaseFragment extends Fragment {

    protected boolean selected;

    protected boolean backToDashboard;

    public boolean isSelected() {
        return this.selected;
    }
}
