/*
 * Shows the current show's appointments as a list, filtered by one of three status modes and
 * grouped under date headers. On resume, and on each local broadcast of appointment updates or a
 * show switch, it reloads every appointment from ManagedObjectContext into allAppointments and
 * copies the matching ones into filteredAppointments. It then sorts them by start time and company
 * and builds one AppointmentAdapter section per date inside the sectioned adapter. Each row keeps
 * its appointment id in a view holder tag, and a click opens AppointmentDetailActivity with that
 * id. onCreateView must run before onResume or the receiver, because it creates the two lists they
 * fill.
 */
package com.dranovio.exhibitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dranovio.exhibitor.models.Appointment;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.util.NavigationUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class AppointmentListFragment extends Fragment implements AdapterView.OnItemClickListener {
	private ListView listView;		
	/**
	 * allAppointments holds Appointment objects for the whole current show, and
	 * filteredAppointments holds the subset chosen by statusFilter; both are raw lists cast to
	 * Appointment when read.
	 */
	ArrayList allAppointments;
	ArrayList filteredAppointments;
	/**
	 * Any value other than 0, 1 or 2 matches no branch, so filteredAppointments stays empty and
	 * the list shows no sections.
	 */
	private int statusFilter;
	/**
	 * Header rows reuse convertView when the list recycles one, so the root of list_header must be
	 * a TextView for both casts to hold.
	 */
	PlainSectionedAdapter sectionedAdapter = new PlainSectionedAdapter(){
		@Override
		protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
			TextView result = (TextView)convertView;
			if (convertView==null) {
				result = (TextView)AppointmentListFragment.this.getActivity().getLayoutInflater().inflate(R.layout.list_header,null);
			}

			result.setText(caption);
			return(result);
		}
	};
	

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {			

		@Override
		public void onReceive(Context context, Intent intent) {
			allAppointments.clear();
			allAppointments.addAll(ManagedObjectContext.getInstance().getAllAppointments(ExhibitorApp.getCurrentShow()));
			Log.v("CLS", "### Recieved broadcast");
			filteredAppointments.clear();
			// 0 = active, 1 = confirmed, 2 = pending
			if (statusFilter == 0)
				applyActiveFilter();
			else if(statusFilter == 1)
				applyConfirmedFilter();
			else if(statusFilter == 2)
				applyPendingFilter();

			getActivity().setProgressBarIndeterminateVisibility(false);
			// Both action types rebuild everything from the store, exactly as in onResume.
			sectionedAdapter.clearSections();
			populateAdapter();
		}
	};
	
	/**
	 * Use this factory rather than the constructor, because onCreate reads "position" from the
	 * arguments and getArguments() would otherwise be null.
	 */
	public static AppointmentListFragment newInstance(int index){
		AppointmentListFragment alist = new AppointmentListFragment();
		Bundle args = new Bundle();
		args.putInt("position", index);
		alist.setArguments(args);

		// The filter is stored in two places: set directly and put in the arguments under
		// "position". onCreate later overwrites the field from the arguments, defaulting to 0.
		alist.statusFilter = index;
		return alist;
	}
	
	/**
	 * Sort the filtered appointments and add them to sections grouped by date
	 */
	private void populateAdapter() {
		// Sorting must come before grouping: the LinkedHashMap keeps insertion order, so sections
		// appear by earliest start date and rows inside each section stay in sorted order.
		sortByStartTime();
		//Group Apointments by Date
		LinkedHashMap<String,ArrayList<Appointment>> appointmentGroupByDate = new LinkedHashMap<String, ArrayList<Appointment>>();
		// Header keys join the day name, month, day of month and year in the current time zone
		// with the app's time zone name, so appointments on the same calendar day share one key.
		SimpleDateFormat simpleFormatter = new SimpleDateFormat("EEE, MMM dd, yyyy");
		simpleFormatter.setTimeZone(TimeUtils.getCurrentTimeZone());
		
		for(Appointment a : (ArrayList<Appointment>) filteredAppointments){
			
			String prettyDate = simpleFormatter.format(a.getStartDateTime()) + " " + ExhibitorApp.getTimeZoneName();
			if(prettyDate==null || prettyDate.length() ==0)
				prettyDate="Uncategorized";
			java.text.DateFormat df = DateFormat.getTimeFormat(requireContext());
			df.setTimeZone(TimeUtils.getChicagoTimeZone()); // Make sure the time zone is set.
			if (a.getStartDateTime() != null) {
				simpleFormatter.format(a.getStartDateTime().getTime());
			}
			// Grouping relies on string equality of the header text; the first appointment with a
			// new date creates its section list and later ones append to it.
			if(appointmentGroupByDate.containsKey(prettyDate)){
				appointmentGroupByDate.get(prettyDate).add(a);
			}else{
				ArrayList<Appointment> section = new ArrayList<Appointment>();
				section.add(a);
				appointmentGroupByDate.put(prettyDate, section);
			}
		}
		
		// Each date gets its own AppointmentAdapter backed by that date's list, added in the map's
		// insertion order.
		for (String section : appointmentGroupByDate.keySet()) {
			  sectionedAdapter.addSection(section,new AppointmentAdapter((DashboardActivity)getActivity(),appointmentGroupByDate.get(section)));
		}
		 listView.setAdapter(sectionedAdapter);
		 sectionedAdapter.clearSectionCache();
	}
	

	private void sortByStartTime() {

		// The comparator assumes every appointment has a non-null start time, since compareTo is
		// called on it directly.
		Collections.sort(filteredAppointments, new Comparator<Appointment>() {

			@Override
			public int compare(Appointment a1, Appointment a2) {

				int c = a1.getStartDateTime().compareTo(a2.getStartDateTime());

				if (c != 0) {
					return c;
				}

				// On equal start times the company breaks the tie: the lead's primary company if a
				// lead is attached, otherwise the stored lead company. A null counts as "", so
				// with "Acme" against null the null one sorts first. The comparison is
				// case-sensitive.
				String companyA1 = a1.getLead() != null ? a1.getLead().getPrimaryCompanyName() : a1.getLeadCompany();
				String companyA2 = a2.getLead() != null ? a2.getLead().getPrimaryCompanyName() : a2.getLeadCompany();

				return (companyA1 != null ? companyA1 : "").compareTo(companyA2 != null ? companyA2 : "");
			}
		});
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This overwrites any value set by newInstance, so the arguments are the only lasting
		// source of the filter, surviving fragment recreation.
		statusFilter = getArguments().getInt("position",0);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.view_appointments_filtered_status, container,false);

		listView = (ListView) root.findViewById(R.id.view_appointments_list_view);
		listView.setOnItemClickListener(this);

		// Both lists are created here. onResume and the receiver clear and refill them but never replace
		// them.
		allAppointments = new ArrayList();
		filteredAppointments = new ArrayList();
		return root;
	}

	@Override
	public void onPause() {
		// This pairs with the registration at the end of onResume, so the receiver is never left
		// registered while the fragment is paused.
		ExhibitorApp.unregisterLocalReceiver(refreshReceiver);
		super.onPause();
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Get Appointments for the current event, filter based on list filter.
		allAppointments.clear();
		allAppointments.addAll(ManagedObjectContext.getInstance().getAllAppointments(ExhibitorApp.getCurrentShow()));
		
		filteredAppointments.clear();
		
		if (statusFilter == 0)
			applyActiveFilter();
		else if(statusFilter == 1)
			applyConfirmedFilter();
		else if(statusFilter == 2)
			applyPendingFilter();
		
		sectionedAdapter.clearSections();
		populateAdapter();

		// The receiver is registered only after the first load. onPause unregisters it, so refreshes
		// arrive only between onResume and onPause.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dranovio.exhibitor.NOTIFY_APPOINTMENTS_UPDATED");
		filter.addAction("com.dranovio.exhibitor.NOTIFY_SHOW_SWITCH");
		ExhibitorApp.registerLocalReceiver(refreshReceiver,filter);

	}
	
	/**
	 * Keeps only status 2. Like the other filters, it appends without clearing, so callers must
	 * clear filteredAppointments first.
	 */
	private void applyConfirmedFilter() {
		Iterator iter = allAppointments.iterator();
		while (iter.hasNext()) {
			Appointment a =  (Appointment)iter.next();
			if (a.getStatus() == 2) {
				filteredAppointments.add(a);
			}
		}
		return;
	}
	
	/**
	 * Keeps every appointment except status 4 and 6, so any other status value, including unknown
	 * ones, counts as active.
	 */
	private void applyActiveFilter() {
		Iterator iter = allAppointments.iterator();
		while (iter.hasNext()) {
			Appointment a =  (Appointment)iter.next();
			int approvalStatus = a.getStatus();
			if ((approvalStatus == 4) || (approvalStatus == 6)) {
				// Do not add, since it is not active.
			}
			else {
				filteredAppointments.add(a);
			}
		}
		return;
	}
	
	/**
	 * Keeps status 0 and 1 only.
	 */
	private void applyPendingFilter() {
		Iterator iter = allAppointments.iterator();
		while (iter.hasNext()) {
			Appointment a =  (Appointment)iter.next();
			int approvalStatus = a.getStatus();
			if ((approvalStatus == 1) || (approvalStatus == 0)) {
				filteredAppointments.add(a);
			}
		}
		return;
	}
	
	/**
	 * The activity is held through a WeakReference, and getView fetches it to inflate rows and
	 * build time formats. appointments is the same list handed to the ArrayAdapter superclass.
	 */
	static class AppointmentAdapter extends ArrayAdapter {
		/*
		 * This is a class specific adapter that wraps Appointment instances in a
		 * view specified in res/layout/view_appointment_row_layout.xml.
		 */

		public WeakReference activityRef;
		public ArrayList appointments;

		AppointmentAdapter(DashboardActivity context, ArrayList appointments) {
			super(context, R.layout.view_appointment_row_layout,appointments);
			activityRef = new WeakReference<DashboardActivity>(context);
			this.appointments = appointments;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			AppointmentViewHolder holder = null;

			//When a new view is created from layout inflator
			if (row == null) {
				LayoutInflater inflater = ((DashboardActivity) activityRef.get()).getLayoutInflater();


				row = inflater.inflate(R.layout.view_appointment_row_layout, null);
				holder = new AppointmentViewHolder(row);

				// Storing the holder as the row's tag lets recycled rows skip the view lookups and
				// lets onItemClick read the appointment id back.
				row.setTag(holder);
			}
			else {
				// Reuse the holder of the recycled row.
				holder = (AppointmentViewHolder) row.getTag();
			}

			// Set the input data in the holder.
			Appointment a = (Appointment) appointments.get(position);
			holder.setAppointmentId(a.getAppointmentID());

			
			// Setup the time.
			java.text.DateFormat  df = DateFormat.getTimeFormat((Context) activityRef.get());
			String time = null;
			df.setTimeZone(TimeUtils.getCurrentTimeZone()); // Make sure the time zone is set.
			// getTimeFormat follows the device's 12 or 24 hour setting, and the zone is switched
			// to the current show zone so times match the section headers.
			time = df.format(a.getStartDateTime());
			holder.getTimeLabel().setText(time != null?time:"");

			// Set the lead information.
			String firstname = "";
			String lastname = "";
			String companyName = "";
			if (a.getLead() != null) {
				firstname = a.getLead().getFirstName();
				lastname = a.getLead().getLastName();
				companyName = a.getLead().getPrimaryCompanyName();
			}
			else {
				firstname = a.getLeadFirstName();
				lastname = a.getLeadLastName();
				companyName = a.getLeadCompany();
			}
			
			// Names are joined with a space only when both parts are present: "Ann" and "Lee" give
			// "Ann Lee", only "Lee" gives "Lee". Html.fromHtml renders markup and entities, so
			// "&amp;" shows as "&".
			String name = "";
			if (!TextUtils.isEmpty(firstname)) {
				name += firstname;
			}
			if (!TextUtils.isEmpty(lastname)) {
				if (!TextUtils.isEmpty(firstname)) {
					name += " ";
				}
				name += lastname;
			}
			if (!TextUtils.isEmpty(name)) {
				holder.getLeadLabel().setText(Html.fromHtml(name));
			}
			else {
				holder.getLeadLabel().setText("");
			}
			
			// Company
			if ((companyName != null) && companyName.length() > 0) {
				holder.getCompanyLabel().setText(Html.fromHtml(companyName));
			}
			else {
				holder.getCompanyLabel().setText(" ");
			}
						
			// Setup the icon to reflect appointment status.
			ImageView stateImageView = holder.getStateImage();
			int resource = 0;
			int status = a.getStatus();
			// Status 2 shows a green check, 3 to 6 a red X and 1 a question mark. Any other value,
			// including 0, clears the image and returns early, so a recycled row never keeps a
			// stale icon.
			switch (status) {
			case 2: {
				resource = R.drawable.img_checkmark_green;
			}
				break;
			case 3:
			case 4:
			case 5:
			case 6:{
				resource = R.drawable.img_x_red;
			}
				break;
			case 1: {
				resource = R.drawable.img_question_mark;
			}
				break;
			default: {
				stateImageView.setImageResource(0);
				return row;
			}
			}
			stateImageView.setImageResource(resource);
			return row;
		}
	}


	/**
	 * Looks up each child view lazily on first access and caches it, so a row pays for
	 * findViewById at most once per view.
	 */
	static class AppointmentViewHolder {

		View itemView;

		TextView timeLabel = null;
		TextView leadLabel = null;
		TextView companyLabel = null;
		String appointmentId = null;
		ImageView stateImage = null;

		public String getAppointmentId() {
			return appointmentId;
		}

		TextView getCompanyLabel() {
			if (companyLabel == null) {
				companyLabel = (TextView) itemView.findViewById(R.id.appointment_company_label);
			}
			return companyLabel;
		}

		TextView getLeadLabel() {

			if (leadLabel == null) {
				leadLabel = (TextView) itemView.findViewById(R.id.appointment_lead_label);
			}
			return leadLabel;
		}

		ImageView getStateImage() {
			if (stateImage == null) {
				stateImage = (ImageView) itemView.findViewById(R.id.appointment_state_image_view);
				// The question mark is only a first default; getView always replaces or clears it
				// before the row is shown.
				stateImage.setImageResource(R.drawable.img_question_mark);
			}
			return stateImage;
		}

		TextView getTimeLabel() {

			if (timeLabel == null) {
				timeLabel = (TextView) itemView.findViewById(R.id.appointment_time_label);
			}
			return timeLabel;
		}

		public void setAppointmentId(String appointmentId) {
			this.appointmentId = appointmentId;
		}

		AppointmentViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}


	@Override
	public void onItemClick(AdapterView parent, View arg1, int position,
			long id) {

		// The clicked row's holder supplies the id, which is passed to the detail screen under the
		// "uid" extra.
		String appointmentId = ((AppointmentViewHolder)arg1.getTag()).getAppointmentId();
		Intent data = new Intent(getActivity(), AppointmentDetailActivity.class);
		data.putExtra("uid", appointmentId);
		NavigationUtils.startActivityFromFragment(data,getActivity());
	}


}
