/*
 * Lets the user pick the days on which deliveries of one order stop, then sends that request. The
 * arguments supply the order id and a serialized calendar model, which initData turns into a
 * CalendarCardViewTwo inside the calendar container. On submit, the chosen days and the remark go
 * into serviceParam, a progress dialog opens, and applyStopOrder is called with this fragment as
 * the callback. handleServiceMessage then closes the dialog, shows the server's message and goes
 * back on success.
 */
package com.melvitia.micro.me.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melvitia.micro.R;
import com.melvitia.micro.model.api.ApiResponseModel;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.calendar.calendartwo.CalendarCardViewTwo;
import com.melvitia.micro.view.model.MonthOrderCalendarModel;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 申请停送
 */
public class ApplicationDrawBackFragment extends MelvitiaFragment implements ServiceCallBack {
	public static final String TAG = "申请停送";
	private String orderId="";
	private Map<String, String> applyStopData;
	private LinearLayout calendar;
	private CalendarCardViewTwo mCalendarCardView; //日历的实例
	private MonthOrderCalendarModel mModel;	//日历模型
	private AboutProductService aboutProductService;
	private Map<String,String> serviceParam;
	private EditText etRemark;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_application_for_drawback, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		initTopViews(view, TAG, true);
		// This map is reused on every submit, and assemblyDate overwrites its "dates" and
		// "remarks" keys each time.
		serviceParam = new HashMap<String,String>();
		aboutProductService= (AboutProductService)ServiceFactory.ins().getService(ServiceFactory.SERVICE_PRODUCT_ABOUT);
		mModel = (MonthOrderCalendarModel) getArguments().getSerializable("calenderModel");
		orderId = getArguments().getString("orderId");
		calendar = (LinearLayout) view.findViewById(R.id.calendar);
		Button button = (Button) view.findViewById(R.id.submit);
		etRemark = (EditText) view.findViewById(R.id.tv_reason_of_drawback);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The calendar view is read at click time, so it must already exist; initData
				// creates it at the end of initView.
				applyStopData= mCalendarCardView.getApplyStopDay();
				if(applyStopData != null && applyStopData.size()>0){
					// assemblyDate needs at least one entry, and the size check guarantees it.
					assemblyDate(applyStopData);
					startProgressDialog();
					aboutProductService.applyStopOrder(ApplicationDrawBackFragment.this,orderId,serviceParam);
				}else{
					simpleToast("请选择要停送的日期");
				}

			}
		});
		initData();

	}

	/**
	 * 添加参数-拼接日期
	 * @param dateMap
	 */
	private void assemblyDate(Map<String,String> dateMap) {
		// Joins the map's values, not its keys, in the map's own iteration order. Values a and b
		// give "a;b;", which is trimmed to "a;b". An empty map would make the substring end -1 and
		// throw.
		Iterator<String> it = dateMap.keySet().iterator();
		String daysString = "";
		while (it.hasNext()) {
			daysString += dateMap.get(it.next())+";";
		}
		//最后一个分号无数据故此要去掉
		String days =daysString.substring(0,daysString.length()-1);
		serviceParam.put("dates",days);
		String remarks=etRemark.getText().toString();
		if (CommonUtil.hasLength(remarks)){
			serviceParam.put("remarks",remarks);
		}else{
			// An empty remark is sent as the placeholder "无" rather than being left out.
			serviceParam.put("remarks", "无");
		}

	}


	private void initData() {
		mCalendarCardView = new CalendarCardViewTwo(mActivity, mModel);

		mCalendarCardView.setCurrentDate(Calendar.getInstance());
		calendar.addView(mCalendarCardView);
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
	public void handleServiceMessage(ServiceMessage msg) {
		stopProgressDialog();
		// The dialog is closed before this check, so every reply path releases it. A null message
		// or content ends with a generic server-error toast.
		if (msg==null || msg.content==null){
			simpleToast("服务器错误,请联系管理员");
			return;
		}
		switch (msg.what){
			case AboutProductService.CMD_GO_GET_ORDER_APPLY_STOP_ORDER:
				ApiResponseModel responseModel = (ApiResponseModel)msg.content;
				// Only STATUS_SUCCESS_UPDATE counts as success and returns to the previous screen
				// through back(1, null). Any other code shows the server's message and stays on
				// this screen.
				if(responseModel.code.equals(ConstData.STATUS_SUCCESS_UPDATE)){
					simpleToast(responseModel.msg);
					back(1,null);
				}else{
					simpleToast(responseModel.msg);
				}
				break;
			default:
				simpleToast("服务器错误");
				break;
		}

	}
}
