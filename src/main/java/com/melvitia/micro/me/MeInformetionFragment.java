/*
 * Shows the signed-in user's profile (avatar, nickname, and mobile number or a WeChat-user label)
 * and lets the user change the avatar, open the nickname editor or log out. Tapping the avatar
 * opens a bottom popup whose buttons go to the same onClick handler. The camera path returns
 * through onActivityResult and the album path through backFromResult, and both end the same way:
 * compress the image into mFile, show it at once, then send an upload-token request and a profile
 * update carrying the file name. All service replies arrive in handleServiceMessage, keyed by
 * msg.what; the token reply uploads mFile to Qiniu under its file name.
 */
package com.melvitia.micro.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvitia.libary.CustomView.RoundImageView;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.login.ModifyNickNameFragment;
import com.melvitia.micro.model.api.ApiQiniuTokenModel;
import com.melvitia.micro.model.api.ApiUserModel;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.UserService;
import com.melvitia.micro.utils.AccountUtils;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.FileUtils;
import com.melvitia.micro.utils.ImageLoader;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.utils.PhotoLoader;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.imageselect.ImageItem;
import com.melvitia.micro.view.imageselect.ImageSelectFragment;
import com.melvitia.micro.view.model.IntentParameter;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MeInformetionFragment extends MelvitiaFragment implements View.OnClickListener, ServiceCallBack, UICallBack {
    /**
     * Used as the title passed to initTopViews.
     */
    public static final String TAG = "我的信息";
    private RoundImageView headImg;
    private View basv;
    private PopupWindow window;
    private UserService userService;
    private SharedPref sharedPref;
    /**
     * The compressed avatar file. It is written when an image is picked and read when the token
     * reply arrives, so a second pick before that reply changes which file is uploaded.
     */
    private File mFile;
    private TextView tvAccountNumber;

    private TextView tvModiName;
    private Button btLogout;
    /**
     * Handed to ImageSelectFragment to be filled, and replaced with a new list each time the album
     * is opened.
     */
    private ArrayList<ImageItem> tempSelectBitmap;

    public MeInformetionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        basv = inflater.inflate(R.layout.fragment_me_information, container, false);
        initView(basv);
        return basv;
    }

    private void initView(View view) {
        initTopViews(view, TAG, true);
        tempSelectBitmap = new ArrayList<>();
        userService = (UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER);
        // Opens the same "app_base_micro" store that onActivityResult and the logout branch read
        // and write.
        sharedPref = new SharedPref(mActivity, "app_base_micro");
        headImg = (RoundImageView) view.findViewById(R.id.me_head_img);
        headImg.setOnClickListener(this);
        // A head_image containing "://" goes through NetUtils.getImageURL and a bare name goes
        // through getImgURL; both calls pass user_head as the default image, and an empty value
        // shows user_head directly.
        if (CommonUtil.hasLength(MelvitiaApp.getInstance().getUserModel().head_image)) {
            if (MelvitiaApp.getInstance().getUserModel().head_image.contains("://")) {
                ImageLoader.loadImage(NetUtils.getImageURL(MelvitiaApp.getInstance().getUserModel().head_image), headImg,
                        R.drawable.user_head);
            } else {
                ImageLoader.loadImage(NetUtils.getImgURL(MelvitiaApp.getInstance().getUserModel().head_image), headImg,
                        R.drawable.user_head);
            }
        } else {
            headImg.setImageResource(R.drawable.user_head);
        }

        headImg.setOnClickListener(this);

        tvModiName = (TextView) view.findViewById(R.id.nick_name);
        // When the stored nickname is empty, the text from the layout is left in place.
        if (CommonUtil.hasLength(AccountUtils.getUserNick(mActivity))) {
            tvModiName.setText(AccountUtils.getUserNick(mActivity));
        }
        tvModiName.setOnClickListener(this);

        tvAccountNumber = (TextView) view.findViewById(R.id.accounts_number);
        // When the user model has no mobile number, the account line shows the WeChat-user label
        // instead.
        if (CommonUtil.hasLength(MelvitiaApp.getInstance().getUserModel().mobile)) {
            tvAccountNumber.setText(MelvitiaApp.getInstance().getUserModel().mobile);
        } else {
            tvAccountNumber.setText("微信用户");
        }

        btLogout = (Button) view.findViewById(R.id.bt_login_out);
        btLogout.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // One handler serves the screen's views and the popup's three buttons, because
        // initPopupView registers this fragment on them.
        switch (view.getId()) {
            case R.id.me_head_img:
                showPopWindow();
                break;
            case R.id.nick_name:
                IntentParameter intentParameter = new IntentParameter(MainActivity.ROOT_ID,
                        CommandNum.VIEW_MODIF_NICKNAME, new ModifyNickNameFragment());
                intentParameter.setTag("修改昵称");
                intentParameter.setUcallBack(this);
                mActivity.startFragment(intentParameter);
                break;
            case R.id.bt_login_out:
                // Stops repeated logout requests while one is in flight; handleServiceMessage
                // makes the button clickable again only when the server rejects the logout.
                btLogout.setClickable(false);
                // The reply comes back as CMD_LOGOUT in handleServiceMessage.
                userService.userHandle(this, null, UserService.CMD_LOGOUT);
                break;
            // These three ids exist only in the popup, so window has always been set by
            // showPopWindow when they are clicked.
            case R.id.cancel_to_select_head_img:
                window.dismiss();
                break;
            case R.id.bt_pai_zhao:
                MakePhotoFromCamera();
                window.dismiss();
                break;
            case R.id.select_for_album:
                makePhotoFromAbum();
                window.dismiss();
                break;

        }
    }

    /**
     * Needs mounted external storage and shows a toast otherwise. The target path is saved under
     * "app_filename" because this local variable is gone by the time onActivityResult runs and
     * reads the same key back.
     */
    private void MakePhotoFromCamera() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            simpleToast("请插入SD卡!");
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            String sFile = PhotoLoader.getFilename();
            sharedPref.putString("app_filename", sFile);
            File out = new File(sFile);
            // An old file at the target path is removed so that the camera's output is the only
            // thing there.
            if (out.exists()) {
                out.delete();
            }
            Uri uri = Uri.fromFile(out);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Request code 1 matches the only case onActivityResult handles.
            startActivityForResult(intent, 1);
        }
    }

    public void makePhotoFromAbum() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            simpleToast("请插入SD卡!");
        } else {
            // A fresh list keeps earlier selections from being passed in again; the chosen image
            // comes back through backFromResult with RESULT_SELECTED.
            tempSelectBitmap = new ArrayList<>();
            IntentParameter intentParameter = new IntentParameter(MainActivity.ROOT_ID, 990,
                    new ImageSelectFragment(tempSelectBitmap, 1));
            intentParameter.setUcallBack(this);
            intentParameter.setTag("选择图片");
            mActivity.startFragment(intentParameter);
        }
    }

    private void showPopWindow() {
        LayoutInflater mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = mLayoutInflater.inflate(R.layout.pop_window_view, null);
        initPopupView(popupView);
        // Full width and content height, anchored to the bottom of the fragment's root view.
        window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setTouchable(true);
        window.setAnimationStyle(R.style.popWindow_animation);
        window.showAtLocation(basv, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1 with RESULT_OK does anything, so a cancelled capture leaves the avatar
        // and the server unchanged.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Rebuilt here in case this instance never ran initView.
                        if (sharedPref == null) {
                            sharedPref = new SharedPref(mActivity, "app_base_micro");
                        }
                        String sFile = sharedPref.getString("app_filename", "");
                        // mFile is kept in a field because the upload in handleServiceMessage
                        // (CMD_GET_QINIU_TOKEN) reads it only after the token reply arrives.
                        mFile = FileUtils.getFile(PhotoLoader.compressImage(sFile));
                        PhotoLoader.getInstance().loadImage(mFile.getPath(), headImg, false);
                        startProgressDialog();
                        // The token request and the profile update are sent together and answered
                        // separately; the profile update sends only the file name as head_image.
                        userService.getQiniuToken(this, mFile.getName());
                        Map<String, String> map = new HashMap<>();
                        map.put("head_image", mFile.getName());
                        userService.ModifyUserInfo(this, map);

                        // The raw capture at sFile is deleted once the compressed file has been
                        // obtained.
                        File out = new File(sFile);
                        if (out.exists()) {
                            out.delete();
                        }
                    } catch (Exception e) {
                        // A failure while compressing, loading or sending closes the dialog and
                        // shows a failure toast.
                        e.printStackTrace();
                        stopProgressDialog();
                        simpleToast("上传失败");
                    }
                }
                break;

            default:
                break;
        }
    }

    private void initPopupView(View view) {
        TextView btnSelectPhotoFromCamera = (TextView) view.findViewById(R.id.bt_pai_zhao);
        TextView btnSelectPhotoFromAlubm = (TextView) view.findViewById(R.id.select_for_album);
        TextView btnCancelToSelectHeadImg = (TextView) view.findViewById(R.id.cancel_to_select_head_img);
        btnSelectPhotoFromCamera.setOnClickListener(this);
        btnSelectPhotoFromAlubm.setOnClickListener(this);
        btnCancelToSelectHeadImg.setOnClickListener(this);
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void handleServiceMessage(ServiceMessage msg) {
        // The dialog is closed on every reply, so with a token request and a profile update both
        // pending, the first reply closes it.
        stopProgressDialog();
        // A missing message or content only shows a generic server-error toast, whatever request
        // it answers.
        if (msg == null || msg.content == null) {
            simpleToast("服务器错误");
        } else if (msg.what == UserService.CMD_LOGOUT) {
            ApiUserModel model = (ApiUserModel) msg.content;
            // Either STATUS_SUCCESS_DELETE or STATUS_FAIL_NONE counts as logged out. The two
            // stored address keys are blanked, the app-wide logout runs, and the fragment goes
            // back.
            if (model.code.equals(ConstData.STATUS_SUCCESS_DELETE) || model.code.equals(ConstData.STATUS_FAIL_NONE)) {
                simpleToast("退出成功");
                sharedPref.putString("location_address_id", "");
                sharedPref.putString("all_address_information", "");
                MelvitiaApp.getInstance().logout();
                back();
            } else {
                btLogout.setClickable(true);
                simpleToast(model.msg);
            }
        } else if (msg.what == UserService.CMD_GET_QINIU_TOKEN) {
            ApiQiniuTokenModel model = (ApiQiniuTokenModel) msg.content;
            // The reply code is passed to verifyTokenL before the success check.
            verifyTokenL(model.code);
            if (model.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
                String token = model.data.uploadToken;
                UploadManager uploadManager = new UploadManager();
                UploadOptions uploadOptions = new UploadOptions(null, null, false, null, null);
                // The upload key is mFile's name, the same value sent as head_image in the profile
                // update. A failed upload is only logged.
                uploadManager.put(mFile, mFile.getName(), token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        if (info.isOK()) {
                            simpleToast("上传成功");
                        } else {
                            Log.e("ResponseInfo==>>>", info.toString());
                        }
                    }
                }, null);
            }

        } else if (msg.what == UserService.CMD_MODIF_INFO) {
            ApiUserModel model = (ApiUserModel) msg.content;
            // Any other code only shows the server's message.
            if (model.code.equals(ConstData.STATUS_SUCCESS_UPDATE)) {
                // On success the app-wide user model is replaced with the copy the server
                // returned, and the avatar is kept for the next start.
                MelvitiaApp.getInstance().setUserModel(model.data);
                AccountUtils.setUserIcon(mActivity, model.data.head_image);
                simpleToast(model.msg);
            } else {
                simpleToast(model.msg);
            }

        }

    }

    @Override
    public void backFromResult(int fromId, Object s) {
        // fromId 1 is taken as a new nickname, and its toString is shown.
        if (fromId == 1) {
            tvModiName.setText(s.toString());
        } else if (fromId == ImageSelectFragment.RESULT_SELECTED) {
            // Only the first selected image is used, so a non-null list is expected to hold at
            // least one item. From here the steps match the camera path, but the picked source
            // file is kept.
            ArrayList<ImageItem> itemArrayList = (ArrayList<ImageItem>) s;
            if (itemArrayList != null) {
                mFile = FileUtils.getFile(PhotoLoader.compressImage(itemArrayList.get(0).imagePath));
                PhotoLoader.getInstance().loadImage(mFile.getPath(), headImg, false);
                startProgressDialog();
                userService.getQiniuToken(this, mFile.getName());
                Map<String, String> map = new HashMap<>();
                map.put("head_image", mFile.getName());
                userService.ModifyUserInfo(this, map);
            }
        }
    }


}
