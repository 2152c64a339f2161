/*
 * Backs an Android list of selectable offices, showing each CanSelectOfficeModel.Near's
 * office_name and a marker on the current one. The adapter keeps the caller's list directly, so
 * clear and removeItem change that list, and the owner must call notifyDataSetChanged for the view
 * to follow. Rows are recycled through a ViewHolder stored in each view's tag.
 */
package com.melvitia.micro.home.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.model.CanSelectOfficeModel;
import com.melvitia.micro.view.customInterface.UICallBack;

import java.util.List;

public class LVOfficesAdapter extends BaseAdapter {

    private MainActivity act;
    private List<CanSelectOfficeModel.Near> address;
    private LayoutInflater inflater;
    private UICallBack back;

    public LVOfficesAdapter(Activity act, List<CanSelectOfficeModel.Near> address) {
        this.act = (MainActivity) act;
        this.address = address;
        inflater = LayoutInflater.from(act);

    }

    public void clear() {
        address.clear();
    }

    public void removeItem(int i) {
        address.remove(i);
    }

    @Override
    public int getCount() {
        return address == null ? 0 : address.size();
    }

    @Override
    public CanSelectOfficeModel.Near getItem(int i) {
        return address.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids shift after removeItem.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates only when no recycled row is offered; otherwise reuses the holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_office_item, null);

            holder.textItem = (TextView) convertView.findViewById(R.id.textItem);
            holder.currentOffice = (TextView) convertView.findViewById(R.id.currentOffice);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        if (address != null) {
            holder.textItem.setText(address.get(position).office_name);
            // Only isBang equal to 1 shows the marker; any other value hides it, which also clears
            // a marker left on a recycled row.
            if (address.get(position).isBang == 1) {
                holder.currentOffice.setVisibility(View.VISIBLE);
            } else {
                holder.currentOffice.setVisibility(View.GONE);
            }
        }

        return convertView;

    }


    public void setBack(UICallBack back) {
        this.back = back;
    }

    public class ViewHolder {
        public TextView textItem;
        public TextView currentOffice;
    }
}
