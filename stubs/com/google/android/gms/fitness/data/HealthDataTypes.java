// Stand-in for Google Fit (play-services-fitness): the library is not served here and the Fit service is not on this host.
package com.google.android.gms.fitness.data;

public final class HealthDataTypes {
    public static final DataType TYPE_BLOOD_GLUCOSE = new DataType("blood_glucose",
            new Field("blood_glucose_level"), new Field("temporal_relation_to_meal"));
    public static final DataType TYPE_BLOOD_PRESSURE = new DataType("blood_pressure",
            new Field("blood_pressure_systolic"), new Field("blood_pressure_diastolic"));
    public static final DataType TYPE_BODY_TEMPERATURE = new DataType("body_temperature",
            new Field("body_temperature"));

    private HealthDataTypes() {
    }
}
