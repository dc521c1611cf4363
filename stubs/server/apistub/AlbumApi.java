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
        ApiServer.on("Album", "getCollectAlbumsList", AlbumApi::getCollectAlbumsList);
        ApiServer.on("Album", "getAlbumTag", AlbumApi::getAlbumTag);
        ApiServer.on("Album", "buyOperating", AlbumApi::buyOperating);
        ApiServer.on("Album", "albumView", AlbumApi::albumView);
        ApiServer.on("Album", "getCatalog", AlbumApi::getCatalog);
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

    /** Album/getCollectAlbumsList: the albums the caller favourited (collects, sctype 1), latest first. */
    static JSONObject getCollectAlbumsList(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        JSONArray out = new JSONArray();
        for (JSONObject collect : VideoApi.collects(me, 1)) {
            JSONObject album = ApiServer.store().find("albums", "id", collect.optString("source_id"));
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

    /** Album/getAlbumTag: every tag with the number of questions that carry it. */
    static JSONObject getAlbumTag(Request request) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject tag : ApiServer.store().rows("tags")) {
            int count = 0;
            for (JSONObject question : ApiServer.store().rows("questions")) {
                if (java.util.Arrays.asList(question.optString("tag_ids").split(",")).contains(tag.optString("tag_id"))) {
                    count++;
                }
            }
            out.put(new JSONObject().put("id", tag.optInt("tag_id")).put("name", tag.optString("name")).put("count", count));
        }
        return ApiServer.ok(out);
    }

    /**
     * Album/buyOperating: `id` is the comma-joined course ids checked in the cart (ids that are all
     * courses in the caller's cart buy those courses) or the albums of an album's screen: each not
     * yet bought, their total within the balance; records each order (album_orders) and a
     * transaction, and lowers the balance.
     */
    static JSONObject buyOperating(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        String ids = request.param("id", "");
        if (VideoApi.inCart(me, ids)) {
            return VideoApi.buyFromCart(me, ids);
        }
        Store store = ApiServer.store();
        List<JSONObject> albums = new ArrayList<>();
        int total = 0;
        for (String id : ids.split(",")) {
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
        if (total > me.optInt("balance")) {
            return ApiServer.error("余额不足，请先充值");
        }
        for (JSONObject album : albums) {
            List<JSONObject> orders = store.rows("album_orders");
            orders.add(new JSONObject().put("id", orders.size() + 1).put("uid", me.optInt("uid"))
                    .put("album_id", album.optInt("id")).put("price", album.optInt("price"))
                    .put("ctime", ApiServer.now()));
            HomeApi.record(me, album.optInt("id"), album.optString("album_title"), album.optInt("price"), "buy",
                    -album.optInt("price"));
        }
        return ApiServer.ok("购买成功", true);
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
}
