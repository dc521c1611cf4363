/*
 * Builds the emoticon panel: each constructor inflates face_main into this vertical layout and
 * fills its gridView with one ImageView per entry of ExpressionUtil.FACES. A tap reaches
 * onItemClick, which passes the tapped position and the name ExpressionUtil gives for it to the
 * FaceAdapter set through setFaceAdapter. When no FaceAdapter has been set, taps are ignored.
 */
package com.evratix.chuyouyun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.utils.ExpressionUtil;

/**
 * The emoticon panel: a grid of the faces in ExpressionUtil.FACES. A tap on a face is passed to
 * the FaceAdapter with the face's name.
 */
public class FaceLayout extends LinearLayout implements AdapterView.OnItemClickListener {

	/**
	 * Receives the tapped face: its position in the panel and its name.
	 */
	public interface FaceAdapter {
		public void doAction(int position, String data);
	}

	/**
	 * Null until setFaceAdapter is called; onItemClick checks it on every tap, so it can be set or
	 * replaced at any time.
	 */
	private FaceAdapter mFaceAdapter;

	public FaceLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initOtherComponent(context);
	}

	public FaceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOtherComponent(context);
	}

	public FaceLayout(Context context) {
		super(context);
		initOtherComponent(context);
	}

	private void initOtherComponent(Context context) {
		setOrientation(VERTICAL);
		inflate(context, R.layout.face_main, this);
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new FaceGridAdapter());
		gridView.setOnItemClickListener(this);
	}

	public void setFaceAdapter(FaceAdapter faceAdapter) {
		mFaceAdapter = faceAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mFaceAdapter != null) {
			// The position is the same index the grid adapter uses into FACES, so the third face
			// sends 2 along with its name.
			mFaceAdapter.doAction(position, ExpressionUtil.getFaceName(getContext(), position));
		}
	}

	private class FaceGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ExpressionUtil.FACES.length;
		}

		@Override
		public Object getItem(int position) {
			return ExpressionUtil.FACES[position];
		}

		@Override
		public long getItemId(int position) {
			// Ids are the positions themselves, so the id given to onItemClick always equals its
			// position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell keeps the size and scale type set when it was made, so only its
			// picture is replaced on reuse.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(getContext());
				imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelSize(R.dimen.face_item_view_height)));
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			imageView.setImageResource(ExpressionUtil.FACES[position]);
			return imageView;
		}

	}

}
