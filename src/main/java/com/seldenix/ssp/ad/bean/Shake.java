/*
 * Public fields filled by gson; the Double fields stay null when absent, while a missing style
 * reads as 0.
 */
package com.seldenix.ssp.ad.bean;

/**
 * The shake config of an ad: panel style (1, 2 or 3), acceleration (m/s²), rotation (°/s) and
 * how long (s) both must be passed. Missing values take the decorator's defaults.
 */
public class Shake {
    public int style;
    public Double acceleration;
    public Double rotationAngle;
    public Double operationTime;
}
