/*
 * Lists the downloads stored under download class 4 in a ListView and lets the user delete one or
 * all of them. onCreateView inflates the layout and keeps the inflater; onActivityCreated loads
 * the list, attaches the adapter and then sets the ListView's height.
 * setListViewHeightBasedOnChildren measures every row, so the ListView becomes tall enough to show
 * all of them. Deletes run in an AsyncTask, and resetData then reloads the list, redraws the rows,
 * recomputes the height and posts an UpdateSDMemoryEvent. Both delete paths skip updating the
 * screen if the fragment has already left its activity.
 */
package com.ixleria.english.donutabc.download;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.service.event.UpdateSDMemoryEvent;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

public final class DownloadMusicFragment extends Fragment {

    @ViewInject(R.id.contener)
    private ListView contener;

    @ViewInject(R.id.delete_all)
    private Button deleteAll;

    /**
     * Raw list that getData replaces; each element is cast to DownloadDBModel when its row is
     * built.
     */
    private List list;

    DownloadMusicListViewAdapter simpleAdapter;
    /**
     * Saved in onCreateView so that rows can be inflated later.
     */
    LayoutInflater inflater;

    public static DownloadMusicFragment newInstance(String content) {
        DownloadMusicFragment fragment = new DownloadMusicFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getData();

        simpleAdapter = new DownloadMusicListViewAdapter();
        contener.setAdapter(simpleAdapter);

        // Must come after the adapter is set, because the height is measured through
        // simpleAdapter.
        setListViewHeightBasedOnChildren();
    }

    private void getData() {
        // Replaces the list with a fresh query; the adapter sees it only after
        // notifyDataSetChanged.
        list = AppService.getDownloadManager().getDownloadedDbModelByClazz(
                4);
    }

    public void resetData() {
        getData();
        simpleAdapter.notifyDataSetChanged();
        // The row count may have changed, so the height is measured again after the redraw.
        setListViewHeightBasedOnChildren();

        EventBus.getDefault().post(new UpdateSDMemoryEvent());
    }

    @Override
    public View onCreateView(
            android.view.LayoutInflater inflater,
            android.view.ViewGroup container,
            android.os.Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_download_music,
                container, false);
        ViewUtils.inject(this, rootView);
        this.inflater = inflater;
        return rootView;
    }

    @Override
    public void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds every row through the adapter's getView with no recycled view, measures each one with
     * unspecified width and height, and sums the heights. For example, three rows of 60 px give
     * 180, and the ListView is set to 200. Each call inflates all the rows again, so the cost
     * grows with the list.
     */
    public void setListViewHeightBasedOnChildren() {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = simpleAdapter;
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, contener);
            listItem.measure(0, 0); // 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = contener.getLayoutParams();
        // A fixed 20 px is added on top of the sum of the row heights.
        params.height = totalHeight
                + (20);
        contener.setLayoutParams(params);
    }

    @OnClick(R.id.delete_all)
    public void deleteAll(View v) {
        if (v.getId() == R.id.delete_all) {

            AlertDialog alert = new AlertDialog.Builder(getActivity())
                    .setTitle("删除提示")
                    .setMessage("确定要删除全部离线音乐")
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            removeAllCourse();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();

            alert.show();
        }
    }

    protected void removeAllCourse() {
        // The spinner is shown in onPreExecute and dismissed in onPostExecute, both on the UI
        // thread, while the removal runs on a worker thread.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(true);
        dialog.setMessage("删除中...");

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                AppService.getDownloadManager().removeDownloadByClass(
                        4);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // A screen left before the delete ends has no window or list left to update.
                if (isAdded()) {
                    dialog.dismiss();
                    resetData();
                }
            }

            @Override
            protected void onPreExecute() {
                // Skips showing the dialog when the activity is finishing, because its window may
                // already be going away.
                if (!getActivity().isFinishing())
                    dialog.show();
            }
        }.execute();
    }

    class DownloadMusicListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Relies on getData having already assigned the list in onActivityCreated.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (list == null || list.size() < 0)
                return convertView;
            DownloadDBModel model = (DownloadDBModel) list.get(position);

            DownloadMusicListViewHolder holder;

            // A new view gets a new holder; a recycled one has its holder pointed at this row's
            // model, so a delete acts on the row now shown.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_download_item,
                        null);

                holder = new DownloadMusicListViewHolder(model);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (DownloadMusicListViewHolder) convertView.getTag();
                holder.setDBModel(model);
            }

            String name = model.getFileName();

            // Every row shows the same audio icon; only the name differs.
            Drawable drawablebg = getActivity().getResources().getDrawable(
                    R.drawable.collect_audio_icon);

            holder.name.setText(name);
            holder.itemIconBg.setImageDrawable(drawablebg);

            return convertView;
        }
    }

    /**
     * Holds one row's views and the model that its delete acts on.
     */
    class DownloadMusicListViewHolder {
        @ViewInject(R.id.item)
        RelativeLayout root;

        @ViewInject(R.id.item_icon)
        ImageView itemIcon;

        @ViewInject(R.id.item_icon_fg)
        ImageView itemIconFg;

        @ViewInject(R.id.item_icon_bg)
        ImageView itemIconBg;

        @ViewInject(R.id.delete_icon)
        Button deletBtn;

        @ViewInject(R.id.name)
        TextView name;

        private DownloadDBModel downloadDBModel;

        public DownloadMusicListViewHolder(DownloadDBModel downloadDBModel) {
            this.downloadDBModel = downloadDBModel;
        }

        public void setDBModel(DownloadDBModel downloadDBModel) {
            this.downloadDBModel = downloadDBModel;
        }

        /**
         * Both ids are bound here, so the handler must check which view was tapped.
         */
        @OnClick({ R.id.item, R.id.delete_icon })
        public void itemonClick(View v) {

            // Tapping the item itself does nothing; only the delete icon acts.
            if (v.getId() == R.id.delete_icon) {
                AlertDialog alert = new AlertDialog.Builder(getActivity())
                        .setTitle("删除提示")
                        .setMessage("确定要删除音频？")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                removeCourse();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();

                alert.show();
            }
        }

        /**
         * Deletes the model currently held by this holder. A DbException is only printed, and the
         * list is reloaded either way, as long as the fragment is still added.
         */
        public void removeCourse() {
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(true);
            dialog.setMessage("删除中...");

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        AppService.getDownloadManager().removeDownload(
                                downloadDBModel);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // A screen left before the delete ends has no window or list left to update.
                    if (isAdded()) {
                        dialog.dismiss();
                        resetData();
                    }
                }

                @Override
                protected void onPreExecute() {
                    if (!getActivity().isFinishing())
                        dialog.show();
                }
            }.execute();
        }
    }
}
