/*
 * Supplies the Google Fit options, which give read-only access to three step count data types. As
 * an object implementing () -> FitnessOptions, it is called like a function and builds the options
 * anew on each call.
 */
package jp.talnetix.mdp.model.googlefit

import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType

/**
 * アプリで使用するフィットネスオプションを作成する関数
 */
internal object FitnessOptionsFactory : () -> FitnessOptions {
    override fun invoke(): FitnessOptions =
        FitnessOptions.builder()
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .build()
}
