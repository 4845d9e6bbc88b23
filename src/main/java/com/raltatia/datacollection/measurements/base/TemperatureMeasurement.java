/*
 * Defines measurement 13, a sensor measurement of the TEMPERATURE class with a required time of
 * 1000; each instance passes its own fresh result object to SensorMeasurement.
 */
package com.raltatia.datacollection.measurements.base;

import com.raltatia.datacollection.measurements.MeasurementManager;

public class TemperatureMeasurement extends SensorMeasurement {
    public TemperatureMeasurement() {
        super(new TemperatureMeasurementResult());
    }

    @Override
    public int getMeasurementId() {
        return 13;
    }

    @Override
    public int getTimeRequired() {
        return 1000;
    }

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.TEMPERATURE;
    }
}
