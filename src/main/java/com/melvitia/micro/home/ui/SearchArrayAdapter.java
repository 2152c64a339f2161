/*
 * Shows map search suggestions in a list: each row gives a suggestion's key on one line and its
 * city followed by its district on the next. The whole backing list is handed over through the
 * constructor or set. getView reads that list by position and reuses recycled rows through a
 * ViewHolder kept in the row's tag. getFilter creates one ArrayFilter the first time it is called
 * and then returns that same object.
 */
package com.melvitia.micro.home.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.melvitia.micro.R;

import java.util.ArrayList;
import java.util.List;

public class SearchArrayAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * Starts as an empty list, so an adapter built with the one-argument constructor reports 0
     * rows. The other constructor and set store the caller's list reference in its place.
     */
    private List<SuggestionResult.SuggestionInfo> poiInfolArrayList =
            new ArrayList<SuggestionResult.SuggestionInfo>();

    public SearchArrayAdapter(Context context) {
        this.context = context;
    }

    public SearchArrayAdapter(Context context, List<SuggestionResult.SuggestionInfo> poiInfolArrayList) {
        this.context = context;
        this.poiInfolArrayList = poiInfolArrayList;
    }

    /**
     * Only swaps the reference; the adapter does not call notifyDataSetChanged here, so the list
     * on screen redraws only when the caller does.
     */
    public void set(List<SuggestionResult.SuggestionInfo> poiInfolArrayList) {
        this.poiInfolArrayList = poiInfolArrayList;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 rows, but getItem and getView still index the
        // list directly.
        if (poiInfolArrayList != null && poiInfolArrayList.size() > 0) {
            return poiInfolArrayList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return poiInfolArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is the id, so ids are not stable once set replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed in. The holder stored in its tag
        // lets recycled rows skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_poi_layout, null);
            holder.name = (TextView) convertView.findViewById(R.id.place_name);
            holder.detail = (TextView) convertView.findViewById(R.id.place_name_detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(poiInfolArrayList.get(position).key);
        // City and district are joined with no separator: city "A" and district "B" display as
        // "AB", and a null part shows as "null".
        holder.detail.setText(poiInfolArrayList.get(position).city + poiInfolArrayList.get(position).district);
        return convertView;
    }


    private ArrayFilter mFilter;

    @Override
    public Filter getFilter() {
        // Created on first request and then reused for the adapter's lifetime.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    class ViewHolder {
        TextView name;
        TextView detail;
    }

    /**
     * 重写筛选方法
     */
    public class ArrayFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

        }
    }

}
