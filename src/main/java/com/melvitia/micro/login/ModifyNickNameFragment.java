/*
 * Edits the user's nickname. The header "完成" widget sends CMD_GO_CONFIRM_MODIFY_NAME to
 * handleCommand, which rejects empty text, shows a progress dialog and sends the nickname through
 * ModifyUserInfo. handleServiceMessage closes the dialog. On STATUS_SUCCESS_UPDATE it writes the
 * returned nickname to both the stored account and the in-memory user model, then goes back,
 * passing the nickname along. On any other code it shows the server's message.
 */
package com.melvitia.micro.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.R;
import com.melvitia.micro.model.api.ApiUserModel;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.UserService;
import com.melvitia.micro.utils.AccountUtils;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.eventview.EventWidget;

import java.util.HashMap;
import java.util.Map;

public class ModifyNickNameFragment extends MelvitiaFragment implements
        ServiceCallBack {

    public static final String TAG = "修改昵称";
    // 定义控件
    private UserService userService;
    private EditText nikName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_modify_nick_name, container, false);
        initView(contentView);
        return contentView;
    }

    /**
     * 设置控件属性
     **/
    private void initView(View view) {
        userService = (UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER);

        EventWidget widget = new EventWidget();
        widget.command = CommandNum.CMD_GO_CONFIRM_MODIFY_NAME;
        // Registering the widget lets a tap on the header action reach handleCommand.
        addWidget(widget);
        initTopViews(view, TAG, true, true, widget, "完成");
        nikName = (EditText) view.findViewById(R.id.edit_nik_name);

    }

    @Override
    public void handleCommand(int cmd) {
        super.handleCommand(cmd);
        if (cmd == CommandNum.CMD_GO_CONFIRM_MODIFY_NAME) {
            // Empty input shows a toast and sends no request, so no progress dialog is opened.
            if (!CommonUtil.hasLength(nikName.getText().toString())) {
                simpleToast("修改的昵称不能为空");
                return;
            }
            // The dialog is closed first thing in handleServiceMessage, which runs for every
            // reply.
            startProgressDialog();
            Map<String, String> params = new HashMap<String, String>();
            params.put("nickname", nikName.getText().toString());
            userService.ModifyUserInfo(this, params);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onReresh() {
        super.onReresh();
    }

    @Override
    public void handleServiceMessage(ServiceMessage serviceMessage) {
        stopProgressDialog();
        // Called on every reply, before the checks; its return value is not used here.
        AccountUtils.getAuthToken(mActivity);
        if (serviceMessage != null && serviceMessage.content != null) {
            // A reply with another command, a null message or null content is ignored once the
            // dialog has been closed.
            if (serviceMessage.what == UserService.CMD_MODIF_INFO) {
                ApiUserModel user = (ApiUserModel) serviceMessage.content;
                if (user.code.equals(ConstData.STATUS_SUCCESS_UPDATE)) {
                    // The stored account and the in-memory user model both receive the nickname
                    // the server returned, not the typed text, so the two copies agree.
                    AccountUtils.setUserNick(mActivity, user.data.nickname);
                    MelvitiaApp.getInstance().getUserModel().nickname = user.data.nickname;
                    // Returns to the previous screen with code 1 and the new nickname.
                    back(1, user.data.nickname);
                } else {
                    simpleToast(user.msg);
                }
            }
        }
    }
}
