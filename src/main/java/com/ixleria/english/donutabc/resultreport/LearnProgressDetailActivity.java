/*
 * Shows how far the learner has got in each level and unit, limited to the course units that have
 * been downloaded. initData runs first and fills three lists that share the same index: one title,
 * one color and one list of unit maps for each level that is kept. LearnProgressDetailAdapter
 * reads those lists to draw each level as a group and each unit as a child row. Each child row
 * holds a horizontal list, fed by HorizontalListViewAdapter, with one cell per word or sentence
 * and an image whose visibility shows the learned flag. onResume and onPause start and end an
 * analytics page under the same page name.
 */
package com.ixleria.english.donutabc.resultreport;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.model.ChildUnitDBModel;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.ui.entry.EntryBaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LearnProgressDetailActivity extends EntryBaseActivity implements View.OnClickListener {
    private ExpandableListView lv = null;
    private ImageButton back_btn = null;

    private ArrayList<String> parent_titles = new ArrayList<String>();
    private ArrayList<String> parent_bg_colors = new ArrayList<String>();
    private ArrayList<ArrayList<HashMap<String, Object>>> infos = new ArrayList<ArrayList<HashMap<String, Object>>>();

    /**
     * Indexed as [level - 1][unit - 1] for six levels of five units each; these strings become the
     * child row titles.
     */
    private String[][] child_titles = {
        {"Unit1  Magic Colors", "Unit2  Fruit", "Unit3  Birthday", "Unit4  Pets", "Unit5  Fashion Show"},
        {"Unit1  Pretty Colors", "Unit2  My Face", "Unit3  Tropical Fruit", "Unit4  Vehicles", "Unit5  Time"},
        {"Unit1  Family", "Unit2  Monster", "Unit3  Go Home", "Unit4  Snacks", "Unit5  Jobs"},
        {"Unit1  On the Farm", "Unit2  Toys", "Unit3  Drinks", "Unit4  Hobby", "Unit5  Rooms"},
        {"Unit1  Opposites", "Unit2  In the Zoo", "Unit3  Stationery ", "Unit4  Clothes ", "Unit5  Accessories"},
        {"Unit1  Vegetables", "Unit2  Western Food", "Unit3  In the forest", "Unit4  Sense", "Unit5  At Home"}
    };

    /**
     * Indexed as [level - 1][unit - 1][k]. In levels 1 to 4, indices 0 to 5 are words and index 6
     * is a sentence. In levels 5 and 6, indices 0 to 7 are words and index 8 is the sentence.
     * initData reads only these positions.
     */
    private String[][][] all_words = {
        {{"red", "yellow", "purple", "orange", "blue", "green", "I like red.", "", ""},
            {"apple", "peach", "orange", "pear", "watermelon", "grapes", "I like grape ice cream.", "", ""},
            {"one", "two", "three", "four", "five", "six", "How old are you?I'm three.", "", ""},
            {"cat", "dog", "tortoise", "rabbit", "mouse", "bird", "It's a cat.", "", ""},
            {"shoes", "socks", "shirt", "jacket", "cap", "pants", "Put on your shoes.", "", ""}},

        {{"white", "black", "brown", "gray", "pink", "purple", "This is white.", "", ""},
            {"hair", "beard", "teeth", "tongue", "forehead", "chin", "Look at my hear.", "", ""},
            {"coconut", "pineapple", "mango", "banana", "lychee", "lemon", "Here are your coconuts.", "", ""},
            {"train", "plane", "ship", "motorbike", "truck", "boat", "I go home by train. ", "", ""},
            {"seven", "eight", "nine", "ten", "eleven", "twelve", "What time is it?It's seven o'clock. ", "", ""}},

        {{"grandma", "grandpa", "mom", "dad", "sister", "brother", "This is my grandma.", "", ""},
            {"eyes", "eyebrows", "ears", "nose", "mouth", "head", "This is my nose. These are my eyebrows.", "", ""},
            {"bus", "bike", "taxi", "subway", "double-decker bus", "car", "The bus is broken.", "", ""},
            {"chips", "cookie", "chocolate", "candy", "cake", "ice cream", "Can I have some chips?Sure！", "", ""},
            {"doctor", "nurse", "driver", "teacher", "pilot", "farmer", "He is a doctor.She is a doctor.", "", ""}},

        {{"sheep", "pig", "duck", "hen", "chick", "cow", "What's this?It's a sheep.", "", ""},
            {"car", "robot", "ball", "doll", "yo-yo", "blocks", "What's in the box?The car is in the box.", "", ""},
            {"water", "milk", "coffee", "tea", "juice", "cola", "What would you like?I'd like some water.", "", ""},
            {"running", "jumping", "cycling", "boxing", "sailing", "swimming", "What is he doing?He is running.", "", ""},
            {"living room", "bathroom", "bedroom", "dining room", "kitchen", "study", "Where is it?It's a living room.", "", ""}},

        {{"big", "small", "fast", "slow", "clean", "dirty", "long", "short", "It's big."},
            {"zebra", "panda", "monkey", "giraffe", "elephant", "bear", "snake", "deer", "There is a zebra in the zoo."},
            {"pen", "pencil", "notebook", "ruler", "eraser", "pencil-case", "crayon", "bag", "How many pens have you got?I've got 4 pens."},
            {"sandals", "shirt", "shoes", "shorts", "trousers", "T-shirt", "dress", "skirt", "What is he/she wearing?He's/She's wearing sandals."},
            {"belt", "glasses", "gloves", "scarf", "watch", "hat", "sunglasses", "tie", "What is she/he wearing?She's/He's wearing a belt."}},

        {{"cabbage", "cauliflower", "cucumber", "lettuce", "mushroom", "onion", "beans", "carrot", "What would you like?I'd like the cabbage."},
            {"bread", "burger", "butter", "cheese", "pizza", "steak", "pasta", "sandwich", "Would you like some bread?Yes, please/ No, thanks."},
            {"fox", "wolf", "bat", "lion", "snake", "tiger", "owl", "woodpecker", "What's that?That's a wolf."},
            {"smell", "see", "taste", "hear", "nose", "eyes", "tongue", "ears", "I can smell with my nose."},
            {"sofa", "TV", "closet", "bed", "phone", "fridge", "lamp", "DVD player", "What's this?It's a sofa."}}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_progress_detail);

        lv = (ExpandableListView) findViewById(R.id.learn_progress_detail_lv);
        back_btn = (ImageButton) findViewById(R.id.learn_progress_detail_back_btn);
        back_btn.setOnClickListener(this);

        // Must run before the adapter is created, because the adapter's group and child counts
        // come straight from infos.
        initData();

        LearnProgressDetailAdapter adapter = new LearnProgressDetailAdapter();
        lv.setAdapter(adapter);

        // 展开全部列表
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            lv.expandGroup(i);
        }
    }

    /**
     * Builds 30 unit maps, one for each level and unit pair, but keeps only those whose course is
     * downloaded. A level that ends up with no units is left out entirely.
     */
    private void initData() {
        String[] colors = {"#ff9600", "#ffd800", "#cddb00", "#69b84f", "#01babc", "#539cf8"};
        // A null result is handled below, in which case no unit counts as downloaded.
        List<DownloadDBModel> downloadDBModels = AppService.getDownloadManager().getDownloadedDbModelByClazz(DownloadManager.FILE_TYPE_COURSE);
        boolean[][] downloadState = new boolean[6][5];
        for (int i = 0; i < downloadState.length; i++) {
            for (int j = 0; j < downloadState[i].length; j++) {
                downloadState[i][j] = false;
            }
        }
        if (downloadDBModels != null) {
            for (int i = 0; i < downloadDBModels.size(); i++) {
                // type 格式为 "level_unit"
                String[] types = downloadDBModels.get(i).getType().split("_");
                int level = Integer.parseInt(types[0]);
                int unit = Integer.parseInt(types[1]);
                // Records with level 0, unit 0 or unit 6 have no cell in the 6 by 5 table, so they
                // are skipped instead of indexed.
                if (level == 0 || unit == 0 || unit == 6) {
                    continue;
                }
                downloadState[level - 1][unit - 1] = true;
            }
        }

        for (int i = 0; i < 6; i++) {
            // 组内数据
            ArrayList<HashMap<String, Object>> level_info = new ArrayList<HashMap<String, Object>>();

            for (int j = 0; j < 5; j++) {
                HashMap<String, Object> unit_info = new HashMap<String, Object>();
                unit_info.put("title", child_titles[i][j]);

                HashMap<String, ArrayList<Object>> unit_word_info = new HashMap<String, ArrayList<Object>>();
                ArrayList<Object> words = new ArrayList<Object>();
                // 该单词是否已学
                ArrayList<Object> learned = new ArrayList<Object>();
                // 从数据库查询该level>unit是否学过
                ChildUnitDBControl control = ChildUnitDBControl.getInstanc();
                // The query takes 1-based numbers, so loop indices i and j are shifted by one.
                // When no record is found, both flags stay false and every entry shows as not
                // learned.
                ChildUnitDBModel childUnitDBModel = control.findChildUnitByLevelAndUnit((i + 1), (j + 1));
                boolean isWordLearned = false;
                boolean isSentenceLearned = false;
                if (childUnitDBModel != null) {
                    // A value of 1 from getP8 marks every word of the unit as learned, and a value
                    // of 1 from getP9 marks its sentence. Any other value leaves the flag false.
                    if (1 == childUnitDBModel.getP8()) {
                        isWordLearned = true;
                    }
                    if (1 == childUnitDBModel.getP9()) {
                        isSentenceLearned = true;
                    }
                }

                // 前面是单词，最后一项是句子
                for (int k = 0; k < (i >= 4 ? 9 : 7); k++) {
                    words.add(all_words[i][j][k]);
                    if (k < (i >= 4 ? 8 : 6)) {
                        if (isWordLearned) {
                            learned.add(true);
                        } else {
                            learned.add(false);
                        }
                    } else {
                        if (isSentenceLearned) {
                            learned.add(true);
                        } else {
                            learned.add(false);
                        }
                    }
                }
                unit_word_info.put("words", words);
                unit_word_info.put("learned", learned);
                unit_info.put("word", unit_word_info);
                // The unit map is built and the database queried even for units that are not
                // downloaded; only downloaded units are added to the level.
                if(downloadState[i][j]) {
                    level_info.add(unit_info);
                }
            }
            // Dropping empty levels means group positions need not match level numbers. If only
            // level 3 has downloads, group 0 is titled "Level 3" and uses colors[2].
            if (level_info.size() != 0) {
                parent_titles.add("Level " + (i + 1));
                parent_bg_colors.add(colors[i]);
                infos.add(level_info);
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is passed to the GrowingIO agent before the view id is checked.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
        case R.id.learn_progress_detail_back_btn:
            finish();
            break;
        }
    }

    /**
     * Adapts one unit's "word" map for the horizontal list. Position n shows words[n] with
     * visibility taken from learned[n].
     */
    class HorizontalListViewAdapter extends BaseAdapter {
        private ArrayList<Object> words;
        private ArrayList<Object> learned;

        public HorizontalListViewAdapter(HashMap<String, Object> unit_word_info) {
            this.words = (ArrayList<Object>) unit_word_info.get("words");
            this.learned = (ArrayList<Object>) unit_word_info.get("learned");
        }

        @Override
        public int getCount() {
            return words.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the word; getView reads the lists directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views may still show an earlier word's state, so the text and both
            // visibilities are set on every call, in both branches.
            if (null == convertView) {
                convertView = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.learn_progress_detail_lv_child_item_hlv_item, null);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.learn_progress_detail_lv_child_item_hlv_item_tv);
            ImageView iv = (ImageView) convertView.findViewById(R.id.learn_progress_detail_lv_child_item_hlv_item_iv);
            View paddingRight = convertView.findViewById(R.id.learn_progress_detail_lv_child_item_hlv_item_padding_right);
            tv.setText((String) words.get(position));
            if ((Boolean) learned.get(position)) {
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.INVISIBLE);
            }
            // Only the last cell shows the right padding view. With seven entries, that is
            // position 6 alone.
            if (position != (words.size() - 1)) {
                paddingRight.setVisibility(View.GONE);
            } else {
                paddingRight.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Serves infos as groups (levels) and their unit maps as children. Titles and colors are
     * looked up by the same group position.
     */
    class LearnProgressDetailAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return infos.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return infos.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // No item objects are exposed; the view methods index infos, parent_titles and
            // parent_bg_colors themselves.
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, and the lists do not change after initData has run in
            // onCreate.
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // The group layout's root view is used as a TextView. Its background is parsed from a
            // "#rrggbb" string in parent_bg_colors.
            if (null == convertView) {
                convertView = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.learn_progress_detail_lv_parent_item, null);
            }
            ((TextView) convertView).setText(parent_titles.get(groupPosition));
            ((TextView) convertView).setBackgroundColor(Color.parseColor(parent_bg_colors.get(groupPosition)));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.learn_progress_detail_lv_child_item, null);
            }

            TextView learn_progress_detail_lv_child_item_title = (TextView) convertView
                .findViewById(R.id.learn_progress_detail_lv_child_item_title);
            HorizontalListView learn_progress_detail_lv_child_item_hlv = (HorizontalListView) convertView
                .findViewById(R.id.learn_progress_detail_lv_child_item_hlv);

            learn_progress_detail_lv_child_item_title.setText((String) infos.get(groupPosition).get(childPosition).get("title"));
            // A new HorizontalListViewAdapter is set on every bind, because a recycled child row
            // may have shown another unit before.
            learn_progress_detail_lv_child_item_hlv.setAdapter(new HorizontalListViewAdapter(
                (HashMap<String, Object>) infos.get(groupPosition).get(childPosition).get("word")));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart in onResume so that the analytics
        // calls pair up for this screen.
        MobclickAgent.onPageEnd("学习进度详情界面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPageEnd and onPause calls in onPause, so that each time the screen is
        // visible it counts as one page session.
        MobclickAgent.onPageStart("学习进度详情界面");
        MobclickAgent.onResume(this);
    }
}
