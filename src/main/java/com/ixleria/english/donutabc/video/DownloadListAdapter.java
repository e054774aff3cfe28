/*
 * Adapter for the previous-video list. getView reuses or inflates a row, binds thumbnail, name,
 * description, size and downloaded icon from DownloadItemData, and wires the delete button and
 * selection toggle. Resources, toasts and redraws go through PreviousVideoFragment's static
 * mContext and mSelf, so both must be set before the list draws. Deleting removes the local file
 * named by the last segment of the video URL under external storage /donut/download/, marks the
 * item not downloaded and asks the fragment's adapter to redraw; the toggle flips the item's
 * deleteSelect flag, and the selection column shows only while the fragment's delete mode is on.
 */
package com.ixleria.english.donutabc.video;

import android.app.Activity;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.util.Debug;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.List;

public class DownloadListAdapter extends ArrayAdapter<DownloadItemData> {

    private ListView mListView;

    public DownloadListAdapter(Activity context,
                               List<DownloadItemData> books, ListView listView) {
        // Resource id 0 is passed because getView inflates its own row, so ArrayAdapter's default
        // row creation is not used.
        super(context, 0, books);
        mListView = listView;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        // The constructor only accepts an Activity, so this cast holds and gives access to its
        // layout inflater.
        Activity activity = (Activity) getContext();
        DownloadItemViewHolder viewHolder;
        View rowView = convertView;
        // A null convertView means there is no row to recycle: inflate one and store a new holder
        // in its tag; otherwise the tag holds the holder from an earlier call.
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflated without a parent, so the root element's layout_ attributes are not applied.
            rowView = inflater.inflate(R.layout.previous_video_view,
                    null);

            viewHolder = new DownloadItemViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (DownloadItemViewHolder) rowView.getTag();
        }

        final DownloadItemData data = getItem(position);

        // set image
        ImageView itemVideoImageView = viewHolder.getItemVideoImageView();
        // A new BitmapUtils is built on every bind, with memory and disk caches on, and display
        // loads the image at the item's URL into the view.
        BitmapUtils bitmapUtils = new BitmapUtils(PreviousVideoFragment.mContext);
        bitmapUtils.configMemoryCacheEnabled(true);
        bitmapUtils.configDiskCacheEnabled(true);
        bitmapUtils.configDefaultAutoRotation(true);
        Debug.print("image url is: " + data.getImageUrl());
        bitmapUtils.display(itemVideoImageView, data.getImageUrl());

        // set name
        TextView itemNameView = viewHolder.getItemNameView();
        itemNameView.setText(data.getName());

        // set describe
        TextView itemDescribeView = viewHolder.getItemDescribeView();
        itemDescribeView.setText(data.getDescripte());

        // set file size
        TextView itemFileSizeView = viewHolder.getItemFileSizeView();
        itemFileSizeView.setText(data.getFileSize());

        // set downloded
        ImageView itemDownLoadedView = viewHolder
                .getItemDownLoadedView();

        // The downloaded state is a display string: exactly "未下载" picks the not-downloaded icon,
        // any other value the done icon; a null value would throw here.
        if (data.getDownLoaded().equals("未下载")) {
            itemDownLoadedView.setBackgroundDrawable(PreviousVideoFragment.mSelf.getResources().getDrawable(R.drawable.previous_download_not));
        } else {
            itemDownLoadedView.setBackgroundDrawable(PreviousVideoFragment.mSelf.getResources().getDrawable(R.drawable.previous_download_ok));
        }

        // 删除按钮事件
        Button itemDeleteBtn = viewHolder.getItemDeleteBtn();
        // The listener is replaced on every bind so a recycled row acts on this position's item,
        // not the one it showed before.
        itemDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uppercase "HTTP" is lowered, then everything up to the last "/" is dropped; e.g.
                // a URL ending in /videos/a.mp4 gives <external storage>/donut/download/a.mp4, and
                // a URL with no "/" keeps the whole string as the name.
                String url = data.getUrl().replace("HTTP", "http");
                url = url.substring(url.lastIndexOf("/") + 1);
                String path = Environment.getExternalStorageDirectory()
                        .getPath();
                path += "/donut/download/";
                path += url;
                File f = new File(path);
                Debug.print("path:" + path);
                //删除文件
                if (f.exists()) {
                    f.delete();
                    Toast.makeText(PreviousVideoFragment.mContext, "已经成功删除视频文件！", Toast.LENGTH_SHORT).show();
                    data.setDownLoaded("未下载");
                    PreviousVideoFragment.mSelf.mAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(PreviousVideoFragment.mContext, "还未下载此视频文件！", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // 删除选择
        final ImageButton itemSelectImage = viewHolder.getItemSelectImage();
        itemSelectImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view == itemSelectImage) {
                    // The new background is chosen from the flag before it flips: true switches to
                    // circle_bk and false to circle, matching the binding below after the flip.
                    if (data.getDeleteSelect()) {
                        itemSelectImage.setBackgroundDrawable(PreviousVideoFragment.mSelf.getResources().getDrawable(R.drawable.circle_bk));
                    } else {
                        itemSelectImage.setBackgroundDrawable(PreviousVideoFragment.mSelf.getResources().getDrawable(R.drawable.circle));
                    }
                    data.setDeleteSelect(!data.getDeleteSelect());
                }
            }
        });
        // Set from the flag on every bind because rows are recycled; otherwise a reused row would
        // keep the previous item's selection look.
        if (data.getDeleteSelect()) {
            itemSelectImage.setBackgroundDrawable(PreviousVideoFragment.mSelf.getResources().getDrawable(R.drawable.circle));
        } else {
            itemSelectImage.setBackgroundDrawable(PreviousVideoFragment.mSelf.getResources().getDrawable(R.drawable.circle_bk));
        }

        // 删除按钮
        RelativeLayout itemSelectLayout = viewHolder.getItemSelectLayout();
        // Every row follows the fragment's delete mode, so toggling it and redrawing shows or
        // hides the selection column for the whole list.
        if (PreviousVideoFragment.mSelf.mbDisplayDelete) {
            itemSelectLayout.setVisibility(View.VISIBLE);
        } else {
            itemSelectLayout.setVisibility(View.GONE);
        }

        return rowView;
    }
}
