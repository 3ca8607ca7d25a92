/*
 * Shows the current show's appointments as three tabbed pages, one AppointmentListFragment per
 * filter index 0 to 2, with the tab strip and pager each driving the other. The pages are rebuilt
 * on every onResume, and currentTab is kept so the same page comes back after each rebuild. The
 * options menu starts an AppointmentsSync when FileUploader.canSync allows it. The refresh and
 * dashboard items are shown only while the activity's dashboard is hidden, so the host must be a
 * DashboardActivity.
 */
package com.dranovio.exhibitor;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dranovio.exhibitor.util.FileUploader;
import com.google.android.material.tabs.TabLayout;

import app.sync.AppointmentsSync;
import analytics.EventTracker;

public class AppointmentsFragment extends BaseFragment{
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private TabLayout.TabLayoutOnPageChangeListener tabPageListener;
	/**
	 * Index of the page last selected in the pager. It starts at 0 and survives the adapter
	 * rebuilds done in setupPages.
	 */
	int currentTab=0;

	/**
	 * Called from every onResume, so it runs each time the fragment returns to the foreground.
	 * Each call builds a fresh adapter on the child fragment manager and links tabs and pager both
	 * ways.
	 */
	private void setupPages(){
		Log.e("Apoointments", "setupPages*********");
		FragmentManager fragMan=getChildFragmentManager();
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// currentTab records the shown page so setupPages, run again from onResume, reopens the
				// same tab.
				currentTab=position;
			}
		});
		final AppointmentsPagerAdapter appointmentsAdapter = new AppointmentsPagerAdapter(fragMan);
		viewPager.setAdapter(appointmentsAdapter);
		// The old tab listener is removed before a new one is added, so repeated setupPages calls
		// do not stack several listeners on the same pager.
		if (tabPageListener != null) {
			viewPager.removeOnPageChangeListener(tabPageListener);
		}
		tabPageListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
		viewPager.addOnPageChangeListener(tabPageListener);
		// The tabs are built from the adapter's getPageTitle values, one tab per page.
		tabLayout.setTabsFromPagerAdapter(appointmentsAdapter);
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}
		});
		// This runs after the new adapter is set so the earlier page is restored. For example, a
		// user who was on page 2 before pausing sees page 2 again rather than page 0.
		viewPager.setCurrentItem(currentTab);
		EventTracker.logScreenView(getActivity(),
				EventTracker.ScreenType.getAppointmentsScreen(), this.getClass());

	}

	public class AppointmentsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Fixed at 3 to match the cases in getItem. Any other position returns null.
		 */
		final int tabCount=3;
		/**
		 * Read by position in getPageTitle, so the string array must hold at least tabCount
		 * entries.
		 */
		String[] titles;

		public AppointmentsPagerAdapter(FragmentManager fm) {
			super(fm);
			titles = getResources().getStringArray(R.array.appointments_filter_array);
		}

		@Override
		public int getCount() {
			return tabCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					return AppointmentListFragment.newInstance(0);
				case 1:
					return AppointmentListFragment.newInstance(1);
				case 2:
					return AppointmentListFragment.newInstance(2);
				default:
					break;
			}
			return null;
		}

	}

	/**
	 * Builds list section headers: it reuses convertView when it is not null and otherwise
	 * inflates list_header, then sets the caption. Its sections are cleared on each resume.
	 */
	PlainSectionedAdapter headerAdapter=new PlainSectionedAdapter() {
		@Override
		protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
			TextView result = (TextView) convertView;
			if (convertView == null){
				result = (TextView) AppointmentsFragment.this.getActivity().getLayoutInflater().inflate(R.layout.list_header, null);
			}
			(result).setText(caption);
			return (result);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments to have been set. A missing "BACK_TO_DASHBOARD" key reads as false.
		backToDashboard = getArguments().getBoolean("BACK_TO_DASHBOARD");
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.view_appointments, container, false);
		tabLayout = (TabLayout)view.findViewById(R.id.appointment_tabs);
		viewPager = (ViewPager)view.findViewById(R.id.appointments_pager);
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean hasntSynced=false;
		switch (item.getItemId()) {
			case R.id.refresh_appointments_menu_item:

				// A sync starts only when canSync returns true. Invalidating the menu makes onPrepareOptionsMenu
				// recompute the refresh item's visibility.
				hasntSynced=FileUploader.canSync(false, true);

				if(hasntSynced){
					new AppointmentsSync(ExhibitorApp.getCurrentShow()).start();
					getActivity().setProgressBarIndeterminateVisibility(true);
					getActivity().invalidateOptionsMenu();
				}

				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.refresh_all_menu_item).setVisible(false);
		// The refresh item is visible only when the dashboard is hidden and
		// AppointmentsSync.isRefreshed() is true. Refresh-all is always hidden here.
		menu.findItem(R.id.refresh_appointments_menu_item).setVisible(!((DashboardActivity)getActivity()).isDashboardVisible()&&AppointmentsSync.isRefreshed());
		menu.findItem(R.id.dashboard_menu_item).setVisible(!((DashboardActivity)getActivity()).isDashboardVisible());
	}

	@Override
	public void onResume() {
		super.onResume();

		setupPages();

		headerAdapter.clearSections();

	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
