/*
 * Shows a level's course units as list rows on the home screen, works out each unit's lock and
 * download state, and turns clicks into the next screen or dialog. getView builds one
 * CourseUnitHolder40 per new row, injects its views and registers it on EventBus, then runs
 * initFace, initState and updateFace in that order. initState turns user purchases and the stored
 * download record into a unit state from 0 to 4, which updateFace draws as a lock, a download
 * badge or a progress pie. Download events and the adapter's refresh() re-run this state logic.
 * Unit 6 is gated by the whole level being downloaded and unlocked, not by a download of its own.
 */
package com.ixleria.english.donutabc.ui.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UnitUIModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.service.event.DownloadEvent;
import com.ixleria.english.donutabc.ui.dialog.CourseReviewDialog;
import com.ixleria.english.donutabc.ui.view.PizzaView;
import com.ixleria.english.donutabc.ui.vip.CourseGameAcitvity;
import com.ixleria.english.donutabc.ui.vip.CourseUnitDownloadRequestCallBack;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class CourseUnitAdapterL40 extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    /**
     * Raw list of UnitUIModel items, cast back in getView; a null list gives zero rows rather than
     * an error.
     */
    private List list;
    /**
     * Grows by one entry for each row view the adapter inflates and is never trimmed, so refresh()
     * and unregister() reach every holder ever created.
     */
    List viewList = new ArrayList();
    ProgressDialog progressDialog;
    /**
     * Border colors indexed by level minus one, so only levels 1 to 6 have an entry; level 1 uses
     * the first color.
     */
    public static final int[] LEVEL_BOARD_COLOR = {Color.parseColor("#fb8d04"), Color.parseColor("#ffd800"), Color.parseColor("#cddb00"), Color.parseColor("#71c256"), Color.parseColor("#05c8c9"), Color.parseColor("#69aafe")};
    /**
     * Supplies the completed-step counts that updateUnitProgress draws in the pie.
     */
    ChildUnitDBControl childUnitDBControl;

    public CourseUnitAdapterL40(FragmentActivity context, List<UnitUIModel> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        childUnitDBControl = ChildUnitDBControl.getInstanc();
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow a unit if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseUnitHolder40 holder;
        // With a null or empty list no row is built, and whatever convertView came in is returned
        // unchanged.
        if(list != null && list.size() > 0) {
            UnitUIModel unitUIModel = (UnitUIModel) list.get(position);
            // Views are built once per position; a recycled convertView keeps its holder, which is
            // rebound to the unit at this position when it was created for another one.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.home_course_unit_item40, null);
                holder = new CourseUnitHolder40(unitUIModel);
                EventBus eventBus = EventBus.getDefault();
                // Each holder is registered with EventBus so onEventMainThread can react to
                // download events for its own unit; unregister() takes them off when the screen
                // is destroyed.
                eventBus.register(holder);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
                // viewList collects every created row in creation order so refresh() can reach
                // them all.
                viewList.add(convertView);
                // These three steps need the views injected first, and updateFace must come after
                // initState because it only draws the state that initState stores on the model.
                holder.initFace();
                holder.initState();
                holder.updateFace();
            } else {
                holder = (CourseUnitHolder40) convertView.getTag();
                // Compares references, not level and unit, so a recycled row handed its own model
                // again skips the rebind; clearing downloadDBModel makes initState look up the
                // record for the new unit.
                if (holder.unitDBModel != unitUIModel) {
                    holder.unitDBModel = unitUIModel;
                    holder.downloadDBModel = null;
                    holder.initFace();
                    holder.initState();
                    holder.updateFace();
                }
            }
            Debug.printline("-------"+unitUIModel.getLevel()+":"+unitUIModel.getUnit());
        }
        return convertView;
    }
    /**
     * Takes every row's holder off the event bus, so the rows and the screen can be freed.
     */
    public void unregister(){
        for(int i =0;i<viewList.size();i++){
            EventBus.getDefault().unregister(((View) viewList.get(i)).getTag());
        }
    }
    /**
     * Rebuilds every created row from the database and download manager, for example after
     * returning to the screen. setWeakReference runs between initState and updateFace so that any
     * download still running reports to the model now bound to the row.
     */
    public void refresh(){
        for(int i =0;i<viewList.size();i++){
            View convertView = (View) viewList.get(i);
            if(convertView !=null) {
                CourseUnitHolder40 holder;
                holder = (CourseUnitHolder40) convertView.getTag();
                if (holder != null) {
                    holder.initState();
                    holder.setWeakReference();
                    holder.updateFace();
                }
            }
        }
    }

    public class CourseUnitHolder40 {
        private UnitUIModel unitDBModel;
        /**
         * Download record for the bound unit; initState and refresh() look it up again when it is
         * null.
         */
        private DownloadDBModel downloadDBModel;
        @ViewInject(R.id.home40l_course_item_iv)
        ImageView courseItem;
        @ViewInject(R.id.home40l_course_unit_name_iv)
        TextView courseUnitName;
        @ViewInject(R.id.home40l_course_item_root)
        public RelativeLayout root;

        public CourseUnitHolder40(UnitUIModel unitUIModel) {
            this.unitDBModel = unitUIModel;
        }

        /**
         * Sets the unit state from the purchase and download data. Unit 6 goes to 4 only when
         * every unit of its level is downloaded and the level is unlocked, else 0. For other
         * units, a user who has not bought the unit gives 0; otherwise the download record
         * decides.
         */
        public void initState() {
            int level = unitDBModel.getLevel();
            int unit = unitDBModel.getUnit();
            UserDBControl userDBControl = UserDBControl.getInstanc();
            // findUserDBModel may return null; the unit 6 branch treats a null user as not having
            // unlocked the level, while the other branch treats a null user as having bought the unit.
            UserDBModel userDBModel = userDBControl.findUserDBModel();
            if (unit == 6) {
                boolean IsDown = AppService.getDownloadManager().getDownloadDBControl().checkCourseLevelAllDown(1, unitDBModel.getLevel());
                if(!IsDown){
                    unitDBModel.setState(0);
                } else if (userDBModel != null && userDBModel.isUnLockLevel(level)){
                    unitDBModel.setState(4);
                } else {
                    unitDBModel.setState(0);
                }
            } else{
                if (userDBModel != null && (!userDBModel.isBuyUnit(level, unit))) {
                    unitDBModel.setState(0);
                }else {
                    // Records are keyed by class 1 and the text "level_unit", so level 2, unit 3
                    // looks up "2_3". With no record at all, the unit can be downloaded and gets
                    // state 1.
                    downloadDBModel = AppService.getDownloadManager().getDownloadDBModelByClazzAndType(1, level + "_" + unit);
                    if (downloadDBModel != null) {
                        long downloadProgress = downloadDBModel.getDownloadProgress();
                        long fileSize = downloadDBModel.getFileLength();
                        int localstate = downloadDBModel.getLocalstate();
                        // A length of 0 means the download never got its size: an attached handler
                        // gives state 2, otherwise state 1, and the record's local state is saved
                        // as -1.
                        if (fileSize == 0) {
                            if (downloadDBModel.getHandler() != null) {
                                unitDBModel.setState(2);
                            } else {
                                unitDBModel.setState(1);
                                downloadDBModel.setLocalstate(-1);
                                AppService.getDownloadManager().getDownloadDBControl().updata(downloadDBModel);
                            }
                        } else if (downloadProgress < fileSize) {
                            if (downloadDBModel.getHandler() != null) {
                                unitDBModel.setState(3);
                            } else {
                                unitDBModel.setState(1);
                            }
                        } else if (downloadProgress == fileSize) {
                            // A complete record still needs its file on disk. If the file is gone,
                            // the unit drops back to 1 and local state 0 is saved; with the file
                            // present it becomes 4.
                            if (localstate == 5) {
                                boolean isFile = AppService.getDownloadManager().checkLocalStrageHasDownItem(downloadDBModel);
                                if (!isFile) {
                                    unitDBModel.setState(1);
                                    downloadDBModel.setLocalstate(0);
                                    AppService.getDownloadManager().getDownloadDBControl().updata(downloadDBModel);
                                } else {
                                    unitDBModel.setState(4);
                                }
                            } else if (downloadDBModel.getHandler() != null) {
                                unitDBModel.setState(3);
                            } else {
                                unitDBModel.setState(1);
                                downloadDBModel.setLocalstate(0);
                                AppService.getDownloadManager().getDownloadDBControl().updata(downloadDBModel);
                            }
                        }
                    } else {
                        unitDBModel.setState(1);
                    }
                }
            }
        }
        /**
         * Runs on the main thread for every registered holder, so each download event reaches all
         * rows. Only while HomeActivity40 is in the foreground and the event is type 0 does a row
         * compare the event's unit with its own by level and unit and redraw on a match.
         */
        public void onEventMainThread(DownloadEvent downloadEvent) {
            if (AppUtils.isForeground(App.ctx, "com.ixleria.english.donutabc.ui.home.HomeActivity40")) {
                switch (downloadEvent.getType()) {
                    case 0:
                        UnitUIModel unitUIModel = (UnitUIModel) downloadEvent.getObj();
                        if (unitUIModel.getLevel() == unitDBModel.getLevel() && unitUIModel.getUnit() == unitDBModel.getUnit()) {
                            refresh();
                        }
                        break;
                }
            }
        }


        @SuppressWarnings("unchecked")
        public void refresh() {
            // The record is fetched lazily here because a row rebound in getView has its cached
            // record cleared.
            if (downloadDBModel == null) {
                int level = unitDBModel.getLevel();
                int unit = unitDBModel.getUnit();
                downloadDBModel = AppService.getDownloadManager().getDownloadDBModelByClazzAndType(1, level + "_" + unit);
            }
            // Nothing changes while the record has no HTTP state. Otherwise the local download
            // state picks the unit state and updateFace redraws.
            HttpHandler.State downloadState = downloadDBModel.getState();
            if (downloadState != null) {
                int localState = downloadDBModel.getLocalstate();
                Debug.printline("CourseUnitAdapter refresh:" + localState);
                switch (localState) {
                    case 0: //正在下载
                        unitDBModel.setState(2);
                        break;
                    case 1://等待下载
                    case 2://开始下载
                        unitDBModel.setState(3);
                        break;
                    case 3://下载失败
                        unitDBModel.setState(1);
                        donwFailure();
                        break;
                    case 4://下载暂停
                        unitDBModel.setState(1);
                        break;
                    case 5://下载完成
                        unitDBModel.setState(4);
                        break;
                }
                updateFace();
            }

        }

        /**
         * Fetches the record afresh, deletes any partial file at its save path, and saves progress
         * 0 with local state -1. A later initState then sees no size and offers the download
         * again.
         */
        private void donwFailure() {
            int level = unitDBModel.getLevel();
            int unit = unitDBModel.getUnit();
            downloadDBModel = AppService.getDownloadManager().getDownloadDBModelByClazzAndType(1, level + "_" + unit);

            String path = downloadDBModel.getFileSavePath();
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            downloadDBModel.setDownloadProgress(0);
            downloadDBModel.setLocalstate(-1);
            AppService.getDownloadManager().getDownloadDBControl().updata(downloadDBModel);
        }

        /**
         * Draws the state chosen by initState or refresh(). States 0 to 3 dim the icon with a
         * translucent white filter and keep the progress pie hidden; 0 shows the lock badge and 1
         * to 3 show the download badge. State 4 clears the filter, hides the badge and shows the
         * progress pie.
         */
        public void updateFace() {
            switch (unitDBModel.getState()) {
                case 0:
                    // Visibility is checked first so the view is only changed when it is hidden.
                    if (home40l_course_item_state_iv.getVisibility() == View.INVISIBLE) {
                        home40l_course_item_state_iv.setVisibility(View.VISIBLE);
                    }
                    home40l_course_item_state_iv.setImageResource(R.drawable.home40l_course_state_lock);
                    courseItem.setColorFilter(Color.argb(100, 255, 255, 255));
                    if(unitProgress.getVisibility()==View.VISIBLE){
                        unitProgress.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 1:
                    courseItem.setColorFilter(Color.argb(100, 255, 255, 255));
                    if (home40l_course_item_state_iv.getVisibility() == View.INVISIBLE) {
                        home40l_course_item_state_iv.setVisibility(View.VISIBLE);
                    }
                    home40l_course_item_state_iv.setImageResource(R.drawable.home40l_course_state_download);
                    if(unitProgress.getVisibility()==View.VISIBLE){
                        unitProgress.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    courseItem.setColorFilter(Color.argb(100, 255, 255, 255));
                    if (home40l_course_item_state_iv.getVisibility() == View.INVISIBLE) {
                        home40l_course_item_state_iv.setVisibility(View.VISIBLE);
                    }
                    home40l_course_item_state_iv.setImageResource(R.drawable.home40l_course_state_download);
                    if(unitProgress.getVisibility()==View.VISIBLE){
                        unitProgress.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 3:
                    courseItem.setColorFilter(Color.argb(100, 255, 255, 255));
                    if (home40l_course_item_state_iv.getVisibility() == View.INVISIBLE) {
                        home40l_course_item_state_iv.setVisibility(View.VISIBLE);
                    }
                    home40l_course_item_state_iv.setImageResource(R.drawable.home40l_course_state_download);
                    if(unitProgress.getVisibility()==View.VISIBLE){
                        unitProgress.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 4:
                    courseItem.clearColorFilter();
                    home40l_course_item_state_iv.setVisibility(View.INVISIBLE);
                    updateUnitProgress();
                    break;
            }

        }
        /**
         * Passes the click to the analytics listener, then asks HomeActivity40 whether a click is
         * already being handled; only when chickClicked returns false does the row react.
         */
        @OnClick(R.id.home40l_course_item_root)
        @Instrumented
        public void onClick(final View v) {
            VdsAgent.onClick(this, v);
            CourseUnitAdapterL40.this.defaultListener.onClick(v);
            boolean isClick = ((HomeActivity40) context).chickClicked();
            if (!isClick) {
                Debug.printline("Click");
                // Bounces the row from scale 1 to 0.7 and back over 200 ms, and only acts once the
                // animation stops, so the next screen opens after the bounce has finished.
                ViewAnimator
                        .animate(root)
                        .scale(1, 0.7f, 1).duration(200)
                        .interpolator(new AccelerateDecelerateInterpolator())
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                int unit = unitDBModel.getUnit();
                                int level = unitDBModel.getLevel();
                                // A unit 6 row in state 0 re-checks whether it may open, state 4
                                // opens the game, and any other state does nothing. Every other
                                // unit passes its icon and model to HomeActivity40 for its own
                                // transition.
                                if (unit == 6) {//review
                                    switch (unitDBModel.getState()){
                                        case 0:
                                            toExChangeUnit();
                                            break;
                                        case 4:
                                            enterUnitCourse();
                                            break;
                                    }
                                } else {
                                    HomeActivity40 homeActivity40 = (HomeActivity40) context;
                                    homeActivity40.toUnitAnimation(courseItem,unitDBModel);
                                }
                            }
                        })
                        .start();
            }
        }

        @ViewInject(R.id.home40l_course_unit_progress)
        PizzaView unitProgress;
        /**
         * The pie is hidden entirely for unit 6. For other units it shows completed steps out of
         * the unit's step count, for example 3 of 8.
         */
        private void updateUnitProgress() {
            unitProgress.setVisibility(View.VISIBLE);
            int unit = unitDBModel.getUnit();
            int level = unitDBModel.getLevel();
            if (unit != 6) {
                int totalProgress = unitDBModel.getSetpNumber();
                int progress = childUnitDBControl.getCompleteNumByLevelAndUnit(level, unit);
                Debug.printline(level+"-"+unit+"---progress:"+progress);
                unitProgress.setData(totalProgress, progress);
            }else{
                unitProgress.setVisibility(View.GONE);
            }
        }

        /**
         * Only starts the game for unit 6, always at step 0. The analytics event id is built from
         * the level, so level 2 sends "l2r".
         */
        private void enterUnitCourse() {
            Debug.printline("进入游戏");
            int unit = unitDBModel.getUnit();
            int level = unitDBModel.getLevel();
            if (unit == 6) {
                Intent intent = new Intent(context, CourseGameAcitvity.class);
                intent.putExtra("level", level);
                intent.putExtra("unit", unit);
                intent.putExtra("step", 0);
                context.startActivity(intent);
                String id = "l" + level + "r";
                MobclickAgent.onEvent(context, id);
            }
        }
        /**
         * Repeats the unit 6 gate from initState at click time. If the level is unlocked by now,
         * the row is redrawn as open; otherwise the review dialog is shown and the state stays 0.
         */
        private void toExChangeUnit() {
            int level = unitDBModel.getLevel();
            if (unitDBModel.getUnit() == 6) {
                boolean IsDown = AppService.getDownloadManager().getDownloadDBControl().checkCourseLevelAllDown(1, unitDBModel.getLevel());
                if (!IsDown) {
                    CourseReviewDialog customExchangeDialog = new CourseReviewDialog(context);
                    customExchangeDialog.show();
                } else {
                    UserDBControl userDBControl = UserDBControl.getInstanc();
                    UserDBModel userDBModel = userDBControl.findUserDBModel();
                    if (userDBModel != null && userDBModel.isUnLockLevel(level)) {
                        unitDBModel.setState(4);
                        updateFace();
                    } else {
                        CourseReviewDialog customExchangeDialog = new CourseReviewDialog(context);
                        customExchangeDialog.show();
                        unitDBModel.setState(0);
                    }
                }
            }
        }
        @ViewInject(R.id.home40l_course_item_state_iv)
        ImageView home40l_course_item_state_iv;

        /**
         * Sets the analytics label and the unit name, then loads the icon from assets and gives it
         * rounded corners with a border in the level's color. A level outside 1 to 6 falls outside
         * LEVEL_BOARD_COLOR.
         */
        public void initFace() {
            int level = unitDBModel.getLevel();
            int unit = unitDBModel.getUnit();
            GrowingIO.setViewContent(courseItem, "level" + level + "unit" + unit);
            courseUnitName.setText(unitDBModel.getUnitNameEN());
            Bitmap bitmap = PhotoUtils.LoadingBitmapfromAsset(context, unitDBModel.getIcon());
            bitmap = PhotoUtils.toRoundCornerwithLine(bitmap, LEVEL_BOARD_COLOR[level - 1], 10);
            courseItem.setImageBitmap(bitmap);
        }
        /**
         * When a download is running for this unit, installs a CourseUnitDownloadRequestCallBack
         * if the manager callback has none. It then tags the callback with a weak reference to the
         * unit model, so the callback can update that model without keeping it alive.
         */
        public void setWeakReference() {
            if (downloadDBModel != null) {
                HttpHandler<File> handler = downloadDBModel.getHandler();
                if (handler != null) {
                    RequestCallBack<File> requestCallBack = handler.getRequestCallBack();
                    if (requestCallBack instanceof DownloadManager.ManagerCallBack) {
                        DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) requestCallBack;
                        if (managerCallBack.getBaseCallBack() == null) {
                            managerCallBack.setBaseCallBack(new CourseUnitDownloadRequestCallBack());
                        }
                    }
                    requestCallBack.setUserTag(new WeakReference<UnitUIModel>(unitDBModel));
                    Debug.printline("level:"+unitDBModel.getLevel() +"unit:"+unitDBModel.getUnit());
                }
            }

        }

    }

    /**
     * Does nothing but report the click to the analytics agent; every row click passes through it
     * before the row's own handling.
     */
    private View.OnClickListener defaultListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
        }
    };
}
