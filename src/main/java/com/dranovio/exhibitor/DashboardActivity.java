package com.dranovio.exhibitor;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dranovio.exhibitor.util.AppUtils;
import com.dranovio.exhibitor.util.PermissionUtils;
import com.dranovio.exhibitor.util.StorageAuth;
import com.google.android.material.tabs.TabLayout;

/**
 * Home screen of the current show. A row of tabs (the dashboard) sits over one fragment
 * container: lead capture ({@link BadgeScanFragment}), leads, appointments, messages, content and
 * more, in that order. The row can be hidden ({@code EXTRA_SHOW_NAV=false}, or
 * {@link #switchToTab(int, boolean)} with false); the fragments then offer the dashboard menu
 * item, which shows the row again.
 *
 * <p>Extras: {@code userSelectedPastShow} opens the leads tab; {@code EXTRA_RESUME_LAST=false}
 * opens lead capture instead of the tab shown last; {@code EXTRA_SHOW_NAV=false} hides the row.
 *
 * <p>Lead capture with the camera needs the camera and then the storage permission
 * ({@link CameraPermissionCallback}, {@link StoragePermissionCallback}); once both are granted
 * {@link #openCamera(DashboardActivity, boolean)} shows the scanner. Until then the tab offers
 * typed badge entry.
 */
public class DashboardActivity extends BaseActivity {

    public static final int TAB_SCAN = 0;
    public static final int TAB_LEADS = 1;
    public static final int TAB_APPOINTMENTS = 2;
    public static final int TAB_MESSAGES = 3;
    public static final int TAB_CONTENT = 4;
    public static final int TAB_MORE = 5;

    private static final String[] TAB_TITLES = {"Scan", "Leads", "Appointments", "Messages", "Content", "More"};

    private static final String STATE_TAB = "dashboard_tab";
    private static final String STATE_SHOW_NAV = "dashboard_show_nav";

    /**
     * ContentFragment shows this dialog while the content of the show is still being fetched.
     */
    static final int DIALOG_LOADING_CONTENT = 5;

    /**
     * The tab shown last by any dashboard in this process; a new dashboard reopens it unless told
     * not to resume.
     */
    private static int lastTab = TAB_SCAN;

    private TabLayout tabLayout;
    private int currentTab = -1;
    private boolean dashboardVisible = true;

    /** True while the camera permissions asked for the scan tab are pending. */
    private boolean cameraRequested;
    /** The dashboard visibility asked for together with the pending camera. */
    private boolean cameraFlag = true;

    /** Set while a tab is selected from code, so the tab listener does not switch again. */
    private boolean selectingTab;

    /**
     * activity_more is a bare fragment container; onCreate puts the tab row above it.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_more;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View container = findViewById(R.id.moreContainer);
        ((ViewGroup) container.getParent()).removeView(container);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        tabLayout = new TabLayout(this);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (String title : TAB_TITLES) {
            tabLayout.addTab(tabLayout.newTab().setText(title), false);
        }
        root.addView(tabLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!selectingTab) {
                    switchToTab(tab.getPosition(), dashboardVisible);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // A rented device without an asset id asks for it; cancelling closes the dashboard.
        if (StorageAuth.hasPolicyFile(this)) {
            StorageAuth.promptAssetId(this);
        }

        if (savedInstanceState != null
                && getSupportFragmentManager().findFragmentById(R.id.moreContainer) != null) {
            // The fragment manager has put the tab's fragment back already.
            currentTab = savedInstanceState.getInt(STATE_TAB, TAB_SCAN);
            selectTab(currentTab);
            setDashboardVisible(savedInstanceState.getBoolean(STATE_SHOW_NAV, true));
            return;
        }

        Intent intent = getIntent();
        int tab;
        if (intent.getBooleanExtra("userSelectedPastShow", false)) {
            tab = TAB_LEADS;
        } else if (intent.getBooleanExtra(AppConstants.EXTRA_RESUME_LAST, true)) {
            tab = lastTab;
        } else {
            tab = TAB_SCAN;
        }
        switchToTab(tab, intent.getBooleanExtra(AppConstants.EXTRA_SHOW_NAV, true));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_TAB, currentTab);
        outState.putBoolean(STATE_SHOW_NAV, dashboardVisible);
    }

    /**
     * Whether the tab row is shown.
     */
    public boolean isDashboardShown() {
        return dashboardVisible;
    }

    /**
     * Same as {@link #isDashboardShown()}.
     */
    public boolean isDashboardVisible() {
        return dashboardVisible;
    }

