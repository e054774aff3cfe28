/*
 * A row view for one AVVideo: the one-argument constructor inflates previous_video_view into
 * itself and injects its child views. setData then fills the title, a size text and an image
 * loaded from the video's andImagePath file URL.
 */
package com.ixleria.english.donutabc.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.ui.view.ClickImageView;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

@SuppressLint("NewApi")
public class PreviousVideoView extends LinearLayout {

    private LayoutInflater mInflater;
    @ViewInject(R.id.previous_video_title)
    private TextView videoTitleTv;
    @ViewInject(R.id.previous_video_size)
    private TextView videoSizeTv;
    @ViewInject(R.id.previous_video_image)
    private ClickImageView mImage;
    @ViewInject(R.id.previous_video_isdownload)
    private TextView isDownloadTv;
    
    private Context context;

    private AVVideo mVideo;

    public PreviousVideoView(Context context) {
        super(context);
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.previous_video_view, this);
        // Fills the @ViewInject fields from the children just inflated, which setData depends on.
        ViewUtils.inject(this);
    }

    /**
     * These two constructors neither inflate the layout nor inject fields, so setData needs a view
     * built with the one-argument constructor.
     */
    public PreviousVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviousVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds a new BitmapUtils on each call, with memory and disk caching turned on, and loads the
     * full image URL rather than a thumbnail; the size text comes from Utils.byte2KMSize applied
     * to the AVFile size.
     */
    public void setData(AVVideo video) {
        mVideo = video;
        videoTitleTv.setText(video.getString("name"));
        AVFile videoFile = mVideo.getAVFile("videoPath");
        videoSizeTv.setText("大小："+Utils.byte2KMSize(videoFile.getSize()));
        BitmapUtils bitmapUtils = new BitmapUtils(App.ctx);
        bitmapUtils.configMemoryCacheEnabled(true);
        bitmapUtils.configDiskCacheEnabled(true);
        bitmapUtils.configDefaultAutoRotation(true);
        bitmapUtils.display(mImage, video.getAVFile("andImagePath").getUrl());
    }

}
