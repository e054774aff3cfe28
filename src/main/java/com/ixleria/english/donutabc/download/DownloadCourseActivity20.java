/*
 * Shows the course units the user has downloaded and bought in a three-column RecyclerView grid,
 * with a bar and text for external storage use. It supports deleting one unit or all course
 * downloads. onCreate injects the views, fills the shared list through getData and hands that same
 * list object to the adapter. Later refreshes go through resetData, which refills the list in
 * place and rebinds the grid. The isDeleteShowing flag is shared by the activity and both adapters
 * and decides at bind time whether each item's delete icon shows. Deletions run in AsyncTasks
 * whose onPostExecute refreshes the list and storage display, unless onDestroy has already cleared
 * the adapter.
 */
package com.ixleria.english.donutabc.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UnitUIModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.service.event.UpdateSDMemoryEvent;
import com.ixleria.english.donutabc.ui.dialog.ClearDownloadDialog;
import com.ixleria.english.donutabc.ui.home.CourseUnitAdapterL40;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnLongClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DownloadCourseActivity20 extends Activity {
    public static DownloadCourseActivity20 newInstance(String content) {
        DownloadCourseActivity20 fragment = new DownloadCourseActivity20();
        return fragment;
    }

    @ViewInject(R.id.download_course_deleteall_btn)
    private Button download_course_deleteall_btn;

    @ViewInject(R.id.download_course_back_btn)
    private Button download_course_back_btn;

    @ViewInject(R.id.gridview_layout)
    private RecyclerView gridView;

    @ViewInject(R.id.download_course_bottom_layout)
    private RelativeLayout deleteAllLayout;
    /**
     * Raw list of DownloadDBModel shared by reference with the adapter; getData clears and refills
     * this same object rather than replacing it.
     */
    private List list;
    LayoutInflater myInflater;
    DownloadCourseGridViewAdapterNew adapter;
    /**
     * Cache from a "level_unit" key to its UnitUIModel, read only by the BaseAdapter's
     * getUnitUIModel.
     */
    private Map<String, UnitUIModel> modelMap;

    /**
     * Delete mode: set by the bottom button and by long press, cleared by the button or the back
     * key, and read by every bind.
     */
    private boolean isDeleteShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_download_course);
        ViewUtils.inject(this);

        // Created before getData and adapter setup so the cache exists before any item is bound.
        modelMap = new HashMap();

        // Must run before the adapter is built so that a non-null list is passed to it.
        getData();

        GridLayoutManager mgr = new GridLayoutManager(this, 3);
        gridView.setLayoutManager(mgr);

        // The cast keeps the same list object, so in-place refills by getData show up here after
        // notifyDataSetChanged.
        adapter = new DownloadCourseGridViewAdapterNew((ArrayList) list);
        gridView.setAdapter(adapter);

        myInflater = LayoutInflater.from(getApplicationContext());
        // These two views are looked up by hand, not injected; they must be set here because
        // onResume calls showRam after onCreate.
        sdcard_ram_progress = (ProgressBar) findViewById(R.id.sdcard_ram_progress);
        sdcard_ram_text = (TextView) findViewById(R.id.sdcard_ram_text);
    }

    TextView sdcard_ram_text;
    ProgressBar sdcard_ram_progress;
    @SuppressLint("NewApi")
    private void showRam() {
        long total = AppUtils.getTotalExternalMemorySize();
        long available = AppUtils.getAvailableExternalMemorySize();
        // Example: total 32 GB and available 8 GB give used 24 GB and progress 75.
        long used  = total - available;
        String avaleableStr = Formatter.formatFileSize(App.ctx, available);
        String usedStr = Formatter.formatFileSize(App.ctx, used);
        sdcard_ram_text.setText("SD卡已用空间" + usedStr  + "/" + "剩余空间" + avaleableStr);
        // If total is 0, the float division gives NaN and the int cast below turns it into 0.
        float progress = ((float)used / (float) total)*(100f);
        Debug.printline("progress:"+progress);
        sdcard_ram_progress.setProgress((int)progress);
        // Primary and secondary progress get the same value, so both layers end at the used share.
        sdcard_ram_progress.setSecondaryProgress((int)progress);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While delete mode is on, back leaves delete mode and consumes the key instead of closing
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && isDeleteShowing) {
            isDeleteShowing = false;
            deleteAllLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onResume() {
        super.onResume();
        // Storage is recomputed on every resume, so space freed elsewhere is shown on return.
        showRam();
        MobclickAgent.onPageStart("课程下载管理"); //统计页面
        MobclickAgent.onResume(this);          //统计时长

    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("课程下载管理");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void getData() {
        // Clearing instead of reassigning keeps the adapter's reference to this list valid.
        if (list == null)
            list = new ArrayList<DownloadDBModel>();
        else
            list.clear();

        // removeAllCourse clears the same class.
        List<DownloadDBModel> srclist = AppService.getDownloadManager().getDownloadedDbModelByClazz(DownloadManager.FILE_TYPE_COURSE);

        // The user record is fetched once and checked against every downloaded entry.
        UserDBModel userDBModel = UserDBControl.getInstanc().findUserDBModel();
        for (int i = 0; i < srclist.size(); i++) {
            DownloadDBModel downloadDBModel = srclist.get(i);
            // The type string is read as "level_unit", for example "2_5" gives level 2 and unit 5.
            // A non-numeric part throws NumberFormatException, and a string without "_" throws
            // ArrayIndexOutOfBoundsException.
            String[] types = downloadDBModel.getType().split("_");
            int level = Integer.parseInt(types[0]);
            int unit = Integer.parseInt(types[1]);
            // Only units the user has bought are listed; other downloads stay on disk but are
            // hidden.
            boolean isbuy = userDBModel.isBuyUnit(level, unit);
            if (isbuy) {
                list.add(downloadDBModel);
            }
        }
    }

    public void resetData() {
        // Adapter is null after onDestroy, so the list is not refilled then. The memory event is
        // still posted so other subscribers update.
        if (adapter != null) {
            getData();
            adapter.notifyDataSetChanged();
        }
        EventBus.getDefault().post(new UpdateSDMemoryEvent());
    }

    /**
     * One handler serves three buttons, told apart by view id.
     */
    @OnClick({R.id.delete_all, R.id.download_course_deleteall_btn, R.id.download_course_back_btn})
    public void deleteAll(View v) {
        if (v.getId() == R.id.delete_all) {
            // Deletion of everything waits for the dialog's clear button; closing the dialog
            // deletes nothing.
            ClearDownloadDialog dialog = new ClearDownloadDialog(this, new ClearDownloadDialog.ClearDownloadCallback() {
                @Override
                public void onClearBtnClicked() {
                    removeAllCourse();
                }
            }, 1);
            dialog.show();
        } else if (v.getId() == R.id.download_course_deleteall_btn) {
            // The bottom bar follows the flag, and the rebind below shows or hides every item's
            // delete icon to match.
            isDeleteShowing = !isDeleteShowing;
            if (isDeleteShowing)
                this.deleteAllLayout.setVisibility(View.VISIBLE);
            else
                deleteAllLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.download_course_back_btn) {
            this.finish();
        }
    }

    protected void removeAllCourse() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(true);
        dialog.setMessage("删除中...");
        // Deletion runs off the UI thread. onPreExecute shows the spinner first and onPostExecute
        // updates the views, both on the UI thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                AppService.getDownloadManager().removeDownloadByClass(1);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // A null adapter means the activity was destroyed during the task, so nothing is
                // touched, the dialog included.
                if (adapter == null) return;
                dialog.dismiss();
                resetData();
                showRam();
            }

            @Override
            protected void onPreExecute() {
                // The spinner is not shown if the activity is already finishing, because its
                // window is going away.
                if (!isFinishing() && dialog instanceof ProgressDialog) {
                    VdsAgent.showDialog((ProgressDialog) dialog);
                }
            }
        }.execute();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing these fields makes any deletion task still running return early in its
        // onPostExecute.
        gridView = null;
        list = null;
        adapter = null;
        System.gc();
    }

    /**
     * ListView-style adapter over the same shared list. It caches unit models in modelMap and
     * draws the icon with rounded corners edged in the level's color.
     */
    class DownloadCourseGridViewAdapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // With an empty or null list, the passed convertView is returned unchanged, which may
            // be null.
            if (list != null && list.size() > 0) {
                DownloaedCourseGriveViewHolder holder = null;
                DownloadDBModel model = (DownloadDBModel) list.get(position);
                // A new row is inflated and injected once, with its holder kept as the tag. A
                // recycled row only swaps in the new model.
                if (convertView == null) {
                    convertView = myInflater.inflate(R.layout.download_course_gridview_child20, null);
                    holder = new DownloaedCourseGriveViewHolder(model);
                    ViewUtils.inject(holder, convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (DownloaedCourseGriveViewHolder) convertView.getTag();
                    holder.setDBModel(model);
                }
                // INVISIBLE rather than GONE keeps the icon's space, so item layout does not shift
                // when delete mode toggles.
                if (isDeleteShowing) {
                    convertView.findViewById(R.id.delete).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.delete).setVisibility(View.INVISIBLE);
                }
                String[] types = model.getType().split("_");
                int level = Integer.parseInt(types[0]);
                int unit = Integer.parseInt(types[1]);

                holder.level = level;
                holder.unit = unit;

                try {
                    UnitUIModel unitmodel = getUnitUIModel(level, unit);

                    // The holder keeps the model's background id minus one.
                    int bgid = unitmodel.getBgid() - 1;
                    holder.bgid = bgid;

                    holder.name.setText(unitmodel.getUnitNameEN());
                    holder.nameEn = unitmodel.getUnitNameEN();
                    holder.nameCh = unitmodel.getUnitNameCH();

                    // Colors are indexed by level minus one, so level 1 uses entry 0. The corner
                    // radius is 10.
                    holder.image.setImageBitmap(PhotoUtils.toRoundCornerwithLine(PhotoUtils.LoadingBitmapfromAsset(DownloadCourseActivity20.this, unitmodel.getIcon()), CourseUnitAdapterL40.LEVEL_BOARD_COLOR[level - 1], 10));
                    // A zero-length scale from 0 to 1 restores full size on a recycled row whose
                    // image was shrunk by the delete animation.
                    ViewAnimator.animate(holder.image).scale(0.0f, 1.0f)
                            .duration(0)
                            .start();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            return convertView;
        }

        private UnitUIModel getUnitUIModel(int level, int unit) {
            UnitUIModel unitUIModel = null;
            String key = level + "_" + unit;
            // A null lookup result is cached as well, since containsKey is then true and the
            // database is not asked again.
            if (modelMap.containsKey(key)) {
                unitUIModel = modelMap.get(key);
            } else {
                unitUIModel = AppService.getUnitManager().getUnitDBModelByLevelAndUnit(level, unit);
                modelMap.put(key, unitUIModel);
            }
            return unitUIModel;
        }
    }

    /**
     * Row holder for the BaseAdapter. It keeps the row's model and handles its delete tap and long
     * press.
     */
    class DownloaedCourseGriveViewHolder {

        private DownloadDBModel downloadDBModel;
        public DownloaedCourseGriveViewHolder(DownloadDBModel downloadDBModel) {
            this.downloadDBModel = downloadDBModel;
        }

        public void setDBModel(DownloadDBModel downloadDBModel) {
            this.downloadDBModel = downloadDBModel;
        }

        @ViewInject(R.id.image)
        ImageView image;

        @ViewInject(R.id.name)
        TextView name;

        @OnClick(R.id.delete)
        public void gridItemOnClick(final View view) {
            // isShown limits deletion to icons actually on screen, that is, in delete mode.
            if (view.getId() == R.id.delete && view.isShown()) {
                // The icon is disabled and hidden during the animation so a second tap cannot
                // start another deletion. onStop makes it clickable again.
                view.setClickable(false);
                view.setVisibility(View.INVISIBLE);
                // The image shrinks to nothing over 200 ms with an anticipating pull-back, and
                // only then is the course removed.
                ViewAnimator.animate(image).scale(1.0f, 0.0f)
                        .duration(200)
                        .interpolator(new AnticipateInterpolator())
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                view.setClickable(true);
                                removeCourse();
                            }
                        })
                        .start();
            }
        }

        @OnLongClick(R.id.grid_item_main)
        public boolean gridIitemonLongClick(View view) {

            // Long press always turns delete mode on, never off. Leaving it is done with the
            // bottom button or back.
            isDeleteShowing = true;
            adapter.notifyDataSetChanged();
            deleteAllLayout.setVisibility(View.VISIBLE);
            return true;
        }

        int level;
        int unit;
        int bgid;
        String nameEn;
        String nameCh;

        //删除课程
        public void removeCourse() {
            // Removes this holder's current model. A DbException is only logged, and the list and
            // storage are refreshed either way.
            final ProgressDialog dialog = new ProgressDialog(DownloadCourseActivity20.this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(true);
            dialog.setMessage("删除中...");
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        AppService.getDownloadManager().removeDownload(downloadDBModel);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Skipped entirely once the activity is destroyed, since the adapter is then
                    // null.
                    if (adapter == null) return;
                    dialog.dismiss();
                    resetData();
                    showRam();
                }

                @Override
                protected void onPreExecute() {
                    if (!isFinishing() && dialog instanceof ProgressDialog) {
                        VdsAgent.showDialog((ProgressDialog) dialog);
                    }
                }
            }.execute();

        }

    }

    /**
     * Grid adapter in use. Unlike the BaseAdapter, it asks the unit manager on every bind without
     * the cache and shows the icon without rounding.
     */
    class DownloadCourseGridViewAdapterNew extends RecyclerView.Adapter<DownloadCourseGridViewAdapterNew.ViewHolder> {

        private DownloadCourseGridViewAdapterNew() {
        }

        /**
         * Same object as the activity's list, so resetData's in-place refill changes what this
         * adapter shows.
         */
        ArrayList<DownloadDBModel> downloadDBModels;

        public DownloadCourseGridViewAdapterNew(ArrayList<DownloadDBModel> downloadDBModels) {
            this.downloadDBModels = downloadDBModels;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(DownloadCourseActivity20.this).inflate(R.layout.download_course_gridview_child20, parent, false);
            ViewHolder viewHolder=new ViewHolder(view);
            viewHolder.image = (ImageView) view.findViewById(R.id.image);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.delete = (ImageView) view.findViewById(R.id.delete);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final DownloadDBModel model = downloadDBModels.get(position);
            if (isDeleteShowing) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.INVISIBLE);
            }
            // Same "level_unit" parsing as getData, with the same exceptions on a malformed type.
            String[] types = model.getType().split("_");
            int level = Integer.parseInt(types[0]);
            int unit = Integer.parseInt(types[1]);

            holder.level = level;
            holder.unit = unit;
            Debug.printline("level:" + level + "--unit:" + unit);
            try {
                // Not cached, so each bind costs one unit lookup.
                UnitUIModel unitmodel = AppService.getUnitManager().getUnitDBModelByLevelAndUnit(level, unit);
                int bgid = unitmodel.getBgid() - 1;

                holder.bgid = bgid;

                holder.nameEn = unitmodel.getUnitNameEN();
                holder.nameCh = unitmodel.getUnitNameCH();

                holder.name.setText(holder.nameEn);

                String iconPath = unitmodel.getIcon();
                Debug.printline("课程管理iconPath:" + iconPath);
                holder.image.setImageBitmap(PhotoUtils.LoadingBitmapfromAsset(DownloadCourseActivity20.this, iconPath));

            } catch (NullPointerException e) {
                // A missing unit model leaves the row's name and image as they were, possibly from
                // a recycled item.
                e.printStackTrace();
            }

            // The listener is set again on every bind and captures this position's model, so a
            // recycled holder deletes the item it now shows.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Taps count only when the icon is visible, that is, in delete mode.
                    if (holder.delete.getVisibility() == View.VISIBLE) {
                        removeCourse(model);
                    }
                }
            });
        }

        /**
         * Deletes one download in the background, then refreshes list, grid and storage on the UI
         * thread. A DbException is logged and the refresh still runs.
         */
        public void removeCourse(final DownloadDBModel downloadDBModel) {
            final ProgressDialog dialog = new ProgressDialog(DownloadCourseActivity20.this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(true);
            dialog.setMessage("删除中...");
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        AppService.getDownloadManager().removeDownload(downloadDBModel);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Returns early after onDestroy, when the adapter field is null.
                    if (adapter == null) return;
                    dialog.dismiss();
                    resetData();
                    showRam();
                }

                @Override
                protected void onPreExecute() {
                    if (!isFinishing() && dialog instanceof ProgressDialog) {
                        VdsAgent.showDialog((ProgressDialog) dialog);
                    }
                }
            }.execute();
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so the count changes after each resetData.
            return downloadDBModels.size();
        }
        /**
         * Holds the three views found in onCreateViewHolder, plus the level, unit, background id
         * and names filled in on each bind.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView image;

            TextView name;
            ImageView delete;
            int level;
            int unit;
            int bgid;
            String nameEn;
            String nameCh;
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

    }
}
