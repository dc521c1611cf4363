/*
 * Backs a list of follower rows with Attention objects and shows each user's photo, name and
 * intro. Each row's follow button opens a popup with private-letter, follow and cancel buttons.
 * Each bind creates an AttentionListener that holds that row's ViewHolder and position, and the
 * same listener also receives the popup's button clicks. A follow or unfollow request goes through
 * NetComTools, and its reply becomes a two-bit follow state that the listener's handler writes
 * back into the list entry and the row's button. Opening the popup assumes the context is an
 * OwnerFansActivity containing a view with id main.
 */
package com.evratix.chuyouyun.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Attention;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.moudle.owner.OwnerFansActivity;
import com.evratix.chuyouyun.moudle.owner.OwnerPrivateLetterDialog;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.widget.CustomPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉丝列表
 *
 */
public class FansListAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, load images, show toasts and build request tokens, and it is cast to
     * find the activity's root view.
     */
    private Context mContext = null;

    /**
     * Backing rows; getCount, getItem and the click handler all index into it by position.
     */
    private List<Attention> list = new ArrayList<Attention>();

    private JSONArray array;

    public FansListAdapter(Context context) {
        mContext = context;
    }


    public FansListAdapter(Context context, JSONArray array) {
        mContext = context;
        this.array = array;
        initList(array);
    }

    /**
     * Parses each JSON element into an Attention and appends it in order; an element that throws
     * JSONException is logged and skipped, so the list can end up shorter than the array.
     */
    private void initList(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject data = array.getJSONObject(i);
                Attention atten = new Attention(data);
                list.add(atten);
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the current list, then adopts the caller's list by reference, so later changes the
     * caller makes to it are seen by the adapter.
     */
    public void setList(List<Attention> list) {

        this.list.clear();
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, not a user id.
        return position;
    }

    /**
     * Inflates fans_list_item only when no recycled view is given and caches its four child views
     * in a ViewHolder tag; every call then rebinds the data through setDataView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.fans_list_item, null);
            holder = new ViewHolder();
            holder.user_photo = (ImageView) convertView
                    .findViewById(R.id.user_photo);
            holder.user_name = (TextView) convertView
                    .findViewById(R.id.user_name);
            holder.user_intro = (TextView) convertView
                    .findViewById(R.id.user_intro);
            holder.attention_btn = (ImageView) convertView
                    .findViewById(R.id.attention_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setDataView(holder, position);
        return convertView;
    }

    /**
     * Picks the button icon and the label the popup will show from the attention type: USER gets
     * the plus icon and the follow label, DOUBLE gets the followed icon and the cancel label, and
     * any other type leaves both as the holder last had them.
     */
    private void setDataView(ViewHolder holder, int position) {
        Attention attention = list.get(position);
        switch (attention.getAttentionType()) {
            case USER:
                holder.attention_btn.setImageResource(R.drawable.plus);
                holder.mText = "关注";
                break;
            case DOUBLE:
                holder.attention_btn.setImageResource(R.drawable.attention);
                holder.mText = "取消关注";
                break;
            default:
                break;
        }

        // A new listener per bind, so it always carries the position and holder of the row this
        // view currently shows.
        holder.attention_btn.setOnClickListener(new AttentionListener(holder, position));
        holder.uid = attention.getUid();
        holder.user_name.setText(attention.getUname());

        // 简介为空时显示默认文字
        if (!attention.getIntro().isEmpty() && !attention.getIntro().equals("null")) {
            holder.user_intro.setText(attention.getIntro());
        } else {
            holder.user_intro.setText("这个人比较懒，什么都没有留下！");
        }
        // Loads the avatar asynchronously into user_photo, with techer as the placeholder image.
        NetComTools.getInstance(mContext).loadNetImage(holder.user_photo,
                attention.getUser_photo(), R.drawable.techer,
                0, 0);

    }

    /**
     * Per-row cache of child views plus the row's current popup label (mText) and user id (uid),
     * both read when the popup opens or a follow request is built.
     */
    public final class ViewHolder {
        ImageView user_photo, attention_btn;

        TextView user_name, user_intro;
        String mText;
        int uid;
    }


    /**
     * Handles the row's follow button and, because it is registered as the popup's click listener,
     * the popup's private-letter, follow and cancel buttons too.
     */
    public class AttentionListener implements android.view.View.OnClickListener {
        private static final String ATTENTION = "关注";

        private static final String CANCEL_ATTENTION = "取消关注";

        private ViewHolder mHolder;

        private int mPosition;

        private CustomPopupWindow pop = null;

        /**
         * Message what 0 shows msg.obj as toast text; what 1 carries an Integer follow state and
         * updates the list entry, the icon and the label.
         */
        public final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        Toast.makeText(FansListAdapter.this.mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case 1: {
                        int state = ((Integer) msg.obj).intValue();
                        String talk = "";

                        // The state is following shifted left once OR follower: 3 (both) sets
                        // DOUBLE with the followed icon, 2 (following only) sets SELF with the
                        // unattention icon, 1 (follower only) sets USER and 0 sets NONE, and the
                        // last two show the plus icon and the follow label again.
                        if (state == 3) {
                            list.get(mPosition).setAttentionType(Attention.ATTENTION_TYPE.DOUBLE);
                            mHolder.attention_btn.setImageResource(R.drawable.attention);
                            mHolder.mText = CANCEL_ATTENTION;
                            talk = "关注成功";
                        } else if (state == 2) {
                            list.get(mPosition).setAttentionType(Attention.ATTENTION_TYPE.SELF);
                            mHolder.attention_btn.setImageResource(R.drawable.unattention);
                            mHolder.mText = CANCEL_ATTENTION;
                            talk = "关注成功";
                        } else if (state == 1) {
                            list.get(mPosition).setAttentionType(Attention.ATTENTION_TYPE.USER);
                            mHolder.attention_btn.setImageResource(R.drawable.plus);
                            mHolder.mText = ATTENTION;
                            talk = "取消关注成功";
                        } else {
                            list.get(mPosition).setAttentionType(Attention.ATTENTION_TYPE.NONE);
                            mHolder.attention_btn.setImageResource(R.drawable.plus);
                            mHolder.mText = ATTENTION;
                            talk = "取消关注成功";
                        }
                        Toast.makeText(FansListAdapter.this.mContext, talk, Toast.LENGTH_SHORT).show();
                    }
                    break;

                    default:
                        break;
                }
            }
        };

        /**
         * Captures the holder and position at bind time; both are read when a click arrives.
         */
        public AttentionListener(ViewHolder holder, int position) {
            mHolder = holder;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Popup button ids arrive here too, since the popup was built with this listener.
            switch (v.getId()) {
                case R.id.attention_btn:
                    // Returns early so the dismiss below is not reached; at this point the popup
                    // may not exist yet.
                    attentionPopUpWindow(mHolder.mText);
                    return;
                // Opens a private-letter dialog addressed to this row's uid and user name.
                case R.id.sixin: {
                    OwnerPrivateLetterDialog dialog = new OwnerPrivateLetterDialog(mContext);
                    dialog.setToUid(mHolder.uid);
                    dialog.setRecvName(list.get(mPosition).getUname());
                    dialog.show();
                }
                break;
                case R.id.guanzhu: {
                    // The action follows the label that attentionPopUpWindow gave this button from
                    // mHolder.mText: the cancel label sends follow_destroy, the follow label sends
                    // follow_create, and any other text sends nothing.
                    String text = ((TextView) v).getText().toString();
                    if (text.equals(CANCEL_ATTENTION)) {
                        String path = "https://demo.courses.example/index.php?app=api&mod=User&act=follow_destroy" + Utils.getTokenString(mContext) + "&user_id=" + mHolder.uid;
                        cancelOrAddAttention(path);
                    } else if (ATTENTION.equals(text)) {
                        String path = "https://demo.courses.example/index.php?app=api&mod=User&act=follow_create" + Utils.getTokenString(mContext) + "&user_id=" + mHolder.uid;
                        cancelOrAddAttention(path);
                    }
                }
                break;
                default:
                    break;
            }
            // Reached for the private-letter, follow and cancel buttons; the popup exists by then
            // because those buttons only belong to it.
            pop.dismiss();
        }

        /**
         * 显示加关注弹出框
         */
        public void attentionPopUpWindow(String text) {

            // Built once per listener and reused when the same row binding opens it again.
            if (pop == null) {
                pop = new CustomPopupWindow(mContext,
                        R.layout.attention_pop_layout, new int[]{
                        R.id.sixin, R.id.guanzhu,
                        R.id.cancel}, this);
            }
            pop.setText(R.id.guanzhu, text);
            // Shows the popup at the bottom centre of the activity's main view; this cast requires
            // mContext to be an OwnerFansActivity.
            pop.showAtLocation((View) ((OwnerFansActivity) (mContext))
                    .findViewById(R.id.main), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        }

        /**
         * When the network flag is off it only shows Utils.newdialog; otherwise it fetches the
         * path as JSON and reports the result through the handler.
         */
        private void cancelOrAddAttention(String path) {
            try {
                if (!Receiver_ss.isNet) {
                    Utils.newdialog(mContext);
                } else {
                    NetComTools.getInstance(mContext).getNetJson(path,
                            new JsonDataListener() {

                                @Override
                                public void OnReceive(JSONObject jsonObject) {
                                    try {
                                        // Success needs code 0 and a data field; any other reply,
                                        // or a JSONException while reading it, ends in the failure
                                        // toast.
                                        if (jsonObject.getInt("code") == 0 && jsonObject.get("data") != null) {
                                            JSONObject data = jsonObject
                                                    .getJSONObject("data");
                                            // 得到关注类型,根据这个来确定关注按钮状态
                                            int state = (data
                                                    .getInt("following") << 1)
                                                    | data.getInt("follower");
                                            // For example following 1 and follower 0 give state 2,
                                            // which the handler maps to SELF.
                                            Message msg = handler.obtainMessage(1);
                                            msg.obj = state;
                                            // Called directly instead of sent, so the UI update
                                            // runs at once on the thread that delivers OnReceive.
                                            handler.handleMessage(msg);
                                        } else {
                                            Message msg = handler.obtainMessage(0);
                                            msg.obj = "操作失败";
                                            handler.handleMessage(msg);
                                        }
                                    } catch (JSONException e) {

                                        e.printStackTrace();
                                        Message msg = handler.obtainMessage(0);
                                        msg.obj = "操作失败";
                                        handler.handleMessage(msg);
                                    }

                                }

                                @Override
                                public void OnError(String error) {
                                    // A network error reported by NetComTools ends as a toast
                                    // asking the user to check the network settings.
                                    Message msg = handler.obtainMessage(0);
                                    msg.obj = "网络请求失败，请检测网络设置！";
                                    handler.handleMessage(msg);
                                }
                            });
                }
            } catch (Exception e) {
                // Any exception while starting the request is logged and shown as a toast; no row
                // state changes.
                e.printStackTrace();
                Toast.makeText(mContext, "请检测网络是否通畅！", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
