package com.dranovio.exhibitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import java.util.Map;

import app.sync.RequestDispatcher;

import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.util.NavigationUtils;
import com.dranovio.exhibitor.util.StorageAuth;

import json.JsonMap;

/**
 * The settings screen, opened from the More tab: the show list, the device profile, the
 * exhibitor's e-mail addresses, the printer on the server, device check-in, the external scanner
 * and a sync of all leads and files. On a rented device (policy file) a row opens only once the
 * admin password is accepted. The server's answers are shown by the hosting activity, which
 * implements MessageListener.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener, StorageAuth.PasswordResultListener {

    /**
     * Implemented by the hosting activity (BaseActivity) to show a settings message, given as
     * HTML, in a dialog.
     */
    public interface MessageListener {

        void showSettingsDialog(String message);
    }

    private View printerLayout;
    private CompoundButton printerSwitch;
    private CompoundButton scannerSwitch;

    /**
     * Shows the server's answer: the reply's message on success, else the error text.
     */
    RequestDispatcher.Callback answerCallback = new RequestDispatcher.Callback() {
        @Override
        public void onResult(boolean success, Object data, Object error, Map params) {
            if (!isAdded()) {
                return;
            }
            updateSwitches();
            String message = null;
            if (success) {
                Object reply = data instanceof JsonMap ? ((JsonMap) data).get("message") : null;
                message = reply != null ? reply.toString() : getString(R.string.settings_saved);
            } else if (data != null) {
                message = data.toString();
            }
            if (message != null && getActivity() instanceof MessageListener) {
                ((MessageListener) getActivity()).showSettingsDialog(message);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings, container, false);
        v.findViewById(R.id.settings_shows_layout).setOnClickListener(this);
        v.findViewById(R.id.settings_device_profile_layout).setOnClickListener(this);
        v.findViewById(R.id.settings_exhibitor_email_layout).setOnClickListener(this);
        printerLayout = v.findViewById(R.id.settings_printer_layout);
        printerLayout.setOnClickListener(this);
        v.findViewById(R.id.settings_device_checkin_layout).setOnClickListener(this);
        v.findViewById(R.id.settings_external_scanner_layout).setOnClickListener(this);
        v.findViewById(R.id.settings_sync_all_layout).setOnClickListener(this);
        printerSwitch = v.findViewById(R.id.settings_printer_switch);
        scannerSwitch = v.findViewById(R.id.settings_external_scanner_switch);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSwitches();
    }

    /**
     * The printer row is offered only for a show whose printer is purchased.
     */
    private void updateSwitches() {
        Show show = ExhibitorApp.getCurrentShow();
        printerLayout.setVisibility(show != null && show.isPrinterPurchased() ? View.VISIBLE : View.GONE);
        printerSwitch.setChecked(show != null && show.isPrinterEnabled());
        scannerSwitch.setChecked(ExhibitorApp.isHidMode());
    }

    /**
     * On a rented device the row waits for the admin password; elsewhere it opens at once.
     */
    @Override
    public void onClick(View v) {
        if (StorageAuth.hasPolicyFile(getActivity())) {
            StorageAuth.checkPolicyPassword(getActivity(), this, v);
        } else {
            handleClick(v);
        }
    }

    @Override
    public void onPasswordResult(boolean passwordAccepted, View selectedView) {
        if (passwordAccepted) {
            handleClick(selectedView);
        }
    }

    public void handleClick(View v) {
        Show show = ExhibitorApp.getCurrentShow();
        Intent intent = null;
        switch (v.getId()) {
            case R.id.settings_shows_layout:
                intent = new Intent(getActivity(), ShowsActivity.class);
                break;
            case R.id.settings_device_profile_layout:
                intent = new Intent(getActivity(), DeviceProfileActivity.class);
                break;
            case R.id.settings_exhibitor_email_layout:
                intent = new Intent(getActivity(), ExhibitorEmailActivity.class);
                intent.putExtra(AppConstants.EXTRA_ORIGIN, AppConstants.ORIGIN_SETTINGS);
                break;
            case R.id.settings_printer_layout:
                RequestDispatcher.getInstance().registerDevice(show, answerCallback, !show.isPrinterEnabled());
                break;
            case R.id.settings_device_checkin_layout:
                RequestDispatcher.getInstance().syncShowStatus(show, answerCallback);
                break;
            case R.id.settings_external_scanner_layout:
                getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                        .putBoolean("HID_MODE", !ExhibitorApp.isHidMode()).apply();
                updateSwitches();
                break;
            case R.id.settings_sync_all_layout:
                Intent sync = new Intent(getActivity(), RemoteLeadFileSyncService.class);
                sync.putExtra("type", "sync_file");
                getActivity().startService(sync);
                break;
        }

        if (intent != null)
            NavigationUtils.startActivityFromFragment(intent, getActivity());
    }
}
