// Stand-in for Google Fit (play-services-fitness): the library is not served here and the Fit service is not on this host.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataReadRequest {
    private final List<DataType> dataTypes;
    private final Map<DataType, DataType> aggregates;
    private final long bucketDurationMillis;
    private final long startMillis;
    private final long endMillis;

    private DataReadRequest(Builder b) {
        dataTypes = Collections.unmodifiableList(new ArrayList<>(b.dataTypes));
        aggregates = Collections.unmodifiableMap(new LinkedHashMap<>(b.aggregates));
        bucketDurationMillis = b.bucketDurationMillis;
        startMillis = b.startMillis;
        endMillis = b.endMillis;
    }

    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    /** The aggregated reads: each input type with its output type. */
    public Map<DataType, DataType> getAggregates() {
        return aggregates;
    }

    public long getBucketDurationMillis() {
        return bucketDurationMillis;
    }

    public long getStartTimeMillis() {
        return startMillis;
    }

    public long getEndTimeMillis() {
        return endMillis;
    }

    public static final class Builder {
        private final List<DataType> dataTypes = new ArrayList<>();
        private final Map<DataType, DataType> aggregates = new LinkedHashMap<>();
        private long bucketDurationMillis;
        private long startMillis;
        private long endMillis;

        public Builder read(DataType dataType) {
            dataTypes.add(dataType);
            return this;
        }

        public Builder aggregate(DataType inputDataType, DataType outputDataType) {
            aggregates.put(inputDataType, outputDataType);
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit timeUnit) {
            bucketDurationMillis = timeUnit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long startTime, long endTime, TimeUnit timeUnit) {
            startMillis = timeUnit.toMillis(startTime);
            endMillis = timeUnit.toMillis(endTime);
            return this;
        }

        /**
         * Nothing is checked here, while Google Fit's build throws IllegalStateException when the
         * time range is unset or inverted, or when no data type was asked for.
         */
        public DataReadRequest build() {
            return new DataReadRequest(this);
        }
    }
}
