// Stand-in for the API server's health records (part of StandInServer): it keeps the patient records
// that the app uploads and answers them to the device-linkage sync, as the real server would.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HealthRecords {
    public static final String WALK_STEPS = "patient_record_walk_steps";
    public static final String BLOOD_GLUCOSE = "patient_record_blood_glucose";
    public static final String BLOOD_PRESSURES = "patient_record_blood_pressures";
    public static final String BODY_TEMPERATURES = "patient_record_body_temperatures";
    public static final String BODY_WEIGHTS = "patient_record_body_weights";

    /** Upload path -> table, and table -> the key of a record's alias. */
    private static final Map<String, String> TABLES = Map.of(
            "/kcp/patient-record-walk-steps", WALK_STEPS,
            "/kcp/patient-record-blood-glucose", BLOOD_GLUCOSE,
            "/kcp/patient-record-blood-pressures", BLOOD_PRESSURES,
            "/kcp/patient-record-body-temperatures", BODY_TEMPERATURES,
            "/kcp/patient-record-body-weights", BODY_WEIGHTS);
    private static final Map<String, String> ALIAS_KEYS = Map.of(
            WALK_STEPS, "patient_record_walk_step_alias",
            BLOOD_GLUCOSE, "patient_record_blood_glucose_alias",
            BLOOD_PRESSURES, "patient_record_blood_pressure_alias",
            BODY_TEMPERATURES, "patient_record_body_temperature_alias",
            BODY_WEIGHTS, "patient_record_body_weight_alias");
    /** The fields that the sync answers as numbers; the others stay text. */
    private static final java.util.Set<String> NUMBERS = java.util.Set.of("walk_step", "blood_glucose_level",
            "timing_type", "measurement_timing", "maximum_blood_pressure", "minimum_blood_pressure", "heart_rate",
            "ihb", "body_temperature", "body_weight", "body_fat");
    /** The value fields of each table that the sync answers (the app's AsynchronousData* shapes). */
    private static final Map<String, List<String>> SYNC_FIELDS = Map.of(
            WALK_STEPS, List.of("walk_step"),
            BLOOD_GLUCOSE, List.of("blood_glucose_level", "timing_type", "measurement_timing"),
            BLOOD_PRESSURES, List.of("minimum_blood_pressure", "maximum_blood_pressure", "heart_rate", "ihb"),
            BODY_TEMPERATURES, List.of("body_temperature"),
            BODY_WEIGHTS, List.of("body_weight", "body_fat"));
    private static final Pattern BULK_FIELD = Pattern.compile("^walk_steps\\[(\\d+)]\\[(\\w+)]$");

    /** The number of walk steps in each bulk upload received, in order, by patient. */
    public final Map<String, List<Integer>> bulkUploads = new java.util.concurrent.ConcurrentHashMap<>();
    /** Records by table, in the order kept. */
    private final Map<String, List<JSONObject>> tables = new TreeMap<>();

    /** The records of a table for a patient. */
    public synchronized List<JSONObject> records(String table, String patientAlias) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : tables.getOrDefault(table, List.of())) {
            if (record.getString("patient_alias").equals(patientAlias)) {
                found.add(record);
            }
        }
        return found;
    }

    /**
     * Keeps a record (the upload form's fields, numbers as numbers); a record with the alias of a
     * kept one replaces it. Answers the record kept, or null when a required field is missing.
     */
    public synchronized JSONObject keep(String table, Map<String, String> fields) throws Exception {
        if (isEmpty(fields.get("patient_alias")) || isEmpty(fields.get("measured_at"))) {
            return null;
        }
        String aliasKey = ALIAS_KEYS.get(table);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        JSONObject record = new JSONObject();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            record.put(field.getKey(), NUMBERS.contains(field.getKey()) ? number(field.getValue()) : field.getValue());
        }
        // The alias is the record's id: the record keeps it, as text.
        record.put(aliasKey, isEmpty(fields.get(aliasKey)) ? UUID.randomUUID().toString() : fields.get(aliasKey));
        List<JSONObject> records = tables.computeIfAbsent(table, t -> new ArrayList<>());
        String createdAt = now;
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getString(aliasKey).equals(record.getString(aliasKey))) {
                createdAt = records.remove(i).getString("created_at");
                break;
            }
        }
        record.put("created_at", createdAt).put("updated_at", now);
        records.add(record);
        return record;
    }

    /** POST of one record, or of the bulk walk steps; false for a path that is not a record's. */
    boolean post(String path, Map<String, String> form, Reply reply) throws Exception {
        if (path.equals("/kcp/bulk-patient-record-walk-steps")) {
            Map<Integer, Map<String, String>> steps = new TreeMap<>();
            for (Map.Entry<String, String> field : form.entrySet()) {
                Matcher m = BULK_FIELD.matcher(field.getKey());
                if (m.matches()) {
                    steps.computeIfAbsent(Integer.valueOf(m.group(1)), i -> new TreeMap<>())
                            .put(m.group(2), field.getValue());
                }
            }
            bulkUploads.computeIfAbsent(String.valueOf(form.get("patient_alias")), p -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(steps.size());
            JSONArray kept = new JSONArray();
            for (Map<String, String> step : steps.values()) {
                step.put("patient_alias", form.get("patient_alias"));
                JSONObject record = keep(WALK_STEPS, step);
                if (record == null) {
                    reply.send(422, new JSONObject().put("message", "patient_alias and measured_at are required"));
                    return true;
                }
                kept.put(record);
            }
            reply.send(200, new JSONObject().put("data", kept));
            return true;
        }
        String table = TABLES.get(path);
        if (table == null) {
            return false;
        }
        JSONObject record = keep(table, form);
        if (record == null) {
            reply.send(422, new JSONObject().put("message", "patient_alias and measured_at are required"));
        } else {
            reply.send(200, new JSONObject().put("data", record));
        }
        return true;
    }

    /**
     * GET /kcp/device-linkage-settings/sync: the patient's records of the table measured from
     * start_sync_date to end_sync_date, and changed since last_sync_date when that is given.
     */
    void sync(Map<String, String> query, Reply reply) throws Exception {
        String patientAlias = query.get("patient_alias");
        String table = query.get("table_name");
        if (isEmpty(patientAlias) || !ALIAS_KEYS.containsKey(table)) {
            reply.send(422, new JSONObject().put("message", "patient_alias and a known table_name are required"));
            return;
        }
        String start = query.getOrDefault("start_sync_date", "");
        String end = query.getOrDefault("end_sync_date", "\uffff");
        String last = query.get("last_sync_date");
        JSONArray data = new JSONArray();
        for (JSONObject record : records(table, patientAlias)) {
            // Dates are yyyy-MM-dd HH:mm:ss, so text order is time order.
            String measured = record.getString("measured_at");
            if (measured.compareTo(start) >= 0 && measured.compareTo(end) <= 0
                    && (isEmpty(last) || record.getString("updated_at").compareTo(last) >= 0)) {
                // Each row answers its table's columns, null where none was kept, and no others.
                JSONObject row = new JSONObject();
                List<String> columns = new ArrayList<>(SYNC_FIELDS.get(table));
                columns.addAll(List.of("measured_at", "patient_alias", ALIAS_KEYS.get(table), "created_at", "updated_at"));
                for (String column : columns) {
                    row.put(column, record.has(column) ? record.get(column) : JSONObject.NULL);
                }
                data.put(row);
            }
        }
        reply.send(200, new JSONObject().put("patient_alias", patientAlias).put("asynchronous_data", data));
    }

    /** A number as the form gives it; text that is no number (e.g. "null") is kept as JSON null. */
    private static Object number(String text) {
        try {
            return text.contains(".") ? (Object) Double.valueOf(text) : (Object) Long.valueOf(text);
        } catch (NumberFormatException e) {
            return JSONObject.NULL;
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    interface Reply {
        void send(int code, JSONObject json) throws Exception;
    }
}
