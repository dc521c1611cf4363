// Part of the API server stand-in for tests and the start command: the Message module's endpoints
// (private letters and comments received).
package apistub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tables: `message_lists` (one conversation of two users: `list_id`, `uids` "a,b", `hidden` the
 * uids that deleted it, comma-separated), `messages` (`id`, `list_id`, `from_uid`, `content`,
 * `mtime`), and `comments`: every comment on a user's note, question or review, written by the
 * screens that comment (`id`, `uid` the commenter, `to_uid` the owner of what is commented on,
 * `type` note/question/review, `source_id`, `info` the comment, `to_comment` the commented item's
 * title, `ctime`).
 */
final class MessageApi {
    private MessageApi() {
    }

    static void register() {
        ApiServer.on("Message", "index", MessageApi::index);
        ApiServer.on("Message", "doPost", MessageApi::doPost);
        ApiServer.on("Message", "doReply", MessageApi::doReply);
        ApiServer.on("Message", "loadMessage", MessageApi::loadMessage);
        ApiServer.on("Message", "doDelete", MessageApi::doDelete);
        ApiServer.on("Message", "comment", MessageApi::comment);
        ApiServer.on("Message", "delComsg", MessageApi::delComsg);
    }

    /**
     * Message/index: the caller's conversations, latest first. Seen from the caller: `from_uid`
     * and `last_message.to_uid` (written `["uid"]`) name the other member, whose name and avatar
     * are under `to_user_info.uid`.
     */
    static JSONObject index(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        String uid = me.optString("uid");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject list : ApiServer.store().rows("message_lists")) {
            List<JSONObject> messages = messages(list);
            if (!has(list, "uids", uid) || has(list, "hidden", uid) || messages.isEmpty()) {
                continue;
            }
            JSONObject last = messages.get(messages.size() - 1);
            String other = other(list, uid);
            JSONObject lastMessage = new JSONObject();
            lastMessage.put("from_uid", last.optInt("from_uid"));
            lastMessage.put("to_uid", new JSONArray().put(other).toString());
            lastMessage.put("content", last.optString("content"));
            JSONObject row = new JSONObject();
            row.put("list_id", list.optString("list_id"));
            row.put("from_uid", Integer.parseInt(other));
            row.put("ctime", last.optString("mtime"));
            row.put("mtime", last.optString("mtime"));
            row.put("last_message", lastMessage);
            row.put("to_user_info", new JSONObject().put(other, userInfo(other)));
            rows.add(row);
        }
        ApiServer.sort(rows, "mtime", true);
        return ApiServer.ok(ApiServer.page(rows, request));
    }

    /** Message/doPost: a letter from the caller to `to_uid`, added to their conversation (made when new); data true. */
    static JSONObject doPost(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        String uid = me.optString("uid");
        String to = request.param("to_uid", "");
        String content = request.param("content", "").trim();
        if (ApiServer.store().find("users", "uid", to) == null || to.equals(uid)) {
            return ApiServer.error("收信人不存在");
        }
        if (content.isEmpty()) {
            return ApiServer.error("私信内容不能为空");
        }
        JSONObject list = null;
        for (JSONObject row : ApiServer.store().rows("message_lists")) {
            if (has(row, "uids", uid) && has(row, "uids", to)) {
                list = row;
            }
        }
        if (list == null) {
            list = new JSONObject();
            list.put("list_id", ApiServer.store().nextId("message_lists", "list_id"));
            list.put("uids", uid + "," + to);
            list.put("ctime", ApiServer.now());
            ApiServer.store().rows("message_lists").add(list);
        }
        addMessage(list, uid, content);
        return ApiServer.ok("发送成功", true);
    }

    /** Message/doReply: the caller's reply `reply_content` in conversation `id` (`to` must be its other member); data true. */
    static JSONObject doReply(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        String uid = me.optString("uid");
        JSONObject list = ApiServer.store().find("message_lists", "list_id", request.param("id", ""));
        if (list == null || !has(list, "uids", uid)) {
            return ApiServer.error("私信不存在");
        }
        String to = request.param("to", "");
        if (!to.isEmpty() && !to.equals(other(list, uid))) {
            return ApiServer.error("收信人不存在");
        }
        String content = request.param("reply_content", "").trim();
        if (content.isEmpty()) {
            return ApiServer.error("回复内容不能为空");
        }
        addMessage(list, uid, content);
        return ApiServer.ok("发送成功", true);
    }

    /** Message/loadMessage: the letters of conversation `list_id`, oldest first, each with its sender's `user_info`. */
    static JSONObject loadMessage(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        JSONObject list = ApiServer.store().find("message_lists", "list_id", request.param("list_id", ""));
        if (list == null || !has(list, "uids", me.optString("uid"))) {
            return ApiServer.error("私信不存在");
        }
        JSONArray data = new JSONArray();
        for (JSONObject message : messages(list)) {
            JSONObject row = new JSONObject(message.toString());
            row.put("user_info", userInfo(message.optString("from_uid")));
            data.put(row);
        }
        return ApiServer.ok(data);
    }

    /** Message/doDelete: the conversations `ids` (comma-separated) leave the caller's list until a new letter comes; data true. */
    static JSONObject doDelete(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        String uid = me.optString("uid");
        List<JSONObject> lists = new ArrayList<>();
        for (String id : request.param("ids", "").split(",")) {
            JSONObject list = ApiServer.store().find("message_lists", "list_id", id.trim());
            if (list == null || !has(list, "uids", uid)) {
                return ApiServer.error("私信不存在");
            }
            lists.add(list);
        }
        for (JSONObject list : lists) {
            if (!has(list, "hidden", uid)) {
                String hidden = list.optString("hidden");
                list.put("hidden", hidden.isEmpty() ? uid : hidden + "," + uid);
            }
        }
        return ApiServer.ok("删除成功", true);
    }

    /** Message/comment: comments by others on the caller's things, latest first, each with the commenter's `uidinfo`. */
    static JSONObject comment(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        String uid = me.optString("uid");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject comment : ApiServer.store().rows("comments")) {
            if (comment.optString("to_uid").equals(uid) && !comment.optString("uid").equals(uid)) {
                JSONObject row = new JSONObject(comment.toString());
                row.put("uidinfo", userInfo(comment.optString("uid")));
                rows.add(row);
            }
        }
        ApiServer.sort(rows, "ctime", true);
        return ApiServer.ok(ApiServer.page(rows, request));
    }

    /** Message/delComsg: the owner of what was commented on deletes comment `id`; data true. */
    static JSONObject delComsg(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        if (me == null) {
            return ApiServer.notLoggedIn();
        }
        JSONObject comment = ApiServer.store().find("comments", "id", request.param("id", ""));
        if (comment == null || !comment.optString("to_uid").equals(me.optString("uid"))) {
            return ApiServer.error("评论不存在");
        }
        ApiServer.store().rows("comments").remove(comment);
        return ApiServer.ok("删除成功", true);
    }

    private static void addMessage(JSONObject list, String from, String content) throws JSONException {
        JSONObject message = new JSONObject();
        message.put("id", ApiServer.store().nextId("messages", "id"));
        message.put("list_id", list.optInt("list_id"));
        message.put("from_uid", Integer.parseInt(from));
        message.put("content", content);
        message.put("mtime", ApiServer.now());
        ApiServer.store().rows("messages").add(message);
        // a new letter brings the conversation back to both members
        list.put("hidden", "");
    }

    private static List<JSONObject> messages(JSONObject list) {
        List<JSONObject> messages = new ArrayList<>();
        for (JSONObject message : ApiServer.store().rows("messages")) {
            if (message.optString("list_id").equals(list.optString("list_id"))) {
                messages.add(message);
            }
        }
        ApiServer.sort(messages, "mtime", false);
        return messages;
    }

    /** A user's name and small avatar, as the letter, chat and comment rows carry them. */
    static JSONObject userInfo(String uid) throws JSONException {
        JSONObject user = ApiServer.store().find("users", "uid", uid);
        JSONObject info = new JSONObject();
        info.put("uid", Integer.parseInt(uid));
        info.put("uname", user == null ? "" : user.optString("uname"));
        info.put("avatar_small", user == null ? "" : user.optString("face"));
        return info;
    }

    private static boolean has(JSONObject row, String field, String uid) {
        return Arrays.asList(row.optString(field).split(",")).contains(uid);
    }

    private static String other(JSONObject list, String uid) {
        for (String member : list.optString("uids").split(",")) {
            if (!member.equals(uid)) {
                return member;
            }
        }
        return uid;
    }

}
