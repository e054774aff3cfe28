/*
 * Lists at most 200 local coin records. For a logged-in user on a working network, it also runs
 * SyncDonutCoin in the background and reloads the list afterwards, so server records appear. The
 * adapter reads the shared records list, which loadRecords refills on the main thread.
 */
package com.ixleria.english.donutabc.task;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.synchronization.SyncDonutCoin;
import com.ixleria.english.donutabc.ui.entry.EntryBaseActivity;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The coin history (opened from the coin centre): the local coin records, newest first. A
 * logged-in user's records are first brought in from the server (myDonutCoin).
 */
public class DonutCoinDetailActivity extends EntryBaseActivity {

    /**
     * Limit passed to the local query.
     */
    private static final int MAX_RECORDS = 200;

    @ViewInject(R.id.donut_coin_detail_back_btn)
    private Button backBtn;
    @ViewInject(R.id.donut_coin_detail_lv)
    private ListView listView;
    @ViewInject(R.id.donut_coin_detail_empty)
    private TextView emptyText;

    private final List<DonutCoinDBModel> records = new ArrayList<DonutCoinDBModel>();
    private CoinAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donut_coin_detail);
        ViewUtils.inject(this);
        adapter = new CoinAdapter();
        listView.setAdapter(adapter);
        emptyText.setText("暂无纳币记录");
        // The placeholder text shows whenever the adapter has no rows.
        listView.setEmptyView(emptyText);
        // Local records are shown at once, before any network work.
        loadRecords();
        AVUser user = AVUser.getCurrentUser();
        // The sync runs only for a signed-in, non-anonymous user with a working network; otherwise
        // the local list is all that is shown.
        if (user != null && !user.isAnonymous() && NetWorkUtils.theNetIsOK(this)) {
            new NetAsyncTask(this, false) {
                @Override
                protected void doInBack() throws Exception {
                    // run() reads both sides, saves locally and uploads, in that order, on the
                    // background thread.
                    new SyncDonutCoin().run();
                }

                @Override
                protected void onPost(Exception e) {
                    // The list is reloaded even when the sync failed, because e is not checked. It
                    // is not reloaded once the screen is finishing.
                    if (!isFinishing()) {
                        loadRecords();
                    }
                }
            }.execute();
        }
    }

    private void loadRecords() {
        // records is cleared and refilled in place because the adapter reads this same list.
        records.clear();
        List<DonutCoinDBModel> list = DonutCoinDBControl.getInstanc().findDonutCoinDBModelsByLimit(MAX_RECORDS);
        if (list != null) {
            records.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.donut_coin_detail_back_btn)
    public void backClick(View v) {
        finish();
    }

    private class CoinAdapter extends BaseAdapter {
        /**
         * Minute precision for display, while the sync compares dates to the second.
         */
        private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(DonutCoinDetailActivity.this).inflate(R.layout.donut_coin_detail_item, null);
            }
            DonutCoinDBModel record = records.get(position);
            TextView info = (TextView) convertView.findViewById(R.id.donut_coin_detail_item_info);
            TextView date = (TextView) convertView.findViewById(R.id.donut_coin_detail_item_date);
            TextView number = (TextView) convertView.findViewById(R.id.donut_coin_detail_item_number);
            info.setText(record.getCoinInfo());
            // A null date shows as empty text.
            date.setText(record.getChangDate() == null ? "" : format.format(record.getChangDate()));
            int change = record.getChangNumber();
            // Positive amounts get a plus sign: 5 shows "+5", -3 shows "-3" and 0 shows "0".
            number.setText((change > 0 ? "+" : "") + change);
            return convertView;
        }
    }
}
