/*
 * Binds each AVVideoPost to a recycled row view. A post with a non-null Tag field turns the row
 * into a heading; any other post fills in the author, text, time, likes and reply. Author fields
 * come from the AVObject stored under AVVideoPost.USER_ID, and when that object is absent the
 * fallback name and default head are used. Head images load asynchronously through one BitmapUtils
 * per adapter, which shows the default drawable while loading and when loading fails.
 */
package com.ixleria.english.donutabc.ui.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVVideoPost;
import com.lidroid.xutils.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of a video's comments: the author's head and nickname (from the included "userId"), the
 * text, the time, the like count and the editor's reply. A post made with a Tag ("热门帖子",
 * "最新帖子") is a heading row that shows only its tag.
 */
public class PostsListAdapter extends ArrayAdapter<AVVideoPost> {

    private int resource;
    private LayoutInflater inflater;
    private BitmapUtils bitmapUtils;
    /**
     * One formatter is shared by all rows. SimpleDateFormat is not thread-safe, but getView runs
     * on the UI thread. The pattern prints year-month-day, then a 24-hour time with minutes.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public PostsListAdapter(Context context, int resource, List<AVVideoPost> posts) {
        super(context, resource, posts);
        this.resource = resource;
        inflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.user_image_default_parents);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.user_image_default_parents);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ListView reuses rows, so both branches below must set the visibility of the tag and
        // of the content layout. Otherwise a recycled heading row would keep its content hidden.
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
        }
        AVVideoPost post = getItem(position);
        TextView tagTv = (TextView) convertView.findViewById(R.id.posts_item_tag);
        View contentLay = convertView.findViewById(R.id.posts_item_content_lay);
        // The heading branch returns before any content view is looked up or filled.
        if (post.Tag != null) {
            tagTv.setVisibility(View.VISIBLE);
            tagTv.setText(post.Tag);
            contentLay.setVisibility(View.GONE);
            return convertView;
        }
        tagTv.setVisibility(View.GONE);
        contentLay.setVisibility(View.VISIBLE);

        ImageView headIv = (ImageView) convertView.findViewById(R.id.posts_item_head);
        TextView nameTv = (TextView) convertView.findViewById(R.id.posts_item_name);
        TextView contextTv = (TextView) convertView.findViewById(R.id.posts_item_context);
        TextView timeTv = (TextView) convertView.findViewById(R.id.posts_item_time);
        TextView likeTv = (TextView) convertView.findViewById(R.id.posts_item_like_number);
        TextView replyTv = (TextView) convertView.findViewById(R.id.posts_item_editor_response);

        AVObject user = post.getAVObject(AVVideoPost.USER_ID);
        String nickname = user == null ? null : user.getString("nickname");
        // A null nickname and an empty nickname both fall back to the same fixed default name.
        nameTv.setText(nickname == null || nickname.length() == 0 ? "纳粉" : nickname);
        AVFile head = user == null ? null : user.getAVFile("head");
        if (head != null && head.getUrl() != null) {
            // The else branch sets the default image explicitly because a recycled row may still
            // show an earlier author's head.
            bitmapUtils.display(headIv, head.getUrl());
        } else {
            headIv.setImageResource(R.drawable.user_image_default_parents);
        }
        contextTv.setText(post.getString(AVVideoPost.CONTEXT));
        Date createdAt = post.getCreatedAt();
        timeTv.setText(createdAt == null ? "" : dateFormat.format(createdAt));
        // Math.max clamps a negative stored count, so a stored -3 is shown as 0.
        likeTv.setText(String.valueOf(Math.max(0, post.getInt(AVVideoPost.LIKE_NUMBER))));

        String response = post.getString(AVVideoPost.EDITOR_RESPONSE);
        if (response != null && response.length() > 0) {
            String editor = post.getString(AVVideoPost.EDITOR_NAME);
            replyTv.setVisibility(View.VISIBLE);
            // A missing editor name leaves only ": " before the reply, so a null name with the
            // reply "Thanks" shows ": Thanks".
            replyTv.setText((editor == null ? "" : editor) + ": " + response);
        } else {
            // The reply is hidden explicitly so a recycled row doesn't keep an earlier post's
            // reply.
            replyTv.setVisibility(View.GONE);
        }
        return convertView;
    }
}
