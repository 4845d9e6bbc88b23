/*
 * Contract for a serializable measurement: it reports its class and required time, and perform
 * runs it with a measurement instruction.
 */
package com.raltatia.datacollection.measurements.templates;

import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;

import java.io.Serializable;

public interface Measurement extends Serializable {
    MeasurementManager.MeasurementClass getType();

    void perform(MeasurementInstruction instruction);

    int getTimeRequired();
}
