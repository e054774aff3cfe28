/*
 * Holds two final floats, so a sample can't change after it is built.
 */
package com.ixleria.english.donutabc.math;

/**
 * One (x, y) sample for RegressionLine.
 */
public class DataPoint {

    public final float x;
    public final float y;

    public DataPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
