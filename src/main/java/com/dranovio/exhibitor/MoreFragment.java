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

import analytics.Analytics;

import com.dranovio.exhibitor.util.NavigationUtils;

public class MoreFragment extends BaseFragment implements View.OnClickListener {

	private BroadcastReceiver	closeReceiver	= new BroadcastReceiver() {

													@Override
													public void onReceive(Context context, Intent intent) {
													}
												};

	@Override
	public View U0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.more, container, false);
		// Only the two row layouts get this listener. handleClick() also accepts the button ids,
		// so either id of a row leads to the same action.
		v.findViewById(R.id.about_show_layout).setOnClickListener(this);
		v.findViewById(R.id.eula_layout).setOnClickListener(this);
		return v;
	}

	@Override
	public void g1() {
		// Matches the registration in l1(). The receiver's onReceive body is empty, so its three
		// actions trigger nothing here.
		ExhibitorApp.unregisterLocalReceiver(closeReceiver);
		super.g1();
	}

	@Override
	public void i1(Menu menu) {
		super.i1(menu);
		MenuItem menuItem = menu.findItem(R.id.dashboard_menu_item);
		// The dashboard item is offered only while the dashboard is hidden. The host must be a
		// DashboardActivity for this cast.
		menuItem.setVisible(!((DashboardActivity) L()).isDashboardShown());
		menuItem = menu.findItem(R.id.more_menu_item);
		menuItem.setVisible(false);
		menuItem = menu.findItem(R.id.refresh_all_menu_item);
		menuItem.setVisible(false);
	}

	@Override
	public void K0(Bundle savedInstanceState) {
		super.K0(savedInstanceState);
	}

	@Override
	public void Q0(Bundle savedInstanceState) {
		super.Q0(savedInstanceState);
		a2(true);

	}

	@Override
	public void onClick(View v) {
		handleClick(v);
	}

	@Override
	public void l1() {
		super.l1();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dranovio.exhibitor.NOTIFY_APPOINTMENTS_UPDATED");
		filter.addAction("com.dranovio.exhibitor.NOTIFY_MESSAGES_UPDATED");
		filter.addAction("com.dranovio.exhibitor.NOTIFY_SHOW_SWITCH");
		ExhibitorApp.registerLocalReceiver(closeReceiver, filter);

		// Track the event
		Analytics.trackScreen(L(), Analytics.ScreenType.getAppointmentsScreen(), getClass());
	}

	public void handleClick(View v) {
		int id = v.getId();
		Intent intent = null;
		// About opens AboutActivity. EULA shows its dialog directly and leaves intent null, so
		// nothing is started. Unknown ids do nothing.
		switch (id) {
		case R.id.about_show_layout:
		case R.id.about_show_button:
			intent = new Intent(L(), AboutActivity.class);
			break;
		case R.id.eula_layout:
		case R.id.eula_button:
			EulaDialog.showEula(true, L());
			break;
		}

		if (intent != null)
			NavigationUtils.startActivityFromFragment(intent, L());
	}
}
