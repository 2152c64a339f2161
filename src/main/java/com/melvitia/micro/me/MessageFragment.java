/*
 * Shows the user's notifications in a pull-to-refresh list, loaded ten per page through
 * UserService.getNotifyList. Each NotifyModel becomes a NotesItemView in a RefreshListAdapter. A
 * pull down sets page back to 1 and marks requestNew, so the next successful reply clears the list
 * before appending. A pull up advances page, and the reply handler steps it back on an error or an
 * empty result. page and requestNew are the state shared between the request methods and
 * handleServiceMessage.
 */
package com.melvitia.micro.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melvitia.libary.pullrorefresh.PullToRefreshBase;
import com.melvitia.libary.pullrorefresh.PullToRefreshListView;
import com.melvitia.micro.R;
import com.melvitia.micro.me.view.NotesItemView;
import com.melvitia.micro.model.NotifyModel;
import com.melvitia.micro.model.api.ApiNotifListModel;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.UserService;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.eventview.IViewContainer;
import com.melvitia.micro.view.eventview.RefreshListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFragment extends MelvitiaFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView>, ServiceCallBack {
    public static final String TAG = "消息";
    private RefreshListAdapter pAdapter;
    private PullToRefreshListView mListView;
    private RelativeLayout noData;

    private UserService userService;
    private List<NotifyModel> models;
    /**
     * The 1-based page number sent with each request.
     */
    private int page = 1;
    /**
     * True while a refresh is pending; the first successful reply with data clears the old items
     * and resets it.
     */
    private boolean requestNew = false;

    public MessageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_push_msg, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        initTopViews(view, TAG, true);
        userService = (UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER);
        noData = (RelativeLayout) view.findViewById(R.id.no_data);
        pAdapter = new RefreshListAdapter();
        mListView = (PullToRefreshListView) view.findViewById(R.id.note_list);
        // BOTH turns on pull-down and pull-up, and both are wired to this fragment's listener.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setAdapter(pAdapter);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Shows the raw position, then shifts it by one to get the adapter item.
                simpleToast(position + "");
                NotesItemView container = (NotesItemView) pAdapter.getItem(position - 1);

                return false;
            }
        });

        // Loads the first page as soon as the views exist.
        requestNewNotifyList();
    }

    private void requestNewNotifyList() {
        page = 1;
        requestNew = true;
        requestNotifyList();
    }

    private void requestNotifyList() {
        // Each request opens the dialog, and handleServiceMessage closes it on every reply.
        startProgressDialog();
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        // With ten per page, page 3 asks for the third block of ten notifications.
        map.put("per_page", "10");
        userService.getNotifyList(this, map);
    }

    private List<IViewContainer> creatItemViews(List<NotifyModel> orderModels) {
        List<IViewContainer> listContainers = new ArrayList<>();
        // Builds one item view per model, in server order, each given this fragment.
        for (NotifyModel orderModel : orderModels) {
            NotesItemView container = new NotesItemView(mActivity, this, orderModel);
            listContainers.add(container);
        }
        return listContainers;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestNewNotifyList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page is advanced before the request; handleServiceMessage steps it back when there
        // is no data or an error. While a refresh has not landed, page 1 is asked again.
        if (!requestNew) {
            page++;
        }
        requestNotifyList();
    }

    @Override
    public void handleServiceMessage(ServiceMessage msg) {
        // Ends the pull indicator and the dialog before any branch, so every reply leaves the list
        // idle.
        mListView.onRefreshComplete();
        stopProgressDialog();
        if (msg == null || msg.content == null) {
            simpleToast("服务器出错啦...");
            // Example: a pull-up moves page from 1 to 2; if that request fails, page goes back to
            // 1 and the next pull-up asks for page 2 again.
            if (page > 1) {
                page--;
            }
        } else if (msg.what == UserService.CMD_GET_NOTIFY_LIST) {
            ApiNotifListModel model = (ApiNotifListModel) msg.content;
            if (model.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
                // A success with null data shows the empty view but keeps any items already
                // listed.
                if (model.data != null) {
                    if (requestNew) {
                        pAdapter.clear();
                        requestNew = false;
                    }
                    noData.setVisibility(View.GONE);
                    pAdapter.add(creatItemViews(model.data));
                    pAdapter.notifyDataSetChanged();
                } else {
                    noData.setVisibility(View.VISIBLE);
                }
            } else if (model.code.equals(ConstData.STATUS_FAIL_NONE)) {
                // On page 1, "no data" shows the empty view; past page 1 it steps the page back
                // and shows a no-more-data toast.
                if (page == 1) {
                    noData.setVisibility(View.VISIBLE);
                }
                if (page > 1) {
                    page--;
                    simpleToast("没有更多数据了...");
                }
            } else {
                if (page == 1) {
                    noData.setVisibility(View.VISIBLE);
                }
                simpleToast(model.msg);
                if (page > 1) {
                    page--;
                }
            }
        }
    }

}
