/*
 * Builds a learning report screen from locally stored daily records and per-level course progress.
 * Each time the fragment resumes or is unhidden, initData reads today's record to fill three time
 * wheels, walks back to Monday to light the weekly check icons, gathers six module scores over the
 * last 30 days for the history chart and its summary text, and totals per-level course progress.
 * When no user is signed in or no report is stored, it only zeroes the wheels and both charts. The
 * view fields are bound in onCreateView and must exist before initData runs; resumeScoll lets
 * other code scroll the page back to the top.
 */
package com.ixleria.english.donutabc.resultreport;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogUtil;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.ChildCourseDBControl;
import com.ixleria.english.donutabc.db.ResultReportDBControl;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.math.DataPoint;
import com.ixleria.english.donutabc.math.RegressionLine;
import com.ixleria.english.donutabc.db.model.ChildCourseDBModel;
import com.ixleria.english.donutabc.db.model.ResultReportDBModel;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.base.BaseFragment;
import com.ixleria.english.donutabc.ui.view.HistoryResultChatView;
import com.ixleria.english.donutabc.ui.view.LearnProgressChatView;
import com.ixleria.english.donutabc.ui.view.ProgressWheel;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Handles clicks for its own two buttons, telling them apart by view id in onClick.
 */
public class ResultReportFragment extends BaseFragment implements View.OnClickListener {

    private Button gk_qrw, xxjd_progress_detail;
    private TextView gk_jtwc, lscj_summary, xxjd_summary;

    private ProgressWheel gk_progressbar1, gk_progressbar2, gk_progressbar3;
    private TextView gk_time1, gk_time2, gk_time3, gk_bzlx_day;
    private ImageView gk_progress_bg1, gk_progress_bg2, gk_progress_bg3;

    private HistoryResultChatView lscj_progresschat;

    private LearnProgressChatView xxjd_progresschat;

    /**
     * Seven day icons, Monday first; initData maps a DAY_OF_WEEK value d to index d - 2, with
     * Sunday counted as 8, so the ids below must stay in Monday-to-Sunday order.
     */
    private ImageView[] week_ivs = new ImageView[7];

    private int[] week_iv_ids = {R.id.report_onedaycheck_icon1, R.id.report_onedaycheck_icon2, R.id.report_onedaycheck_icon3,
            R.id.report_onedaycheck_icon4, R.id.report_onedaycheck_icon5, R.id.report_onedaycheck_icon6, R.id.report_onedaycheck_icon7};

    private ScrollView ads_scroll;

    /**
     * Labels for the six scored modules, in the same order as getModuleScore1 to getModuleScore6,
     * so index i names the series list.get(i) in initData.
     */
    String[] modules = {"听音辩词", "单词认知", "互动交流", "基础阅读", "单词拼写", "实际应用"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_result_report, container, false);
        ads_scroll = (ScrollView) rootView.findViewById(R.id.ads_scroll);
        gk_qrw = (Button) rootView.findViewById(R.id.gk_qrw);
        gk_qrw.setOnClickListener(this);
        // Click sounds are turned off for this button only; onClick forwards its click to the
        // activity's home button.
        gk_qrw.setSoundEffectsEnabled(false);

        gk_jtwc = (TextView) rootView.findViewById(R.id.gk_jtwc);

        xxjd_progress_detail = (Button) rootView.findViewById(R.id.xxjd_progress_detail);
        xxjd_progress_detail.setOnClickListener(this);

        gk_progress_bg1 = (ImageView) rootView.findViewById(R.id.gk_progress_bg1);
        gk_progress_bg1.setDrawingCacheEnabled(true);

        gk_progress_bg2 = (ImageView) rootView.findViewById(R.id.gk_progress_bg2);
        gk_progress_bg2.setDrawingCacheEnabled(true);

        gk_progress_bg3 = (ImageView) rootView.findViewById(R.id.gk_progress_bg3);
        gk_progress_bg3.setDrawingCacheEnabled(true);
        gk_progressbar1 = (ProgressWheel) rootView.findViewById(R.id.gk_progressbar1);
        gk_progressbar2 = (ProgressWheel) rootView.findViewById(R.id.gk_progressbar2);
        gk_progressbar3 = (ProgressWheel) rootView.findViewById(R.id.gk_progressbar3);

