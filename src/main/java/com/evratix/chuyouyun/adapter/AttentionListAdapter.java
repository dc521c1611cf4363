/*
 * Shows a list of users with photo, name, intro and a follow-state icon. getView recycles rows
 * through ViewHolder, and setDataView attaches a fresh AttentionListener on each bind. Tapping the
 * icon opens a popup whose buttons route back to that same listener. Its follow button sends a
 * follow_create or follow_destroy request, and the reply's two flags are packed into one state.
 * The listener's handler writes that state back into the Attention item and into the row's icon
 * and label. The popup is anchored inside OwnerAttentionActivity, so this path needs the adapter's
 * context to be that activity.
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
import com.evratix.chuyouyun.moudle.owner.OwnerAttentionActivity;
import com.evratix.chuyouyun.moudle.owner.OwnerPrivateLetterDialog;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.widget.CustomPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionListAdapter extends BaseAdapter {
    /**
     * Backing rows; it starts empty, so getCount is 0 until setList is called.
     */
    private List<Attention> list = new ArrayList<>();
    private JSONArray array;
    private Context mContext;

    public AttentionListAdapter(Context context) {
        this.mContext = context;
    }

    public AttentionListAdapter(Context context, JSONArray array) {
        this.mContext = context;
        this.array = array;
    }

    /**
     * Empties the current list object, then adopts the caller's list by reference, so later edits
     * to that list show on the next redraw. Anyone still holding the old list sees it emptied.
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
        // Every row reports id 0, so item ids carry no per-user identity.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated and looked up only for a new row. A recycled row reuses the holder
        // stored in its tag, and setDataView rebinds every field either way.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.attention_list_item, null);
            holder = new ViewHolder();
            holder.user_photo = (ImageView) convertView.findViewById(R.id.user_photo);
            holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
            holder.user_intro = (TextView) convertView.findViewById(R.id.user_intro);
            holder.attention_btn = (ImageView) convertView.findViewById(R.id.attention_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setDataView(holder, position);
        return convertView;
    }

    /**
     * The follow type picks both the icon and mText, the label later shown on the popup's follow
     * button. NONE and USER share the plus icon and the follow label, while SELF and DOUBLE carry
     * the cancel label.
     */
    private void setDataView(ViewHolder holder, int position) {
        Attention attention = list.get(position);
        switch (attention.getAttentionType()) {
            case NONE:
            case USER:
                holder.attention_btn.setImageResource(R.drawable.plus);
                holder.mText = "关注";
                break;
            case SELF:
                holder.attention_btn.setImageResource(R.drawable.unattention);
                // Same text as CANCEL_ATTENTION; onClick compares the popup text by value, so the
                // two must match.
                holder.mText = "取消关注";
                break;
            case DOUBLE:
                holder.attention_btn.setImageResource(R.drawable.attention);
                holder.mText = AttentionListener.CANCEL_ATTENTION;
                break;
            default:
                break;

        }
        // A new listener on each bind keeps holder and position matched to the item this recycled
        // row now shows.
        holder.attention_btn.setOnClickListener(new AttentionListener(holder, position));
        holder.uid = attention.getUid();
        holder.user_name.setText(attention.getUname());
        // An empty intro, or the literal string "null", gets placeholder text instead.
        if (attention.getIntro().isEmpty() || attention.getIntro().equals("null")) {
            holder.user_intro.setText("这个人比较懒，什么都没留下！");
        } else {
            holder.user_intro.setText(attention.getIntro());
        }
        NetComTools.getInstance(mContext).loadNetImage(holder.user_photo, attention.getUser_photo(), R.drawable.techer, 0, 0);
    }


    /**
     * Per-row cache of views plus the row's uid and popup label. setDataView sets both, and the
     * listener's handler changes mText after a request.
     */
    final public class ViewHolder {
        ImageView user_photo;
        TextView user_name;
        TextView user_intro;
        ImageView attention_btn;
        String mText;
        int uid;
    }

    /**
     * Handles both the row icon and the popup's three buttons, because the popup is built with
     * this instance as its click listener.
     */
    public class AttentionListener implements View.OnClickListener {
        private ViewHolder mHolder;
        /**
         * Created on the first icon tap and reused by later taps on the same binding.
         */
        private CustomPopupWindow pop = null;
        private static final String ATTENTION = "关注";
        private static final String CANCEL_ATTENTION = "取消关注";
        private int mPosition;

        public AttentionListener(ViewHolder holder, int position) {
            this.mHolder = holder;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // The icon click returns early so the popup it just opened stays up. Every other id,
            // including cancel, which has no case, falls through to dismiss.
            switch (v.getId()) {
                case R.id.attention_btn:
                    attentionPopUpWindow(mHolder.mText);
                    return;
                case R.id.sixin:
                    OwnerPrivateLetterDialog dialog = new OwnerPrivateLetterDialog(mContext);
                    dialog.setToUid(mHolder.uid);
                    // The recipient name comes from the adapter list at the bound position.
                    dialog.setRecvName(list.get(mPosition).getUname());
                    dialog.show();
                    break;
                case R.id.guanzhu:
                    // The button text was copied from mHolder.mText in attentionPopUpWindow. The
                    // cancel label sends an unfollow, the follow label sends a follow, and any
                    // other text sends nothing.
                    String text = ((TextView) v).getText().toString();
                    if (text.equals(CANCEL_ATTENTION)) {
                        // The token string from Utils goes right after the fixed query, followed
                        // by the target uid.
                        String path = "https://app.example/index.php?app=api&mod=User&act=follow_destroy"
                                + Utils.getTokenString(mContext)
                                + "&user_id=" + mHolder.uid;
                        cancelOrAddAttention(path);
                    } else if (ATTENTION.equals(text)) {
                        String path = "https://app.example/index.php?app=api&mod=User&act=follow_create"
                                + Utils.getTokenString(mContext)
                                + "&user_id=" + mHolder.uid;
                        cancelOrAddAttention(path);
                    }
                    break;
            }
            pop.dismiss();
        }

        /**
         * 关注设置弹出框
         *
         * @param text
         */
        public void attentionPopUpWindow(String text) {
            // The popup is built lazily with the three button ids. The follow button's label is
            // reset on every show because mText changes after each request.
            if (pop == null) {
                pop = new CustomPopupWindow(mContext,
                        R.layout.attention_pop_layout, new int[]{R.id.sixin,
                        R.id.guanzhu, R.id.cancel},AttentionListener.this);
            }
            pop.setText(R.id.guanzhu, text);
            // Anchors at the bottom centre of the activity's main view, which requires mContext to
            // be an OwnerAttentionActivity.
            pop.showAtLocation(
                    (View) ((OwnerAttentionActivity) mContext).findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

        /**
         * what 1 carries the packed follow state as an Integer, and what 0 carries a message to
         * toast.
         */
        public final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        int state = (Integer) msg.obj;
                        String talk;
                        // State equals following*2 + follower. So 3 becomes DOUBLE, 2 (following
                        // only) becomes SELF, 1 (follower only) becomes USER, and 0 or any other
                        // value becomes NONE. States 2 and 3 set the cancel label and 1 and 0 the
                        // follow label, so the next popup offers the opposite action.
                        if (state == 3) {
                            // Writes the model as well as the held views, so a later rebind of
                            // this position shows the new state.
                            list.get(mPosition).setAttentionType(Attention.ATTENTION_TYPE.DOUBLE);
                            talk = "关注成功";
                            mHolder.attention_btn.setImageResource(R.drawable.attention);
                            mHolder.mText = CANCEL_ATTENTION;
                        } else if (state == 2) {
                            list.get(mPosition).setAttentionType(Attention.ATTENTION_TYPE.SELF);
                            talk = "关注成功";
                            mHolder.attention_btn.setImageResource(R.drawable.unattention);
                            mHolder.mText = CANCEL_ATTENTION;
                        } else if (state == 1) {
                            list.get(mPosition).setAttentionType(Attention.ATTENTION_TYPE.USER);
                            talk = "取消关注成功";
                            mHolder.attention_btn.setImageResource(R.drawable.plus);
                            mHolder.mText = ATTENTION;
                        } else {
                            list.get(mPosition).setAttentionType(Attention.ATTENTION_TYPE.NONE);
                            talk = "取消关注成功";
                            mHolder.attention_btn.setImageResource(R.drawable.plus);
                            mHolder.mText = ATTENTION;
                        }
                        Toast.makeText(mContext, talk, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 0:
                        Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * Checks the connectivity flag first. When offline it shows Utils.newdialog and sends no
         * request.
         */
        private void cancelOrAddAttention(String path) {

            try {
                if (!Receiver_ss.isNet) {
                  Utils.newdialog(mContext);
                } else {
                    // The callbacks call handleMessage directly instead of posting, so the handler
                    // code runs on whatever thread NetComTools delivers the listener on.
                    NetComTools.getInstance(mContext).getNetJson(path, new JsonDataListener() {
                        @Override
                        public void OnReceive(JSONObject jsonObject) {
                            int state;
                            JSONObject data;
                            try {
                                // Success needs code 0 and a data entry. org.json's get throws
                                // JSONException for a missing key, which lands in the catch below
                                // with the same failure toast.
                                if (jsonObject.getInt("code") == 0
                                        && jsonObject.get("data") != null) {
                                    data = jsonObject.getJSONObject("data");
                                    // state: "following" shifted into bit 1, "follower" combined into bit 0
                                    state = data.getInt("following");
                                    // For example, following 1 and follower 0 give 1<<1 = 2, then
                                    // 2|0 = 2.
                                    state <<= 1;
                                    state |= data.getInt("follower");

                                    Message msg = handler.obtainMessage(1);
                                    msg.obj = state;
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
                            Message msg = handler.obtainMessage(0);
                            msg.obj = "网络请求失败";
                            handler.handleMessage(msg);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "请检测网络是否通畅！", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
