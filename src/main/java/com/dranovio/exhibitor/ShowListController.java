/*
 * Drives a ListView of shows grouped by lead-entry status. Shows are copied, sorted by start time
 * and grouped under past, active, future or invalid keys computed against the current time. Each
 * group becomes a ShowsAdapter section of a SectionedAdapter whose headers are inflated TextViews,
 * and every rebuild reapplies the last search constraint. A tap looks up the show from the row's
 * event and receipt numbers: a different show is made current behind a progress dialog before the
 * dashboard opens, while the current show opens it directly.
 */
package com.dranovio.exhibitor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class ShowListController implements AdapterView.OnItemClickListener
{
	private List shows = null;
	private ListView listView = null;
	private Context context = null;
	/**
	 * Set by the first handled tap and cleared only by updateShows.
	 */
	private boolean clickLocked = false;
    /**
     * Bound to the constructing thread's looper; it runs the delayed show switch.
     */
    private Handler handler = new Handler();
    
    SectionedAdapter sectionAdapter = new SectionedAdapter()
    		{
    			@Override
    			protected View createHeaderView(String caption, int index, View convertView, ViewGroup parent)
    			{
    				// A recycled view here comes from a header row, since all headers share one
    				// view type, so it is reused as a TextView.
    				TextView result = (TextView)convertView;
    				
    				if( convertView == null ) 
    				{
    					result = (TextView)(((Activity)context).getLayoutInflater().inflate(R.layout.list_header, null));
    				}
    				
    				result.setText(caption);
    				return result;
    			}
    		};
    
    private void openDashboard(Show show)
    {
		Log.e("MOC", "After SetCurrentShow");
    	Intent i = new Intent( context, DashboardActivity.class );
		// CLEAR_TOP removes the activities above an existing dashboard instead of stacking another
		// one.
		i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		// Any status other than active (past, future or invalid) adds the userSelectedPastShow
		// extra.
		if(!getShowStatusKey(show).equals(context.getResources().getString(R.string.active_show_key)))
		{
			i.putExtra("userSelectedPastShow", true);
		}
		context.startActivity(i);
    }
    
    private void hideKeyboard()
    {
    	InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    	if(imm != null)
        {
    		imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);
    	}
    }
    
    private void buildSections()
    {
    	//Need to sort the shows
		sortShowsByStartTime();
    	
    	//Build the sections
		LinkedHashMap< String, ArrayList < Show > > sections  = new LinkedHashMap< String, ArrayList < Show > > ( );
		ArrayList< Show > showsInSection;
		String sectionName;
		for ( Show currentShow : (List<Show>)shows )
		{
			sectionName = getShowStatusKey( currentShow );
			// A null or empty key is grouped under Uncategorized.
			if ( sectionName == null || sectionName.length( ) == 0 )
				sectionName = "Uncategorized";
			if ( sections.containsKey( sectionName ) )
			{
				showsInSection = sections.get( sectionName );
				showsInSection.add( currentShow );
			} else
			{
				showsInSection = new ArrayList< Show > ( );
				showsInSection.add( currentShow );
				sections.put( sectionName, showsInSection );
			}
		}
		// LinkedHashMap keys come back in insertion order, so sections follow the order in which
		// each group's first show appears in the sorted list.
		Set< String > keys = sections.keySet( );
		for ( String k : keys )
		{
			sectionAdapter.addSection( k, new ShowsAdapter( (Activity) context, sections.get( k ) ) );
		}
		
		listView.setAdapter(sectionAdapter);
		
		// Drops the old snapshot so that filtering starts from the new sections, then reapplies
		// the stored constraint; a null constraint publishes all sections unfiltered.
		sectionAdapter.resetFilter();
		sectionAdapter.getFilter().filter(sectionAdapter.constraint);
    }
    
	private void sortShowsByStartTime() 
	{
		Collections.sort(shows, new Comparator()
		{
			// Orders by start time, ascending; equal times and two missing times compare as 0.
			public int compareStartTimes(Show lhs, Show rhs ) {
				int result = 0;
				// A show with no start time sorts after every show that has one.
				if(lhs.getStartLeadEntryTime() != null && rhs.getStartLeadEntryTime() != null)
				{
					if(lhs.getStartLeadEntryTime().getTime() < rhs.getStartLeadEntryTime().getTime())
					{
						result = -1;
					}
					else if(lhs.getStartLeadEntryTime().getTime() > rhs.getStartLeadEntryTime().getTime())
					{
						result = 1;
					}
				}
				else if(lhs.getStartLeadEntryTime() != null)
				{
					result = -1;
				}
				else if(rhs.getStartLeadEntryTime() != null)
				{
					result = 1;
				}
				return result;
				}
				@Override
				public int compare(Object lhs, Object rhs) {
					return compareStartTimes((Show)lhs, (Show)rhs);
				}
		});
	}

	private void selectShowWithProgress( final Show show )
    {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading Show...");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.show();
        Log.e("MOC", "Before SetCurrentShow");
   		ManagedObjectContext.getInstance();
        // The switch runs 200 ms later on the handler, after the non-cancelable dialog is shown,
        // and the dialog is dismissed before the dashboard opens.
        handler.postDelayed( new Runnable()
        {
        	public void run()
        	{
        		ExhibitorApp.setCurrentShow( show );
                dialog.dismiss();
                launchShow( ShowListController.this, show );
        	}
        }, 200 );
    }
	
	/**
	 * A stop time before now is past, and a show that has started but not stopped is active. Any
	 * other valid show is future, e.g. one starting tomorrow or one stopping exactly now. Shows
	 * failing isValidLeadEntryTime get the fixed key 'Invalid Shows' instead of a resource string.
	 */
	public String getShowStatusKey(Show show)
	{
		String result = "";

		Date now = TimeUtils.now();
		if(show.isValidLeadEntryTime())
		{
			if(show.getStopLeadEntryTime().before(now))
			{
				result = context.getResources().getString(R.string.past_show_key);
			}
			else if(show.getStopLeadEntryTime().after(now) && show.getStartLeadEntryTime().before(now))
			{
				result = context.getResources().getString(R.string.active_show_key);
			}
			else
			{
				result = context.getResources().getString(R.string.future_show_key);
			}
		}
		else
		{
			result = "Invalid Shows";
		}

		return result;
	}
	
    public void updateShows(List shows) 
    {
		// Called as the list comes back in front (ShowsActivity.onResume), so taps are taken again.
		clickLocked = false;
		// Copies the list so that later changes by the caller do not reach the sections.
		this.shows = new ArrayList();
		this.shows.addAll(shows);
		// Cleared first because buildSections only adds sections.
		sectionAdapter.clearSections();
		buildSections();
	}
    
	public ShowListController(Context context, List shows, ListView listView)
	{
		super();
		
		this.context = context;
		this.shows = new ArrayList();
		this.shows.addAll(shows);
		this.listView = listView;
		this.listView.setOnItemClickListener(this);
		
		// Lets typed text be routed to the adapter's filter.
		this.listView.setTextFilterEnabled(true);
		
		buildSections();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// A second tap is ignored while one is being handled.
		if( clickLocked )
			return;
		
		clickLocked = true;
		
		hideKeyboard();
		
		Log.e("MOC","onItemClick");
        // Item rows must carry a ShowsAdapter.ShowViewHolder tag; header rows are disabled and
        // never reach this point.
        ShowsAdapter.ShowViewHolder holder = (ShowsAdapter.ShowViewHolder)view.getTag();
		Show show = ManagedObjectContext.getInstance().findShowByActivationCode(holder.getEventNumber(), holder.getReceiptNumber() );
        // A show differing from the current show in event or receipt number becomes the current
        // show; only the same show goes straight to the dashboard.
        if((show.getEventNumber() != ExhibitorApp.getCurrentShow().getEventNumber() ||
        		!show.getReceiptNumber().equals(ExhibitorApp.getCurrentShow().getReceiptNumber())) ||
        		(show.getEventNumber() == ExhibitorApp.getCurrentShow().getEventNumber() &&
        		!show.getReceiptNumber().equals(ExhibitorApp.getCurrentShow().getReceiptNumber())))
        {
            selectShowWithProgress( show );
        }
        else
        {
        	openDashboard(show);
        }
	}
	
	static Context getContext(ShowListController showListController)
	{
		return showListController.context;
	}
	/**
	 * Lets the delayed runnable open the dashboard through this controller.
	 */
	static void launchShow(ShowListController showListController, Show show)
	{
		showListController.openDashboard(show);
	}

}
