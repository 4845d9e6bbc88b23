/*
 * Defines measurement 18, a trigger-sensor measurement of the STEP_OCCURRED class, also marked as
 * a SingleMeasurement, with a required time of 2000.
 */
package com.raltatia.datacollection.measurements.base;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;

public class StepOccurredMeasurement extends TriggerSensorMeasurement implements SingleMeasurement {
    public StepOccurredMeasurement() {
    }

    @Override
    public MeasurementDuration getResult() {
        // Returns one lazily created static result shared by all calls; unlike the
        // significant-motion variant, its duration is left as it stands.
        if (StepOccurredMeasurementResult.instance == null) {
            StepOccurredMeasurementResult.instance = new StepOccurredMeasurementResult();
        }

        return StepOccurredMeasurementResult.instance;
    }

    @Override
    public int getMeasurementId() {
        return 18;
    }

    @Override
    public int getTimeRequired() {
        return 2000;
    }

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.STEP_OCCURRED;
    }
}
