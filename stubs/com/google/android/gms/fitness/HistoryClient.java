// Stand-in for Google Fit (play-services-fitness): the library is not served here and the Fit service is not on this host.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;

/** No history is held on this host: every read answers the requested types with no data points. */
public class HistoryClient {
    HistoryClient() {
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        List<DataSet> dataSets = new ArrayList<>();
        for (DataType type : request.getDataTypes()) {
            dataSets.add(new DataSet(type, new ArrayList<>()));
        }
        List<Bucket> buckets = new ArrayList<>();
        long step = request.getBucketDurationMillis();
        if (!request.getAggregatedDataTypes().isEmpty() && step > 0) {
            for (long t = request.getStartTimeMillis(); t < request.getEndTimeMillis(); t += step) {
                List<DataSet> bucketSets = new ArrayList<>();
                for (DataType type : request.getAggregatedDataTypes()) {
                    bucketSets.add(new DataSet(type, new ArrayList<>()));
                }
                buckets.add(new Bucket(bucketSets));
            }
        }
        return Tasks.forResult(new DataReadResponse(buckets, dataSets));
    }
}
