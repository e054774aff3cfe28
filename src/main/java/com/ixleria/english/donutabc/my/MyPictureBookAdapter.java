/*
 * Adapter for a classic list view that shows the same picture-book cells as MyActivity's grid, but
 * reads covers from a local file path through PhotoUtils instead of Glide. Each getView call
 * reuses or inflates a cell, sets its title and cover, and installs a new click listener. That
 * listener reports the tap to the GrowingIO agent, animates the cover, opens the story screen, and
 * re-enables the cover 500 ms later. The re-enable goes through MyActivity's handler, so the
 * context passed in must be a MyActivity.
 */
package com.ixleria.english.donutabc.my;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.model.MyPictureBookDBModel;
import com.ixleria.english.donutabc.reading.StoryBookActivity;
import com.ixleria.english.donutabc.ui.view.AutoAjustSizeTextView;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MyPictureBookAdapter extends BaseAdapter {
    List<MyPictureBookDBModel> list;
    Context context;

    public MyPictureBookAdapter(Context context, List<MyPictureBookDBModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // If the list is null or empty, nothing is bound and convertView is returned as received,
        // which may be null.
        if (list != null && list.size() > 0) {
            final MyPictureBookDBModel downloadDBModel = list.get(position);
            // A recycled view is reused as is; only a first-time cell is inflated, and it is
            // inflated without a parent.
            if (convertView == null) {
                //绑定数据
                convertView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.my_picture_book_item, null);
            }
            final ImageView storybook_book = (ImageView) convertView.findViewById(R.id.storybook_book);
            // A new listener is set on every call, so a recycled cell captures the model for its
            // current position and not the one it showed before.
            storybook_book.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    // Reports the click to GrowingIO before the cover is disabled and animated.
                    VdsAgent.onClick(this, view);
                    view.setClickable(false);
                    //对按钮进行放大缩小的动画
                    ViewAnimator
                            .animate(storybook_book)
                            .scale(1f, 0.7f, 1f)
                            .duration(200)
                            .interpolator(new AccelerateDecelerateInterpolator())
                            .onStop(new AnimationListener.Stop() {
                                @Override
                                public void onStop() {
                                    Debug.printline("进入故事");
                                    // Both casts assume the adapter was built with a MyActivity
                                    // context; any other context throws when the animation ends.
                                    StoryBookActivity.toStoryBookActivity((Activity) context, storybook_book, downloadDBModel);
                                    ((MyActivity) context).handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            storybook_book.setClickable(true);
                                        }
                                    }, 500);
                                }
                            })
                            .start();
                }
            });


            String name = downloadDBModel.getTitle();
            TextView autoAjustSizeTextView  = (TextView)convertView.findViewById(R.id.my_pic_book_item_name);
            autoAjustSizeTextView.setText(name);

            String savepath = downloadDBModel.getImage();
            // When the cover file is missing, the image is left unchanged, so a recycled cell
            // keeps the cover it showed before.
            if (ImageUtils.isFileExists(savepath)) {
                Bitmap bitmap = PhotoUtils.getImageThumbnail(savepath, 300, 300);
                storybook_book.setImageBitmap(bitmap);
            }


        }
        return convertView;
    }


    /**
     * Fills a cell's title and cover the same way getView does, from the model given at
     * construction; initFace needs both annotated views to be injected before it runs.
     */
    public class MyPictureBookHolder {
        @ViewInject(R.id.storybook_book)
        ImageView storybook_book;
        @ViewInject(R.id.my_pic_book_item_name)
        AutoAjustSizeTextView my_pic_book_item_name;
        public  MyPictureBookDBModel downloadDBModel;
        public MyPictureBookHolder(MyPictureBookDBModel downloadDBModel) {
            this.downloadDBModel = downloadDBModel;
        }
        public void initFace() {
            String name = downloadDBModel.getTitle();
            my_pic_book_item_name.setText(name);

            String savepath = downloadDBModel.getImage();
            if (ImageUtils.isFileExists(savepath)) {
                Bitmap bitmap = PhotoUtils.getImageThumbnail(savepath, 300, 300);
                storybook_book.setImageBitmap(bitmap);
            }
        }


    }
}
