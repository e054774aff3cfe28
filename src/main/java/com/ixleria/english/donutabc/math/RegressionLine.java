/*
 * Keeps only running sums, so memory stays constant and points can't be removed once added. The
 * slope comes from the closed-form least-squares formula over those sums.
 */
package com.ixleria.english.donutabc.math;

/**
 * Least-squares line y = a0 + a1 * x over the points added so far. ResultReportFragment reads the
 * slope a1 as the trend of a score history.
 */
public class RegressionLine {

    private int n;
    private double sumX, sumY, sumXX, sumXY;

    public void addDataPoint(DataPoint p) {
        n++;
        sumX += p.x;
        sumY += p.y;
        sumXX += (double) p.x * p.x;
        sumXY += (double) p.x * p.y;
    }

    /** The slope; 0 with fewer than two distinct x values. */
    public float getA1() {
        // d is n·Σx² − (Σx)²; e.g. x = 1,2,3 gives 3·14 − 36 = 6, and with y = 2,4,6 the numerator
        // is 3·28 − 6·12 = 12, so the slope is 2.
        double d = n * sumXX - sumX * sumX;
        return d == 0 ? 0f : (float) ((n * sumXY - sumX * sumY) / d);
    }
}
