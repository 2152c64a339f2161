/*
 * Collects a return reason for one order and submits it through the AboutProductService. The
 * submit button sends orderId and the reason only when the reason has text, showing a progress
 * dialog until handleServiceMessage gets the reply. A success code closes the screen with back(1,
 * null), and any other code shows the server's message.
 */
package com.melvitia.micro.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.melvitia.micro.R;
import com.melvitia.micro.model.api.ApiResponseModel;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;

/**订单或商品退货
 */
public class CommOrderDrawbackFragment extends MelvitiaFragment implements ServiceCallBack{
	
	private View view;
	public static String TAG="退货";

	private EditText etReason;//退货理由
	private AboutProductService aboutProductService;
	private String orderId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_comm_order_drawback, container,
				false);
		initView(view);
		return view;
	}
	private void initView(View view) {
		initTopViews(view, TAG, true);
		// SERVICE_PRODUCT_ABOUT must map to an AboutProductService.
		aboutProductService = (AboutProductService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_PRODUCT_ABOUT);
		etReason = (EditText) view.findViewById(R.id.the_re_of_drawback);//退货理由
		// orderId comes from the fragment arguments, which must be set before the view is built.
		orderId = getArguments().getString("orderId");
		
		Button submit = (Button) view.findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String reason = etReason.getText().toString();
				// An empty reason sends nothing and shows a toast instead.
				if(CommonUtil.hasLength(reason)){
					startProgressDialog();
					//提交退货数据
					aboutProductService.backOrder(CommOrderDrawbackFragment
							.this, orderId, reason);
				}else simpleToast("请填写申请退货理由");
			}
		});
	}

	@Override
	public void handleServiceMessage(ServiceMessage msg) {
		// The dialog is closed for any reply, including a null one.
		stopProgressDialog();
		if(msg!=null&&msg.content!=null){
			// Only the back-order reply is handled. Other replies just dismiss the dialog.
			if(msg.what==AboutProductService.CMD_GO_BACK_ORDERS){
				ApiResponseModel model = (ApiResponseModel)msg.content;
				if(model.code.equals(ConstData.STATUS_SUCCESS_UPDATE)){//添加退货成功情况
					simpleToast("退订成功");
					// Goes back with code 1 and no data.
					back(1, null);
				}else if(model.code.equals(ConstData.STATUS_FAIL_VERIFY_422)){//无法处理的实体,
					simpleToast(model.msg);
				}else 
					simpleToast(model.msg);
			}					
		}else {
			// A null reply or null content gives a generic error toast.
			simpleToast("服务器错误");
		}
	}

}
