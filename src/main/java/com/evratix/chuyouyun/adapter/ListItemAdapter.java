/*
 * Base for adapters whose rows are JSON objects held either in an ArrayList of JSONObject or in a
 * JSONArray. When list_data is non-null it is used for count and item lookup; the JSONArray is
 * used only while list_data is null. Subclasses supply getView.
 */
package com.evratix.chuyouyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ListItemAdapter extends BaseAdapter {
    protected LayoutInflater inflater;

    protected Context mContext = null;

    protected ArrayList<JSONObject> list_data;

    protected JSONArray list;

    /**
     * Starts with an empty list_data, so the count is 0 and any JSONArray set later is not read.
     */
    public ListItemAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        list_data = new ArrayList<JSONObject>();
    }

    /**
     * Leaves list_data null, so the JSONArray becomes the data source.
     */
    public ListItemAdapter(Context context, JSONArray list) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.list = list;
    }

    public ListItemAdapter(Context context, ArrayList<JSONObject> data) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        list_data = data;
    }

    /**
     * Empties the previous list before adopting the new one by reference.
     */
    public void setData(ArrayList<JSONObject> data) {
        list_data.removeAll(list_data);
        list_data = data;
    }

    public void setData(JSONArray array) {
        list = null;
        list = array;

    }

    /**
     * For example, with list_data null and a JSONArray of 4 elements this returns 4, and with both
     * null it returns 0.
     */
    @Override
    public int getCount() {
        if (list_data == null) {
            if (list != null)
                return list.length();
            else
                return 0;
        } else {
            return list_data.size();

        }
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        // A JSONException from the array, such as an index out of range, is logged and null is
        // returned.
        try {
            if (list_data == null)
                obj = list.get(position);
            else
                obj = list_data.get(position);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView,
                                 ViewGroup parent);

}
