/*
 * Lets the user write a review for an order's product, attach pictures from the camera or an image
 * selector, and submit it. The adapter's callback code 3 opens the picture-source dialog; camera
 * results return in onActivityResult and selector results in backFromResult, and both hand the new
 * pictures to the adapter. On confirm, each picture is compressed into a file and the review model
 * is built with the file names. With pictures, an upload token is requested, each file is uploaded
 * under its own name once the token reply arrives, and the review is sent after the last success.
 * Without pictures the review is sent at once, and on success its reply returns to the previous
 * screen.
 */
package com.melvitia.micro.store;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.me.OrderPagerFragment;
import com.melvitia.micro.model.AddEvaluateModel;
import com.melvitia.micro.model.SampleModel;
import com.melvitia.micro.model.api.ApiQiniuTokenModel;
import com.melvitia.micro.model.api.ApiResponseModel;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.UserService;
import com.melvitia.micro.store.UI.SalonerAlbumUploadAdapter;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.DialogUtil;
import com.melvitia.micro.utils.FileUtils;
import com.melvitia.micro.utils.PhotoLoader;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.base.MelvitiaFragmentActivity;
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
import java.util.List;

import org.json.JSONObject;

/**
 * 添加评价
 */
public class AddEvaluateFragment extends MelvitiaFragment implements ServiceCallBack,UICallBack {
    private UserService userService;

    public static final String TAG = "评价";
    private View v;
    private Button confirm;//确认评价
    private GridView noScrollgridview;
    private SalonerAlbumUploadAdapter mAdapter;//上传图片适配器
    private String orderId;//添加评论code
    private EditText evaluateText;//评价内容
    /**
     * Reused buffer for the pictures just picked; it is cleared before each hand-off to the
     * adapter.
     */
    private List<SampleModel> samples;//上传的相册
    private SharedPref sharedPref;
    /**
     * A new list is made for each gallery pick and handed to ImageSelectFragment.
     */
    private ArrayList<ImageItem> tempSelectBitmap;
    /**
     * Files of the current submission, also read by the upload callbacks.
     */
    private List<File> files;
    private File mFile;
    private String productId;
    /**
     * The review held back until every upload has finished.
     */
    private AddEvaluateModel evaluateModel;
    /**
     * Number of successful uploads in the current submission; reset on each confirm.
     */
    private int uploaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_add_evaluate, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        initTopViews(v, TAG, true);
        // The fragment must be created with arguments holding orderId and productId.
        orderId = getArguments().getString("orderId");
        productId = getArguments().getString("productId");
        samples = new ArrayList<>();
        // SERVICE_USER must map to a UserService.
        userService = (UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER);
        evaluateText = (EditText) v.findViewById(R.id.evaluate_text);
        noScrollgridview = (GridView) v.findViewById(R.id.noScrollgridview);
        // Same preference file name as in onActivityResult, where the camera file name is read
        // back.
        sharedPref = new SharedPref(mActivity, "app_base_micro");
        mAdapter = new SalonerAlbumUploadAdapter(mActivity);

