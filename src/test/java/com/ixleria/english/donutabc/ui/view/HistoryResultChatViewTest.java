/*
 * Checks that HistoryResultChatView puts the first entry's three scores on evenly spaced rows: the
 * chart is laid out at 900 by 700, then the y gaps between its first three points are compared.
 */
package com.ixleria.english.donutabc.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryResultChatViewTest {

    @Test
    public void scoresLandOnTheirEvenlySpacedLabelRows() {
        HistoryResultChatView chart = new HistoryResultChatView(RuntimeEnvironment.getApplication(), null);
        List<int[]> scores = new ArrayList<int[]>();
        // Six entries in all: the first holds three scores and the other five are empty.
        scores.add(new int[]{30, 60, 70});
        for (int i = 1; i < 6; i++) {
            scores.add(new int[0]);
        }
        chart.setProgress(scores);
        chart.layout(0, 0, 900, 700);

        // The rows read 30, 60, 70 ... 100 from the bottom, one row apart.
        float row = chart.p1PointRes.get(1).y - chart.p1PointRes.get(2).y;
        assertTrue(row > 0);
        assertEquals(row, chart.p1PointRes.get(0).y - chart.p1PointRes.get(1).y, 0.5f);
    }
}