    /**
     * Shows the given tab (TAB_SCAN ... TAB_MORE) and shows or hides the tab row. The scan tab
     * first asks for the camera permissions when the camera is to be used.
     */
    public void switchToTab(int tab, boolean showDashboard) {
        setDashboardVisible(showDashboard);
        if (tab == currentTab) {
            return;
        }
        if (tab == TAB_SCAN) {
            showScanTab(showDashboard);
        } else {
            showTab(tab, -1);
        }
    }

    /**
     * Called once the camera and storage permissions are granted: shows the scan tab with the
     * camera scanner, and the tab row as cameraFlag says. Nothing happens when the user has gone
     * to another tab meanwhile.
     */
    public static void openCamera(DashboardActivity activity, boolean cameraFlag) {
        if (!activity.cameraRequested || activity.isFinishing()) {
            return;
        }
        activity.cameraRequested = false;
        activity.setDashboardVisible(cameraFlag);
        activity.showTab(TAB_SCAN, BadgeScanFragment.MODE_SCAN);
    }

    /**
     * Shows the current tab's name as the title. While a fragment uses list navigation in the
     * action bar (the Messages / Archived list), the list takes the title's place.
     */
    public void updateActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowTitleEnabled(actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_LIST);
        if (currentTab >= 0) {
            actionBar.setTitle(TAB_TITLES[currentTab]);
        }
    }

    /**
     * Single-entry mode uses the external (keyboard) scanner, and a device without a scanner types
     * badges; otherwise the camera scanner is shown once its permissions are granted.
     */
    private void showScanTab(boolean showDashboard) {
        if (AppUtils.isSingleEntryMode()) {
            showTab(TAB_SCAN, BadgeScanFragment.MODE_ENTER_BADGE_ALT);
            return;
        }
        if (!ExhibitorApp.isScannerAvailable()) {
            showTab(TAB_SCAN, BadgeScanFragment.MODE_ENTER_BADGE);
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || !PermissionUtils.hasStoragePermission()) {
            showTab(TAB_SCAN, BadgeScanFragment.MODE_ENTER_BADGE);
        }
        cameraRequested = true;
        cameraFlag = showDashboard;
        PermissionUtils.checkPermission(this, Manifest.permission.CAMERA, new CameraPermissionCallback(this, showDashboard));
    }

    /**
     * Puts the tab's fragment in the container. entryMethod is the scan tab's lead entry method
     * (ignored for the other tabs).
     */
    private void showTab(int tab, int entryMethod) {
        if (tab != TAB_SCAN) {
            cameraRequested = false;
        }
        Bundle args = new Bundle();
        args.putBoolean("BACK_TO_DASHBOARD", true);
        Fragment fragment;
        switch (tab) {
            case TAB_LEADS:
                fragment = new LeadListFragment();
                break;
            case TAB_APPOINTMENTS:
                fragment = new AppointmentsFragment();
                break;
            case TAB_MESSAGES:
                fragment = new MessagesFragment();
                break;
            case TAB_CONTENT:
                fragment = new ContentFragment();
                break;
            case TAB_MORE:
                fragment = new MoreFragment();
                break;
            default:
                tab = TAB_SCAN;
                fragment = new BadgeScanFragment();
                args.putInt("LEAD_ENTRY_METHOD", entryMethod);
                break;
        }
        fragment.setArguments(args);
        currentTab = tab;
        lastTab = tab;
        selectTab(tab);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.moreContainer, fragment)
                .commitNowAllowingStateLoss();
        updateActionBar();
        invalidateOptionsMenu();
    }

    private void selectTab(int tab) {
        TabLayout.Tab item = tabLayout.getTabAt(tab);
        if (item != null && !item.isSelected()) {
            selectingTab = true;
            item.select();
            selectingTab = false;
        }
    }

    private void setDashboardVisible(boolean visible) {
        dashboardVisible = visible;
        tabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        invalidateOptionsMenu();
    }

    /**
     * The dashboard item brings the tab row back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.dashboard_menu_item) {
            setDashboardVisible(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Continues the camera permission chain: 112 is the camera request, 114 the storage request.
     * A refusal leaves the scan tab in typed badge entry.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!cameraRequested || (requestCode != 112 && requestCode != 114)) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 112) {
                new CameraPermissionCallback(this, cameraFlag).onPermissionGranted();
            } else {
                openCamera(this, cameraFlag);
            }
        } else {
            cameraRequested = false;
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id, Bundle args) {
        if (id == DIALOG_LOADING_CONTENT) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Loading content...");
            return dialog;
        }
        return super.onCreateDialog(id, args);
    }
}
