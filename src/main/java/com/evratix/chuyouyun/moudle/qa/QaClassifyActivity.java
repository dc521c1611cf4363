/*
 * Shows a menu of question-and-answer categories, acts on a single tap, then closes itself. Every
 * category label uses this activity as its click listener. onClick either tells the QaFragment
 * instance to switch to a numbered category (0 to 3) or starts another screen. The hot-topics
 * screen also receives the fragment's current wdtype. The inner adapter renders seven labels and
 * draws an icon above each one from position 1 onward.
 */
package com.evratix.chuyouyun.moudle.qa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratix.chuyouyun.R;

public class QaClassifyActivity extends Activity implements View.OnClickListener {
	private ImageView close;
	private TextView qa_all, qa_jishu_wenda, qa_jishu_fenxiang,
			qa_huodong_jianyi, qa_kecheng, qa_hot, qa_honor;
	private QaFragment qa;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qa_classify);
		close = (ImageView) findViewById(R.id.close);
		// The close button has its own listener instead of going through onClick, so it finishes
		// without calling QaFragment.getInstance.
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QaClassifyActivity.this.finish();
			}
		});
		initView();
	}

	private void initView() {
		qa_all = (TextView) findViewById(R.id.qa_all);
		qa_jishu_wenda = (TextView) findViewById(R.id.qa_jishu_wenda);
		qa_jishu_fenxiang = (TextView) findViewById(R.id.qa_jishu_fenxiang);
		qa_huodong_jianyi = (TextView) findViewById(R.id.qa_huodong_jianyi);
		qa_kecheng = (TextView) findViewById(R.id.qa_kecheng);
		qa_hot = (TextView) findViewById(R.id.qa_hot);
		qa_honor = (TextView) findViewById(R.id.qa_honor);
		qa_all.setOnClickListener(this);
		qa_jishu_wenda.setOnClickListener(this);
		qa_jishu_fenxiang.setOnClickListener(this);
		qa_huodong_jianyi.setOnClickListener(this);
		qa_kecheng.setOnClickListener(this);
		qa_hot.setOnClickListener(this);
		qa_honor.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Fetched on each click rather than in onCreate, so it is whatever instance getInstance
		// returns at the moment of the tap.
		qa = QaFragment.getInstance();
		// Four ids map to fragment category indices 0 to 3; for example, qa_huodong_jianyi calls
		// onChange(3). The other three ids open separate activities.
		switch (v.getId()) {
		case R.id.qa_all:
			qa.onChange(0);
			break;
		case R.id.qa_jishu_wenda:
			qa.onChange(1);
			break;
		case R.id.qa_jishu_fenxiang:
			qa.onChange(2);
			break;
		case R.id.qa_huodong_jianyi:
			qa.onChange(3);
			break;
		case R.id.qa_kecheng:
			intent = new Intent(QaClassifyActivity.this,
					QaCourseActivity.class);
			startActivity(intent);
			break;
		case R.id.qa_hot:
			intent = new Intent(QaClassifyActivity.this, QaHotActivity.class);
			Bundle bundle = new Bundle();
			// Carries the fragment's current wdtype into the new activity under the key "wdtype".
			bundle.putInt("wdtype", qa.getWdtype());
			intent.putExtras(bundle);
			// With FLAG_ACTIVITY_CLEAR_TOP, if a QaHotActivity is already in the task, the
			// activities above it are cleared rather than another copy being stacked on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.qa_honor:
			intent = new Intent(QaClassifyActivity.this, QaHonorActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		// Reached for every id, including unmatched ones, so the menu closes after any tap.
		finish();
	}

	/**
	 * Reads two parallel arrays by position. classify_name and classify_drawable must keep the
	 * same length and order, because getCount uses only the names array.
	 */
	public class QaClassifyAdapter extends BaseAdapter {
		private Context mContext;

		public QaClassifyAdapter(Context context) {
			mContext = context;
		}

		String[] classify_name = new String[] { "全部", "技术问答", "技术分享", "活动建议",
				"课程问答", "一周热门", "光荣榜" };
		/**
		 * Entry 0 is a placeholder because position 0 gets no icon, so getView never reads it.
		 */
		int[] classify_drawable = new int[] { 0, R.drawable.jishuwenda,
				R.drawable.fenxiang, R.drawable.huodong, R.drawable.kechen,
				R.drawable.remen, R.drawable.guangrong };

		@Override
		public int getCount() {
			return classify_name.length;
		}

		@Override
		public Object getItem(int position) {

			return classify_name[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tx;
			// The TextView is cached as the row's tag on inflation, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.qa_classify_list_item, null);
				tx = (TextView) convertView.findViewById(R.id.classify_name);
				convertView.setTag(tx);
			} else {
				tx = (TextView) convertView.getTag();
			}
			// Bounds are set to the drawable's minimum size because setCompoundDrawables draws
			// nothing without bounds. The icon goes in the top slot, above the text.
			if (position != 0) {
				Drawable img = getResources().getDrawable(
						classify_drawable[position]);
				img.setBounds(0, 0, img.getMinimumWidth(),
						img.getMinimumHeight());
				tx.setCompoundDrawables(null, img, null, null);
			}
			tx.setText(classify_name[position]);
			return convertView;
		}

	}

}
