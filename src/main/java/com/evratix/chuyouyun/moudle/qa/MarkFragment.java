/*
 * Loads album tags from the API into a grid, showing a progress area until the result arrives.
 * onAttach builds the adapter with the static flag from getInstance, creates a Handler and starts
 * the request at once. onCreateView then inflates the layout with the grid hidden. Responses are
 * parsed into Mark objects and posted to MarkHandler, which swaps the adapter data and reveals the
 * grid, or shows an error text once retries run out. Without network, a background thread polls
 * until the network returns and then reissues the request; onDestroy interrupts that thread.
 */
package com.evratix.chuyouyun.moudle.qa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.adapter.MarkListAdapter;
import com.evratix.chuyouyun.bean.Mark;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkFragment extends Fragment
{

    private View root;

    private GridView gridView;

    /**
     * Static, so the URL built in the latest onAttach is shared by every instance.
     */
    private static String path;

    private static MarkFragment markFragment;

    private MarkListAdapter markAdapter;

    private MarkHandler markHandler;

    private Context mContext;

    /**
     * Set by every getInstance call, even when it returns an existing instance, and read only in
     * onAttach when the adapter is built.
     */
    private static int flag;

    private LinearLayout refresh;

    private ProgressBar progressBar;

    private TextView textView;

    /**
     * Thread waiting for the network to come back; held so onDestroy can interrupt it.
     */
    private Thread re;

    // 请求失败时最多重试的次数
    private static final int MAX_RETRIES = 2;

    private int retries;

    /**
     * Returns the shared instance, creating it on the first call; index only affects the adapter
     * when onAttach next runs.
     */
    public static MarkFragment getInstance(int index){
        if(markFragment==null){
            markFragment = new MarkFragment();
        }
        flag = index;
        return markFragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mContext = activity;
        markAdapter = new MarkListAdapter(mContext,flag);
        // Created here on the main thread, so the no-argument Handler is tied to the main looper
        // and handleMessage can touch views even if a response callback runs on another thread.
        markHandler = new MarkHandler();
        markFragment = this;
        path = "http://api.service.example/index.php?app=api&mod=Album&act=getAlbumTag" + Utils.getTokenString(mContext);
        // The request starts before onCreateView, so the views MarkHandler touches have to exist
        // by the time its message is handled.
        getMarks(path);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        root=inflater.inflate(R.layout.mark_layout,null);
        initView(root);
        return root;
    }

    private void initView(View view){
        gridView=(GridView)view. findViewById(R.id.mark_gridview);
        refresh = (LinearLayout)view. findViewById(R.id.refresh_layout);
        progressBar = (ProgressBar)view. findViewById(R.id.progressBar1);
        textView = (TextView)view. findViewById(R.id.textView1);
        gridView.setVisibility(View.GONE);
        refresh.setVisibility(View.VISIBLE);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(re!=null){
            try{
                // Sets the interrupt flag that the waiting loop checks, ending it without a new
                // request.
                re.interrupt();
            }catch(Exception e){
            }
        }
    }

    // retries a failed load a few times (retry) while the screen is open
    private void getMarks(final String path){
        try
        {
            if (!Receiver_ss.isNet)
            {
                Utils.newdialog(getActivity());
                // wait for the network to come back, then retry
                re = new Thread(){
                    public void run(){
                        // Spins on isNets until it reports a connection, then calls getMarks again
                        // from this thread, which rechecks Receiver_ss.isNet.
                        while(!isNet.isNets(mContext)){
                            // 界面已关闭：不再等待
                            if (isInterrupted()) {
                                return;
                            }
                        }
                        getMarks(path);
                    }
                };
                re.start();
                return;
            }

        NetComTools.getInstance(mContext).getNetJson(path, new JsonDataListener()
        {
            @Override
            public void OnReceive(JSONObject jsonObject)
            {
                try
                {
                    int code = jsonObject.getInt("code");
                    // A nonzero code or a JSON null data counts as failure and goes to retry, as
                    // do parse errors and transport errors.
                    if (code != 0 || jsonObject.get("data") == JSONObject.NULL)
                    {
                        retry(path);
                        return;
                    }
                    // Each element needs id, name and count; one bad element throws and retries
                    // the whole request.
                    JSONArray list = (JSONArray) jsonObject.get("data");

                    ArrayList<Mark> mark_list = new ArrayList<Mark>();
                    int len = list.length();
                    for (int i = 0; i < len; i++)
                    {
                        JSONObject data = list.getJSONObject(i);
                        Mark mark = new Mark();
                        mark.setId(data.getInt("id"));
                        mark.setName(data.getString("name"));
                        mark.setCount(data.getInt("count"));

                        mark_list.add(mark);
                    }

                    Message msg = markHandler.obtainMessage(MarkHandler.SUCCESS);
                    msg.obj = mark_list;
                    markHandler.sendMessage(msg);

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    retry(path);
                }
            }

            @Override
            public void OnError(String errorMsg)
            {
                retry(path);
            }
        });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            retry(path);
        }
    }

    // 界面还在时有限次重试，用完才提示
    private void retry(String path){
        // Post-increment compares the old count: with MAX_RETRIES 2, failures at counts 0 and 1
        // retry and the third failure posts ERROR. Once the fragment is detached, any failure
        // posts ERROR at once.
        if (retries++ < MAX_RETRIES && isAdded()) {
            getMarks(path);
            return;
        }
        markHandler.sendEmptyMessage(MarkHandler.ERROR);
    }

    @SuppressLint("HandlerLeak")
    public class MarkHandler extends Handler
    {

        public static final int SUCCESS = 1;
        public static final int ERROR = 16;

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MarkHandler.SUCCESS:

                    // Unchecked cast of the list sent with SUCCESS; the adapter is set on the grid
                    // only here, after its data.
                    markAdapter.setData((ArrayList<Mark>)msg.obj);
                    gridView.setAdapter(markAdapter);
                    gridView.setVisibility(View.VISIBLE);
                    refresh.setVisibility(View.GONE);
                    break;
                case MarkHandler.ERROR:
                    // On error both the grid and the refresh area stay visible, with the spinner
                    // replaced by the failure text.
                    gridView.setVisibility(View.VISIBLE);
                    refresh.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("获取标签失败");
                    break;
            }
        }
    }
}
