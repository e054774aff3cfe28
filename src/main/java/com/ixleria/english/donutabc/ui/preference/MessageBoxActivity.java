/*
 * Inbox screen. onCreate asks MessageService for messages, passing the user's object id only when
 * a real, non-anonymous user is logged in, and shows a loading text meanwhile. The result arrives
 * as a MessageBoxEvent in onEventMainThread, which replaces the list and updates the empty text.
 * The adapter builds one StretchyTextView row per message, showing its text and creation time.
 */
package com.ixleria.english.donutabc.ui.preference;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVMessage;
import com.ixleria.english.donutabc.service.MessageService;
import com.ixleria.english.donutabc.service.event.MessageBoxEvent;
import com.ixleria.english.donutabc.ui.entry.EntryBaseActivity;
import com.ixleria.english.donutabc.ui.view.StretchyTextView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The inbox: messages for everyone and Android (types 1, 2) and, when logged in, the user's own
 * (types 3, 4), newest first, through MessageService. A tap on a row opens it and marks it read.
 */
public class MessageBoxActivity extends EntryBaseActivity {

    @ViewInject(R.id.message_box_lv)
    private ListView listView;
    @ViewInject(R.id.message_box_empty_tv)
    private TextView emptyText;

    /**
     * Backing list for the adapter; it changes only in onEventMainThread, which calls
     * notifyDataSetChanged afterwards.
     */
    private final List<AVMessage> messages = new ArrayList<AVMessage>();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_box);
        ViewUtils.inject(this);
        // The adapter field is set at construction, before onCreate runs, so it is ready here.
        listView.setAdapter(adapter);
        emptyText.setText("加载中...");
        AVUser user = AVUser.getCurrentUser();
        if (user != null && !user.isAnonymous()) {
            MessageService.findMessage(user.getObjectId());
        } else {
            MessageService.findMessage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("消息盒子");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("消息盒子");
        MobclickAgent.onPause(this);
    }

    @OnClick(R.id.message_box_back_btn)
    public void backClick(View view) {
        finish();
    }

    public void onEventMainThread(MessageBoxEvent<AVMessage> event) {
        // The list is cleared first, so a failed or incomplete event leaves an empty list rather
        // than the old messages.
        messages.clear();
        if (event.getType() == MessageBoxEvent.MESSAGE_BOX_GETCOMPLETE && event.getmList() != null) {
            messages.addAll(event.getmList());
        }
        // The loading text is replaced whether or not messages came back, and it is visible only
        // when the list is empty.
        emptyText.setText("暂时没有消息");
        emptyText.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids; the ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // a new row each time: the row keeps its own open or closed state
            StretchyTextView row = new StretchyTextView(ctx);
            AVMessage message = messages.get(position);
            row.setMessage(ctx, message);
            row.setContent(message.getString(AVMessage.TEXT));
            // A message with no creation date shows an empty date instead of being passed to
            // format.
            row.setDateText(message.getCreatedAt() == null ? "" : dateFormat.format(message.getCreatedAt()));
            return row;
        }
    };
}
