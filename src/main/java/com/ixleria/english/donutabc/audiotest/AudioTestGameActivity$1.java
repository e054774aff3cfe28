package com.ixleria.english.donutabc.audiotest;

import com.ixleria.english.donutabc.db.ResultReportDBControl;
import com.ixleria.english.donutabc.db.model.ResultReportDBModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Background thread that adds an audio time to today's result report, creating the report if none
 * exists yet.
 */
final class AudioTestGameActivity$1 extends Thread {
    final int time2;

    AudioTestGameActivity$1(int time) {
        super();
        this.time2 = time;
    }

    public void run() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdfLog = new SimpleDateFormat("yyyy-MM-dd");
        ResultReportDBControl control = ResultReportDBControl.getInstanc();
        String dateStr = sdfLog.format(calendar.getTime());
        ResultReportDBModel resultReportDBModel = control.findResultReportByDay(calendar);
        if (resultReportDBModel == null) {
            // A new report stores this time as its audio time, with every other counter set to
            // zero.
            resultReportDBModel = new ResultReportDBModel(0L, 0, this.time2, 0, 0, 0, 0, 0, 0, 0, 0, dateStr);
            control.save(resultReportDBModel);
            return;
        }
        resultReportDBModel.setAudioTime(resultReportDBModel.getAudioTime() + this.time2);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        // The formatted string is discarded.
        sdf1.format(calendar.getTime());
        control.update(resultReportDBModel);
    }
}
