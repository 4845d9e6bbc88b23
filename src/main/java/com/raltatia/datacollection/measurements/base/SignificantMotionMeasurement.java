/*
 * Defines measurement 17, a trigger-sensor measurement of the SIGNIFICANT_MOTION class with a
 * required time of 2000.
 */
package com.raltatia.datacollection.measurements.base;

import com.raltatia.datacollection.measurements.MeasurementManager;

public class SignificantMotionMeasurement extends TriggerSensorMeasurement {
    public SignificantMotionMeasurement() {
    }

    @Override
    public MeasurementDuration getResult() {
        // The result is one lazily created static instance shared by every call, and each call
        // resets its duration to 2000, matching getTimeRequired.
        if (SignificantMotionMeasurementResult.instance == null) {
            SignificantMotionMeasurementResult.instance = new SignificantMotionMeasurementResult();
        }

        SignificantMotionMeasurementResult result = SignificantMotionMeasurementResult.instance;
        result.duration = 2000L;
        return result;
    }

    @Override
    public int getMeasurementId() {
        return 17;
    }

    @Override
    public int getTimeRequired() {
        return 2000;
    }

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.SIGNIFICANT_MOTION;
    }
}
