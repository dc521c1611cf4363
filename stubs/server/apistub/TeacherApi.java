// Part of the API server stand-in for tests and the start command: the Teacher module's endpoints.
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TeacherApi {
    private TeacherApi() {
    }

    static void register() {
        ApiServer.on("Teacher", "getTeacherList", TeacherApi::getTeacherList);
        ApiServer.on("Teacher", "getTeacher", TeacherApi::getTeacher);
    }

    /** Teacher/getTeacherList: the lecturers in stored order, paged by page/count, each with its course count. */
    static JSONObject getTeacherList(Request request) throws JSONException {
        JSONArray page = ApiServer.page(ApiServer.store().rows("teachers"), request);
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
}
