/*
 * Hosts a Cocos2d-x course game and connects it to the app's progress data. onCreate reads level,
 * unit and step from the launching intent, and after a short delay the handler enters the native
 * game on the GL thread. Static methods reach the running instance through courseGameAcitvity, so
 * the game side can open the camera, move to the next step or the video page, end the activity,
 * and report scores and progress. Scores and progress are written to the local database first. For
 * a signed-in, non-anonymous user they are then merged with the cloud copy, keeping the larger
 * value of each field. The static level, unit and step fields are shared state: the start and
 * next-step paths read them, and progress reports rewrite them.
 */
package com.ixleria.english.donutabc.ui.vip;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.anthonycr.grant.PermissionsManager;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.chivox.RecordManagerCS;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.db.ChildCourseDBControl;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.ResultReportDBControl;
import com.ixleria.english.donutabc.db.model.ChildCourseDBModel;
import com.ixleria.english.donutabc.db.model.ChildUnitDBModel;
import com.ixleria.english.donutabc.db.model.ResultReportDBModel;
import com.ixleria.english.donutabc.db.model.UnitUIModel;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVChildCourse;
import com.ixleria.english.donutabc.entity.avobject.AVChildUnit;
import com.ixleria.english.donutabc.entity.avobject.AVResultReport;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.ChildCourseService;
import com.ixleria.english.donutabc.service.ChildService;
import com.ixleria.english.donutabc.service.ChildUnitService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.service.event.UnitUpdateEvent;
import com.ixleria.english.donutabc.ui.base.BaseGameActivity;
import com.ixleria.english.donutabc.ui.preference.AvaterEditer;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.SimpleNetTask;
import com.langdi.jni.RecordManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Implements AvaterEditer.AvaterEditerSetter so the avatar picker can register itself here and
 * receive the results of the activities it launches.
 */
public class CourseGameAcitvity extends BaseGameActivity implements AvaterEditer.AvaterEditerSetter {
    /**
     * Set through setAvaterEditer. While it is null, onActivityResult passes results only to the
     * superclass.
     */
    AvaterEditer avaterEditer;

    ///Cocos引擎执行的入口
    public static native void startStep(int level, int unit, int step);

    ///调用系统相机的返回
    public static native void openCamaraCallBack(boolean success);

    //开启游戏的MSG
    public static final int MSG_START_GAME = 1;
    /**
     * Handler message codes. MSG_START_VIDEO and MSG_OPEN_CAMARA are posted by static methods, so
     * the matching work runs on the thread that owns myhandHandler rather than on the caller's
     * thread.
     */
    public static final int MSG_START_VIDEO = 2;
    public static final int MSG_OPEN_CAMARA = 3;
    /**
     * The live instance that every static entry point goes through. It is set in onCreate and
     * cleared when the activity finishes through callClickBack or the hand-off to the video page.
     * sendMSGOpenCamara and startVipVedioActivity use it without a null check, so they need the
     * activity to still be set.
     */
    private static CourseGameAcitvity courseGameAcitvity;
    /**
     * The current course position, shared across threads. onCreate sets it from the intent,
     * updateCourseProgress overwrites it from its worker thread, and startVideo and addSearchPath
     * read it.
     */
    public static int level, unit, step;

