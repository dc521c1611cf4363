// Part of the API server stand-in for tests and the start command: the Teacher module's endpoints.
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class TeacherApi {
    private TeacherApi() {
    }

    static void register() {
        ApiServer.on("Teacher", "getTeacherList", TeacherApi::getTeacherList);
        ApiServer.on("Teacher", "getTeacher", TeacherApi::getTeacher);
        ApiServer.on("Teacher", "groupTeacherList", TeacherApi::groupTeacherList);
        ApiServer.on("Teacher", "teacherVideoList", TeacherApi::teacherVideoList);
    }

    /**
     * Teacher/getTeacherList: the lecturers in stored order, paged by page/count, each with its course
     * count; a page past the end answers code 1 with msg "ok", which the lecturer list takes as the end.
     */
    static JSONObject getTeacherList(Request request) throws JSONException {
        JSONArray page = ApiServer.page(ApiServer.store().rows("teachers"), request);
        if (page.length() == 0 && request.intParam("page", 1) > 1) {
            return ApiServer.error("ok");
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < page.length(); i++) {
            out.put(fields(page.getJSONObject(i)));
        }
        return ApiServer.ok(out);
    }

    /** A lecturer as its callers read it (bean Lecturer): id, name, inro, headimg and video_count. */
    static JSONObject fields(JSONObject teacher) throws JSONException {
        JSONObject out = new JSONObject(teacher.toString());
        out.put("video_count", ApiServer.store().count("courses", "teacher_id", teacher.optString("id")));
        return out;
    }

    /** Teacher/getTeacher: lecturer `teacher_id`. */
    static JSONObject getTeacher(Request request) throws JSONException {
        JSONObject teacher = ApiServer.store().find("teachers", "id", request.param("teacher_id", ""));
        return teacher == null ? ApiServer.error("讲师不存在").put("message", "讲师不存在") : ApiServer.ok(fields(teacher));
    }

    /** Teacher/groupTeacherList: the lecturers of album `id`, those of its courses, each once. */
    static JSONObject groupTeacherList(Request request) throws JSONException {
        Store store = ApiServer.store();
        JSONObject album = store.find("albums", "id", request.param("id", ""));
        if (album == null) {
            return ApiServer.error("专辑不存在").put("message", "专辑不存在");
        }
        Set<String> seen = new LinkedHashSet<>();
        JSONArray out = new JSONArray();
        for (String id : album.optString("video_ids").split(",")) {
            JSONObject course = store.find("courses", "id", id.trim());
            JSONObject teacher = course == null ? null : store.find("teachers", "id", course.optString("teacher_id"));
            if (teacher != null && seen.add(teacher.optString("id"))) {
                out.put(fields(teacher));
            }
        }
        return ApiServer.ok(out);
    }

    /** Teacher/teacherVideoList: the courses of lecturer `teacher_id`, newest first. */
    static JSONObject teacherVideoList(Request request) throws JSONException {
        JSONObject me = ApiServer.currentUser(request);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject course : ApiServer.store().rows("courses")) {
            if (course.optString("teacher_id").equals(request.param("teacher_id", ""))) {
                rows.add(course);
            }
        }
        ApiServer.sort(rows, "ctime", true);
        JSONArray out = new JSONArray();
        for (JSONObject course : rows) {
            out.put(VideoApi.fields(course, me));
        }
        return ApiServer.ok(out);
    }
}
