/*
 * Shows the user's picture books in a three-column grid, keeping only books whose image and audio
 * downloads both report local state 5 and whose recommendation flag is not 5. onCreate builds that
 * filtered list once through initData, shows the empty-state view if the list is empty, then
 * attaches the spacing decoration and the adapter. Each cell loads its cover with Glide and, when
 * tapped, plays a shrink-and-restore animation before opening the story screen. It then uses the
 * activity's shared handler to make the cover clickable again 500 ms later.
 */
package com.ixleria.english.donutabc.my;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.MyPicturePookDBControl;
import com.ixleria.english.donutabc.db.model.MyPictureBookDBModel;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.reading.AllPictureBookActivityNew;
import com.ixleria.english.donutabc.reading.StoryBookActivity;
import com.ixleria.english.donutabc.ui.entry.EntryBaseActivity;
import com.ixleria.english.donutabc.ui.view.AutoAjustSizeTextView;
import com.ixleria.english.donutabc.util.Debug;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyActivity extends EntryBaseActivity {
    /**
     * Empty-state view: it is only ever made visible, in onCreate, and clicking it goes to
     * toAllStory.
     */
    @ViewInject(R.id.my_picture_book_notag)
    LinearLayout my_picture_book_notag;

    @ViewInject(R.id.my_picture_book_gird_view)
    private RecyclerView picBook_gridView;

    /**
     * Created on the thread that builds the activity, so posted runnables run there;
     * MyPictureBookAdapter reaches it by casting its context to MyActivity.
     */
    public Handler handler = new Handler();
    MyPictureBookAdapterNew adapterNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        // Must follow setContentView, because injection looks the annotated views up in the layout
        // just set and binds the @OnClick methods to them.
        ViewUtils.inject(this);

        // initData never returns null; on any failure it returns the books collected so far, so
        // size() here is safe.
        List<MyPictureBookDBModel> downloadDBModels = initData();
        if (downloadDBModels.size() == 0) {
            my_picture_book_notag.setVisibility(View.VISIBLE);
        }

        // The span count of 3 must match the modulo 3 in MyPictureDecoration, or the first-column
        // check will hit the wrong cells.
        GridLayoutManager mgr = new GridLayoutManager(this, 3);  //3列
        picBook_gridView.setLayoutManager(mgr);
        int space = getResources().getDimensionPixelSize(R.dimen.my_picture_book_gradview_vs);
        picBook_gridView.addItemDecoration(new MyPictureDecoration(space));  //间隔

        adapterNew = new MyPictureBookAdapterNew(downloadDBModels);
        picBook_gridView.setAdapter(adapterNew);
    }

    /**
     * Gives every cell a gap of space below it and to its left, except cells in the first column,
     * which get no left gap so the grid sits flush with the list's left edge.
     */
    public class MyPictureDecoration extends RecyclerView.ItemDecoration {
        private int space;  //间隔

        public MyPictureDecoration(int space) {
            this.space = space;
        }

        /***
         * @param outRect 当前被分割出来的矩形区域
         * @param view    当前Item的View对象
         * @param parent  RecyclerView容器
         * @param state   表示当前RecyclerView的状态
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.bottom = space;
            // Example: for positions 0 to 5, positions 0 and 3 get left 0, and positions 1, 2, 4
            // and 5 get left equal to space.
            if (parent.getChildLayoutPosition(view) % 3 == 0) {
                outRect.left = 0;
            }
        }
    }

    public class MyPictureBookAdapterNew extends RecyclerView.Adapter<MyPictureBookAdapterNew.MyPicetureHolderNew> {
        /**
         * Holds the same list object passed in, so later changes to that list show only after the
         * adapter is notified.
         */
        List data;

        public MyPictureBookAdapterNew(List<MyPictureBookDBModel> data) {
            this.data = data;
        }

        @Override
        public MyPicetureHolderNew onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_picture_book_item, parent, false);
            return new MyPicetureHolderNew(view);
        }

        @Override
        public void onBindViewHolder(MyPicetureHolderNew holder, int position) {
            MyPictureBookDBModel myPictureBookDBModel = (MyPictureBookDBModel) data.get(position);
            holder.setData(myPictureBookDBModel, position);
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null.
            return data != null ? data.size() : 0;
        }

        /**
         * Keeps the bound model and its cover url so the click handler opens whatever book this
         * cell currently shows.
         */
        public class MyPicetureHolderNew extends RecyclerView.ViewHolder {
            public MyPictureBookDBModel downloadDBModel;
            @ViewInject(R.id.storybook_book)
            public ImageView storybook_book;
            @ViewInject(R.id.my_pic_book_item_name)
            public AutoAjustSizeTextView my_pic_book_item_name;

            public int positon;

            public MyPicetureHolderNew(View itemView) {
                super(itemView);
                ViewUtils.inject(this, itemView);
            }

            /**
             * Runs on every bind, including for recycled holders, so title, model, position and
             * url are all overwritten each time.
             */
            public void setData(MyPictureBookDBModel myPictureBookDBModel, int position) {
                this.downloadDBModel = myPictureBookDBModel;
                this.positon = position;


                String name = this.downloadDBModel.getTitle();
                my_pic_book_item_name.setText(name);
                //使用Glide加载图片
                url = this.downloadDBModel.getImage();

                // Binding Glide to the activity ties the load to its lifecycle, and into()
                // replaces any earlier load still pending for this recycled ImageView.
                Glide.with(MyActivity.this)
                        .load(url)
                        .placeholder(R.drawable.home_currenttheme_default)          //占位图，图片显示之前显示的
                        .skipMemoryCache(false)//使用内存缓存
                        .diskCacheStrategy(DiskCacheStrategy.NONE)  // 不使用磁盘缓存
                        .crossFade()                               //图片显示的动画
                        .into(storybook_book);


            }

            String url;

            @OnClick(R.id.storybook_book)
            public void onBookClick(View v) {
                // Blocks further taps while the animation and launch run, so repeated taps cannot
                // open the story twice; clicks are re-enabled 500 ms after the launch.
                storybook_book.setClickable(false);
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
                                // Reads downloadDBModel when the 200 ms animation stops, so if the
                                // holder was rebound in the meantime the newly bound book opens.
                                StoryBookActivity.toStoryBookActivity(MyActivity.this, storybook_book, downloadDBModel);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        storybook_book.setClickable(true);
                                    }
                                }, 500);
                            }
                        })
                        .start();
            }

        }

    }

    //获取所有的MyPictureBookDBModel
    private List<MyPictureBookDBModel> initData() {
        // Reads all stored picture books, then for each one looks up its image and audio download
        // records under clazz 6 and refreshes them through the download manager before applying
        // the filters.
        DownloadManager downloadmanager = AppService.getDownloadManager();
        MyPicturePookDBControl myPicturePookDBControl = MyPicturePookDBControl.getInstanc();
        List<MyPictureBookDBModel> returnlist = new ArrayList<MyPictureBookDBModel>();
        List<MyPictureBookDBModel> myPictureBookDBModelList;
        try {
            myPictureBookDBModelList = myPicturePookDBControl.getAllPictureBook();
            for (MyPictureBookDBModel myPicturePook : myPictureBookDBModelList) {

                // The order number becomes the key prefix; for example, order number 12 gives the
                // keys "12_img" and "12_audio".
                String type = myPicturePook.getOrderNumber() + "";

                //根据clazz和type得到DownloadDBModel 分别得到graimage graudio
                DownloadDBModel image = downloadmanager.getDownloadDBControl().getDownloadDBModelByClazzAndType(6, type + "_img");
                DownloadDBModel audio = downloadmanager.getDownloadDBControl().getDownloadDBModelByClazzAndType(6, type + "_audio");
                // A book missing either download record is skipped rather than shown.
                if (image == null || audio == null) {
                    continue;
                }
                //从下载任务中获取最新的下载的模型
                image = downloadmanager.isCanDownThisDownloadInfo(image.getDownloadUrl(), 6, type + "_img",
                        image.getFileName(), image.getFileSavePath(), image.getFileLength());
                // The refreshed models are dereferenced right away, so if a refresh returns null,
                // the resulting exception stops the whole loop.
                audio = downloadmanager.isCanDownThisDownloadInfo(audio.getDownloadUrl(), 6, type + "_audio",
                        audio.getFileName(), audio.getFileSavePath(), audio.getFileLength());
                //如果图片和语音下载完成才可以显示 且 该图书不属于推荐图书
                if (image.getLocalstate() == 5 && audio.getLocalstate() == 5) {
                    if (myPicturePook.getIsTuiJian() != 5) {
                        returnlist.add(myPicturePook);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan, and the books gathered up to that point are still
            // returned.
            e.printStackTrace();
        }
        return returnlist;

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The page name here must match the one passed to onPageEnd in onPause for Umeng to pair
        // the start and end of the page view.
        MobclickAgent.onPageStart("我的绘本");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的绘本");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.title_layout)
    public void backClick(View v) {

        // The screen is closed only after the press animation on the tapped title layout finishes.
        ViewAnimator
                .animate(v)
                .scale(1f, 0.7f, 1f)
                .duration(200)
                .interpolator(new AccelerateDecelerateInterpolator())
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        finish();
                    }
                })
                .start();
    }

    @OnClick(R.id.my_picture_book_notag)
    public void toAllStory(View v) {
        // Finishing here means pressing back from the full book list does not return to this
        // screen.
        startActivity(new Intent(MyActivity.this, AllPictureBookActivityNew.class));
        this.finish();
    }


}
