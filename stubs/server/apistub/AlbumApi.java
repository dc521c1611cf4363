// Part of the API server stand-in for tests and the start command: the Album module's endpoints.
package apistub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AlbumApi {
    private AlbumApi() {
    }

    static void register() {
        ApiServer.on("Album", "getAlbumList", AlbumApi::getAlbumList);
        ApiServer.on("Album", "getBuyAlbumsList", AlbumApi::getBuyAlbumsList);
        ApiServer.on("Album", "albumView", AlbumApi::albumView);
        ApiServer.on("Album", "getCatalog", AlbumApi::getCatalog);
        ApiServer.on("Album", "buyOperating", AlbumApi::buyOperating);
    }

    /**
     * Album/getAlbumList: albums of category `cateId` (0 all), newest first, paged by page/count;
     * a page past the end answers code 1 with msg "ok", which the album list takes as the end.
     */
    static JSONObject getAlbumList(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        int cateId = request.intParam("cateId", 0);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject album : ApiServer.store().rows("albums")) {
            if (cateId == 0 || album.optInt("album_category") == cateId) {
                rows.add(album);
            }
        }
        ApiServer.sort(rows, "ctime", true);
        JSONArray page = ApiServer.page(rows, request);
        if (page.length() == 0 && request.intParam("page", 1) > 1) {
            return ApiServer.error("ok");
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < page.length(); i++) {
            out.put(fields(page.getJSONObject(i), me));
        }
        return ApiServer.ok(out);
    }

    /** Album/getBuyAlbumsList: the albums the caller bought (table album_orders), latest order first. */
    static JSONObject getBuyAlbumsList(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        Store store = ApiServer.store();
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject order : store.rows("album_orders")) {
            if (order.optInt("uid") == me.optInt("uid")) {
                orders.add(order);
            }
        }
        ApiServer.sort(orders, "ctime", true);
        JSONArray out = new JSONArray();
        for (JSONObject order : orders) {
            JSONObject album = store.find("albums", "id", order.optString("album_id"));
            if (album != null) {
                out.put(fields(album, me));
            }
        }
        return ApiServer.ok(out);
    }

    /** An album as its callers read it (bean Special): the stored row, its price in mzprice, iscollect for the caller. */
    static JSONObject fields(JSONObject album, JSONObject me) throws JSONException {
        JSONObject out = new JSONObject(album.toString());
        out.remove("price");
        out.put("mzprice", new JSONObject().put("price", album.optInt("price")));
        out.put("iscollect", VideoApi.iscollect(me, 1, album.optInt("id")));
        return out;
    }

    /** Album/albumView: one album (`id`) as the list gives it; an error under msg and message. */
    static JSONObject albumView(Request request) throws JSONException {
        JSONObject album = ApiServer.store().find("albums", "id", request.param("id", ""));
        if (album == null) {
            return ApiServer.error("专辑不存在").put("message", "专辑不存在");
        }
        return ApiServer.ok(fields(album, ApiServer.currentUser(request)));
    }

    /** Album/getCatalog: the album's lessons, the stored courses of its video_ids in that order. */
    static JSONObject getCatalog(Request request) throws JSONException {
        JSONObject album = ApiServer.store().find("albums", "id", request.param("id", ""));
        if (album == null) {
            return ApiServer.error("专辑不存在");
        }
        JSONObject me = ApiServer.currentUser(request);
        JSONArray out = new JSONArray();
        for (String id : album.optString("video_ids").split(",")) {
            JSONObject course = ApiServer.store().find("courses", "id", id.trim());
            if (course != null) {
                out.put(VideoApi.fields(course, me));
            }
        }
        return ApiServer.ok(out);
    }

    /**
     * Album/buyOperating: the caller buys the albums `id` (comma-separated) with the balance: each
     * not yet bought, their total within the balance; records each order (album_orders) and a
     * transaction (type 1 album, as sctype) and lowers the balance.
     */
    static JSONObject buyOperating(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        Store store = ApiServer.store();
        List<JSONObject> albums = new ArrayList<>();
        int total = 0;
        for (String id : request.param("id", "").split(",")) {
            JSONObject album = store.find("albums", "id", id.trim());
            if (album == null) {
                return ApiServer.error("专辑不存在");
            }
            for (JSONObject order : store.rows("album_orders")) {
                if (order.optInt("uid") == me.optInt("uid") && order.optInt("album_id") == album.optInt("id")) {
                    return ApiServer.error("已经购买过该专辑");
                }
            }
            albums.add(album);
            total += album.optInt("price");
        }
        if (total > me.optDouble("balance", 0)) {
            return ApiServer.error("余额不足，请先充值");
        }
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        for (JSONObject album : albums) {
            List<JSONObject> orders = store.rows("album_orders");
            orders.add(new JSONObject().put("id", orders.size() + 1).put("uid", me.optInt("uid"))
                    .put("album_id", album.optInt("id")).put("price", album.optInt("price")).put("ctime", now));
            List<JSONObject> records = store.rows("transactions");
            records.add(new JSONObject().put("id", records.size() + 1).put("uid", me.optInt("uid"))
                    .put("video_id", album.optInt("id")).put("title", album.optString("album_title"))
                    .put("price", album.optInt("price")).put("type", 1).put("ctime", now));
        }
        double left = me.optDouble("balance", 0) - total;
        me.put("balance", left == Math.rint(left) ? (Object) (long) left : (Object) left);
        return ApiServer.ok("购买成功", true);
    }
}
