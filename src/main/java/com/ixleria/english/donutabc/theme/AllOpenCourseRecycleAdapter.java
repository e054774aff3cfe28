/*
 * Binds a list of AVTheme records to grid cards. Each card shows the theme's title, its pageImgNew
 * cover loaded through a caching BitmapUtils, and a label that only the theme matching App's
 * newest theme shows. Clicks go to the listener given to setOnItemClickListener, with the holder's
 * current adapter position.
 */
package com.ixleria.english.donutabc.theme;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Grid cards of open-class themes (cover, title, "this issue" label) for AllOpenCourseActivity44;
 * a tap is handed to the OnRecyclerViewItemClickListener with the card and its position.
 */
public class AllOpenCourseRecycleAdapter extends RecyclerView.Adapter<AllOpenCourseRecycleAdapter.ThemeHolder> {

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    private Context context;
    private List<AVTheme> themeList;
    private BitmapUtils bitmapUtils;
    private OnRecyclerViewItemClickListener onItemClickListener;

    public AllOpenCourseRecycleAdapter(Context context, List<AVTheme> themeList) {
        this.context = context;
        this.themeList = themeList;
        // One loader per adapter with memory and disk cache on; the same placeholder shows while
        // an image loads and after a load fails.
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configMemoryCacheEnabled(true);
        bitmapUtils.configDiskCacheEnabled(true);
        bitmapUtils.configDefaultLoadingImage(R.drawable.video_default40);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.video_default40);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.all_open_course_gv_item, parent, false);
        return new ThemeHolder(view);
    }

    @Override
    public void onBindViewHolder(final ThemeHolder holder, int position) {
        AVTheme avTheme = themeList.get(position);
        holder.courseName_tv.setText(avTheme.getString("title"));
        // Compared by objectId, so the label matches even when the newest theme is a different
        // object instance. A null newest theme or a null id hides every label.
        AVTheme newest = App.getInstance().getNewEastTheme();
        boolean isNewest = newest != null && newest.getObjectId() != null
                && newest.getObjectId().equals(avTheme.getObjectId());
        // INVISIBLE rather than GONE keeps the label's space in the card whether or not it shows.
        holder.nowThemeImg.setVisibility(isNewest ? View.VISIBLE : View.INVISIBLE);
        AVFile file = avTheme.getAVFile("pageImgNew");
        if (file != null && file.getUrl() != null) {
            bitmapUtils.display(holder.iconImg, file.getUrl());
        } else {
            // Set explicitly because a recycled holder would otherwise keep the previous theme's
            // cover.
            holder.iconImg.setImageResource(R.drawable.video_default40);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than at bind time, so inserts or
                // removals since binding do not report the wrong index. NO_POSITION covers a card
                // that is being removed.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid.
        return themeList == null ? 0 : themeList.size();
    }

    static class ThemeHolder extends RecyclerView.ViewHolder {
        ImageView iconImg;
        TextView courseName_tv;
        ImageView nowThemeImg;

        ThemeHolder(View itemView) {
            super(itemView);
            iconImg = (ImageView) itemView.findViewById(R.id.open_course_item_img);
            courseName_tv = (TextView) itemView.findViewById(R.id.open_course_item_text);
            nowThemeImg = (ImageView) itemView.findViewById(R.id.view_alltheme_item_benqi_label);
        }
    }
}
