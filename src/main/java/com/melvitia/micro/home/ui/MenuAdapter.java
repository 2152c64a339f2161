/*
 * Renders a left-side menu of strings in a ListView and highlights one selected index. setMenuData
 * must be called before the list is shown, because getCount reads menuData directly. setSelect
 * records the index and scrolls the ListView to it. On the next bind, that row gets the selected
 * color, background and visible marker, and every other row gets the unselected style.
 */
package com.melvitia.micro.home.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.view.customInterface.UICallBack;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
    private MainActivity mActivity;
    private ListView lvLeft;
    /**
     * The highlighted index starts at 0, so the first row is highlighted until setSelect is
     * called.
     */
    private int select;
    private List<String> menuData;
    private UICallBack back;

    public void setMenuData(List<String> menuData){
        this.menuData = menuData;
    }

    public MenuAdapter(MainActivity mActivity,ListView lvLeft){
        this.mActivity = mActivity;
        this.lvLeft = lvLeft;
    }
    @Override
    public int getCount() {
        return menuData.size();
    }

    public void setBack(UICallBack back) {
        this.back = back;
    }

    /**
     * Stores the index without calling notifyDataSetChanged; the highlight moves when getView next
     * binds the rows.
     */
    public void setSelect(int select) {
        this.select = select;
        this.lvLeft.setSelection(select);
        getItem(select);
        lvLeft.smoothScrollToPosition(select);
        lvLeft.smoothScrollToPosition(select);
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder ;
        if(view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(mActivity).inflate(R.layout.item_store_left_menu, null);

            holder.tvName = (TextView) view.findViewById(R.id.left_menu_text);
            holder.tvDefault = (TextView) view.findViewById(R.id.left_menu_default);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        // Both branches set text, color, marker and background, so a recycled row never keeps
        // another row's selected styling.
        if(i == select){
            holder.tvDefault.setVisibility(View.VISIBLE);
            holder.tvName.setTextColor(Color.parseColor("#39ac69"));
            holder.tvName.setText(menuData.get(i));
            view.setBackgroundResource(R.drawable.left_menu_select);
        }else {
            holder.tvDefault.setVisibility(View.GONE);
            holder.tvName.setTextColor(Color.parseColor("#8a8a8a"));
            holder.tvName.setText(menuData.get(i));
            view.setBackgroundResource(R.drawable.left_menu_unselect);
        }
        return view;
    }
    class ViewHolder {
        public TextView tvName;
        public TextView tvDefault;

    }
}