    /**
     * Created while the activity is constructed, so it handles messages on the main thread.
     * Requests that come in from the game side are turned into UI work here.
     */
    Handler myhandHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Codes other than the three constants fall through to default and are ignored.
            switch (msg.what) {
                case MSG_START_GAME:
                    // The start message carries its own copy of the position in a Bundle instead
                    // of reading the static fields when it runs.
                    Bundle b = (Bundle) msg.obj;
                    final int level, unit, step;
                    level = b.getInt("level");
                    unit = b.getInt("unit");
                    step = b.getInt("step");
                    Debug.printline(level + ":" + unit + ":" + step);
                    // Search paths must be registered before startStep so the native step can find
                    // the unit's resource packages. Both calls run on the GL thread, in that
                    // order.
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            addSearchPath();
                            startStep(level, unit, step);
                        }
                    });
                    break;
                case MSG_START_VIDEO:
                    startVideo();
                    break;
                case MSG_OPEN_CAMARA:
                    openCamara();
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtains both recorder singletons before the game starts. The second one is also given
        // this activity as its context.
        RecordManager.getInstance();
        RecordManagerCS.getInstance();
        RecordManagerCS.getInstance().setActivityContext(this);
        // Stored before any message is posted, so static calls coming back from the game find the
        // instance.
        courseGameAcitvity = CourseGameAcitvity.this;
        Intent intent = getIntent();
        // Each value defaults to 1 when the intent lacks it, so a launch with no extras starts at
        // level 1, unit 1, step 1.
        level = intent.getIntExtra("level", 1);
        unit = intent.getIntExtra("unit", 1);
        step = intent.getIntExtra("step", 1);
        Debug.printline(level + ":" + unit + ":" + step);
        Bundle b = new Bundle();
        b.putInt("level", level);
        b.putInt("unit", unit);
        b.putInt("step", step);
        final Message msg = Message.obtain();
        msg.what = MSG_START_GAME;
        msg.obj = b;
        // The game start is posted 500 ms later instead of running now. The handler then moves the
        // actual start onto the GL thread.
        myhandHandler.sendMessageDelayed(msg, 500);
    }

    /**
     * Builds resource package paths from the static level and unit. Unit 6 registers all six units
     * of the level; any other unit registers only its own. For level 2, unit 3 the single path
     * ends in src_level_2_unit_3.donut#. For unit 6 the loop adds unit_1 through unit_6 of the
     * same level.
     */
    private void addSearchPath() {
        List<String> paths = new ArrayList<>();
        if (unit == 6) {
            for (int i = 1; i <= 6; i++) {
                String fileName = "src_level_" + level + "_unit_" + i + ".donut#";
                String path = PathUtils.getUnitResPath() + fileName;
                paths.add(path);
            }
        } else {
            String fileName = "src_level_" + level + "_unit_" + unit + ".donut#";
            String path = PathUtils.getUnitResPath() + fileName;
            paths.add(path);
        }

        // Each path goes to the one-argument addSearchPath overload, in list order.
        int j = paths.size();
        for (int i = 0; i < j; i++) {
            addSearchPath(paths.get(i));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the page name and the session timing to the analytics SDK. onPause closes both
        // using the same page name, so the two calls stay paired.
        MobclickAgent.onPageStart("courseGameActivity");    //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("courseGameActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Avatar picking started by openCamara returns here. The result goes to the editor first,
        // then to the superclass.
        if (avaterEditer != null) {
            avaterEditer.onActivivtyResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests a garbage collection after the superclass has finished tearing the game
        // activity down.
        System.gc();
    }

    //禁止监听点击事件
    public void onEventMainThread(NoneEvent event) {

    }


    ///发送开启相机的MSG
    public static void sendMSGOpenCamara() {
        // Posts a message instead of calling openCamara directly, so the picker opens from the
        // handler's main thread. It requires courseGameAcitvity to be set.
        courseGameAcitvity.myhandHandler.sendEmptyMessage(MSG_OPEN_CAMARA);
    }

    ///相机实现
    public void openCamara() {
        // Opens the avatar chooser on this activity. When a picture path comes back, the file is
        // copied in the background, and the game is told the outcome on the GL thread: true from
        // onSucceed, false from onCancelled.
        AvaterEditer.chooseAvaterMethod(courseGameAcitvity, "tochild", false, new AvaterEditer.AvaterEditerCallBack() {

            @Override
            public void onAvaterGet(final String path) {
                new SimpleNetTask(courseGameAcitvity) {

                    @Override
                    protected void onSucceed() {
                        courseGameAcitvity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                openCamaraCallBack(true);
                            }
                        });
                    }

                    @Override
                    protected void onCancelled() {
                        courseGameAcitvity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                openCamaraCallBack(false);
                            }
                        });
                    }

                    @Override
                    protected void doInBack() {
                        //拷贝图片到文件侧
                        try {
                            // A fixed destination in the app's private files directory, so each
                            // new pick overwrites the previous copy.
                            String savePath = App.ctx.getFilesDir().getAbsolutePath() + "/mygifthead.png";

                            Debug.printline(savePath);
                            FileInputStream fi = new FileInputStream(path);
                            BufferedInputStream in = new BufferedInputStream(fi);
                            FileOutputStream fo = new FileOutputStream(savePath);
                            BufferedOutputStream out = new BufferedOutputStream(fo);
                            // Copies in 4 KiB chunks until read returns -1 at end of stream. Each
                            // write uses only the len bytes actually read, so the last short chunk
                            // is not padded.
                            byte[] buf = new byte[1024 * 4];
                            int len = in.read(buf);
                            while (len != -1) {
                                out.write(buf, 0, len);
                                len = in.read(buf);
                            }

                            // Closing the buffered output stream flushes its last buffered bytes
                            // into the file before the raw streams are closed.
                            out.close();
                            fo.close();
                            in.close();
                            fi.close();

                        } catch (FileNotFoundException e) {
                            // A missing source file or a write error is only logged, so no
                            // exception leaves doInBack.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }.execute();
            }
        });

    }

    //cocos结束
    public static void callClickBack() {

        // The null check turns repeat calls into no-ops once the activity has been finished and
        // cleared.
        if (courseGameAcitvity!=null){
            // Touch on the GL view is switched off and the game engine is finished before the
            // activity itself finishes and the static reference is dropped.
            Cocos2dxGLSurfaceView.getInstance().setCanTouch(false);
            App.finishedTheGameEngine();
            courseGameAcitvity.finish();
            courseGameAcitvity = null;
        }
    }

    ///开启视频演示
    private void startVideo() {

        Debug.printline(level + ":" + unit + ":" + step);

        // Picks the step that follows the one just played, then either opens the video page or
        // starts that step in the game. totalStep comes from the unit manager's UI model. For any
        // count other than 8 or 9, tempStep stays the current step.
        if (courseGameAcitvity != null) {
            final int level, unit;
            // Local copies of the static position, shadowing the fields, so the GL runnable below
            // captures fixed values even if updateCourseProgress rewrites the statics.
            level = CourseGameAcitvity.level;
            unit = CourseGameAcitvity.unit;
            int tempStep = CourseGameAcitvity.step;
            UnitUIModel childUnitDBModel = AppService.getUnitManager().getUnitDBModelByLevelAndUnit(level, unit);
            int totalStep = childUnitDBModel.getSetpNumber();

            // Nine-step units advance by one and stop at the last step: step 3 becomes 4, and step
            // 9 stays 9.
            if (totalStep == 9) {
                if (CourseGameAcitvity.step == totalStep) {
                    tempStep = totalStep;
                } else {
                    tempStep = CourseGameAcitvity.step + 1;
                }
            } else if (totalStep == 8) {
                if (CourseGameAcitvity.step == totalStep) {
                    tempStep = totalStep;

                } else if (CourseGameAcitvity.step == 3) {
                    tempStep = 5;

                } else {
                    tempStep = CourseGameAcitvity.step + 1;

                }
            }
            Debug.printline(level + ":" + unit + ":" + tempStep);


            // Step 4 is the video step. The video page receives the position, this activity
            // finishes, and the static reference is cleared, so later static calls find no
            // activity.
            if (tempStep == 4) {
                //启动视频界面
                Intent intent = new Intent(courseGameAcitvity, VipVedioActivity.class);
                intent.putExtra("level", level);
                intent.putExtra("unit", unit);
                intent.putExtra("step", tempStep);
                courseGameAcitvity.startActivity(intent);
                courseGameAcitvity.finish();
                courseGameAcitvity = null;

            } else {
                // This path hands the native entry to the GL thread the way MSG_START_GAME does,
                // but it does not add search paths again.
                final int nextStep = tempStep;
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        startStep(level, unit, nextStep);
                    }
                });

            }


        }


    }

    /**
     * A static entry point that posts MSG_START_VIDEO so startVideo runs on the handler's thread.
     * It requires courseGameAcitvity to be set.
     */
    public static void startVipVedioActivity() {
        courseGameAcitvity.myhandHandler.sendEmptyMessage(MSG_START_VIDEO);
    }


    //将分数先入到本地的数据库
    public static ResultReportDBModel updateScoreDBOfToday(int score1, int score2, int score3, int score4, int score5, int score6) {
        // "Today" comes from the app's server time rather than the device clock. The same calendar
        // selects the day's record and supplies the date string for a new one.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(App.getInstance().getServerTime());
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ResultReportDBControl control = ResultReportDBControl.getInstanc();
        String dateStr = sf.format(calendar.getTime());
        ResultReportDBModel resultReportDBModel = control.findResultReportByDay(calendar);
        // The first result of the day saves a new record with the given six scores, zeros in the
        // other numeric arguments, and the formatted server time as its date string.
        if (resultReportDBModel == null) {
            resultReportDBModel = new ResultReportDBModel(0L, 0, 0, 0, 0, score1, score2, score3, score4, score5, score6, dateStr);
            control.save(resultReportDBModel);
        } else {
            // An existing record keeps the higher score for each module. Stored 70 and new 85
            // gives 85; stored 90 and new 60 keeps 90. A module's score therefore never drops
            // within a day.
            resultReportDBModel.setModuleScore1((resultReportDBModel.getModuleScore1() > score1) ? resultReportDBModel.getModuleScore1() : score1);
            resultReportDBModel.setModuleScore2((resultReportDBModel.getModuleScore2() > score2) ? resultReportDBModel.getModuleScore2() : score2);
            resultReportDBModel.setModuleScore3((resultReportDBModel.getModuleScore3() > score3) ? resultReportDBModel.getModuleScore3() : score3);
            resultReportDBModel.setModuleScore4((resultReportDBModel.getModuleScore4() > score4) ? resultReportDBModel.getModuleScore4() : score4);
            resultReportDBModel.setModuleScore5((resultReportDBModel.getModuleScore5() > score5) ? resultReportDBModel.getModuleScore5() : score5);
            resultReportDBModel.setModuleScore6((resultReportDBModel.getModuleScore6() > score6) ? resultReportDBModel.getModuleScore6() : score6);
            control.update(resultReportDBModel);

        }
        // Returns the merged record. updateTestScore uses it as the local side of its comparison
        // with the server.
        return resultReportDBModel;
    }


    /**
     * 更新测试成绩
     */
    public static void updateTestScore(final int score1, final int score2, final int score3, final int score4, final int score5, final int score6) {
        // Runs the whole merge off the main thread. onPost is empty, so the caller is never told
        // whether the sync succeeded.
        new NetAsyncTask(App.ctx, false) {

            @Override
            protected void onPost(Exception e) {

            }

            @Override
            protected void doInBack() throws Exception {
                // The local record is merged first, so the new scores are kept even when there is
                // no user or the server query fails.
                final ResultReportDBModel resultReportDBModel_t = updateScoreDBOfToday(score1, score2, score3, score4, score5, score6);
                AVUser user = AVUser.getCurrentUser();

                //下面的代码查询服务器再做判断
                if (user != null && !user.isAnonymous()) {
                    // Only a signed-in, non-anonymous user gets a server sync. Anonymous or
                    // signed-out sessions stop after the local write.
                    final AVChild child = UserService.getUserChild(user);
                    //查询是否已经有结果
                    ChildService.getChildResultReportOfToday(child, new FindCallback<AVResultReport>() {
                        @Override
                        public void done(List<AVResultReport> list, AVException e) {
                            // If the query reports an error or returns a null list, nothing is
                            // uploaded; the local record already holds the new scores.
                            if (e == null && list != null) {
                                if (list.size() >= 1) {
                                    //如果已经有成绩了
                                    //获取第一条最近的
                                    AVResultReport new_resultReport = list.get(0);
                                    //本地和服务器比较成绩，取较大值
                                    new_resultReport.put("moduleScore1", (new_resultReport.getInt("moduleScore1") > resultReportDBModel_t.getModuleScore1()) ? new_resultReport.getInt("moduleScore1") : resultReportDBModel_t.getModuleScore1());
                                    // After this merge, the updated report is saved to the server,
                                    // and the merged values are fed back into
                                    // updateScoreDBOfToday. That call again keeps the maximum, so
                                    // the local row ends up equal to the merged server values.
                                    new_resultReport.put("moduleScore2", (new_resultReport.getInt("moduleScore2") > resultReportDBModel_t.getModuleScore2()) ? new_resultReport.getInt("moduleScore2") : resultReportDBModel_t.getModuleScore2());
                                    new_resultReport.put("moduleScore3", (new_resultReport.getInt("moduleScore3") > resultReportDBModel_t.getModuleScore3()) ? new_resultReport.getInt("moduleScore3") : resultReportDBModel_t.getModuleScore3());
                                    new_resultReport.put("moduleScore4", (new_resultReport.getInt("moduleScore4") > resultReportDBModel_t.getModuleScore4()) ? new_resultReport.getInt("moduleScore4") : resultReportDBModel_t.getModuleScore4());
                                    new_resultReport.put("moduleScore5", (new_resultReport.getInt("moduleScore5") > resultReportDBModel_t.getModuleScore5()) ? new_resultReport.getInt("moduleScore5") : resultReportDBModel_t.getModuleScore5());
                                    new_resultReport.put("moduleScore6", (new_resultReport.getInt("moduleScore6") > resultReportDBModel_t.getModuleScore6()) ? new_resultReport.getInt("moduleScore6") : resultReportDBModel_t.getModuleScore6());
                                    //更新该成绩
                                    ChildService.updateResultReport(new_resultReport);
                                    //更新本地
                                    updateScoreDBOfToday(new_resultReport.getInt("moduleScore1"), new_resultReport.getInt("moduleScore2"), new_resultReport.getInt("moduleScore3"), new_resultReport.getInt("moduleScore4"), new_resultReport.getInt("moduleScore5"), new_resultReport.getInt("moduleScore6"));
                                } else {
                                    //如果服务器没有成绩，先上传一份成绩
                                    AVResultReport new_resultReport = new AVResultReport();
                                    // With no report on the server for today, the local record is
                                    // uploaded whole: counters, creation date and all six module
                                    // scores.
                                    new_resultReport.put("isShare", resultReportDBModel_t.getIsShare());//是否分享
                                    new_resultReport.put("audioTime", resultReportDBModel_t.getAudioTime());
                                    new_resultReport.put("videoTime", resultReportDBModel_t.getVideoTime());
                                    new_resultReport.put("radioTime", resultReportDBModel_t.getRadioTime());
                                    try {
                                        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        // Parses the date back with the same pattern
                                        // updateScoreDBOfToday used to write it. If parsing
                                        // throws, put is never reached and the report is saved
                                        // without createDate.
                                        new_resultReport.put("createDate", sf.parse(resultReportDBModel_t.getCreateDate()));
                                    } catch (ParseException e1) {
                                        e1.printStackTrace();//创建时间
                                    }
                                    new_resultReport.put("moduleScore1", resultReportDBModel_t.getModuleScore1());
                                    new_resultReport.put("moduleScore2", resultReportDBModel_t.getModuleScore2());
                                    new_resultReport.put("moduleScore3", resultReportDBModel_t.getModuleScore3());
                                    new_resultReport.put("moduleScore4", resultReportDBModel_t.getModuleScore4());
                                    new_resultReport.put("moduleScore5", resultReportDBModel_t.getModuleScore5());
                                    new_resultReport.put("moduleScore6", resultReportDBModel_t.getModuleScore6());
                                    // The save result is ignored, and nothing here retries a
                                    // failed upload.
                                    ChildService.addResultReport(child, new_resultReport, new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                        }
                                    });
                                }
                            }

                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * Records a finished step on a new thread. It sets the step's flag on the unit, keeps the best
     * test star count, updates the level's course totals, then starts the server sync. A level or
     * unit of 0 is treated as "no position" and ends the thread immediately.
     */
    public static void updateCourseProgress(final int cur_level, final int cur_unit, final int cur_step, final int sentenceNum, final int wordNum, final int TestStarCount) {
        new Thread() {
            @Override
            public void run() {
                if (cur_level == 0 || cur_unit == 0) {
                    return;
                }
                // Rewrites the shared position from this worker thread, so the next startVideo
                // call advances from this step.
                level = cur_level;
                unit = cur_unit;
                step = cur_step;
                Debug.printline(level + ":" + unit + ":" + step);
                // isPlayed starts as true and is cleared in the new-unit branch, and in the
                // existing-unit branch when the step's flag was 0.
                boolean isPlayed = true;
                // One flag per step, for steps 1 to 10. A step outside that range sets no flag.
                int[] p = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                if (cur_step >= 1 && cur_step <= 10) {
                    p[cur_step - 1] = 1;
                }
                Debug.printline("1111111");
                // Everything below works on the local tables. The server is reached only through
                // uploadCouseInfo at the end of each branch.
                ChildUnitDBControl control = ChildUnitDBControl.getInstanc();
                Debug.printline("222222");
                ChildUnitDBModel childUnitDBModel = control.findChildUnitByLevelAndUnit(cur_level, cur_unit);
                Debug.printline("3333333");
                Debug.printline("cur_level" + cur_level + "cur_unit" + cur_unit);
                // First record for this unit. completeNum is the sum of the flags, so 1 for a step
                // from 1 to 10 and 0 otherwise. The star count is TestStarCount exactly as given.
                if (childUnitDBModel == null) {
                    isPlayed = false;
                    int num = 0;
                    for (int i = 0; i < p.length; i++) {
                        num += p[i];
                    }
                    childUnitDBModel = new ChildUnitDBModel(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9], cur_unit, TestStarCount, num, cur_level);
                    childUnitDBModel.updateCurrentStep(cur_step);
                    control.save(childUnitDBModel);

                    // The unit row was saved just above, so getCompleteUnitNumByLevel already
                    // includes it when the course totals are computed.
                    ChildCourseDBControl courseControl = ChildCourseDBControl.getInstanc();
                    ChildCourseDBModel childCourseDBModel = courseControl.findChildCouseByLevel(cur_level);
                    if (childCourseDBModel == null) {
                        // A new course record starts from this step's sentence and word counts.
                        childCourseDBModel = new ChildCourseDBModel(sentenceNum, cur_level, wordNum, getCompleteUnitNumByLevel(control, cur_level));
                        courseControl.save(childCourseDBModel);
                        Debug.printline("");
                        // Both models are handed to the background sync, which posts a
                        // UnitUpdateEvent when it finishes.
                        uploadCouseInfo( childUnitDBModel, childCourseDBModel);
                    } else {
                        childCourseDBModel.setCompleteUnitNum(getCompleteUnitNumByLevel(control, cur_level));
                        if (!isPlayed) {//如果没有玩过才更新句子和单词数
                            // Sentence and word counts are added only when the step was not played
                            // before, so replays do not inflate the totals.
                            childCourseDBModel.setSentenceTotalNum(childCourseDBModel.getSentenceTotalNum() + sentenceNum);
                            childCourseDBModel.setWordTotalNum(childCourseDBModel.getWordTotalNum() + wordNum);
                        }
                        courseControl.update(childCourseDBModel);
                        uploadCouseInfo( childUnitDBModel,childCourseDBModel);
                        Debug.printline("");
                    }

                } else {
                    // For an existing unit, a step raises completeNum only when its flag goes from
                    // 0 to 1. Example: steps 1 to 3 done and completeNum 3; finishing step 4 gives
                    // 4 and clears isPlayed. Replaying step 2 leaves 3 and keeps isPlayed true.
                    int num = childUnitDBModel.getCompleteNum();
                    switch (cur_step) {
                        case 1:
                            if (childUnitDBModel.getP1() == 0) {
                                num++;
                                isPlayed = false;
                            }
                            childUnitDBModel.setP1(1);
                            break;
                        case 2:
                            if (childUnitDBModel.getP2() == 0) {
                                num++;
                                isPlayed = false;
                            }
                            childUnitDBModel.setP2(1);
                            break;
                        case 3:
                            if (childUnitDBModel.getP3() == 0) {
                                num++;
                                isPlayed = false;
                            }
                            childUnitDBModel.setP3(1);
                            break;
                        case 4:
                            if (childUnitDBModel.getP4() == 0) {
                                num++;
                                isPlayed = false;
                            }
                            childUnitDBModel.setP4(1);
                            break;
                        case 5:
                            if (childUnitDBModel.getP5() == 0) {
                                num++;
                                isPlayed = false;
                            }
                            childUnitDBModel.setP5(1);
                            break;
                        case 6:
                            if (childUnitDBModel.getP6() == 0) {
                                num++;
                                isPlayed = false;
                            }
                            childUnitDBModel.setP6(1);
                            break;
                        case 7:
                            if (childUnitDBModel.getP7() == 0) {
                                num++;
                                isPlayed = false;
                            }
                            childUnitDBModel.setP7(1);
                            break;
                        case 8:
                            if (childUnitDBModel.getP8() == 0) {
                                num++;
                                isPlayed = false;
                            }
                            childUnitDBModel.setP8(1);
                            break;
                        case 9:
                            if (childUnitDBModel.getP9() == 0) {
                                num++;
                                isPlayed = false;
                            }
                            childUnitDBModel.setP9(1);
                            break;
                        case 10:
                            if (childUnitDBModel.getP10() == 0) {
                                num++;
                                isPlayed = false;
                            }
                            childUnitDBModel.setP10(1);
                            // Step 10 also turns on the unit-test setting in the app preferences.
                            SystemSettingHelper.setUnitTest(App.ctx, true);
                            break;
                        default:
                            break;
                    }
                    Debug.printline("testStart" + TestStarCount);

                    childUnitDBModel.setCompleteNum(num);
                    // Stars keep the maximum. Stored 2 with TestStarCount 3 gives 3, and a weaker
                    // retry never lowers the stored value.
                    childUnitDBModel.setStarNum((childUnitDBModel.getStarNum() > TestStarCount) ? childUnitDBModel.getStarNum() : TestStarCount);
                    childUnitDBModel.updateCurrentStep(cur_step);
                    Debug.printline("");
                    //更新
                    control.update(childUnitDBModel);
                    Debug.printline("");
                    // The unit update has already been written here, so the completed-unit count
                    // below reflects this step.
                    ChildCourseDBControl courseControl = ChildCourseDBControl.getInstanc();
                    ChildCourseDBModel childCourseDBModel = courseControl.findChildCouseByLevel(cur_level);
                    Debug.e("cur_level" + cur_level);
                    if (childCourseDBModel == null) {
                        childCourseDBModel = new ChildCourseDBModel(sentenceNum, cur_level, wordNum, getCompleteUnitNumByLevel(control, cur_level));
                        courseControl.save(childCourseDBModel);
                        Debug.printline("");
                        uploadCouseInfo( childUnitDBModel,childCourseDBModel);
                    } else {
                        childCourseDBModel.setCompleteUnitNum(getCompleteUnitNumByLevel(control, cur_level));
                        // Same rule as the new-unit branch: totals grow only for a step finished
                        // for the first time.
                        if (!isPlayed) {//如果没有玩过才更新句子和单词数
                            childCourseDBModel.setSentenceTotalNum(childCourseDBModel.getSentenceTotalNum() + sentenceNum);
                            childCourseDBModel.setWordTotalNum(childCourseDBModel.getWordTotalNum() + wordNum);
                        }
                        courseControl.update(childCourseDBModel);
                        Debug.printline("");
                        uploadCouseInfo( childUnitDBModel,childCourseDBModel);
                    }

                }
            }
        }.start();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        Debug.i("EnglishCourse", "Activity-onRequestPermissionsResult() PermissionsManager.notifyPermissionsChange()");
        // Forwards the grant results to the permission library so its pending requests can
        // complete. super is not called.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * 判断是否需要上传数据
     *
     * @param childUnitDBModel
     * @param childCourseDBModel
     */
    private static void uploadCouseInfo( final ChildUnitDBModel childUnitDBModel, final ChildCourseDBModel childCourseDBModel) {
        // Syncs one unit and its level's course to the server in the background. Values are merged
        // by maximum so neither side loses progress, and the merged values are written back
        // locally. onPost posts a UnitUpdateEvent after every run, including runs where no sync
        // was attempted.
        new NetAsyncTask(App.ctx, false) {
            @Override
            protected void onPost(Exception e) {
                EventBus.getDefault().post(new UnitUpdateEvent());
            }

            @Override
            protected void doInBack() throws Exception {
                AVUser user = AVUser.getCurrentUser();
                // A sync needs a signed-in, non-anonymous user and a working network. Otherwise
                // only the event is posted.
                if (user != null && !user.isAnonymous() && NetWorkUtils.theNetIsOK(App.ctx)) {
                    AVChild child = null;
                    try {
                        // A failure to load the child is logged and leaves child null, which skips
                        // the sync.
                        child = UserService.getUserChild(user);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (AVException e) {
                        e.printStackTrace();
                    }
                    //查询该条件数据
                    if (child != null) {
                        final AVChild c=child;
                        // The server course is looked up by the local level number. A query error
                        // skips the rest of the sync.
                        ChildCourseService.getChildCourseByLevel(child, childCourseDBModel.getLevelNum(), new FindCallback<AVChildCourse>() {
                            @Override
                            public void done(List<AVChildCourse> list, AVException e) {
                                if (e == null) {
                                    if (list == null || list.size() == 0) {
                                        //不存在该课程，新建插入
                                        final AVChildCourse childCourse = new AVChildCourse();
                                        // When no course exists on the server, the course and unit
                                        // objects are filled straight from the local models, with
                                        // no merging.
                                        childCourse.put("sentenceTotalNum", childCourseDBModel.getSentenceTotalNum());
                                        childCourse.put("levelNum", childCourseDBModel.getLevelNum());
                                        childCourse.put("wordTotalNum", childCourseDBModel.getWordTotalNum());
                                        childCourse.put("completeUnitNum", childCourseDBModel.getCompleteUnitNum());
                                        final AVChildUnit childUnit = new AVChildUnit();
                                        childUnit.put("p1", childUnitDBModel.getP1());
                                        childUnit.put("p2", childUnitDBModel.getP2());
                                        childUnit.put("p3", childUnitDBModel.getP3());
                                        childUnit.put("p4", childUnitDBModel.getP4());
                                        childUnit.put("p5", childUnitDBModel.getP5());
                                        childUnit.put("p6", childUnitDBModel.getP6());
                                        childUnit.put("p7", childUnitDBModel.getP7());
                                        childUnit.put("p8", childUnitDBModel.getP8());
                                        childUnit.put("p9", childUnitDBModel.getP9());
                                        childUnit.put("p10", childUnitDBModel.getP10());
                                        childUnit.put("unitNum", childUnitDBModel.getUnitNum());
                                        childUnit.put("starNum", childUnitDBModel.getStarNum());
                                        childUnit.put("completeNum", childUnitDBModel.getCompleteNum());
                                        // The unit is saved against the course first. Only in that
                                        // callback is the course added to the child, and the
                                        // callback ignores the unit save's error.
                                        ChildUnitService.addChildUnit(childCourse, childUnit, new SaveCallback() {
                                            @Override
                                            public void done(AVException e) {
                                                ChildCourseService.addChildCourse(c, childCourse, new SaveCallback() {
                                                    @Override
                                                    public void done(AVException e) {
                                                    }
                                                });
                                            }
                                        });

                                    } else {
                                        //存在该课程插入单元数据
                                        final AVChildCourse childCourse = list.get(0);

                                        // For an existing course, each total keeps the larger of
                                        // the server and local values. For example, 40 sentences
                                        // on the server and 55 locally gives 55. levelNum is taken
                                        // from the local model.
                                        childCourse.put("sentenceTotalNum", (childCourse.getInt("sentenceTotalNum") > childCourseDBModel.getSentenceTotalNum()) ? childCourse.getInt("sentenceTotalNum") : childCourseDBModel.getSentenceTotalNum());
                                        childCourse.put("levelNum", childCourseDBModel.getLevelNum());
                                        childCourse.put("wordTotalNum", (childCourse.getInt("wordTotalNum") > childCourseDBModel.getWordTotalNum()) ? childCourse.getInt("wordTotalNum") : childCourseDBModel.getWordTotalNum());
                                        childCourse.put("completeUnitNum", (childCourse.getInt("completeUnitNum") > childCourseDBModel.getCompleteUnitNum()) ? childCourse.getInt("completeUnitNum") : childCourseDBModel.getCompleteUnitNum());
                                        //本地更新
                                        ChildCourseDBControl childCourseDBControl = ChildCourseDBControl.getInstanc();
                                        // This local name shadows the captured parameter for the
                                        // rest of the branch. It holds the stored row for the
                                        // level, which is either overwritten with the merged
                                        // totals or created from the server object.
                                        ChildCourseDBModel childCourseDBModel = childCourseDBControl.findChildCouseByLevel(childCourse.getInt("levelNum"));
                                        if (childCourseDBModel == null) {
                                            childCourseDBControl.save(new ChildCourseDBModel(childCourse));
                                        } else {
                                            childCourseDBModel.setCompleteUnitNum(childCourse.getInt("completeUnitNum"));
                                            childCourseDBModel.setSentenceTotalNum(childCourse.getInt("sentenceTotalNum"));
                                            childCourseDBModel.setWordTotalNum(childCourse.getInt("wordTotalNum"));
                                            childCourseDBControl.update(childCourseDBModel);
                                        }

                                        //查询是否存在这一单元数据
                                        ChildUnitService.getChildUnitByCourseAndUnit(childCourse, childUnitDBModel.getUnitNum(), new FindCallback<AVChildUnit>() {
                                            @Override
                                            public void done(List<AVChildUnit> list, AVException e) {
                                                if (e == null) {
                                                    if (list == null || list.size() == 0) {
                                                        //创建新单元数据
                                                        final AVChildUnit childUnit = new AVChildUnit();
                                                        // When no unit exists on the server, it is built
                                                        // from the local model and saved. The course update
                                                        // runs in that save's callback, so the course's
                                                        // merged totals also reach the server.
                                                        childUnit.put("p1", childUnitDBModel.getP1());
                                                        childUnit.put("p2", childUnitDBModel.getP2());
                                                        childUnit.put("p3", childUnitDBModel.getP3());
                                                        childUnit.put("p4", childUnitDBModel.getP4());
                                                        childUnit.put("p5", childUnitDBModel.getP5());
                                                        childUnit.put("p6", childUnitDBModel.getP6());
                                                        childUnit.put("p7", childUnitDBModel.getP7());
                                                        childUnit.put("p8", childUnitDBModel.getP8());
                                                        childUnit.put("p9", childUnitDBModel.getP9());
                                                        childUnit.put("p10", childUnitDBModel.getP10());
                                                        childUnit.put("unitNum", childUnitDBModel.getUnitNum());
                                                        childUnit.put("starNum", childUnitDBModel.getStarNum());
                                                        childUnit.put("completeNum", childUnitDBModel.getCompleteNum());
                                                        ChildUnitService.addChildUnit(childCourse, childUnit, new SaveCallback() {
                                                            @Override
                                                            public void done(AVException e) {
                                                                ChildCourseService.updateChildCourse(childCourse, new SaveCallback() {
                                                                    @Override
                                                                    public void done(AVException e) {

                                                                    }
                                                                });

                                                            }
                                                        });
                                                    } else {
                                                        //如果存在单元节点，则更新数据
                                                        AVChildUnit childUnit = list.get(0);
                                                        // A per-field maximum. Flags are 0 or 1, so this
                                                        // acts as a logical OR: server p1 = 1 with local p1
                                                        // = 0 stays 1. Stars and completeNum keep the higher
                                                        // count.
                                                        childUnit.put("p1", (childUnitDBModel.getP1() > (childUnit).getInt("p1")) ? childUnitDBModel.getP1() : (childUnit).getInt("p1"));
                                                        childUnit.put("p2", (childUnitDBModel.getP2() > (childUnit).getInt("p2")) ? childUnitDBModel.getP2() : (childUnit).getInt("p2"));
                                                        childUnit.put("p3", (childUnitDBModel.getP3() > (childUnit).getInt("p3")) ? childUnitDBModel.getP3() : (childUnit).getInt("p3"));
                                                        childUnit.put("p4", (childUnitDBModel.getP4() > (childUnit).getInt("p4")) ? childUnitDBModel.getP4() : (childUnit).getInt("p4"));
                                                        childUnit.put("p5", (childUnitDBModel.getP5() > (childUnit).getInt("p5")) ? childUnitDBModel.getP5() : (childUnit).getInt("p5"));
                                                        childUnit.put("p6", (childUnitDBModel.getP6() > (childUnit).getInt("p6")) ? childUnitDBModel.getP6() : (childUnit).getInt("p6"));
                                                        childUnit.put("p7", (childUnitDBModel.getP7() > (childUnit).getInt("p7")) ? childUnitDBModel.getP7() : (childUnit).getInt("p7"));
                                                        childUnit.put("p8", (childUnitDBModel.getP8() > (childUnit).getInt("p8")) ? childUnitDBModel.getP8() : (childUnit).getInt("p8"));
                                                        childUnit.put("p9", (childUnitDBModel.getP9() > (childUnit).getInt("p9")) ? childUnitDBModel.getP9() : (childUnit).getInt("p9"));
                                                        childUnit.put("p10", (childUnitDBModel.getP10() > (childUnit).getInt("p10")) ? childUnitDBModel.getP10() : (childUnit).getInt("p10"));
                                                        childUnit.put("unitNum", childUnitDBModel.getUnitNum());
                                                        childUnit.put("starNum", (childUnitDBModel.getStarNum() > (childUnit).getInt("starNum")) ? childUnitDBModel.getStarNum() : (childUnit).getInt("starNum"));
                                                        childUnit.put("completeNum", (childUnitDBModel.getCompleteNum() > (childUnit).getInt("completeNum")) ? childUnitDBModel.getCompleteNum() : (childUnit).getInt("completeNum"));
                                                        //更新本地和服务器数据
                                                        ChildUnitDBControl childUnitDBControl = ChildUnitDBControl.getInstanc();
                                                        // The local row is refreshed from the merged values,
                                                        // so the device also gains progress that only the
                                                        // server had. If no row is found, one is built from
                                                        // the merged unit and the course's level.
                                                        ChildUnitDBModel u = childUnitDBControl.findChildUnitByLevelAndUnit(childCourse.getInt("levelNum"), childUnit.getInt("unitNum"));
                                                        if (u == null) {
                                                            childUnitDBControl.save(new ChildUnitDBModel(childUnit, childCourse.getInt("levelNum")));
                                                        } else {
                                                            u.setP1((childUnit).getInt("p1"));
                                                            u.setP2((childUnit).getInt("p2"));
                                                            u.setP3((childUnit).getInt("p3"));
                                                            u.setP4((childUnit).getInt("p4"));
                                                            u.setP5((childUnit).getInt("p5"));
                                                            u.setP6((childUnit).getInt("p6"));
                                                            u.setP7((childUnit).getInt("p7"));
                                                            u.setP8((childUnit).getInt("p8"));
                                                            u.setP9((childUnit).getInt("p9"));
                                                            u.setP10((childUnit).getInt("p10"));
                                                            u.setStarNum((childUnit).getInt("starNum"));
                                                            u.setCompleteNum((childUnit).getInt("completeNum"));
                                                            childUnitDBControl.update(u);
                                                        }

                                                        // The unit is saved before the course, in the same
                                                        // order as the create path. Errors from either save
                                                        // are ignored.
                                                        ChildUnitService.updateChildUnit(childUnit, new SaveCallback() {
                                                            @Override
                                                            public void done(AVException e) {
                                                                ChildCourseService.updateChildCourse(childCourse, new SaveCallback() {
                                                                    @Override
                                                                    public void done(AVException e) {

                                                                    }
                                                                });

                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        });

                                    }
                                }
                            }
                        });
                    }
                }
            }
        }.execute();
    }
    //返回当前的关卡完成的关卡数
    public static int getCompleteUnitNumByLevel(ChildUnitDBControl control, int level) {
        // Counts the level's units whose completeNum is at least 7. Units with 9, 7 and 3 give 2.
        // A null or empty list gives 0.
        int num = 0;
        //查询当前关卡下完整的单元数
        List<ChildUnitDBModel> childUnits = control.findChildUnitsByLevel(level);
        if (childUnits == null || childUnits.size() == 0) {
        } else {
            for (int i = 0; i < childUnits.size(); i++) {
                ChildUnitDBModel childUnitDBModel = childUnits.get(i);
                if (childUnitDBModel.getCompleteNum() >= 7) {
                    num++;
                }
            }
        }
        return num;
    }


    //Cocos调用，获取单元的星数
    public static int getStarByLevelAndUnit(int level, int unit) {
        // Reads the star count from the local unit table only; the server is not consulted.
        return ChildUnitDBControl.getInstanc().getStarByLevelAndUnit(level, unit);
    }


    @Override
    public void setAvaterEditer(AvaterEditer ae) {
        // Called by AvaterEditer to register itself, so onActivityResult can forward picker
        // results to it.
        avaterEditer = ae;
    }

@Override
public void onConfigurationChanged(Configuration newConfig) {
    // Runs when the activity handles a configuration change itself; beyond the superclass call it
    // only logs.
    super.onConfigurationChanged(newConfig);

    Debug.printline("屏幕改变");
}
}
