/*
 * Lists Baidu map PoiInfo results, showing each place's name and address in a row. The list starts
 * empty and is replaced wholesale by set or the two-argument constructor. getPoiInfolArrayList
 * hands back that same list object, so changes made through it show on the next redraw. Being
 * Filterable, the adapter can back a filtering text view, and getFilter returns one ArrayFilter
 * created on first request.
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

import com.baidu.mapapi.search.core.PoiInfo;
import com.melvitia.micro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 自定义POI适配器
 * </pre>
 */
public class NearArrayAdapter extends BaseAdapter implements Filterable {
    private Context context;
    /**
     * Starts as an empty list, so getCount is 0 before any data arrives; set or the two-argument
     * constructor may put null here, which getCount also treats as 0.
     */
    private List<PoiInfo> poiInfolArrayList = new ArrayList<>();
    private ArrayFilter mFilter;

    public List<PoiInfo> getPoiInfolArrayList() {
        return poiInfolArrayList;
    }

    public NearArrayAdapter(Context context) {
        this.context = context;
    }

    public NearArrayAdapter(Context context, List<PoiInfo> poiInfolArrayList) {
        this.context = context;
        this.poiInfolArrayList = poiInfolArrayList;

    }

    /**
     * Swaps the reference without notifying; the list redraws only after notifyDataSetChanged.
     */
    public void set(List<PoiInfo> poiInfolArrayList) {
        this.poiInfolArrayList = poiInfolArrayList;
    }

    @Override
    public int getCount() {
        if (poiInfolArrayList != null && poiInfolArrayList.size() > 0) {
            return poiInfolArrayList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return poiInfolArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflates through the context's LAYOUT_INFLATER_SERVICE only when no recycled row is
        // given; otherwise it reuses the cached holder.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_poi_layout, null);
            holder.name = (TextView) view.findViewById(R.id.place_name);
            holder.detail = (TextView) view.findViewById(R.id.place_name_detail);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.name.setText(poiInfolArrayList.get(i).name);
        holder.detail.setText(poiInfolArrayList.get(i).address);
        return view;
    }

    /**
     * 内部类 用于缓存
     */
    class ViewHolder {
        TextView name;
        TextView detail;

    }


    @Override
    public Filter getFilter() {
        // Created lazily and cached, so later calls return the same instance.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    public class ArrayFilter extends Filter {


        @Override
        public FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        }
    }
}
