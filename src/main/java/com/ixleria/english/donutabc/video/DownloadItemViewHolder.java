/*
 * Caches child views of one video row inflated from previous_video_view, each looked up by
 * findViewById on its first request and kept afterwards. DownloadListAdapter stores one holder in
 * each row's tag, so recycled rows reuse these references instead of searching the view tree on
 * every bind. A lookup that finds nothing leaves the field null and is retried on the next call.
 */
package com.ixleria.english.donutabc.video;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleria.english.donutabc.R;

public class DownloadItemViewHolder {
    private View baseView;

    private ImageView itemVideoImageView;
    private TextView itemNameView;
    private TextView itemDescribeView;
    private TextView itemFileSizeView;
    private ImageView itemDownLoadedView;
    private Button itemDeleteBtn;
    private ImageView itemImage;
    private ImageButton itemSelectImage;

    private RelativeLayout itemSelectLayout;

    /**
     * baseView must be the root of the inflated row, since every getter searches under it.
     */
    public DownloadItemViewHolder(View baseView) {
        this.baseView = baseView;
    }

    /**
     * This getter and getItemImageView both resolve R.id.previous_video_image, so they return the
     * same view while caching it in separate fields.
     */
    public ImageView getItemVideoImageView() {
        if (itemVideoImageView == null) {
            itemVideoImageView = (ImageView) baseView.findViewById(R.id.previous_video_image);
        }
        return itemVideoImageView;
    }

    public TextView getItemNameView() {
        if (itemNameView == null) {
            itemNameView = (TextView) baseView.findViewById(R.id.previous_video_title);
        }
        return itemNameView;
    }

    public TextView getItemDescribeView() {
        if (itemDescribeView == null) {
            itemDescribeView = (TextView) baseView.findViewById(R.id.previous_video_describe);
        }
        return itemDescribeView;
    }

    public TextView getItemFileSizeView() {
        if (itemFileSizeView == null) {
            itemFileSizeView = (TextView) baseView.findViewById(R.id.previous_video_size);
        }
        return itemFileSizeView;
    }

    /**
     * Here the downloaded indicator is an ImageView, which the adapter sets to a not-downloaded or
     * done background.
     */
    public ImageView getItemDownLoadedView() {
        if (itemDownLoadedView == null) {
            itemDownLoadedView = (ImageView) baseView.findViewById(R.id.previous_video_isdownload);
        }
        return itemDownLoadedView;
    }

    public Button getItemDeleteBtn() {
        if (itemDeleteBtn == null) {
            itemDeleteBtn = (Button) baseView
                    .findViewById(R.id.previous_delete_btn);
        }
        return itemDeleteBtn;
    }

    public ImageView getItemImageView() {
        if (itemImage == null) {
            itemImage = (ImageView) baseView.findViewById(R.id.previous_video_image);
        }
        return itemImage;
    }

    /**
     * Selection toggle whose background the adapter switches between circle and circle_bk from the
     * item's deleteSelect flag.
     */
    public ImageButton getItemSelectImage() {
        if (itemSelectImage == null) {
            itemSelectImage = (ImageButton) baseView.findViewById(R.id.previous_video_select_image);
        }
        return itemSelectImage;
    }

    /**
     * The adapter shows or hides this layout according to
     * PreviousVideoFragment.mSelf.mbDisplayDelete.
     */
    public RelativeLayout getItemSelectLayout() {
        if (itemSelectLayout == null) {
            itemSelectLayout = (RelativeLayout) baseView.findViewById(R.id.previous_video_select_layout);
        }
        return itemSelectLayout;
    }
}