        gk_time1 = (TextView) rootView.findViewById(R.id.gk_time1);
        gk_time2 = (TextView) rootView.findViewById(R.id.gk_time2);
        gk_time3 = (TextView) rootView.findViewById(R.id.gk_time3);

        xxjd_summary = (TextView) rootView.findViewById(R.id.xxjd_summary);

        gk_bzlx_day = (TextView) rootView.findViewById(R.id.gk_bzlx_day);

        lscj_progresschat = (HistoryResultChatView) rootView.findViewById(R.id.lscj_progresschat);

        xxjd_progresschat = (LearnProgressChatView) rootView.findViewById(R.id.xxjd_progresschat);

        lscj_summary = (TextView) rootView.findViewById(R.id.lscj_summary);

        // Fills week_ivs, which is sized 7 to match the seven ids.
        for (int i = 0; i < week_iv_ids.length; i++) {
            week_ivs[i] = (ImageView) rootView.findViewById(week_iv_ids[i]);
        }
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the title is set here; the report data is loaded in onResume.
        initHeader();
    }

    /**
     * Posts the scroll instead of scrolling directly, so it runs on the handler's looper after
     * messages already queued there.
     */
    public void resumeScoll() {
        handler.post(runnable);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; the posted runnable touches
     * the ScrollView on that thread.
     */
    Handler handler = new Handler();
    /**
     * 重新滚回顶部
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // ads_scroll is only assigned in onCreateView, so a post that runs before the view
            // exists does nothing.
            if (ads_scroll != null) {
                ads_scroll.scrollTo(0, 0);
            }
        }
    };


    /**
     * Rebuilds every report section from the database on each call; the else branch runs when no
     * user is signed in or no report rows exist.
     */
    private void initData() {
        String child_name = "宝宝";
        ResultReportDBControl resultReportDBControl = ResultReportDBControl.getInstanc();
        if(AVUser.getCurrentUser() != null && resultReportDBControl.getNumOfResultReport() != 0){
            AVChild child = null;
            try {
                // A failed lookup only prints the stack trace; child stays null and the default
                // name is used below.
                child = UserService.getUserChild(AVUser.getCurrentUser());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (AVException e) {
                e.printStackTrace();
            }
            // The nickname counts only when present and non-empty; child_name then replaces the
            // default in every later text.
            if (child != null && child.getString("nickname") != null && child.getString("nickname").length() != 0) {
            	gk_jtwc.setText(child.getString("nickname") + "今天一共完成");
            	child_name = child.getString("nickname");
            }else {
            	gk_jtwc.setText("宝宝今天一共完成");
            }
            // 今天
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            
            ResultReportDBControl control = ResultReportDBControl.getInstanc();
            ResultReportDBModel resultReportDBModel = control.findResultReportByDay(calendar);
            // If today has no row yet, a zeroed row dated yyyy-MM-dd is saved, so the report and
            // later lookups for today find one.
            if (resultReportDBModel == null) {
                String dateStr = sdf.format(calendar.getTime());
                resultReportDBModel = new ResultReportDBModel(0L, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, dateStr);
                control.save(resultReportDBModel);
            }
            // 从数据库读取登陆的孩子视频、音频、收听电台的时间
            int videoTime = resultReportDBModel.getVideoTime();
            int audioTime = resultReportDBModel.getAudioTime();
            int radioTime=resultReportDBModel.getRadioTime();

            LogUtil.log.e(videoTime + " " + audioTime + " " + radioTime);

            // Seconds are turned into degrees with 300 s as a full circle: 150 s gives 150/300*360
            // = 180, and 600 s gives 720, which is clamped to 360 below.
            int videoProgress = (int) (videoTime * 1f / 300 * 360);
            int audioProgress = (int) (audioTime * 1f / 300 * 360);
            int radioProgress = (int) (radioTime*1f / 300 * 360);

            // Whole minutes by integer division: 299 s shows 4 mins and 59 s shows 0.
            int video_min = videoTime / 60;
            int audio_min = audioTime / 60;
            int radio_min =radioTime/60;

            gk_time1.setText("看视频" + video_min + "mins");
            gk_time2.setText("练口语" + audio_min + "mins");
            gk_time3.setText("听电台"+radio_min+"mins");

            LogUtil.log.e(videoProgress + " " + audioProgress + " "+radioProgress);

            // 0 s gives angle 0 and keeps the plain background, while even 1 s gives 1.2,
            // truncated to 1, and switches to the coloured one.
            if (videoProgress != 0) {
                if (videoProgress > 360) {
                    videoProgress = 360;
                }
                gk_progress_bg1.setImageResource(R.drawable.report_gk_icon_bg1);
                gk_progressbar1.setProgress(videoProgress);
            } else {
                gk_progress_bg1.setImageResource(R.drawable.report_gk_icon_bg);
                gk_progressbar1.setProgress(0);
            }

            if (audioProgress != 0) {
                if (audioProgress > 360) {
                    audioProgress = 360;
                }
                gk_progress_bg2.setImageResource(R.drawable.report_gk_icon_bg2);
                gk_progressbar2.setProgress(audioProgress);
            } else {
                gk_progress_bg2.setImageResource(R.drawable.report_gk_icon_bg);
                gk_progressbar2.setProgress(0);
            }

            if (radioProgress != 0) {
                if (radioProgress > 360) {
                    radioProgress = 360;
                }
                gk_progress_bg3.setImageResource(R.drawable.report_gk_icon_bg3);
                gk_progressbar3.setProgress(radioProgress);
            } else {
                gk_progress_bg3.setImageResource(R.drawable.report_gk_icon_bg);
                gk_progressbar3.setProgress(0);
            }

            int numOfSuccessDay = 0;
            // One colour per weekday, indexed like week_ivs, Monday first.
            int[] colors = new int[7];
            colors[0] = Color.parseColor("#569cf6");
            colors[1] = Color.parseColor("#01babc");
            colors[2] = Color.parseColor("#69b84f");
            colors[3] = Color.parseColor("#cddb00");
            colors[4] = Color.parseColor("#ffd800");
            colors[5] = Color.parseColor("#ff9600");
            colors[6] = Color.parseColor("#fe5933");
            for (int i = 0; i < 7; i++) {
                // Each icon gets a fresh bitmap drawable of its own, so a colour filter set on one
                // icon's background does not reach the others, and icons tinted by an earlier call
                // start uncoloured again.
                week_ivs[i].setBackgroundDrawable(createNewBD(R.drawable.report_onedaycheck_icon));
            }

            Calendar c = Calendar.getInstance();
            // 从今天往回数到本周一，三项时间都满 300 秒的日子才算完成
            int weekOfDay = c.get(Calendar.DAY_OF_WEEK);
            if (weekOfDay == Calendar.SUNDAY) {
                weekOfDay = 8;
            }
            // Walks back from today to Monday: DAY_OF_WEEK is 1 for Sunday and 2 for Monday, so on
            // a Wednesday (4) it visits indices 4, 3, 2. Sunday is taken as 8, so it visits 8
            // down to 2 and maps to the last icon.
            for (int i = weekOfDay; i >= 2; i--) {
                // The first pass stays on today and each later pass moves the same Calendar back
                // one day, so c always matches weekday i.
                c.add(Calendar.DATE, i == weekOfDay ? 0 : -1);
                ResultReportDBModel rrDBModel = control.findResultReportByDay(c);
                if (rrDBModel != null) {
    				if(rrDBModel.getRadioTime()>=300&&rrDBModel.getVideoTime()>=300&&rrDBModel.getAudioTime()>=300){
	                	numOfSuccessDay++;
		                    // Tints this icon's own background with SRC_IN and sets it back on the
		                    // view; index i - 2 turns Monday (2) into 0 and Sunday (8) into 6,
		                    // which also picks the matching colour.
		                    week_ivs[i - 2].getBackground().setColorFilter(colors[i - 2], PorterDuff.Mode.SRC_IN);
		                    week_ivs[i - 2].setBackgroundDrawable(week_ivs[i - 2].getBackground());
	                	}
                }
            }

            // The count covers only the days from Monday through today.
            gk_bzlx_day.setText("英语学习需要每天坚持，" + child_name + "本周" + numOfSuccessDay + "天完成了学习任务。");

            // 历史成绩
            int p1[] = new int[30];
            int p2[] = new int[30];
            int p3[] = new int[30];
            int p4[] = new int[30];
            int p5[] = new int[30];
            int p6[] = new int[30];

            // 从今天开始算
            c = Calendar.getInstance();
            for (int i = 29; i >= 0; i--) {
                // Same stepping as the weekly loop: i = 29 reads today, i = 28 yesterday, down to
                // i = 0; a day without a row scores 0 in every module.
                c.add(Calendar.DATE, i == 29 ? 0 : -1);
                ResultReportDBModel rrDBModel = control.findResultReportByDay(c);
                if (rrDBModel == null) {
                    p1[i] = 0;
                    p2[i] = 0;
                    p3[i] = 0;
                    p4[i] = 0;
                    p5[i] = 0;
                    p6[i] = 0;
                } else {
                    p1[i] = rrDBModel.getModuleScore1();
                    p2[i] = rrDBModel.getModuleScore2();
                    p3[i] = rrDBModel.getModuleScore3();
                    p4[i] = rrDBModel.getModuleScore4();
                    p5[i] = rrDBModel.getModuleScore5();
                    p6[i] = rrDBModel.getModuleScore6();
                }

            }

            // Row order here matches modules, which the summary text relies on.
            List<int[]> list = new ArrayList<int[]>();
            list.add(p1);
            list.add(p2);
            list.add(p3);
            list.add(p4);
            list.add(p5);
            list.add(p6);

            lscj_progresschat.setProgress(list);

            int[] total_score = new int[6];

            // 每项总分
            total_score[0] = 0;
            total_score[1] = 0;
            total_score[2] = 0;
            total_score[3] = 0;
            total_score[4] = 0;
            total_score[5] = 0;

            // Sums each module's 30 daily scores; p1.length serves as the day count for every row
            // because all six rows have 30 entries.
            for (int i = 0; i < total_score.length; i++) {
                for (int j = 0; j < p1.length; j++) {
                    total_score[i] = total_score[i] + list.get(i)[j];
                }
            }

            int maxI = 0;
            int minI = 0;

            // Strict comparisons keep the first index on ties, so if all totals are equal, for
            // example all zero, module 0 is named both best and weakest.
            for (int i = 1; i < total_score.length; i++) {
                if (total_score[i] > total_score[maxI]) {
                    maxI = i;
                }
                if (total_score[i] < total_score[minI]) {
                    minI = i;
                }
            }


            float k_s[] = new float[6];
            k_s[0] = -9999999f;
            k_s[1] = -9999999f;
            k_s[2] = -9999999f;
            k_s[3] = -9999999f;
            k_s[4] = -9999999f;
            k_s[5] = -9999999f;


            // 每项线性最大
            for (int i = 0; i < k_s.length; i++) {
                // Feeds 30 points with x = day number 1 to 30, oldest first, and y = that day's
                // score, and keeps the value getA1 returns as the module's figure for the
                // fast-progress slot of the summary.
                RegressionLine line = new RegressionLine();
                for (int j = 0; j < 30; j++) {
                    line.addDataPoint(new DataPoint(j + 1, list.get(i)[j]));
                }
                k_s[i] = line.getA1();
                LogUtil.log.e("k_s[i]" + k_s[i]);
            }


            int maxKI = 0;

            // The largest figure wins, with the first index kept on ties.
            for (int i = 1; i < k_s.length; i++) {
                if (k_s[i] > k_s[maxKI]) {
                    maxKI = i;
                }
            }

            // Built from three indexes, best total, lowest total and largest regression figure;
            // the weakest module is named twice, once as the one to improve and once as the module
            // to practise.
            String summary = "在过去的30天中，" + child_name + "在" + modules[maxI] + "能力上表现最优秀，" + modules[minI] + "能力上待提高，" +
                    modules[maxKI] + "能力进步快。" + "针对带提高的" + modules[minI] + "能力，建议使用" + modules[minI] + "模块的练习";
            lscj_summary.setText(summary);

            // 学习进度

            int progress[] = new int[6];
            progress[0] = 0;
            progress[1] = 0;
            progress[2] = 0;
            progress[3] = 0;
            progress[4] = 0;
            progress[5] = 0;

            int totalCompleteUnit = 0;
            int totalWord = 0;
            int totalSentence = 0;

            // Levels 1 to 6 map to progress[0] to progress[5]; a level with no row stays 0 and
            // adds nothing to the totals.
            for (int i = 0; i < progress.length; i++) {
                ChildCourseDBControl courseControl = ChildCourseDBControl.getInstanc();
                ChildCourseDBModel childCourseDBModel = courseControl.findChildCouseByLevel(i + 1);
                if (childCourseDBModel != null) {
                    // Percent of six units, computed in double so it does not truncate to 0 early:
                    // 3 completed units give 3/6*100 = 50.
                    progress[i] = (int) (childCourseDBModel.getCompleteUnitNum() * 1d / 6d * 100d);
                    totalCompleteUnit = totalCompleteUnit + childCourseDBModel.getCompleteUnitNum();
                    totalSentence = totalSentence + childCourseDBModel.getSentenceTotalNum();
                    totalWord = totalWord + childCourseDBModel.getWordTotalNum();
                }
            }

            xxjd_progresschat.setProgress(progress);
            // 宝宝一共完成52个单元，234个单词，43个句型。
            xxjd_summary.setText(child_name + "一共完成" + totalCompleteUnit + "个单元，" + totalWord + "个单词，\n" + totalSentence + "个句型");
        }else {
            // Only the wheels and both charts are reset to zero here; the text views and week
            // icons keep whatever an earlier call set.
            gk_progress_bg1.setImageResource(R.drawable.report_gk_icon_bg);
            gk_progressbar1.setProgress(0);
            gk_progress_bg2.setImageResource(R.drawable.report_gk_icon_bg);
            gk_progressbar2.setProgress(0);
            gk_progress_bg3.setImageResource(R.drawable.report_gk_icon_bg);
            gk_progressbar3.setProgress(0);

            int p1[] = new int[30];
            int p2[] = new int[30];
            int p3[] = new int[30];
            int p4[] = new int[30];
            int p5[] = new int[30];
            int p6[] = new int[30];

            List<int[]> list = new ArrayList<int[]>();
            list.add(p1);
            list.add(p2);
            list.add(p3);
            list.add(p4);
            list.add(p5);
            list.add(p6);

            lscj_progresschat.setProgress(list);

            int progress[] = new int[6];
            progress[0] = 0;
            progress[1] = 0;
            progress[2] = 0;
            progress[3] = 0;
            progress[4] = 0;
            progress[5] = 0;
            xxjd_progresschat.setProgress(progress);
        }
    }

    private BitmapDrawable createNewBD(int id) {
        // Decodes the resource and draws it onto a new ARGB_8888 bitmap of the same size, so the
        // returned drawable owns its own pixel copy, separate from other drawables of the same
        // resource.
        Bitmap b = BitmapFactory.decodeResource(getResources(), id);  //读出原始流中的图片
        getResources().getDrawable(id);

        Bitmap nb = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);  //创建位图
        Canvas c = new Canvas(nb);                      //创建对象
        Paint pt = new Paint();
        c.drawBitmap(b, 0, 0, pt);
        BitmapDrawable bd = new BitmapDrawable(nb);

        return bd;
    }

    /**
     * Sets the title on headerLayout, which comes from BaseFragment.
     */
    private void initHeader() {
        // 设置标题
        headerLayout.showTitle("学习报告");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause; the report is reloaded on every resume so
        // new study time shows up.
        MobclickAgent.onPageStart("报告");
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //是否当前Fragment可见
            LogUtil.log.e("fragment visible");
        } else {
            LogUtil.log.e("fragment invisible");

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
        	// A fragment shown again through hide and show gets no onResume, so the report is
        	// reloaded here whenever it becomes visible.
        	initData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("学习报告");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gk_qrw:
                // Clicks the host activity's btn_home view, reusing whatever listener that button
                // has; this needs the fragment to be attached and the activity layout to contain
                // that id.
                getActivity().findViewById(R.id.btn_home).performClick();
                break;
            case R.id.xxjd_progress_detail:
                // Opens the detailed per-level progress screen.
                startActivity(new Intent(getActivity(), LearnProgressDetailActivity.class));
                break;
            default:
                break;
        }
    }

}
