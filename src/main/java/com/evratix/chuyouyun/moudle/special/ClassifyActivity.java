/*
 * Shows a list of video categories fetched from the server and passes the chosen category id to a
 * list screen before closing. onCreate builds the request URL from the stored token and the "type"
 * extra, then posts message 0 to the handler, which calls getJson. The network callback posts
 * SUCCESS with the "data" value or ERROR with a text, and the handler then installs the adapter or
 * shows a toast. The adapter puts an "all" row with id 0 in front of the server rows. baseUrl and
 * cateId are static, so every instance of this screen shares them, and the handler, adapter and
 * click listener all read them later.
 */
package com.evratix.chuyouyun.moudle.special;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.moudle.course.CourseFragment;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程分类列表页面
 */
public class ClassifyActivity extends Activity implements View.OnClickListener {
    private ListView listview;
    private ImageView back;
    private ClassifyHandler handler;

    /**
     * Both are set in onCreate; cateId also picks the label of the first row and which fragment
     * receives the chosen id.
     */
    private static String baseUrl;
    private static int cateId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.special_fenlei);

        initView();

        String token = Utils.getTokenString(this);
        baseUrl = "https://demo.app-host.example/index.php?app=api&mod=Video&act=getVideoGroup" + token;
        // Without a "type" extra the screen runs with cateId 2, the album mode.
        cateId = getIntent().getIntExtra("type", 2);
        Log.i("=========", "cateId: " + cateId);
        // The handler is created on the main thread, so message 0 is queued on its looper and
        // getJson runs only after onCreate has returned and the layout is set.
        handler = new ClassifyHandler();
        Message msg = handler.obtainMessage(0);
        handler.sendMessage(msg);
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.close);
        back.setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * 通过URL地址获得json格式的数据
     *
     * @param path 网址
     */
    private void getJson(String path) {
        try {

            // With no network only the dialog is shown and no request is sent, so the list stays
            // empty.
            if (!Receiver_ss.isNet) {
                Utils.newdialog(ClassifyActivity.this);
            } else {
                NetComTools netComTools = NetComTools
                        .getInstance(ClassifyActivity.this);
                netComTools.getNetJson(path, new JsonDataListener() {
                    @Override
                    public void OnReceive(JSONObject jsonObject) {
                        try {

                            // Success needs code 0 and a non-null data; a missing "code" field
                            // throws and is reported through the catch below as a network failure.
                            if (jsonObject.getInt("code") == 0
                                    && jsonObject.get("data") != JSONObject.NULL) {
                                Message msg = handler.obtainMessage(ClassifyHandler.SUCCESS);
                                // The raw data value is passed on; the handler casts it to
                                // JSONArray.
                                msg.obj = jsonObject.get("data");
                                handler.sendMessage(msg);
                            } else {
                                Message msg = handler.obtainMessage(ClassifyHandler.ERROR);
                                msg.obj = "没有任何数据";
                                handler.sendMessage(msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Message msg = handler.obtainMessage(ClassifyHandler.ERROR);
                            msg.obj = "访问网络失败，请检测网络设置！";
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void OnError(String error) {
                        Message msg = handler.obtainMessage(ClassifyHandler.ERROR);
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ClassifyActivity.this, "请检测网络是否通畅！", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Codes 16 and 17 are kept apart from the start code 0 that onCreate sends.
     */
    @SuppressLint("HandlerLeak")
    public class ClassifyHandler extends Handler {

        public static final int SUCCESS = 16;
        public static final int ERROR = 17;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The literal 0 must stay in step with the fetch request sent from onCreate.
                case SUCCESS:
                    JSONArray array = (JSONArray) msg.obj;
                    ClassifyListAdapter adapter = new ClassifyListAdapter(ClassifyActivity.this, array);
                    listview.setAdapter(adapter);
                    break;
                case ERROR:
                    Toast.makeText(ClassifyActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    // For example, a type extra of 1 gives a path ending in "&cateId=1".
                    String path = baseUrl + "&cateId=" + cateId;
                    getJson(path);
                    break;


                default:
                    break;
            }
        }

    }

    /**
     * Callback shape that takes a chosen category id.
     */
    public interface ClassifyChangeListener {
        public void onChange(int id);
    }

    /**
     * Row 0 is the "all" entry and row n shows data item n-1.
     */
    public class ClassifyListAdapter extends BaseAdapter {
        private Context mContext;

        private final class ViewHolder {
            TextView title;
        }

        private JSONArray data;

        public ClassifyListAdapter(Context mContext, JSONArray data) {
            this.data = data;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            // One extra row for the "all" entry; three categories give four rows.
            return data.length() + 1;
        }

        @Override
        public Object getItem(int position) {
            Object o = null;
            try {
                o = data.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return o;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when none is recycled, and its title view is cached in
            // the tag so reused rows skip the lookup.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ClassifyActivity.this).inflate(
                        R.layout.fenlei_list_item, null);

                holder.title = (TextView) convertView
                        .findViewById(R.id.fenlei_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only cateId 1 and 2 have a label here; for other values the text is not set in this
            // branch.
            if (position == 0) {
                if (cateId == 1) {
                    holder.title.setText("全部课程");
                } else if (cateId == 2) {
                    holder.title.setText("全部专辑");
                }
                // Id 0 stands for all categories.
                holder.title.setOnClickListener(new ClassifyOnClckListener(0));
            } else {
                try {
                    // The shift by one skips the "all" row; a missing "title" or
                    // "zy_video_category_id" only prints the JSONException.
                    JSONObject o = data.getJSONObject(position - 1);
                    holder.title.setText(o.getString("title"));
                    int id = o.getInt("zy_video_category_id");
                    // The listener sits on the title view, so a tap must land on the text view to
                    // select the category.
                    holder.title.setOnClickListener(new ClassifyOnClckListener(id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            return convertView;
        }

    }

    /**
     * Holds one row's category id and, on tap, sends it to the screen chosen by cateId.
     */
    public class ClassifyOnClckListener implements View.OnClickListener {
        private int id;

        public ClassifyOnClckListener(int id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            // Only cateId 2 goes to SpecialListFragment; any other value, including 1, goes to
            // CourseFragment.
            if (cateId == 2) {
                SpecialListFragment.getInstance().onChange(id);
            } else {
                CourseFragment.getInstance().onChange(id);
            }

            // The screen closes right after the id is handed over.
            finish();
        }

    }

}
