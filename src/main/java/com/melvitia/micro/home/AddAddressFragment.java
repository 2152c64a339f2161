/*
 * Collects consignee, phone, area and detail for one delivery address in a LocationdetaiModel,
 * which the form and the map picker fill before save sends it to UserService. initView reads the
 * arguments and builds model before it attaches the listeners that use it. The area label opens
 * the picker with this fragment as its call-back, so backFromResult sets the coordinates that save
 * requires. After a reply, handleServiceMessage flags the address screens to reload. When the
 * saved id matches the stored current address id, it also rewrites the stored location, address
 * text and office.
 */
package com.melvitia.micro.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.R;
import com.melvitia.micro.me.ManageAddressFragment;
import com.melvitia.micro.model.LocationdetaiModel;
import com.melvitia.micro.model.api.ApiAddressModel;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.UserService;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.model.IntentParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds ("isAdd" "2") or edits ("isAdd" "1", "inputModel") a delivery address. The area comes from
 * the map picker AddressPOIFragment, or from the "location_address", "address_detail" and
 * "quick_longlat" of a location fix. The caller gets 1 with the consignee address when the
 * current address was saved, else 9 with the address id so that it can be bound to an office.
 */
public class AddAddressFragment extends MelvitiaFragment implements ServiceCallBack, UICallBack {

	/**
	 * The title in add mode; edit mode shows its own title.
	 */
	public static final String TAG = "填写地址";
	private EditText etConsignee;
	private EditText etPhone;
	private EditText etDetail;
	private TextView tvArea;
	private RadioButton rbMan;
	private RadioButton rbWoman;
	/**
	 * From the "needFlush" argument: true raises FixedPositionFragment's refresh flag after a
	 * save, false raises ManageAddressFragment's flags instead.
	 */
	private boolean needFlush;
	/**
	 * True only when "isAdd" is "1"; any other value, including a missing one, means a new
	 * address.
	 */
	private boolean isEdit;
	/**
	 * The address being edited or built; save copies the form into it and backFromResult sets its
	 * coordinates.
	 */
	private LocationdetaiModel model;
	private UserService userService;
	private SharedPref sharedPref;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_address, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		userService = (UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER);
		// The same preference file whose "location_address_id" decides whether a saved address is
		// the current one.
		sharedPref = new SharedPref(mActivity, "app_base_micro");
		Bundle bundle = getArguments();
		// The arguments must be present; getBoolean gives false when "needFlush" is absent.
		needFlush = bundle.getBoolean("needFlush");
		isEdit = "1".equals(bundle.getString("isAdd"));
		initTopViews(view, isEdit ? "修改地址" : TAG, true);
		etConsignee = (EditText) view.findViewById(R.id.add_address_consignee);
		etPhone = (EditText) view.findViewById(R.id.add_address_phone);
		etDetail = (EditText) view.findViewById(R.id.add_address_detail);
		tvArea = (TextView) view.findViewById(R.id.add_address_area);
		rbMan = (RadioButton) view.findViewById(R.id.add_address_man);
		rbWoman = (RadioButton) view.findViewById(R.id.add_address_woman);

		if (isEdit) {
			model = (LocationdetaiModel) bundle.getSerializable("inputModel");
			etConsignee.setText(model.consignee);
			etPhone.setText(model.contact_phone);
			tvArea.setText(model.consignee_area);
			etDetail.setText(model.consignee_address);
			// Any value other than "1", null included, checks the woman button; with "1" the
			// layout's initial choice stays.
			if (!"1".equals(model.consignee_sex)) {
				rbWoman.setChecked(true);
			}
		} else {
			model = new LocationdetaiModel();
			// "quick_longlat" is "longitude,latitude": "116.40,39.91" gives longitude "116.40" and
			// latitude "39.91". The area and detail text are taken only when it has length.
			String longLat = bundle.getString("quick_longlat");
			if (CommonUtil.hasLength(longLat)) {
				model.longitude = longLat.split(",")[0];
				model.latitude = longLat.split(",")[1];
				tvArea.setText(bundle.getString("location_address"));
				etDetail.setText(bundle.getString("address_detail"));
			}
		}

		tvArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentParameter parameter = new IntentParameter(MainActivity.ROOT_ID,
						CommandNum.VIEW_ADDRESS_POI, new AddressPOIFragment());
				Bundle b = new Bundle();
				// The point is passed as "lat_lon" in the same longitude-first order, and only
				// when both parts are known.
				if (CommonUtil.hasLength(model.longitude) && CommonUtil.hasLength(model.latitude)) {
					b.putString("lat_lon", model.longitude + "," + model.latitude);
				}
				parameter.setBundle(b);
				// The picker's choice comes back through backFromResult.
				parameter.setUcallBack(AddAddressFragment.this);
				parameter.setTag(AddressPOIFragment.TAG);
				mActivity.startFragment(parameter);
			}
		});
		Button btSave = (Button) view.findViewById(R.id.add_address_save);
		btSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * Checks the fields in form order and toasts only the first one missing. The area also needs a
	 * longitude, so an area label without map coordinates is rejected.
	 */
	private void save() {
		String consignee = etConsignee.getText().toString().trim();
		String phone = etPhone.getText().toString().trim();
		String area = tvArea.getText().toString().trim();
		String detail = etDetail.getText().toString().trim();
		if (!CommonUtil.hasLength(consignee)) {
			simpleToast("请填写联系人");
		} else if (!CommonUtil.hasLength(phone)) {
			simpleToast("请填写手机号");
		} else if (!CommonUtil.hasLength(area) || !CommonUtil.hasLength(model.longitude)) {
			simpleToast("请在地图上选择所在区域");
		} else if (!CommonUtil.hasLength(detail)) {
			simpleToast("请填写详细地址");
		} else {
			model.consignee = consignee;
			model.contact_phone = phone;
			// Sex is stored as "1" for man and "0" otherwise, the value initView tests when
			// editing.
			model.consignee_sex = rbMan.isChecked() ? "1" : "0";
			model.consignee_area = area;
			model.consignee_address = detail;
			startProgressDialog("正在保存...");
			// Editing sends the existing id as "address_id", adding sends the model alone; either
			// reply arrives in handleServiceMessage.
			if (isEdit) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("address_id", model.id);
				userService.modifyReceiveAddress(this, model, params);
			} else {
				userService.AddReceiveAddress(this, model);
			}
		}
	}

	/**
	 * Results of the map picker: 123 a nearby place, 1 a searched one.
	 */
	@Override
	public void backFromResult(int code, Object data) {
		// point stays null for any other code or data type, so the coordinates change only on a
		// recognised pick.
		LatLng point = null;
		if (code == 123 && data instanceof PoiInfo) {
			PoiInfo info = (PoiInfo) data;
			tvArea.setText(info.name);
			// A nearby place fills the detail with its address only when the detail field is
			// empty.
			if (!CommonUtil.hasLength(etDetail.getText().toString())) {
				etDetail.setText(info.address);
			}
			point = info.location;
		} else if (code == 1 && data instanceof SuggestionResult.SuggestionInfo) {
			SuggestionResult.SuggestionInfo info = (SuggestionResult.SuggestionInfo) data;
			// City, district and keyword are joined with no separator.
			tvArea.setText(info.city + info.district + info.key);
			point = info.pt;
		}
		if (point != null) {
			model.longitude = String.valueOf(point.longitude);
			model.latitude = String.valueOf(point.latitude);
		}
	}

	@Override
	public void handleServiceMessage(ServiceMessage message) {
		// Closes the dialog that save opened, whatever the reply.
		stopProgressDialog();
		if (message == null || message.content == null) {
			simpleToast("服务器错误，请联系管理员");
			return;
		}
		ApiAddressModel temp = (ApiAddressModel) message.content;
		verifyTokenL(temp.code);
		// Both the access and the update success codes count as saved, so adding and editing share
		// the rest of this method.
		if (!temp.code.equals(ConstData.STATUS_SUCCESS_ACCESS)
				&& !temp.code.equals(ConstData.STATUS_SUCCESS_UPDATE)) {
			simpleToast(temp.msg);
			return;
		}
		simpleToast("保存成功");
		// The reply's address is preferred and the local model is the fallback; a missing id is
		// taken from the model.
		LocationdetaiModel saved = temp.data != null ? temp.data : model;
		if (!CommonUtil.hasLength(saved.id)) {
			saved.id = model.id;
		}
		if (needFlush) {
			FixedPositionFragment.needRefresh = true;
		} else {
			ManageAddressFragment.isRefresh = true;
			ManageAddressFragment.showDialog = true;
		}
		if (CommonUtil.hasLength(saved.id)
				&& saved.id.equals(sharedPref.getString("location_address_id", ""))) {
			// The current address changed: it is stored as FixedPositionFragment stores a pick.
			String allInfo = saved.consignee + "," + saved.consignee_sex + ","
					+ saved.contact_phone + "," + saved.consignee_area
					+ saved.consignee_address + "," + saved.consignee_address;
			// Stored longitude first, the same order as "quick_longlat".
			sharedPref.putString("laction_long_lat", saved.longitude + "," + saved.latitude);
			sharedPref.putString("all_address_information", allInfo);
			// The stored office is replaced only when the saved address carries one; otherwise the
			// previous office stays.
			if (CommonUtil.hasLength(saved.office_id)) {
				sharedPref.putString("office_id", saved.office_id);
				sharedPref.putString("office_name", saved.office_name);
				MelvitiaApp.getInstance().setOffice_id(saved.office_id);
				MelvitiaApp.getInstance().setOffice_name(saved.office_name);
			}
			// The current address changed, so the home screen's refresh flag is raised as well.
			HomeFragment.needRefresh = true;
			back(1, saved.consignee_address);
		} else {
			back(9, saved.id);
		}
	}
}
