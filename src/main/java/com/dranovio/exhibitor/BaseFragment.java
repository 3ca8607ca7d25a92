package com.dranovio.exhibitor;

import androidx.fragment.app.Fragment;

/**
 * Holds a selection flag that subclasses set; this class never changes it.
 */
public class BaseFragment extends Fragment {

    protected boolean selected;

    public boolean isSelected() {
        return this.selected;
    }
}