        confirm = (Button) v.findViewById(R.id.confirm_to_evaluate);

        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //提交添加评价的数据
                if (evaluateText.getText() != null && CommonUtil.hasLength(evaluateText.getText().toString())) {
                    startProgressDialog("正在上传评价...");
                    List<SampleModel> samples = mAdapter.getSamples();
                    //上传的图片名字
                    String fileNames = "";
                    files = new ArrayList<>();
                    //若添加了图片
                    if (samples != null && samples.size() > 0) {
                        // Entries whose id is "-1" are skipped. Each other picture is compressed
                        // into a file and its name joined with commas, so a.jpg and b.jpg give
                        // "a.jpg,b.jpg".
                        for (int i = 0; i < samples.size(); i++) {
                            if (!"-1".equals(samples.get(i).id)) {
                                mFile = FileUtils.getFile(PhotoLoader.compressImage(samples.get(i).opus_img));
                                String name = mFile.getName();
                                files.add(mFile);
                                fileNames = (fileNames != "") ? fileNames + "," + name : name;
                            }
                        }
                    }
                    //添加评论
                    AddEvaluateModel model = new AddEvaluateModel();
                    model.content = evaluateText.getText().toString();
                    model.is_good = "0";
                    model.order_id = orderId;
                    model.product_id = productId;
                    // The joined names are split back into the images list, so each entry equals
                    // the key its file is uploaded under.
                    String[] split = fileNames.split(",");
                    List<String> images = new ArrayList<>();
                    for (int j = 0; j < split.length; j++) {
                        images.add(split[j]);
                    }
                    model.images = images;
                    // Pictures are uploaded when the token reply arrives, and the
                    // review is sent once they all are.
                    evaluateModel = model;
                    uploaded = 0;
                    // The progress dialog stays up until the token reply or the review reply, and
                    // both close it first.
                    if (files.size() > 0) {
                        userService.getQiniuToken(AddEvaluateFragment.this, null);
                    } else {
                        userService.addEvaluate(AddEvaluateFragment.this, model);
                    }
                } else simpleToast("请填写评价内容");

            }
        });
        noScrollgridview.setAdapter(mAdapter);
        // Adapter callbacks, including code 3 to add a picture, arrive in backFromResult.
        mAdapter.setBack(this);
    }

    /**
     * count is how many pictures the selector may return. Position 0 takes a photo and any other
     * position opens the image selector, and both first require mounted external storage.
     */
    public void showSelectDialog(final int count) {
        ArrayList<String> list = new ArrayList<String>() {{
            add("拍照");
            add("相册");
        }};
        DialogUtil.listAlertDialog(mActivity, "选择头像", list, new DialogUtil.CallBackListAlertDialog() {

            @Override
            public void choose(int position) {
                if (position == 0) {
                    // 判断SD卡是否存在
                    if (!Environment
                            .getExternalStorageState()
                            .equals(Environment.MEDIA_MOUNTED)) {
                        simpleToast("请插入SD卡!");
                        return;
                    }
                    // 调用系统相机
                    Intent intentCamera = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    intentCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // 设置视屏质量
                    String filename = PhotoLoader.getFilename();
                    // The target path is kept in preferences under app_filename, where
                    // onActivityResult reads it back.
                    sharedPref.putString("app_filename", filename);
                    File out = new File(filename);
                    // An old file at that path is deleted so the path holds only the new photo.
                    if (out.exists()) {
                        out.delete();
                    }
                    Uri uri = Uri.fromFile(out);
                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // Request code 1 is the one onActivityResult handles.
                    startActivityForResult(intentCamera, 1
                    );
                } else {
                    // 判断SD卡是否存在
                    if (!Environment
                            .getExternalStorageState()
                            .equals(Environment.MEDIA_MOUNTED)) {
                        simpleToast("请插入SD卡!");
                        return;
                    }
                    //从相册选择
                    tempSelectBitmap = new ArrayList<>();
                    // ImageSelectFragment gets the new list and the limit count, and its result
                    // comes back to backFromResult through the callback set below.
                    IntentParameter intentParameter = new IntentParameter(MainActivity.ROOT_ID, 990, new ImageSelectFragment(tempSelectBitmap, count));
                    //需要回调
                    intentParameter.setUcallBack(AddEvaluateFragment.this);
                    intentParameter.setTag("选择图片");
                    mActivity.startFragment(intentParameter);
                }
            }

            @Override
            public void cancel() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void handleCommand(int commandCode) {
        super.handleCommand(commandCode);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void backFromResult(int code, Object object) {
        // RESULT_SELECTED comes from the image selector. samples holds only the new pictures: the adapter's
        // setSampleList adds them after the earlier ones.
        if (code == ImageSelectFragment.RESULT_SELECTED) {
            //从选择图片界面回调
            ArrayList<ImageItem> list = (ArrayList<ImageItem>) object;
            if (list != null) {
                samples.clear();
                for (int i = 0; i < list.size(); i++) {
                    ImageItem o = list.get(i);
                    SampleModel sampleModel = new SampleModel();
                    sampleModel.opus_img = o.imagePath;
                    samples.add(sampleModel);
                }
                mAdapter.setSampleList(samples);
            }
        }
        // Code 3 asks to add a picture. With 4 or more adapter samples the user is told the limit;
        // otherwise the selector may return 4 minus the count, so 1 sample allows 3.
        if (code == 3) {
            List<SampleModel> samples = mAdapter.getSamples();
            if (samples.size() >= 4) {
                simpleToast("亲!最多只能添加3张图片哦");
            } else {
                showSelectDialog(4 - samples.size());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1://相机
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // sharedPref is recreated when null, under the same file name used in
                        // initView.
                        if (sharedPref == null) {
                            sharedPref = new SharedPref(mActivity, "app_base_micro");
                        }
                        SampleModel sampleModel = new SampleModel();
                        String filename = sharedPref.getString("app_filename", "");
                        // samples holds only the new photo: the adapter's setSampleList adds it
                        // after the earlier pictures.
                        samples.clear();
                        sampleModel.opus_img = filename;
                        samples.add(sampleModel);
                        mAdapter.setSampleList(samples);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity is only set while still null, and the activity must be a
        // MelvitiaFragmentActivity.
        if (mActivity == null) {
            mActivity = (MelvitiaFragmentActivity) activity;
        }
    }

    @Override
    public void handleServiceMessage(ServiceMessage msg) {
        // Every reply, including a null one, closes the progress dialog first.
        stopProgressDialog();
        if (msg != null && msg.content != null) {
            // On a successful token reply, each file of the current submission gets its own
            // UploadManager and is uploaded with its file name as the key.
            if (msg.what == UserService.CMD_GET_QINIU_TOKEN) {
                ApiQiniuTokenModel qiniuToken = (ApiQiniuTokenModel) msg.content;
                verifyTokenL(qiniuToken.code);
                if (qiniuToken.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
                    String uploadToken = qiniuToken.data.uploadToken;
                    //上传图片到七牛
                    if (files != null && files.size() > 0) {
                        for (File f : files) {
                            UploadManager uploadManager = new UploadManager();
                            UploadOptions options = new UploadOptions(null, null, false, null, null);
                            uploadManager.put(f, f.getName(), uploadToken, new UpCompletionHandler() {

                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    stopProgressDialog();
                                    // Only the review's reply leaves the screen; the
                                    // first picture's upload is logged.
                                    if (info.error.contains(files.get(0).getName())) {
                                        Log.e("ResponseInfo==>>>", info.toString());
                                    }
                                    // A failed upload shows a toast and is not counted, so
                                    // uploaded stays below files.size() and the review is not sent
                                    // for that submission. With 2 files, the review goes out when
                                    // the second success raises uploaded to 2.
                                    if (!info.isOK()) {
                                        simpleToast("图片上传失败");
                                    } else if (++uploaded == files.size()) {
                                        userService.addEvaluate(AddEvaluateFragment.this, evaluateModel);
                                    }
                                }

                            }, options);
                        }
                    }

                }
            } else if (msg.what == UserService.CMD_ADD_EVALUATE) {
                // On STATUS_SUCCESS_UPDATE the order list is marked for refresh and the screen
                // goes back with code 20 and productId; any other code shows the server message.
                ApiResponseModel model = (ApiResponseModel) msg.content;
                verifyTokenL(model.code);
                if (model.code.equals(ConstData.STATUS_SUCCESS_UPDATE)) {
                    simpleToast("添加评价成功!!!");
                    //设置订单界面刷新
                    OrderPagerFragment.needFlush = true;
                    back(20, productId);
                } else {
                    simpleToast(model.msg);
                }
            }
        } else {
            // A missing reply or empty content gives a generic server-error toast.
            simpleToast("服务器错误,请联系管理员");
        }
    }
}
