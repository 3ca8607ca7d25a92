package com.dranovio.exhibitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import analytics.EventTracker;

import com.dranovio.exhibitor.util.NavigationUtils;

public class MoreFragment extends BaseFragment implements View.OnClickListener {

	private BroadcastReceiver	closeReceiver	= new BroadcastReceiver() {

													@Override
													public void onReceive(Context context, Intent intent) {
													}
												};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.more, container, false);
		// Only the row layouts get this listener. handleClick() also accepts the button ids,
		// so either id of a row leads to the same action.
		v.findViewById(R.id.about_show_layout).setOnClickListener(this);
		v.findViewById(R.id.eula_layout).setOnClickListener(this);
		v.findViewById(R.id.settings_layout).setOnClickListener(this);
		return v;
	}

	@Override
	public void onPause() {
		// Matches the registration in onResume(). The receiver's onReceive body is empty, so its three
		// actions trigger nothing here.
		ExhibitorApp.unregisterLocalReceiver(closeReceiver);
		super.onPause();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem menuItem = menu.findItem(R.id.dashboard_menu_item);
		// The dashboard item is offered only while the dashboard is hidden. The host must be a
		// DashboardActivity for this cast.
		menuItem.setVisible(!((DashboardActivity) getActivity()).isDashboardShown());
		menuItem = menu.findItem(R.id.more_menu_item);
		menuItem.setVisible(false);
		menuItem = menu.findItem(R.id.refresh_all_menu_item);
		menuItem.setVisible(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

	}

	@Override
	public void onClick(View v) {
		handleClick(v);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dranovio.exhibitor.NOTIFY_APPOINTMENTS_UPDATED");
		filter.addAction("com.dranovio.exhibitor.NOTIFY_MESSAGES_UPDATED");
		filter.addAction("com.dranovio.exhibitor.NOTIFY_SHOW_SWITCH");
		ExhibitorApp.registerLocalReceiver(closeReceiver, filter);

		// Track the event
		EventTracker.logScreenView(getActivity(), EventTracker.ScreenType.getMoreScreen(), getClass());
	}

	public void handleClick(View v) {
		int id = v.getId();
		Intent intent = null;
		// About opens AboutActivity and Settings the settings page of MoreActivity. EULA shows its
		// dialog directly and leaves intent null, so nothing is started. Unknown ids do nothing.
		switch (id) {
		case R.id.about_show_layout:
		case R.id.about_show_button:
			intent = new Intent(getActivity(), AboutActivity.class);
			break;
		case R.id.eula_layout:
		case R.id.eula_button:
			EulaDialog.showEula(true, getActivity());
			break;
		case R.id.settings_layout:
		case R.id.settings_button:
			intent = new Intent(getActivity(), MoreActivity.class);
			intent.putExtra("PageType", MoreActivity.PAGE_TYPE_SETTINGS);
			break;
		}

		if (intent != null)
			NavigationUtils.startActivityFromFragment(intent, getActivity());
	}
}
