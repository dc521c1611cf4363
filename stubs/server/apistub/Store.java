// Part of the API server stand-in for tests and the start command: its state, in memory,
// named tables of JSON rows, seeded at start from the data file stubs/data.json.
package apistub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Store {
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    /** Reads every top-level array of the data file as a table of that name. */
    public static Store load(Path file) throws IOException, JSONException {
        JSONObject root = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        Store store = new Store();
        Iterator<String> names = root.keys();
        while (names.hasNext()) {
            String name = names.next();
            JSONArray array = root.optJSONArray(name);
            if (array == null) {
                continue;
            }
            List<JSONObject> rows = store.rows(name);
            for (int i = 0; i < array.length(); i++) {
                rows.add(array.getJSONObject(i));
            }
        }
        return store;
    }

    /** The rows of a table, created empty when it is not there yet. */
    public List<JSONObject> rows(String table) {
        return tables.computeIfAbsent(table, name -> new ArrayList<>());
    }

    /** Uploaded files by the URL path they are served at. */
    public Map<String, byte[]> files() {
        return files;
    }

    /** The first row whose field has this value (compared as text), or null. */
    public JSONObject find(String table, String field, String value) {
        for (JSONObject row : rows(table)) {
            if (row.has(field) && String.valueOf(row.opt(field)).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** One more than the largest number in the field of the table's rows (1 for an empty table). */
    public int nextId(String table, String field) {
        int max = 0;
        for (JSONObject row : rows(table)) {
            max = Math.max(max, row.optInt(field));
        }
        return max + 1;
    }

    /** How many rows have this value in the field (compared as text). */
    public int count(String table, String field, String value) {
        int n = 0;
        for (JSONObject row : rows(table)) {
            if (row.has(field) && String.valueOf(row.opt(field)).equals(value)) {
                n++;
            }
        }
        return n;
    }
}
