// Stand-in for Google Fit (play-services-fitness): the library is not served here and the Fit service is not on this host.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DataType {
    /**
     * Type names here lack the com.google. prefix that Google Fit's names carry, such as
     * com.google.step_count.delta.
     */
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("step_count.delta", new Field("steps"));
    public static final DataType TYPE_STEP_COUNT_CUMULATIVE = new DataType("step_count.cumulative", new Field("steps"));
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = new DataType("aggregate.step_count.delta", new Field("steps"));
    public static final DataType TYPE_HEART_RATE_BPM = new DataType("heart_rate.bpm", new Field("bpm"));
    public static final DataType TYPE_WEIGHT = new DataType("weight", new Field("weight"));
    public static final DataType TYPE_BODY_FAT_PERCENTAGE = new DataType("body_fat.percentage", new Field("percentage"));

    private final String name;
    private final List<Field> fields;

    DataType(String name, Field... fields) {
        this.name = name;
        this.fields = Collections.unmodifiableList(Arrays.asList(fields));
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }
}
