/*
 * Flattens an ordered list of titled sections, each backed by its own adapter, into one list in
 * which every section contributes a header row followed by its adapter's rows. Position-based
 * methods walk the sections and subtract each section's size (items plus header) until the
 * position falls inside one. Subclasses build the header views. Filtering keeps a snapshot of the
 * unfiltered sections and builds filtered copies of each section's ShowsAdapter; publishResults
 * then swaps those copies into the live section list.
 */
package com.dranovio.exhibitor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.dranovio.exhibitor.models.Show;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedAdapter extends BaseAdapter implements Filterable
{
	class Section
	{
		String title;
		Adapter adapter;
		
		Section(String title, Adapter adapter)
		{
			this.title = title;
			this.adapter = adapter;
		}
	};

	/**
	 * Shared by every header row; item view types are shifted above it.
	 */
	private static int headerViewType = 0;
	
	private List sections = new ArrayList();
	public void addSection(String title, Adapter adapter)
	{
		sections.add(new Section(title, adapter));
	}
	
	/**
	 * Drops the unfiltered snapshot so that the next filter run captures the current sections;
	 * otherwise filtering after a rebuild would start from the old sections.
	 */
	public void resetFilter() 
	{
		if(filteredSections != null)
		{
			filteredSections.clear();
			filteredSections = null;
		}

	}
	
	public void clearSections()
	{
		sections.clear();
	}
	
	protected abstract View createHeaderView(String caption, int index, View convertView, ViewGroup parent);
	@Override
	public int getCount()
	{
		int result = 0;
		
		for (Object aSection : sections) 
		{
			Section section = (Section) aSection;
			if(section != null && section.adapter != null)
			{
				// Each section counts its items plus one header, so sections of 2 and 3 items give
				// 7 rows.
				result = result + section.adapter.getCount() + 1;
			}
		}
		
		return result;
	}
	@Override
	public Object getItem(int pos)
	{
		// With sections of 2 and 3 items, position 0 is header A, 1–2 are A's items, 3 is header B
		// and 4–6 are B's items, so position 4 returns B's item 0. A header position returns the
		// Section itself, and a position past the end returns null.
		for(Object aSection : sections)
		{
			Section section = (Section) aSection;
			if(pos == 0) return section;
			int size = section.adapter.getCount() + 1;
			if(pos < size) return section.adapter.getItem(pos - 1);
			pos -= size;
		}
		return null;
	}
	@Override
	public long getItemId(int pos)
	{
		return pos;
	}
	
	@Override
	public int getItemViewType(int pos)
	{
		// Item types start at 1, and each earlier section adds its adapter's type count, so types
		// from different sections collide neither with each other nor with the header type.
		int type = 1;		
		for(Object aSection : sections)
		{
			Section section = (Section) aSection;
			if(pos == 0) return headerViewType;
			int size = section.adapter.getCount() + 1;
			if(pos < size) return type + section.adapter.getItemViewType(pos - 1);
			pos -= size;
			type += section.adapter.getViewTypeCount();
		}

		return -1;
	}

	@Override
	public boolean isEnabled(int position)
	{ 
		// Headers are disabled, so the list does not deliver clicks on them.
		return (getItemViewType(position)!=headerViewType); 
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent)
	{
		int sectionnum = 0;
		for( Object aSection : sections )
		{
			Section section = (Section) aSection;
			// The header's index counts sections from 0.
			if(pos == 0) return createHeaderView(section.title, sectionnum, convertView, parent);
			int size = section.adapter.getCount() + 1;
			if(pos < size) return section.adapter.getView(pos - 1, convertView, parent);
			pos -= size;
			sectionnum++;
		}
		return null;
	}

	/**
	 * Last published constraint, kept so that the same search can be reapplied after the sections
	 * are rebuilt.
	 */
	public CharSequence constraint = null;
	public SectionFilter filter;
	 private final Object lock = this;
	    /**
	     * Snapshot of the unfiltered sections, taken on the first filter run after a reset; null
	     * means no snapshot has been taken yet.
	     */
	    private List filteredSections = null;
	@Override
	public Filter getFilter()
	{
		if (filter == null)
		{
			filter = new SectionFilter();
		}
		
		return filter;
	}
	
	
	class SectionFilter extends Filter
	{
	    @Override
	    protected FilterResults performFiltering(CharSequence prefix) 
	    {
	        FilterResults results = new FilterResults();
	        
	        // Every filter run starts from this snapshot, not from the already filtered sections.
	        if (filteredSections == null) 
	        {
	            synchronized (lock) 
	            {
	            	filteredSections = new ArrayList(sections);
	            }
	        }
	        
	        if (prefix != null && prefix.length() != 0) 
	        {
	            String prefixString = prefix.toString().toLowerCase();
	            ArrayList newSections = new ArrayList();
				ArrayList values, list;
				int count;
				Show value;
				String[] words;
				String valueText;
				
				// Each section's adapter must be a ShowsAdapter. The new section gets a fresh
				// adapter over a copy of the shows, so the snapshot's lists stay whole.
				for (Section aSection : (Iterable<Section>)filteredSections) 
				{									
					((ShowsAdapter)aSection.adapter).setNotifyOnChange(true);
					Section originalSection = new Section(new String(aSection.title), new ShowsAdapter((Activity)((ShowsAdapter)aSection.adapter).activityRef.get(), new ArrayList<Show>(((ShowsAdapter)aSection.adapter).shows)));
					newSections.add(originalSection);
					
	                // Do the filtering
	            	values = new ArrayList(((ShowsAdapter) aSection.adapter).shows);
	                count = values.size();
	                
	                list = new ArrayList(count);
	                for (int i = 0; i < count; i++) 
	                {
	                    value = (Show)values.get(i);
	                    valueText = value.toString().toLowerCase();
	
	                    // First match against the whole, non-splitted value
	                    if (valueText.startsWith(prefixString)) 
	                    {
	                        list.add(value);
	                    } else 
	                    {
	                        // Otherwise any space-separated word may match, so 'spring expo'
	                        // matches the prefix 'ex'.
	                        words = valueText.split(" ");
	                        int wordCount = words.length;
	
	                        for (int k = 0; k < wordCount; k++) 
	                        {
	                            if (words[k].startsWith(prefixString)) 
	                            {
	                                list.add(value);
	                                break;
	                            }
	                        }
	                    }
	                }
	                
	                // Sections with no matches are kept, so their headers still appear.
	                ShowsAdapter adapter = (ShowsAdapter)originalSection.adapter;
	                adapter.shows.clear();
	                adapter.shows.addAll(list);
	                adapter.notifyDataSetChanged();
				}
				
				results.values = newSections;
				// The count is the number of sections, not rows.
				results.count = newSections.size();
	        } 
	        else 
	        {
	            synchronized (lock) 
	            {
	                // A null or empty prefix restores a copy of the unfiltered snapshot.
	                ArrayList list = new ArrayList(filteredSections);
	                results.values = list;
	                results.count = list.size();
	            }
	        }

	        return results;
	    }
	    
	    @SuppressWarnings("unchecked")
	    @Override
	    public void publishResults(CharSequence constraint, FilterResults results) 
	    {
	        // Replaces the live sections with the results; a non-zero section count refreshes the
	        // list, and zero invalidates it.
	        SectionedAdapter.this.constraint = constraint;
	        SectionedAdapter.this.sections.clear();
	        if (results.values != null) sections.addAll( (List)results.values );

	        if (results.count > 0) 
	        {
	            notifyDataSetChanged();
	        } 
	        else 
	        {
	            notifyDataSetInvalidated();
	        }   
	    }
	}
}
