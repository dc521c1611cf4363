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
    }

    /** Album/getAlbumList: albums of category `cateId` (0 all), newest first, paged by page/count. */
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
     * Album/buyOperating: `id` is an album's id (its details screen) or the comma-joined course ids
     * checked in the cart; ids that are all courses in the caller's cart buy those courses.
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
        return ApiServer.error("没有这个专辑");
    }
}
