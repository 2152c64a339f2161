/*
 * Backs an Android list of saved addresses. Each LocationdetaiModel becomes a row showing the
 * consignee, phone, area joined to address, and office name. A row shows its default marker when
 * its id equals the "location_address_id" string saved in the "app_base_micro" SharedPref. Each
 * row's edit icon and store-info area get a MyListener bound to that row's position. Edit opens
 * AddAddressFragment through MainActivity.startFragment, and store-info reports to the UICallBack
 * given by setBack, which the listener reads at click time.
 */
package com.melvitia.micro.home.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.home.AddAddressFragment;
import com.melvitia.micro.model.LocationdetaiModel;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.model.IntentParameter;

import java.util.List;

public class LVAddressAdapter extends BaseAdapter{

    private SharedPref sharedPref;
    /**
     * Cast from the constructor's Activity, so the adapter must be built with a MainActivity for
     * startFragment to be reachable.
     */
    private MainActivity act;
    private List<LocationdetaiModel> address;
    private LayoutInflater inflater;
    private UICallBack back;
    /**
     * Forwarded unchanged to the edit screen as "needFlush".
     */
    private boolean type;

    public LVAddressAdapter(Activity act, List<LocationdetaiModel> address,boolean type){
        this.act = (MainActivity) act;
        this.address = address;
        this.type = type;
        inflater = LayoutInflater.from(act);
        sharedPref = new SharedPref(act, "app_base_micro");
    }

    /**
     * Empties the caller's own list, since the adapter keeps the reference it was given; the
     * ListView only redraws after notifyDataSetChanged.
     */
    public void clear(){
        address.clear();
    }

    public void removeItem(int i){
        address.remove(i);
    }

    @Override
    public int getCount() {
        return address == null?0:address.size();
    }

    @Override
    public LocationdetaiModel getItem(int i) {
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

        // Inflates only when the ListView has no row to recycle; reused rows get their cached
        // ViewHolder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_listview_address, null);

            holder.name = (TextView) convertView
                    .findViewById(R.id.lv_item_linkman_name);
            holder.phone = (TextView) convertView
                    .findViewById(R.id.lv_item_linkman_phone);
            holder.address = (TextView) convertView
                    .findViewById(R.id.lv_item_linkman_address);
            holder.lineDefault = (TextView) convertView.findViewById(R.id.line_default);
            holder.outOfRange = (ImageView) convertView.findViewById(R.id.lv_item_out_of_range);
            holder.edit = (ImageView) convertView.findViewById(R.id.iv_edit_address);
            holder.storeInformation = (RelativeLayout) convertView.findViewById(R.id.lv_item_store_info);
            holder.tv_office_name = (TextView) convertView.findViewById(R.id.tv_office_name);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        if (address != null) {
            holder.name.setText(address.get(position).consignee);
            holder.phone.setText(address.get(position).contact_phone);
            // Area and address are concatenated with no separator between them.
            holder.address.setText(address.get(position).consignee_area+address.get(position).consignee_address);
            holder.tv_office_name.setText(address.get(position).office_name);
            // The marker follows the id stored in preferences, not a field on the model, so it
            // changes only when that preference does.
            if(address.get(position).id.equals(sharedPref.getString("location_address_id",""))){
                holder.lineDefault.setVisibility(View.VISIBLE);
            }else {
                holder.lineDefault.setVisibility(View.GONE);
            }
        }
        // Listeners are replaced on every bind because a recycled row may now show a different
        // position.
        holder.edit.setOnClickListener(new MyListener(position));
        holder.storeInformation.setOnClickListener(new MyListener(position));

        return convertView;

    }
    /**
     * The position is fixed at bind time, and the address is looked up when clicked, so the list
     * must still hold that index then.
     */
    public class MyListener implements View.OnClickListener {
        private int position;

        public MyListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {


            if (v.getId() == R.id.iv_edit_address) {
                Log.e("Dev=====>", "点击了" + position);
                Bundle bundle = new Bundle();
                // The edit screen receives the type flag, "isAdd" set to "1", and the row's model.
                bundle.putBoolean("needFlush", type);
                bundle.putString("isAdd", "1");
                bundle.putSerializable("inputModel", address.get(position));
                // Opens AddAddressFragment under ROOT_ID with VIEW_ADD_ADDRESS; the callback is
                // passed only if set.
                IntentParameter intentParameter = new IntentParameter(MainActivity.ROOT_ID, CommandNum.VIEW_ADD_ADDRESS, new AddAddressFragment());
                intentParameter.setTag("修改地址");
                intentParameter.setBundle(bundle);
                if (back != null)
                    intentParameter.setUcallBack(back);
                act.startFragment(intentParameter);

            }else if (v.getId() == R.id.lv_item_store_info){
                // Reports code 9 with the address id to the callback, if one was set.
                if (back != null)
                    back.backFromResult(9,address.get(position).id);

            }
        }
    }
    public void setBack(UICallBack back) {
        this.back = back;
    }

    public class ViewHolder {
        public TextView name;
        public TextView phone;
        public TextView address;
        public TextView lineDefault;
        public ImageView outOfRange;
        public ImageView edit;
        public ImageView storeInfo;
        public RelativeLayout storeInformation;
        public TextView tv_office_name;
    }
}
