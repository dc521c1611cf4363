/*
 * Shows a question list and an answer list under a two-button tab bar, each loaded from its own
 * JSON endpoint. initView starts both fetches at once. Each fetch fills its own ArrayList and
 * adapter, records in tiwen or huida whether it came back empty, and posts a message to handler,
 * which updates views on the main thread. The static type field holds the selected tab:
 * onCheckedChanged sets it, and handler and onItemClick read it to pick which list to show or
 * open. initCurrsor computes where the underline sits under each tab, and tab changes slide it
 * between those two positions.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.adapter.OwnerAnswerAdapter;
import com.evratix.chuyouyun.adapter.OwnerQuestionAdapter;
import com.evratix.chuyouyun.bean.Qa;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.moudle.qa.QaDetailsActivity;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerQaActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	private RadioGroup radioGroup;
	private TextView back_btn, qa_null;
	private RadioButton radioButton1, radioButton2;
	private ImageView bottom_line;
	/**
	 * The underline's x position under the second tab; offset is its position under the first.
	 */
	private float marginOffset;
	private float radioW;
	private float offset;
	private ListView question_listview, answer_listview;
	private OwnerQuestionAdapter questionAdapter;
	private OwnerAnswerAdapter answerAdapter;
	/**
	 * Wait threads for the answer and question fetches; onDestroy interrupts both.
	 */
	private Thread huidaThread, questionThread;

	private int checkedColor = 0xFF0E74AE;
	private int unCheckedColor = 0xFF414443;
	/**
	 * Static, so the selected tab outlives this instance; only the back button resets it to 0,
	 * while the back key does not.
	 */
	private static int type = 0;
	private ArrayList<Qa> questionList = null, answerList = null;
	/**
	 * True when the answer (huida) or question (tiwen) fetch gave no data, failed or could not be
	 * parsed; read when deciding whether to show qa_null.
	 */
	private boolean huida, tiwen;
	/**
	 * Shared by both fetch callbacks; each one sets it and sends it right away.
	 */
	private Message msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_qa);

		initView();
		// Runs after initView has already started both fetches; it only needs bottom_line, which
		// initView has found.
		initCurrsor();
	}

	private void initView() {
		qa_null = (TextView) findViewById(R.id.qa_null);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
		radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
		back_btn = (TextView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OwnerQaActivity.this.finish();
				// Resets the shared tab so a later instance starts with handler and clicks using
				// the question list.
				type = 0;
			}
		});
		bottom_line = (ImageView) findViewById(R.id.bottom_line);
		question_listview = (ListView) findViewById(R.id.question_listview);
		answer_listview = (ListView) findViewById(R.id.answer_listview);

		questionAdapter = new OwnerQuestionAdapter(this);
		question_listview.setAdapter(questionAdapter);
		question_listview.setOnItemClickListener(this);

		answerAdapter = new OwnerAnswerAdapter(this);
		answer_listview.setAdapter(answerAdapter);
		answer_listview.setOnItemClickListener(this);

		// Both fetches run together and may finish in either order; each reports through the same
		// handler.
		getQuestion();
		get_huida();

	}

	@SuppressWarnings("deprecation")
	private void initCurrsor() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		radioW = getResources().getDimension(R.dimen.radioButton);
		// Centres a span of radioW in the left half of the screen. For example, screenW 1080 and
		// radioW 200 give offset (540 - 200) / 2 = 170 and marginOffset 3 * 170 + 200 = 710, which
		// is 540 + 170, the same spot in the right half.
		offset = (screenW / 2 - radioW) / 2;
		marginOffset = offset * 3 + radioW;
		Animation animation = new TranslateAnimation(0f, offset, 0f, 0f);
		animation.setFillAfter(true);
		// Zero duration with fill-after places the line under the first tab at once.
		animation.setDuration(0);
		bottom_line.setAnimation(animation);
	}

	private void getQuestion() {
		try {
			if (!Receiver_ss.isNet) {
				Utils.newdialog(this);
				questionThread = new Thread() {
					public void run() {
						// wait until the network is available again, then retry
						while (!Receiver_ss.isNet) {
							// Polls the flag until it turns true or the thread is interrupted,
							// then retries from this background thread.
							if (isInterrupted()) return;
						}getQuestion();
						
					};
				};
				questionThread.start();
			} else {
				String path = "http://demo.learning-portal.example/index.php?app=api&mod=Home&act=getwentilist&oauth_token=YOUR_OAUTH_TOKEN&oauth_token_secret=YOUR_OAUTH_TOKEN_SECRET&type=me"
						+ Utils.getTokenString(OwnerQaActivity.this);
				NetComTools.getInstance(this).getNetJson(path,
						new JsonDataListener() {

							@Override
							public void OnReceive(JSONObject jsonObject) {

								try {
									Log.i("info_", jsonObject.toString());
									// A nonzero code or a missing or null data field is treated as
									// no questions.
									if (jsonObject.getInt("code") != 0
											|| jsonObject.isNull("data")) {
										msg = handler
												.obtainMessage(0);
										msg.obj = "暂无任何数据";
										tiwen = true;
										handler.sendMessage(msg);

									} else {
										JSONArray array = jsonObject
												.getJSONArray("data");
										questionList = new ArrayList<Qa>();
										for (int i = 0; i < array.length(); i++) {
											JSONObject object = array
													.getJSONObject(i);
											// Each item needs id, qst_title, strtime and
											// qst_comment_count; if any is missing, the
											// JSONException handler treats the whole reply as
											// empty.
											int id = object.getInt("id");
											String title = object
													.getString("qst_title");
											String time = object
													.getString("strtime");
											int num = object
													.getInt("qst_comment_count");
											Qa qa = new Qa(id, title, time, num);
											questionList.add(qa);
										}
										// The adapter gets the new list here, in the callback;
										// handleMessage calls notifyDataSetChanged later.
										questionAdapter.setList(questionList);
										msg = handler
												.obtainMessage(1);
										tiwen = false;

										handler.sendMessage(msg);
									}

								} catch (JSONException e) {

									msg = handler.obtainMessage(0);
									tiwen = true;
									handler.sendMessage(msg);
								}
							}

							@Override
							public void OnError(String error) {
								msg = handler.obtainMessage(0);
								tiwen = true;
								handler.sendMessage(msg);
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while starting the request retries at once.
			getQuestion();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// Interrupts both wait threads so neither retries after the activity is gone.
		if (huidaThread != null) {
			try {
				huidaThread.interrupt();
			} catch (Exception e) {
			}
		}
		if (questionThread != null) {
			try {
				questionThread.interrupt();
			} catch (Exception e) {
			}
		}

	}

	private void get_huida() {
		try {
			if (!Receiver_ss.isNet) {
				Utils.newdialog(this);
				huidaThread = new Thread() {
					public void run() {
						// wait until the network is available again, then retry
						while (!Receiver_ss.isNet) {
							if (isInterrupted()) return;
						}
						get_huida();
					};
				};
				huidaThread.start();
			} else {
				String path = "http://demo.learning-portal.example/index.php?app=api&mod=Wenda&act=getWenda"
						+ Utils.getTokenString(OwnerQaActivity.this);
				NetComTools.getInstance(this).getNetJson(path,
						new JsonDataListener() {

							@Override
							public void OnReceive(JSONObject jsonObject) {

								try {
									Log.i("info_wd", jsonObject.toString());
									// Same empty test as for questions, applied to the answer
									// reply.
									if (jsonObject.getInt("code") != 0
											|| jsonObject.isNull("data")) {

										msg = handler
												.obtainMessage(0);
										msg.obj = "暂无任何数据";
										huida = true;
										handler.sendMessage(msg);

									} else {
										JSONArray array = jsonObject
												.getJSONArray("data");
										answerList = new ArrayList<Qa>();
										for (int i = 0; i < array.length(); i++) {
											JSONObject object = array
													.getJSONObject(i);
											// Qa reads its fields from the whole object; a
											// JSONException thrown there makes the reply count as
											// empty.
											Qa qa=new Qa(object);
											answerList.add(qa);
										}
										answerAdapter.setList(answerList);
										msg = handler
												.obtainMessage(1);
										huida = false;
										handler.sendMessage(msg);
									}

								} catch (JSONException e) {

									msg = handler.obtainMessage(0);
									huida = true;
									handler.sendMessage(msg);
								}
							}

							@Override
							public void OnError(String error) {
								msg = handler.obtainMessage(0);
								huida = true;
								handler.sendMessage(msg);
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
			get_huida();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		Animation animation = null;
		// Hidden first, then shown only if the newly chosen tab's fetch had no data.
		qa_null.setVisibility(View.GONE);
			switch (checkedId) {
			case R.id.radioButton1:
				qa_null.setText("暂时没有问题！");
				radioButton1.setTextColor(checkedColor);
				radioButton2.setTextColor(unCheckedColor);
				// Slides the line from the second-tab position back to the first.
				animation = new TranslateAnimation(marginOffset, offset, 0f, 0f);
				// Set so that handler and onItemClick use the question list.
				type = 0;
				if (tiwen) {
					qa_null.setVisibility(View.VISIBLE);
				}
				question_listview.setVisibility(View.VISIBLE);
				answer_listview.setVisibility(View.GONE);
				break;
			case R.id.radioButton2:
				qa_null.setText("暂时没有回答！");
				type = 1;
				if (huida) {
					qa_null.setVisibility(View.VISIBLE);
				}
				radioButton1.setTextColor(unCheckedColor);
				radioButton2.setTextColor(checkedColor);
				// Slides the line to the second-tab position; type 1 makes handler and onItemClick
				// use the answers.
				animation = new TranslateAnimation(offset, marginOffset, 0f, 0f);
				question_listview.setVisibility(View.GONE);
				answer_listview.setVisibility(View.VISIBLE);
				break;
			}

		animation.setFillAfter(true);
		animation.setDuration(200);
		bottom_line.startAnimation(animation);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		}

		// The back key finishes the activity; false is returned for every key.
		return false;
	}

	// what: 0 = no data, 1 = list loaded
	private final Handler handler = new Handler() {
		// The field is created while the activity is built on the main thread, so messages from
		// the network callbacks are handled there. For what 1 it refreshes and shows only the list
		// of the currently selected tab, and shows qa_null if that tab's flag marks it empty.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Reset before each message; what 0 shows the label no matter which tab is visible.
			qa_null.setVisibility(View.INVISIBLE);
			switch (msg.what) {
			case 0:
				qa_null.setVisibility(View.VISIBLE);
				break;
			case 1:
				switch (type) {
				case 0:
					if (tiwen) {
						qa_null.setVisibility(View.VISIBLE);
					}
					questionAdapter.notifyDataSetChanged();
					question_listview.setVisibility(View.VISIBLE);
					answer_listview.setVisibility(View.GONE);
					break;

				case 1:
					if (huida) {
						qa_null.setVisibility(View.VISIBLE);
					}
					answerAdapter.notifyDataSetChanged();
					question_listview.setVisibility(View.GONE);
					answer_listview.setVisibility(View.VISIBLE);

					break;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both list views share this listener, and type, set by the tab change, decides which list
		// the position indexes. The chosen Qa goes to QaDetailsActivity under "data".
		Intent intent = new Intent(OwnerQaActivity.this, QaDetailsActivity.class);
		switch (type) {
		case 0:
			intent.putExtra("data",questionList.get(position));
			break;
		case 1:
			intent.putExtra("data", answerList.get(position));
			break;
		}
		
		startActivity(intent);
	}

}
