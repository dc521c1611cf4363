/*
 * Shows the signed-in user's profile (nickname, sex, signature and avatar) and lets the user edit
 * and save it. onCreate binds the views, then initUser asks NetDataHelper for the profile JSON,
 * and getHandler fills the form when it arrives. Saving builds a query-string URL from the form
 * and sends it; saveHandler updates the app's cached user name and closes the screen on success.
 * An avatar change starts in the popup menu, goes through ImageFromPhone, and ends in
 * onActivityResult, where camera and cropped gallery images are shown and passed to startUpload,
 * which opens a wait dialog and posts the file with AsyncHttpClient. The fields bitmap, imagePath,
 * tempFile and dialog carry state between those result and upload steps.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.User;
import com.evratix.chuyouyun.global.ChuYouApp;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.ImageFromPhone;
import com.evratix.chuyouyun.utils.NetDataHelper;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.SociaxUIUtils;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.widget.CustomPopupWindow;
import com.evratix.chuyouyun.widget.CustomShapeSquareImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 用户资料（个人中心） 只能修改
 *
 */
public class OwnerUserInfo extends Activity implements View.OnClickListener {

    private TextView back_btn;
    private TextView title_name;
    private TextView save_btn;
    private CustomShapeSquareImageView user_photo;
    private RelativeLayout upload_btn;
    private EditText nick_name;
    private RadioGroup sex_group;
    private RadioButton radio_male, radio_female;
    private EditText personal_signature;
    private TextView input_number;

    private static final String TITLE_NAME = "个人资料"; // 标题
    private static final String TITLE_RIGHT = "保存"; // 右边按钮

    /**
     * Every crop result is written to this same cache file, so only the latest cropped avatar is
     * kept there.
     */
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";// 照片名称
    /**
     * Used only as the denominator of the counter text; for example, 12 typed characters show as
     * 12/50.
     */
    private static final int WORDS_NUMBER = 50; // 个人签名字数限制
    /**
     * The three request codes must stay distinct so that onActivityResult can tell camera, gallery
     * and crop results apart.
     */
    private static final int PHOTO_REQUEST_CAMERA = 10;// 从Camera获得图片
    private static final int PHOTO_REQUEST_GALLERY = 11;// 从相册中获得图片
    private static final int PHOTO_REQUEST_CUT = 12;// 剪裁
    /**
     * Being static, the count is shared by all instances and survives between visits, so the
     * initial counter shows the previous length until the signature text changes.
     */
    private static int index = 0; // 已输入字数

    /**
     * Built on the first avatar tap and then reused for every later tap.
     */
    private CustomPopupWindow menuWindow; // 选择弹出框


    /**
     * Stays null until a crop result with a bitmap arrives; startUpload receives its current value
     * either way.
     */
    private File tempFile = null;     //截取后的图片名称

    private ImageFromPhone imageFromPhone; //头像 类

    /**
     * Set by the gallery step with a scaled-down copy and then replaced by the crop result; the
     * crop branch shows whatever it holds at that point.
     */
    private Bitmap bitmap;

    private String imagePath;          //图片路径

    private ByteArrayOutputStream stream;  //流

    /**
     * onDestroy stops each of these that is non-null.
     */
    private Thread jsonThread, resThread;

    /**
     * startUpload resets uploadRetries to 0, so a failing upload runs at most three times: with
     * the counter at 0 it retries (counter 1), at 1 it retries (counter 2), and at 2 the check
     * fails and it stops.
     */
    private static final int MAX_RETRIES = 2; // 上传出错时最多重试的次数
    private int uploadRetries;

