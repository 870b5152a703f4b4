// Stand-in for Google Fit (play-services-fitness): the library is not served here and the Fit service is not on this host.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The history that other apps and devices wrote into Google Fit, read on each readData from the
 * JSON file that the system property mdp.fit.history names (unset or no file: no points). The file
 * is an array of points: {"type": a DataType's name, "start" and "end": "yyyy-MM-dd HH:mm:ss" in the
 * device's time zone, "values": {a field's name: number}}.
 */
public class HistoryClient {
    public static final String HISTORY_PROPERTY = "mdp.fit.history";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    HistoryClient() {
    }

    /**
     * Raw reads answer the points of each type that start in the range; an aggregated read
     * answers one bucket per period of the range, with one point summing its input in that period.
     */
    public Task<DataReadResponse> readData(DataReadRequest request) {
        try {
            return Tasks.forResult(read(request, history()));
        } catch (IOException | JSONException | DateTimeParseException e) {
            return Tasks.forException(e);
        }
    }

    private static DataReadResponse read(DataReadRequest request, List<Point> history) throws JSONException {
        long start = request.getStartTimeMillis();
        long end = request.getEndTimeMillis();
        List<DataSet> dataSets = new ArrayList<>();
        for (DataType type : request.getDataTypes()) {
            dataSets.add(new DataSet(type, dataPoints(points(history, type, start, end), type)));
        }
        List<Bucket> buckets = new ArrayList<>();
        long period = request.getBucketDurationMillis();
        for (long from = start; period > 0 && from < end; from += period) {
            long to = Math.min(from + period, end);
            List<DataSet> bucketSets = new ArrayList<>();
            for (Map.Entry<DataType, DataType> aggregate : request.getAggregates().entrySet()) {
                bucketSets.add(new DataSet(aggregate.getValue(),
                        sum(points(history, aggregate.getKey(), from, to), aggregate.getValue(), from, to)));
            }
            buckets.add(new Bucket(bucketSets));
        }
        return new DataReadResponse(buckets, dataSets);
    }

    private static final class Point {
        final String type;
        final long start;
        final long end;
        final JSONObject values;

        Point(JSONObject point) throws JSONException {
            type = point.getString("type");
            start = millis(point.getString("start"));
            end = millis(point.getString("end"));
            values = point.getJSONObject("values");
        }

        private static long millis(String time) {
            return LocalDateTime.parse(time, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
    }

    private static List<Point> history() throws IOException, JSONException {
        List<Point> points = new ArrayList<>();
        String property = System.getProperty(HISTORY_PROPERTY);
        Path file = property == null ? null : Paths.get(property);
        if (file == null || !Files.isRegularFile(file)) {
            return points;
        }
        JSONArray array = new JSONArray(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        for (int i = 0; i < array.length(); i++) {
            points.add(new Point(array.getJSONObject(i)));
        }
        return points;
    }

    /** The history's points of the type that start in [from, to). */
    private static List<Point> points(List<Point> history, DataType type, long from, long to) {
        List<Point> points = new ArrayList<>();
        for (Point point : history) {
            if (point.type.equals(type.getName()) && point.start >= from && point.start < to) {
                points.add(point);
            }
        }
        return points;
    }

    private static DataPoint dataPoint(DataType type, long start, long end, JSONObject numbers) {
        Map<Field, Value> values = new HashMap<>();
        for (Field field : type.getFields()) {
            Object value = numbers.opt(field.getName());
            if (value instanceof Number) {
                values.put(field, new Value((Number) value));
            }
        }
        return new DataPoint(type, start, end, values);
    }

    private static List<DataPoint> dataPoints(List<Point> points, DataType type) {
        List<DataPoint> dataPoints = new ArrayList<>();
        for (Point point : points) {
            dataPoints.add(dataPoint(type, point.start, point.end, point.values));
        }
        return dataPoints;
    }

    /** One point of the output type over the period, each field the sum of the inputs' values; none without inputs. */
    private static List<DataPoint> sum(List<Point> inputs, DataType output, long from, long to) throws JSONException {
        List<DataPoint> points = new ArrayList<>();
        if (inputs.isEmpty()) {
            return points;
        }
        JSONObject sums = new JSONObject();
        for (Field field : output.getFields()) {
            long total = 0;
            for (Point input : inputs) {
                total += input.values.optLong(field.getName());
            }
            sums.put(field.getName(), total);
        }
        points.add(dataPoint(output, from, to, sums));
        return points;
    }
}
