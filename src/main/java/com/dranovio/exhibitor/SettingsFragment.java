package com.dranovio.exhibitor;

import androidx.fragment.app.Fragment;

/**
 * The settings screen. The app uses only its callback: the hosting activity implements
 * MessageListener to show a message from the settings in a dialog.
 */
public class SettingsFragment extends Fragment {

    /**
     * Implemented by the hosting activity (BaseActivity) to show a settings message, given as
     * HTML, in a dialog.
     */
    public interface MessageListener {

        void showSettingsDialog(String message);
    }
}