    /**
     * Opened by startUpload and dismissed only in the upload's onSuccess callback.
     */
    AlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_data);

        // Must run before initUser, because the profile handler writes into these views.
        initView();  // 初始化控件

        initUser();  //获取个人资料

        imageFromPhone = new ImageFromPhone(OwnerUserInfo.this);  //头像

    }

    /* 初始化控件 */
    private void initView() {
        back_btn = (TextView) findViewById(R.id.back_btn);     //返回
        title_name = (TextView) findViewById(R.id.title_name);     //标题
        save_btn = (TextView) findViewById(R.id.title_right);    //保存
        user_photo = (CustomShapeSquareImageView) findViewById(R.id.user_photo);  //头像
        nick_name = (EditText) findViewById(R.id.nick_name); //昵称
        sex_group = (RadioGroup) findViewById(R.id.sex_readio);
        radio_male = (RadioButton) findViewById(R.id.radio_male);
        radio_female = (RadioButton) findViewById(R.id.radio_female);
        personal_signature = (EditText) findViewById(R.id.personal_signature); //个人签名
        input_number = (TextView) findViewById(R.id.input_number);    //输入的个数

        back_btn.setOnClickListener(this);
        title_name.setText(TITLE_NAME);
        save_btn.setText(TITLE_RIGHT);
        save_btn.setOnClickListener(this);
        input_number.setText(index + "/" + WORDS_NUMBER);

        personal_signature.addTextChangedListener(new TextWatcher() { //添加字符变换监听器事件
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Reads the full field length instead of using count, so pasting and deleting both
                // give the new total.
                index = personal_signature.getText().toString().length();
                input_number.setText(index + "/" + WORDS_NUMBER);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        upload_btn = (RelativeLayout) findViewById(R.id.upload_btn); //上传头像按钮
        upload_btn.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //跳出线程
        if (jsonThread != null) {
            // Any exception from stopping is swallowed so that teardown continues.
            try {
                jsonThread.stop();
            } catch (Exception e) {
            }
        }
        if (resThread != null) {
            try {
                resThread.stop();
            } catch (Exception e) {
            }
        }
    }


    /* 获取个人信息*/
    private void initUser() {
        ChuYouApp app = (ChuYouApp) getApplicationContext(); // 获取自定义的扩展信息
        User user = app.getMy();  //获取个人资料
        // Token string first, then the user id taken from the app's cached user.
        String url = "http://demo.example/index.php?app=api&mod=User&act=show" + Utils.getTokenString(this);
        url += "&user_id=" + user.getUid();
        // The response arrives in getHandler: what 1 carries the JSONObject and what 0 carries
        // error text.
        jsonThread = NetDataHelper.getJSONObject(this, getHandler, url);
    }

    private Handler getHandler = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    JSONObject data = (JSONObject) msg.obj;
                    // All fields share one try, so a missing key makes getString throw and skips
                    // every field after it, including the avatar.
                    try {
                        nick_name.setText(data.getString("uname"));
                        // Any value other than "男", including an empty one, selects the female
                        // button.
                        if(data.getString("sex").equals("男")) {
                            radio_male.setChecked(true);
                        } else {
                            radio_female.setChecked(true);
                        }

                        if(data.getString("intro") != null){
                            personal_signature.setText(data.getString("intro"));
                        }

                        // R.drawable.techer is shown as the placeholder or fallback for the avatar
                        // image.
                        NetComTools.getInstance(OwnerUserInfo.this)
                                .loadNetImage(user_photo,data.getString("avatar_middle"), R.drawable.techer, 0, 0);  //加载头像

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 0:
                    // Concatenating with "" turns a null obj into the text "null" instead of
                    // throwing.
                    String text = "" + msg.obj;
                    Utils.showToast(OwnerUserInfo.this, text);
                    break;
            }
        }

        ;
    };

    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;

        }
        // Returns false for every key, so the system still applies its default handling after
        // this.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.upload_btn:
                if (menuWindow == null) {
                    // Passing this as the listener routes clicks on the three menu items back into
                    // this same onClick.
                    menuWindow = new CustomPopupWindow(OwnerUserInfo.this,
                            R.layout.photo_main_layout, new int[]{R.id.take_photo,
                            R.id.pick_photo, R.id.cancel}, this);
                }
                // Anchored to the root view R.id.main and pinned to the bottom centre of the
                // screen.
                menuWindow.showAtLocation((View) findViewById(R.id.main),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置popupwindow显示位置
                break;
            case R.id.cancel:
                menuWindow.dismiss(); // 关闭弹出框
                break;

            case R.id.pick_photo: // 从相册上传

                SociaxUIUtils.showSoftKeyborad(this, nick_name);
                SociaxUIUtils.showSoftKeyborad(this, personal_signature);

                menuWindow.dismiss(); // 关闭弹出框

                imageFromPhone.getImageFromAlbum();

                break;
            case R.id.take_photo: // 拍照上传
                SociaxUIUtils.showSoftKeyborad(this, nick_name);
                SociaxUIUtils.showSoftKeyborad(this, personal_signature);
                menuWindow.dismiss(); // 关闭弹出框

                imageFromPhone.getImageFromCamera();

                break;
            case R.id.title_right:   //保存

                /*保存信息*/
                String name = nick_name.getText().toString().trim();
                // Relies on one radio button being checked; getHandler checks one once the profile
                // has loaded.
                int checkedId = this.sex_group.getCheckedRadioButtonId();
                RadioButton rd = (RadioButton) findViewById(checkedId);
                String sex = rd.getText().toString();
                String intro = personal_signature.getText().toString().trim();
                String url = "http://demo.example/index.php?app=api&mod=User&act=saveUserInfo" + Utils.getTokenString(this);
                try {
                    // UTF-8 encoding keeps spaces, Chinese text and reserved characters intact in
                    // the query string; for example, a space becomes "+". Sex needs no encoding
                    // because it is mapped to a digit.
                    name = URLEncoder.encode(name, "UTF-8");
                    intro = URLEncoder.encode(intro,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                url = url + "&uname=" + name;
                // The label "男" is sent as sex=1 and any other label as sex=2.
                if (sex.equals("男")) {
                    url += "&sex=1";
                } else {
                    url += "&sex=2";
                }
                url += "&intro=" + intro;
                NetDataHelper.getJSONBoolean(OwnerUserInfo.this, saveHandler, url, true);
                break;
        }// end switch
    }

    private Handler saveHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("info","收到广播");
            switch (msg.what) {
                case 1:
                    Log.i("info","成功");
                    Utils.showToast(OwnerUserInfo.this, "修改成功");
                    ChuYouApp ac = (ChuYouApp) getApplicationContext();
                    // Stores the plain trimmed name rather than the URL-encoded one, so other
                    // screens show the new name without reloading.
                    ac.getMy().setUserName(nick_name.getText().toString().trim());
                    finish();
                    break;
                case 0:
                    String error = "" + msg.obj;
                    Utils.showToast(OwnerUserInfo.this, error);
                    break;
            }
        }
    };

    /*
     *图片上传
    */
    private void uploadPhoto(final File file)
    {
        try{
            // When the receiver's network flag is false, a dialog is shown and no request is sent.
            if(!Receiver_ss.isNet){
                Utils.newdialog(OwnerUserInfo.this);

            }else{

                String url = "http://demo.example/index.php?app=api&mod=User&act=upload_face"+Utils.getTokenString(OwnerUserInfo.this);

                ChuYouApp app = (ChuYouApp) this.getApplicationContext(); // 获取自定义的扩展信息
                User user = app.getMy();  //获取个人资料

                AsyncHttpClient httpClient = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                try {
                    // If the file cannot be opened, the exception is caught here and the request
                    // is still posted without the "face" part.
                    params.put("face", file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                httpClient.post(url, params, new AsyncHttpResponseHandler(){
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        Toast.makeText(OwnerUserInfo.this, "访问网络失败，请检测网络设置！", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            if (dialog!=null) {
                                dialog.dismiss();
                            }

                            // status 1 means success. optInt returns 0 when the key is missing, so
                            // such a reply is treated as a failure and its info text (empty if
                            // absent) is shown.
                            JSONObject jsonData = new JSONObject(new String(responseBody));

                            int status = jsonData.optInt("status");

                            String info = jsonData.optString("info");

                            if(status != 1) {
                                Toast.makeText(OwnerUserInfo.this,info, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(OwnerUserInfo.this, "访问网络失败，请检测网络设置！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        }catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(OwnerUserInfo.this, "请检测网络是否通畅！", Toast.LENGTH_SHORT).show();
            // Retries by recursion, counting against the same uploadRetries that startUpload
            // reset.
            if (uploadRetries++ < MAX_RETRIES) {
                uploadPhoto(file);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled camera, gallery or crop step ends here, so nothing is displayed or uploaded.
        if (resultCode != RESULT_OK) { // 取消了拍照、选图或剪裁
            return;
        }
        switch (requestCode) {
            case PHOTO_REQUEST_CAMERA: // 拍照
                Log.i("=========》》》》》》》","resultCode:"+resultCode);
                if (checkCameraHardWare(getApplicationContext())) {
                    // With a returned intent, only the "data" thumbnail is displayed, while the
                    // full file written by ImageFromPhone is uploaded; an intent without that
                    // extra does nothing.
                    if (data != null) { //不是从相册里面得到的 直接返回一个缩略图

                        if (data.hasExtra("data")) {
                            Bitmap thumbnail = (Bitmap) data
                                    .getParcelableExtra("data");
                            user_photo.setImageBitmap(thumbnail);
                            startUpload(imageFromPhone.getFile());

                        }
                    } else {

                        //定义大小
                        int targetW = user_photo.getWidth();
                        int targetH = user_photo.getHeight();

                        // get the size of picture
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        // First pass reads only the dimensions into bmOptions without allocating
                        // pixels.
                        bmOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imageFromPhone.getFilePath(), bmOptions);
                        int photoW = bmOptions.outWidth;
                        int photoH = bmOptions.outHeight;

                        //determine the reduced scale
                        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

                        //压缩
                        bmOptions.inJustDecodeBounds = false;
                        bmOptions.inSampleSize = scaleFactor;
                        bmOptions.inPurgeable = true;

                        //得到Bitmap
                        Bitmap bitmap = BitmapFactory.decodeFile(imageFromPhone.getFilePath(), bmOptions);
                        user_photo.setImageBitmap(bitmap);

                        //获取图片文件并上传
                        File file = imageFromPhone.getFile();
                        startUpload(file);


                    }

                } else {
                    Toast.makeText(getApplicationContext(), "没有相机存在", Toast.LENGTH_SHORT).show();
                }

                break;



            case PHOTO_REQUEST_GALLERY: //从相册中获取图片

                if (data != null && !"".equals(data)) {
                    // 得到图片的全路径
                    Uri uri = data.getData();
                    try {
                        // The file path comes from the media store, and a scaled copy is decoded
                        // into bitmap. imagePath is set only when decoding succeeds, and cropping
                        // starts even if it fails.
                        String path = getRealPathFromURI(uri);

                        bitmap = compressPicToBitmap(new File(path));  //压缩并返回bitmap

                        if (bitmap != null){  //若是大图片  压缩成Bitmap  不是图片分对象，
                            imagePath = path;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The crop result comes back later under PHOTO_REQUEST_CUT.
                    startPhotoZoom(uri);
                }
                break;

            case OwnerUserInfo.PHOTO_REQUEST_CUT: //截取后的图片

                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The bitmap arrives inline because startPhotoZoom set return-data to
                        // true.
                        bitmap = extras.getParcelable("data");   //已经获取到了bitmap
                        stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);  //压缩成流
                    }
                }

                // If the crop returned no extras, bitmap still holds the gallery copy from the
                // previous step, and that copy is written and uploaded.
                if (bitmap != null) {
                    System.out.println("----------filePath:" + imagePath);
                    tempFile = new File(getCacheDir(), PHOTO_FILE_NAME);  //写入自己的文件，不覆盖所选的原图
                    Utils.compressBmpToFile(bitmap, tempFile);  //压缩到本地

                }

                user_photo.setImageBitmap(bitmap);   //显示到界面

                startUpload(tempFile);
                break;
        }
    }

    //在界面线程上传图片并显示等待框
    Thread thread = null;
    private void startUpload (final File file) {

        // Resets the retry budget so every new avatar gets a full set of attempts.
        uploadRetries = 0;
        // The worker thread only posts uploadPhoto back to the UI thread, so the dialog below is
        // created before uploadPhoto runs and onSuccess can dismiss it.
        thread = new Thread() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        uploadPhoto(file);
                    }
                });

            }
        };
        thread.start();

        dialog = new AlertDialog.Builder(OwnerUserInfo.this)
                .setTitle("上传图片中，请稍候...").show();

    }

    /**
     * 检查是否存在相机
     *
     */
    private boolean checkCameraHardWare(Context context) {
        // Checks the package manager's FEATURE_CAMERA flag, so the result reflects declared
        // hardware.
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 截图
     */
    public void startPhotoZoom(Uri uri) {  //将待截取图片的Uri在intent中传入，并定制图片的截取大小，尽量以1:1截取，图片大时容易导致OOM
        // Requests a square 1:1 crop scaled to 300x300, small enough to return as a bitmap in the
        // result intent's "data" extra.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);  //返回一个bitmap对象
    }

    /**
     * 获取图片数据
     */
    private String getRealPathFromURI(Uri contentUri) { //获取图片路径
        String st = contentUri.toString();
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);

        // A null cursor aborts with an exception, which the gallery branch catches before still
        // starting the crop.
        if (cursor == null) {
            throw new NullPointerException("reader file field");
        }
        if (cursor != null) {
            // Replaces the initial URI string with the media store's file path column from the
            // first row.
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            st = cursor.getString(column_index);
            try {
                // On API 14 and above the cursor is left open, because managedQuery ties its
                // lifetime to the activity.
                if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                    cursor.close();
                }
            } catch (Exception e) {
            }

        }
        return st;
    }

    /**
     * 将图片处理成1024
     */
    public static Bitmap compressPicToBitmap(File file) throws Exception {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // Finds the smallest power-of-two shrink that brings both sides to 1024 or less. For
        // 4000x3000: shift 0 gives 4000x3000, shift 1 gives 2000x1500, shift 2 gives 1000x750,
        // which fits, so inSampleSize is 4.
        int shift = 0;
        while (true) {
            // If the bounds could not be read, outWidth and outHeight are -1, which stays -1 under
            // any shift, so the loop stops at shift 0 and the null decode below raises the
            // exception.
            if (options.outWidth >> shift <= 1024
                    && options.outHeight >> shift <= 1024) {
                break;
            }
            shift += 1;
        }
        options.inSampleSize = (int) Math.pow(2, shift);
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(file.getPath(), options);
        if (bm == null)
            throw (new Exception("load image error"));

        return bm;
    }


}
