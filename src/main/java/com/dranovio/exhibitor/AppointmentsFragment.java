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
import androidx.fragment.app.m_2;
import androidx.fragment.app.r_2;
import androidx.viewpager.widget.ViewPager;

import com.dranovio.exhibitor.util.FileUploader;
import com.google.android.material.tabs.TabLayout;

import app.sync.AppointmentsSync;
import analytics.EventTracker;

/**
 * Three tabs, each an AppointmentListFragment for filter index 0, 1 or 2. Tab titles come from
 * appointments_filter_array.
 */
public class AppointmentsFragment extends BaseFragment{
	private ViewPager viewPager;
	private TabLayout tabLayout;
	int currentTab=0;

	private void setupPages(){
		Log.e("Apoointments", "setupPages*********");
		m_2 fragMan=R();
		viewPager.setOnPageChangeListener(new ViewPager.m_2() {

			@Override
			public void c(int position) {
				super.c(position);
				// currentTab records the shown page so setupPages, run again from l1, reopens the
				// same tab.
				currentTab=position;
			}
		});
		final AppointmentsPagerAdapter appointmentsAdapter = new AppointmentsPagerAdapter(fragMan);
		viewPager.setAdapter(appointmentsAdapter);
		// Page swipes move the tab indicator, and the listener below moves the pager when a tab is
		// chosen, keeping the two in step.
		viewPager.c(new TabLayout.h_2(tabLayout));
		tabLayout.setTabsFromPagerAdapter(appointmentsAdapter);
		tabLayout.setOnTabSelectedListener(new TabLayout.d_2() {
			@Override
			public void a(TabLayout.g_2 tab) {

			}

			@Override
			public void b(TabLayout.g_2 tab) {

			}

			@Override
			public void c(TabLayout.g_2 tab) {
				viewPager.setCurrentItem(tab.g());
			}
		});
		viewPager.setCurrentItem(currentTab);
		EventTracker.trackScreen(L(),
				EventTracker.screenType.getAppointmentsScreen(), this.getClass());

	}

	public class AppointmentsPagerAdapter extends r_2 {

		/**
		 * Fixed at 3 to match the cases in p. Any other position returns null.
		 */
		final int tabCount=3;
		String[] titles;

		public AppointmentsPagerAdapter(m_2 fm) {
			super(fm);
			titles = n0().getStringArray(R.array.appointments_filter_array);
		}

		@Override
		public int c() {
			return tabCount;
		}

		@Override
		public CharSequence e(int position) {
			// The titles array must hold at least three entries, or this index throws.
			return titles[position];
		}

		@Override
		public Fragment p(int position) {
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

	SectionedAdapter2 headerAdapter=new SectionedAdapter2() {
		@Override
		protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
			// A recycled header TextView is reused; a new one is inflated only when none is passed
			// in.
			TextView result = (TextView) convertView;
			if (convertView == null){
				result = (TextView) AppointmentsFragment.this.L().getLayoutInflater().inflate(R.layout.list_header, null);
			}
			(result).setText(caption);
			return (result);
		}
	};

	@Override
	public void Q0(Bundle savedInstanceState) {
		super.Q0(savedInstanceState);
		backToDashboard = Q().getBoolean("BACK_TO_DASHBOARD");
	}

	@Override
	public View U0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.view_appointments, container, false);
		tabLayout = (TabLayout)view.findViewById(R.id.appointment_tabs);
		viewPager = (ViewPager)view.findViewById(R.id.appointments_pager);
		return view;
	}

	@Override
	public boolean e1(MenuItem item) {
		boolean hasntSynced=false;
		switch (item.getItemId()) {
			case R.id.refresh_appointments_menu_item:

				// A sync starts only when canSync returns true. Invalidating the menu makes i1
				// recompute the refresh item's visibility.
				hasntSynced=FileUploader.canSync(false, true);

				if(hasntSynced){
					new AppointmentsSync(ExhibitorApp.getCurrentShow()).start();
					L().setProgressBarIndeterminateVisibility(true);
					L().invalidateOptionsMenu();
				}

				return true;

			default:
				return super.e1(item);
		}
	}

	@Override
	public void g1() {
		super.g1();
	}

	@Override
	public void i1(Menu menu) {
		super.i1(menu);
		menu.findItem(R.id.refresh_all_menu_item).setVisible(false);
		// The refresh item shows only while the dashboard is hidden and
		// AppointmentsSync.isRefreshed() is true.
		menu.findItem(R.id.refresh_appointments_menu_item).setVisible(!((DashboardActivity)L()).isDashboardVisible()&&AppointmentsSync.isRefreshed());
		menu.findItem(R.id.dashboard_menu_item).setVisible(!((DashboardActivity)L()).isDashboardVisible());
	}

	@Override
	public void l1() {
		super.l1();

		setupPages();

		// Section headers are cleared after the pages are rebuilt.
		headerAdapter.clearSections();

	}

	@Override
	public void o1() {
		super.o1();
	}
}
