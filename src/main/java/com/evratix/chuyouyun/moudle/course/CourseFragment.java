/*
 * Shows a paged course list that can be narrowed by price type from a popup menu and by category
 * through ClassifyActivity's onChange callback, and ordered by the radio tabs. Every change sets a
 * static filter, resets page to 1, clears the accumulated courses and calls loadData. loadData
 * builds a query URL and hands it to NetDataHelper.getJSONArray together with the static
 * WorkerHandler. The handler's message codes drive updateCouresesList, which rebuilds the
 * adapter's list from every page loaded so far. onCreateView must run initData before loadData,
 * because the URL base, handler and list are set there.
 */
package com.evratix.chuyouyun.moudle.course;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Courses;
import com.evratix.chuyouyun.moudle.qa.SearchActivity;
import com.evratix.chuyouyun.moudle.special.ClassifyActivity;
import com.evratix.chuyouyun.utils.NetDataHelper;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.widget.LoadDataListView;
import com.evratix.chuyouyun.widget.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CourseFragment extends Fragment implements View.OnClickListener,ClassifyActivity.ClassifyChangeListener,OnRefreshListener{

    private static final String TAG = CourseFragment.class.getSimpleName();

    private static final int default_color = 0xff414443 ;

    private static final int secleted = 0xff0e74ae ;

    /**
     * Filter and paging state is static, so it is shared by every instance and outlives the view;
     * initData resets it each time the view is created.
     */
    private static String baseUrl;
    private static int cateId;
    private static int page;
    private static int secletedType;

    /**
     * Set when an outside touch dismisses the popup, so that the touch listener on
     * courses_classify swallows the same gesture instead of reopening the popup.
     */
    private static boolean popClose = false;

    /**
     * orderBy values sent to the server; the sales tab uses index 0 and the comment tab uses index
     * 2.
     */
    private final static String[] ORDER_TYPE = {"saledesc","saleasc","comtdesc","comtasc"};
    private static String orderBy = "";

    /**
     * Static, so loadData calls from any instance report to the handler made by the latest
     * initData.
     */
    private static WorkerHandler handler;

    private static CourseFragment instance;

    private View main;
    private TextView classify_btn,courses_classify;
    private ImageView search_btn;
    private LinearLayout refresh_layout;
    private LoadDataListView listview;
    private RadioGroup order_tab;
    private PopupWindow popupWindow;
    private TextView all,free,charge;
    private Context mContext;
    private CoursesListAdapter currentAdapter;

    /**
     * True while another page may exist; jsonArrayToList sets it from the size of the last page,
     * and onLoadMore checks it.
     */
    private boolean isLoadData;
    /**
     * True until the first response creates the adapter; later responses reuse it through setData.
     */
    private boolean loaddata_first;
    /**
     * True for load-more and false for pull-to-refresh; it decides whether the footer or the
     * header is hidden after a response.
     */
    private boolean refreshFoot;
    private Thread re;
    /**
     * Courses from every page loaded since the last reset; each response appends to it.
     */
    private ArrayList<Courses> courses;
    /**
     * count is the page size sent to the server; pType is 0, 1 or 2, set by the all, free and
     * charge popup entries.
     */
    private int count,pType;

    public static CourseFragment getInstance(){
        if(instance == null){
            instance = new CourseFragment();
        }
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // Order matters: the views come first so listeners can bind, then the popup, then initData
        // sets handler, baseUrl and page before loadData uses them.
        initView(inflater);

        initPopUpWindow();

        initData();

        loadData(page, cateId);

        return main;
    }

    private void initView(LayoutInflater inflater){

        main = inflater.inflate(R.layout.courses_fragment, null);

        classify_btn = (TextView)main.findViewById(R.id.classify_btn);
        search_btn = (ImageView)main.findViewById(R.id.search_btn);

        classify_btn.setOnClickListener(this);
        search_btn.setOnClickListener(this);
        refresh_layout = (LinearLayout)main.findViewById(R.id.refresh_layout);

        courses_classify = (TextView)main.findViewById(R.id.courses_classify);
        // Consumes the touch once after an outside dismissal, so onClick does not immediately
        // reopen the popup; other touches pass on to the click listener.
        courses_classify.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(popClose){
                    popClose = false;
                    return true;
                }
                return false;
            }
        });
        courses_classify.setOnClickListener(this);

        listview = (LoadDataListView) main.findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {

                // Item clicks are ignored while the list is refreshing. The adapter index is
                // position minus one, so position 3 opens item 2.
                if (listview.getIsRefreshable() == false) {
                    Courses data = currentAdapter.getItem(position - 1);

                    Intent intent = new Intent(mContext, CoursesDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", data);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);

                }

            }});

        order_tab = (RadioGroup)main.findViewById(R.id.order_tab);
        order_tab.setClickable(false);
        order_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group,	int checkedId) {

                // Reselecting the current tab does nothing; a new tab maps to an orderBy value and
                // reloads from page one.
                if(secletedType != checkedId){

                    secletedType = checkedId;

                    switch(checkedId){
                        case R.id.default_courses:
                            orderBy = "";
                            break;
                        case R.id.sales:
                            orderBy = ORDER_TYPE[0];
                            break;
                        case R.id.comment:
                            orderBy = ORDER_TYPE[2];
                            break;
                    }
                    // Clearing the accumulated list first keeps pages from the old order out of
                    // the new results.
                    page = 1;
                    courses.clear();
                    loadData(page, cateId);
                    // All tabs are reset to the default colour before the chosen one is
                    // highlighted.
                    changeTabColor();
                    RadioButton btn = (RadioButton)main.findViewById(checkedId);
                    btn.setTextColor(secleted);
                    order_tab.setClickable(false);
                    listview.setVisibility(View.GONE);
                    refresh_layout.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    private void initData(){

        // A fresh handler bound to this instance's views replaces any earlier static one.
        handler = new WorkerHandler();

        secletedType = R.id.default_courses;
        // Holds only the fixed part of the query; loadData appends the filters on each call.
        baseUrl = "https://demo.course-site.example/index.php?app=api&mod=Video&act=videoList" + Utils.getTokenString(mContext);
        cateId = 0;
        page = 1;
        courses = new ArrayList<Courses>();
        pType = 0;

        loaddata_first = true;
        refreshFoot = true;
        isLoadData = true;

        count = 5;

        courses = new ArrayList<Courses>();
    }

    /**
     * Appends the filters without encoding. For example, pType 0, cateId 0, default order and page
     * 1 give baseUrl followed by &pType=0&cateId=0&orderBy=&page=1&count=5.
     */
    private void loadData(int page, int cateId) {

        String url = baseUrl;

        url += "&pType=" + pType;
        url += "&cateId=" + cateId;
        url += "&orderBy=" + orderBy;
        url += "&page=" + page;
        url += "&count=" + count;

        Log.i(TAG, "课程列表 url："+ url);

        try {

            // The returned thread is kept for onDestroy; results arrive as WorkerHandler messages
            // with what set to 0, 1 or 2.
            re = NetDataHelper.getJSONArray(mContext, handler, url);

        } catch (Exception e) {

            // On failure, message 0 re-enables the tabs and hides the footer, and a toast is
            // shown. The request is then tried once more outside the try, so a second exception
            // propagates.
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);

            Toast.makeText(getActivity(),"网络连接错误，请检查网络设置！",Toast.LENGTH_SHORT).show();
            re = NetDataHelper.getJSONArray(mContext, handler, url);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the last request thread; any exception from stop is ignored.
        if(re!=null){
            try{
                re.stop();
            }catch(Exception e){
            }
        }
    }

    public void changeTabColor(){
        int count = order_tab.getChildCount();

        for (int i = 0; i < count; i++) {
            RadioButton btn = (RadioButton)order_tab.getChildAt(i);
            btn.setTextColor(default_color);
        }
    }

    public void initPopUpWindow() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_menu_layout, null);

        popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable is set together with outside-touchable, so touches outside the
        // popup are delivered as ACTION_OUTSIDE.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // An outside touch restores the collapsed icon, dismisses the popup and sets
                // popClose; returning false leaves the event unconsumed.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

                    Drawable img =getResources().getDrawable(R.drawable.all00);
                    img.setBounds(0,0,img.getMinimumWidth(),img.getMinimumHeight());
                    courses_classify.setCompoundDrawables(null, null, img, null);
                    popupWindow.dismiss();
                    popClose = true;
                }
                return false;
            }
        });

        all = (TextView)view.findViewById(R.id.all);
        free = (TextView)view.findViewById(R.id.free);
        charge = (TextView)view.findViewById(R.id.charge);

        // Each entry sets pType, resets to page one and shows its own text as the label. It then
        // closes the popup, clears the accumulated list and reloads.
        all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pType = 0;
                page = 1 ;

                String name = ((TextView)v).getText().toString();
                courses_classify.setText(name);

                Drawable img =getResources().getDrawable(R.drawable.all00);
                img.setBounds(0,0,img.getMinimumWidth(),img.getMinimumHeight());
                courses_classify.setCompoundDrawables(null, null, img, null);
                popupWindow.dismiss();

                courses.clear();
                listview.setVisibility(View.GONE);
                refresh_layout.setVisibility(View.VISIBLE);
                loadData(page, cateId);

            }
        });

        free.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pType = 1;
                page = 1 ;
                // Unlike the other entries, this one marks the adapter as already created, so the
                // next response goes through setData.
                loaddata_first = false;

                String name = ((TextView)v).getText().toString();
                courses_classify.setText(name);

                Drawable img =getResources().getDrawable(R.drawable.all00);
                img.setBounds(0,0,img.getMinimumWidth(),img.getMinimumHeight());
                courses_classify.setCompoundDrawables(null, null, img, null);
                popupWindow.dismiss();

                courses.clear();
                listview.setVisibility(View.GONE);
                refresh_layout.setVisibility(View.VISIBLE);
                loadData(page, cateId);

            }
        });

        charge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pType = 2;
                page = 1 ;

                String name = ((TextView)v).getText().toString();
                courses_classify.setText(name);

                Drawable img =getResources().getDrawable(R.drawable.all00);
                img.setBounds(0,0,img.getMinimumWidth(),img.getMinimumHeight());
                courses_classify.setCompoundDrawables(null, null, img, null);
                popupWindow.dismiss();

                courses.clear();
                listview.setVisibility(View.GONE);
                refresh_layout.setVisibility(View.VISIBLE);
                loadData(page, cateId);

            }
        });
    }

    @Override
    public void onClick(View v) {

        // classify_btn and search_btn open their screens with type 1 and type 2; courses_classify
        // toggles the popup and its arrow icon.
        switch (v.getId()) {
            case R.id.classify_btn:
                Intent inten = new Intent(mContext, ClassifyActivity.class);
                inten.putExtra("type",1);
                inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(inten);
                break;

            case R.id.search_btn:
                Intent intent = new Intent(mContext, SearchActivity.class);
                intent.putExtra("type", 2);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
                break;

            case R.id.courses_classify:

                if (!popupWindow.isShowing()) {
                    Drawable img =getResources().getDrawable(R.drawable.all01);
                    img.setBounds(0,0,img.getMinimumWidth(),img.getMinimumHeight());
                    courses_classify.setCompoundDrawables(null, null, img, null);
                    // Opening highlights the label; closing here changes only the icon and leaves
                    // the colour as it is.
                    courses_classify.setTextColor(secleted);
                    popupWindow.showAsDropDown(v, 0, 10);
                } else {
                    Drawable img =getResources().getDrawable(R.drawable.all00);
                    img.setBounds(0,0,img.getMinimumWidth(),img.getMinimumHeight());
                    courses_classify.setCompoundDrawables(null, null, img, null);
                    popupWindow.dismiss();
                }

                break;

            default:
                break;
        }

    }

    /**
     * Sets isLoadData from the page size: with count 5, a page of 5 items allows another page,
     * while 3 items ends paging. list then receives all earlier courses followed by this page,
     * which is also appended to the field.
     */
    private void jsonArrayToList(JSONArray data,ArrayList<Courses> list){

        if(data.length() >= count){
            isLoadData = true;
        }else{
            isLoadData = false;
        }
        for(int i=0; i< courses.size();i++){
            list.add(courses.get(i));
        }
        try {
            for (int i = 0; i < data.length(); i++) {
                // The local courses shadows the field, hence this.courses below; a JSON error
                // stops the loop but keeps the items already added.
                Courses courses = new Courses(data.getJSONObject(i));
                list.add(courses);
                this.courses.add(courses);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    public class WorkerHandler extends Handler{
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);

            // 0 re-enables the tabs and hides the footer without touching the list. 1 delivers a
            // page as a JSONArray in msg.obj. 2 shows a no-data toast and then redisplays the
            // accumulated courses.
            switch(msg.what){
                case 0:{
                    order_tab.setClickable(true);
                    listview.footerHiden();
                    break;
                }

                case 1:{
                    updateCouresesList((JSONArray) msg.obj);
                    break;
                }

                case 2:{
                    Utils.showToast(mContext, "暂时无相关数据");
                    updateCouresesList(null);
                    break;
                }
            }

            // Whatever the code, including unknown ones, the list is shown and the loading layout
            // is hidden.
            listview.setVisibility(View.VISIBLE);
            refresh_layout.setVisibility(View.GONE);
        }
    }

    private void updateCouresesList(JSONArray jsonArray){

        // A new list is built each time, holding every page loaded since the last reset.
        ArrayList<Courses> list = new ArrayList<Courses>();

        if(jsonArray != null){
            jsonArrayToList(jsonArray, list);
        }else{
            // With no new data, what has accumulated is shown and further load-more requests stop.
            list.addAll(courses);
            isLoadData = false;
        }

        // The first response creates the adapter and registers this fragment for refresh
        // callbacks; later responses swap its data.
        if(loaddata_first){

            currentAdapter = new CoursesListAdapter(mContext, list);

            listview.setAdapter(currentAdapter);
            listview.setOnRefreshListener(this);
            loaddata_first = false;
        }else{

            currentAdapter.setData(list);
            currentAdapter.notifyDataSetChanged();
        }

        if(refreshFoot){
            listview.footerHiden();
        }else{
            listview.headerHiden();
        }

        // Marks the list idle so that item clicks open details again, and re-enables the tabs.
        listview.setIsRefreshable(false);
        order_tab.setClickable(true);
    }

    /**
     * Category callback from ClassifyActivity: stores cateId in the static field, shows the
     * loading layout and reloads from page one with the list cleared.
     */
    @Override
    public void onChange(int cateId) {
        Log.i(TAG, "cateId: "+cateId);
        CourseFragment.cateId = cateId;
        page = 1;
        courses.clear();
        listview.setVisibility(View.GONE);
        refresh_layout.setVisibility(View.VISIBLE);
        loadData(page, cateId);
    }

    @Override
    public void onLoadMore() {

        // Without more pages only the footer is hidden; otherwise the next page is requested and
        // later appended to courses.
        if(!isLoadData){
            listview.footerHiden();
        }else{
            refreshFoot = true;
            page++;
            loadData(page, cateId);
        }
    }

    @Override
    public void onRefresh() {

        // Pull-to-refresh restarts at page one and sets refreshFoot to false, so the header is
        // hidden once the response arrives.
        page = 1;
        refreshFoot = false;
        courses.clear();
        loadData(page, cateId);
    }
}
