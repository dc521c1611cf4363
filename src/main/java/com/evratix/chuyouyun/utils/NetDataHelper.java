/*
 * Static helpers fetch JSON from a URL and report the outcome to a Handler as one Message. The
 * server reply is read as an envelope: "code" 0 means success, "data" holds the payload, and "msg"
 * holds the server's text. Each helper maps that envelope to msg.what values for data, JSON null
 * data and error. On a parse failure or request failure, the error value carries a string
 * resource. When the device is offline, each helper shows Utils.newdialog. getJSONArray,
 * getJSONObject, getJSONByVolleyArray and getJSONBoolean with all false also start a thread that
 * polls isNet.isNets and repeats the call once the network is back, and they return that thread.
 * getJSONByVolleyArray goes through a shared Volley queue; the others go through NetComTools.
 */
package com.evratix.chuyouyun.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetDataHelper {

    private static final String TAG = NetDataHelper.class.getSimpleName();
    /**
     * Created on the first Volley call and shared by every later call.
     */
    private static RequestQueue mQueue;

    /**
     * Throwing here means the class is only used through its static methods.
     */
    private NetDataHelper() {
        throw new UnsupportedOperationException("cannot be instanstiated");
    }

    /**
     * JSONArray转换为ArrayList<JSONObject>
     * <p>方法名: getArrayList
     * <p>返回值: ArrayList<JSONObject> arrayList
     */
    private static ArrayList<JSONObject> getArrayList(JSONArray data) throws JSONException {
        // Returns null, not an empty list, when data is null or has no elements.
        ArrayList<JSONObject> arrayList = null;
        if (data != null && data.length() > 0) {
            arrayList = new ArrayList<JSONObject>();
            for (int i = 0; i < data.length(); i++) {
                // getJSONObject throws JSONException if any element is not an object.
                arrayList.add(data.getJSONObject(i));
            }
        }
        return arrayList;
    }

    /**
     * 获取数据将数据返回给主页面<p>
     * 返回状态码msg.what:1-成功获取，2-成功但却为null，0-请求错误<p>
     * 返回数据：msg.obj
     */
    public static Thread getJSONArray(final Context context, final Handler handler, final String url) {
        // Offline path: show the dialog and wait in a background thread instead of sending a
        // message.
        if (isNet.isNets(context) == false) {
            Utils.newdialog(context);
            // The loop polls without pausing until the network is up, then runs the request on
            // this thread. If the network drops again by then, the re-entered call starts another
            // polling thread.
            Thread trd = new Thread() {
                public void run() {
                    while (true)
                        if (isNet.isNets(context)) {
                            getJSONArray(context, handler, url);
                            break;
                        }
                }
            };
            trd.start();
            return trd;

        } else {
            NetComTools.getInstance(context).getNetJson(url, new JsonDataListener() {
                public void OnReceive(JSONObject jsonObject) {
                    // The finally block sends this message whatever happens. Examples:
                    // {"code":0,"data":null} gives what=2 with obj "". {"code":3,"msg":"x"} gives
                    // what=0 with obj "x". {"code":0,"data":{}} fails at getJSONArray and gives
                    // what=0 with the parse-failure text.
                    final Message msg = new Message();
                    try {
                        if (jsonObject.getInt("code") == 0) {
                            // JSON null is compared with the JSONObject.NULL sentinel. A reply
                            // without a "data" key makes get throw, which leads to the
                            // parse-failure branch.
                            if (jsonObject.get("data") != JSONObject.NULL) {
                                msg.what = 1;
                                msg.obj = jsonObject.getJSONArray("data");
                            } else {
                                msg.what = 2;
                                msg.obj = "";
                            }
                        } else {
                            msg.what = 0;
                            msg.obj = jsonObject.getString("msg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg.what = 0;
                        msg.obj = context.getString(R.string.parse_data_faile);
                    } finally {
                        handler.sendMessage(msg);
                    }
                }

                // On request failure the handler gets what=0 with the failure text, which it shows.
                public void OnError(String error) {
                    // The error text passed in is not forwarded; obj is always the resource
                    // string.
                    handler.sendMessage(handler.obtainMessage(0, context.getString(R.string.get_server_data_faile))); //接口请求失败
                }

            });
        }
        // Online path: the result arrives only through the handler.
        return null;
    }

    /**
     * 获取数据将数据返回给主页面<p>
     * 返回状态码msg.what:success-成功获取，empty-成功但却为null，error-请求错误<p>
     * 返回数据：msg.obj
     */
    public static void getJSON(final Context context, final Handler handler, final String url, final int success, final int empty, final int error) {
        // The caller chooses the three what values, and "data" is passed on as whatever JSON type
        // it holds. When offline, only the dialog is shown: there is no polling thread and no
        // message.
        try {
            if (isNet.isNets(context) == false) {
                Utils.newdialog(context);
            } else {
                NetComTools.getInstance(context).getNetJson(url, new JsonDataListener() {
                    public void OnReceive(JSONObject jsonObject) {
                        final Message msg = new Message();
                        try {
                            if (jsonObject.getInt("code") == 0) {
                                if (jsonObject.get("data") != JSONObject.NULL) {
                                    msg.what = success;
                                    // Unlike the other helpers, this keeps the value as parsed,
                                    // whether it is an array, an object or a primitive.
                                    msg.obj = jsonObject.get("data");
                                } else {
                                    msg.what = empty;
                                    msg.obj = "";
                                }
                            } else {
                                msg.what = error;
                                msg.obj = jsonObject.getString("msg");
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            msg.what = error;
                            msg.obj = context.getString(R.string.parse_data_faile);
                        } finally {
                            handler.sendMessage(msg);
                        }
                    }

                    // The error text passed in is not forwarded; obj is always the resource
                    // string.
                    public void OnError(String er) {
                        handler.sendMessage(handler.obtainMessage(error, context.getString(R.string.get_server_data_faile))); //接口请求失败
                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Re-issues the call at once with the same arguments.
            getJSON(context, handler, url, success, empty, error);//再次请求接口
        }
    }

    /**
     * 获取数据将数据返回给主页面
     * 返回状态码msg.what:1-成功获取，2-成功但却为null，0-请求错误<p>
     * 返回数据：msg.obj
     */
    public static Thread getJSONByVolleyArray(final Context context, final Handler handler, final String url) {
        try {
            if (isNet.isNets(context) == false) {
                Utils.newdialog(context);
                Thread trd = new Thread() {
                    public void run() {
                        while (true)
                            if (isNet.isNets(context)) {
                                getJSONByVolleyArray(context, handler, url);
                                break;
                            }
                    }
                };
                trd.start();
                return trd;
            } else {
                // One Volley queue serves every call.
                if (mQueue == null) {
                    // The application context lets the queue outlive the Context passed in.
                    mQueue = Volley.newRequestQueue(context.getApplicationContext());
                }
                // A GET with no request body. Volley parses the body into a JSONObject before
                // onResponse runs.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        final Message msg = new Message();
                        try {
                            if (jsonObject.getInt("code") == 0) {
                                if (jsonObject.get("data") != JSONObject.NULL) {
                                    msg.what = 1;
                                    msg.obj = jsonObject.getJSONArray("data");
                                } else {
                                    msg.what = 2;
                                    msg.obj = "";
                                }
                            } else {
                                msg.what = 0;
                                msg.obj = jsonObject.getString("msg");
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            msg.what = 0;
                            msg.obj = context.getString(R.string.parse_data_faile);
                        } finally {
                            handler.sendMessage(msg);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Any Volley error, including a server error status, gives what=0.
                        handler.sendMessage(handler.obtainMessage(0, context.getString(R.string.get_server_data_faile))); //接口请求失败
                    }
                });
                // Adding the request starts it asynchronously, and the method returns null right
                // after.
                mQueue.add(jsonObjectRequest);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Re-issues the call at once with the same arguments.
            getJSONByVolleyArray(context, handler, url);//再次请求接口
        }
        return null;
    }
    

    /**
     * 获取数据将数据返回给主页面
     * 返回状态码msg.what:1-成功获取，2-成功但却为null，0-请求错误<p>
     * 返回数据：msg.obj
     */
    public static Thread getJSONObject(final Context context, final Handler handler, final String url) {
        // Works like getJSONArray but expects "data" to be an object. An array there fails at
        // getJSONObject and gives what=0 with the parse-failure text.
        try {
            if (isNet.isNets(context) == false) {
                Utils.newdialog(context);
                Thread trd = new Thread() {
                    public void run() {
                        while (true)
                            if (isNet.isNets(context)) {
                                getJSONObject(context, handler, url);
                                break;
                            }
                    }
                };
                trd.start();
                return trd;
            } else {
                NetComTools.getInstance(context).getNetJson(url, new JsonDataListener() {
                    public void OnReceive(JSONObject jsonObject) {
                        final Message msg = new Message();
                        try {
                            if (jsonObject.getInt("code") == 0) {
                                if (jsonObject.get("data") != JSONObject.NULL) {
                                    msg.what = 1;
                                    msg.obj = jsonObject.getJSONObject("data");
                                } else {
                                    msg.what = 2;
                                    msg.obj = "";
                                }
                            } else {
                                msg.what = 0;
                                msg.obj = jsonObject.getString("msg");
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            msg.what = 0;
                            msg.obj = context.getString(R.string.parse_data_faile);
                        } finally {
                            handler.sendMessage(msg);
                        }
                    }

                    public void OnError(String error) {
                        handler.sendMessage(handler.obtainMessage(0, context.getString(R.string.get_server_data_faile))); //接口请求失败
                    }

                });
            }

        } catch (Exception e) {
            // Re-issues the call at once, without printing the exception.
            getJSONObject(context, handler, url);//再次请求接口
        }
        return null;
    }

    /**
     * 得到JSON的boolean data[data:true;msg:0]
     * 无网络时若all为true则直接返回，不再等待重试<p>
     * 返回状态码msg.what:1-成功，0-失败<p>
     * 返回数据：msg.obj
     */
    public static Thread getJSONBoolean(final Context context, final Handler handler, final String url, final boolean all) {
        try {
            if (isNet.isNets(context) == false) {
                Utils.newdialog(context);
                // With all true, an offline call returns null, and the handler gets no message.
                if (all)
                    return null;
                else {
                    Thread trd = new Thread() {
                        public void run() {
                            while (true)
                                if (isNet.isNets(context)) {
                                    getJSONBoolean(context, handler, url, all);
                                    break;
                                }
                        }
                    };
                    trd.start();
                    return trd;
                }
            } else {
                NetComTools.getInstance(context).getNetJson(url, new JsonDataListener() {
                    public void OnReceive(JSONObject jsonObject) {
                        final Message msg = new Message();
                        try {
                            // JSON null and "data": false give what=0; obj is the "msg" text.
                            if (jsonObject.getInt("code") == 0 && jsonObject.get("data") != JSONObject.NULL
                                    && !Boolean.FALSE.equals(jsonObject.get("data"))) {
                                // Both outcomes carry the server's "msg" text, and the "data"
                                // value itself is not delivered. For example,
                                // {"code":0,"data":true,"msg":"ok"} gives what=1 with obj "ok".
                                // Only a JSON boolean false fails the check: a string "false" or a
                                // number 0 gives what=1.
                                msg.what = 1;
                                msg.obj = jsonObject.getString("msg");
                                Log.i("---------", jsonObject.getString("msg"));
                            } else {
                                msg.what = 0;
                                msg.obj = jsonObject.getString("msg");
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            msg.what = 0;
                            msg.obj = context.getString(R.string.parse_data_faile);
                        } finally {
                            handler.sendMessage(msg);
                        }
                    }

                    public void OnError(String error) {
                        handler.sendMessage(handler.obtainMessage(0, context.getString(R.string.get_server_data_faile))); //接口请求失败
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            getJSONBoolean(context, handler, url, all);//再次请求接口
        }
        return null;
    }
}
