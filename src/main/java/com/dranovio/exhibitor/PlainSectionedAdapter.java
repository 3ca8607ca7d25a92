/*
 * Joins several list adapters into one list, with a header row before each section's items. Each
 * position lookup walks the sections in order, subtracting each section's item count plus one,
 * until the position falls inside a section. Relative position 0 in a section is its header. View
 * types are numbered so that 0 is the header and each section's types follow in a block after the
 * previous section's. Subclasses build the header views.
 */
package com.dranovio.exhibitor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class PlainSectionedAdapter extends BaseAdapter {

    /**
     * One view type shared by every header. Item types start at 1.
     */
    private static int headerViewType = 0;

    class Section {
        String title;
        Adapter adapter;

        Section(String title, Adapter adapter) {
            this.title = title;
            this.adapter = adapter;
        }
    }

    private List sections = new ArrayList();
    private List sectionCache = null;

    public void addSection(String title, Adapter adapter) {
        this.sections.add(new Section(title, adapter));
    }

    public void clearSectionCache() {
        if (sectionCache != null) {
            sectionCache.clear();
            sectionCache = null;
        }
    }

    public void clearSections() {
        sections.clear();
    }

    protected abstract View getHeaderView(String title, int index, View convertView,
                                          ViewGroup parent);

    @Override
    public int getCount() {
        int total = 0;
        for ( Section section : (List<Section>)sections ) {
            total += section.adapter.getCount() + 1; // add one more for header
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        for ( Section section : (List<Section>)sections ) {
            // A header position returns the Section object itself, not an item from the child
            // adapter.
            if (position == 0) return section;
            int size = section.adapter.getCount() + 1;
            // Example with sections of 2 and 3 items: position 4 is not below the first size of 3,
            // so it becomes 1. In the second section it is below 4, so item 0 of that section is
            // returned.
            if (position < size) return section.adapter.getItem(position - 1);

            // otherwise jump into the next section
            position -= size;
        }
        // A position past the last section gives null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        int typeOffset = headerViewType + 1; // +1 to reserver postion 0 for
        // header views
        for ( Section section : (List<Section>)sections ) {
            if (position == 0) return headerViewType;
            int size = section.adapter.getCount() + 1;
            // Example: if section A has 2 view types and section B has 1, A's items get types 1 or
            // 2 and B's items get type 3, which matches getViewTypeCount's total of 4.
            if (position < size) return typeOffset
                    + section.adapter.getItemViewType(position - 1);

            // otherwise jump into the next section
            position -= size;
            typeOffset += section.adapter.getViewTypeCount();
        }
        // An out-of-range position gives -1, which isEnabled treats as enabled.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int index = 0;
        for ( Section section : (List<Section>)sections ) {
            // index is the zero-based number of the section whose header is being built.
            if (position == 0) return getHeaderView(section.title, index, convertView,
                    parent);
            int size = section.adapter.getCount() + 1;

            if (position < size) return section.adapter
                    .getView(position - 1, convertView, parent);

            // otherwise jump into the next section
            position -= size;
            index++;
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        int total = 1; // add one for header, which we are managing
        for ( Section section : (List<Section>)sections ) {
            total += section.adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are not selectable. Every item row is.
        return (getItemViewType(position) != headerViewType);
    }

}
