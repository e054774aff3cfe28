/*
 * Shows a dialog listing everything tied to one theme: its videos, radio items, audio tests and,
 * last, the theme's game. onCreate fills listData, shared with the adapter, through three chained
 * queries, and the adapter binds each row by the runtime type of its object. A tick on each row
 * comes from a per-theme, per-position flag in SystemSettingHelper. Tapping a row opens the
 * matching screen, choosing what to do by the type of the hosting context, and then stores the row
 * as seen. The dialog closes itself when its root view moves down on screen or when back is
 * released.
 */
package com.ixleria.english.donutabc.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.LogUtil;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.audiotest.AudioTestGameActivity;
import com.ixleria.english.donutabc.audiotest.AudioTestZipDownDialog;
import com.ixleria.english.donutabc.download.BaseZipDownDialog;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.entity.avobject.AVAudioTest;
import com.ixleria.english.donutabc.entity.avobject.AVRadioXMLY;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.game.DonutHtml5Activity;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.radio.xmly.RadioBaseActivity;
import com.ixleria.english.donutabc.service.AudioTestService;
import com.ixleria.english.donutabc.service.RadioXMLYService;
import com.ixleria.english.donutabc.service.VideoService;
import com.ixleria.english.donutabc.ui.view.ClickImageView;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.video.VideoActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class CurrentThemeDialog extends Dialog {
    /**
     * Hosting context; the click handlers cast it to Activity, so it must be one.
     */
    private Context context;
    public RelativeLayout rootview;
    /**
     * Root view's tree observer, used only to watch layout passes for isHide.
     */
    private ViewTreeObserver vto;
    CurrentThemeListAdapter adapter;
    /**
     * Filled in query order, so a row's position is also the index used for its seen flag.
     */
    List<AVObject> listData = new ArrayList<AVObject>();
    private ListView listView;
    private AVTheme avTheme;
    /**
     * Called only from sendPosts.
     */
    ThemeDialogListener mdialogListener;
    public interface ThemeDialogListener {
        void refreshActivity(Object object);
    }
    private LayoutInflater inflater;
    private TextView currentThemeQishu;
    /**
     * avTheme must be non-null before the dialog is shown, since initData, isLooked and the click
     * handlers read it.
     */
    public CurrentThemeDialog(Context context, AVTheme avTheme,
                              ThemeDialogListener dialogListener) {
        super(context,R.style.dialog);
        this.mdialogListener = dialogListener;
        this.context = context;
        this.avTheme = avTheme;
    }
    /**
     * Changes the theme used by later queries, row binding and seen flags; it does not reload
     * listData.
     */
    public void setAVTheme(AVTheme avTheme){
        this.avTheme = avTheme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(true);
        inflater = LayoutInflater.from(context);
        setContentView(R.layout.current_theme_layout);
        rootview = (RelativeLayout)findViewById(R.id.curent_theme_root);
        vto = rootview.getViewTreeObserver();
        // Runs on every layout pass of the root; once isHide reports that the root has moved down,
        // the dialog dismisses itself.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if(isHide()) {
                    CurrentThemeDialog.this.dismiss();
                }
            }
        });
        listView = (ListView)findViewById(R.id.current_theme_listview);
        currentThemeQishu = (TextView)findViewById(R.id.current_theme_qishui);
        adapter = new CurrentThemeListAdapter(context, R.layout.current_theme_listview_item_item, listData);
        listView.setAdapter(adapter);
        initData();
    }
    /**
     * Each query starts only after the previous one succeeded. If the video query fails, nothing
     * is added and the list is not refreshed. If the radio or audio-test query fails, the rows
     * gathered so far are shown without the theme row. Example: 3 videos, 2 radios and 1 test give
     * videos at 0 to 2, radios at 3 and 4, the test at 5 and the theme at 6.
     */
    private void initData(){
        VideoService.getVadioByTheme(avTheme, new FindCallback<AVVideo>() {

            @Override
            public void done(List<AVVideo> list, AVException videoException) {
                if (videoException != null || list == null) {
                    return;
                }
                listData.addAll(list);
                RadioXMLYService.getRadioByTheme(avTheme, new FindCallback<AVRadioXMLY>() {

                    @Override
                    public void done(List<AVRadioXMLY> radioList, AVException radioException) {
                        if (radioException != null || radioList == null) {
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        listData.addAll(radioList);
                        AudioTestService.getRadioTestByTheme(avTheme, new FindCallback<AVAudioTest>() {

                            @Override
                            public void done(List<AVAudioTest> audioTestList,
                                             AVException audioTestException) {
                                if (audioTestException != null || audioTestList == null) {
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                                listData.addAll(audioTestList);
                                // The theme itself becomes the final row only when all three
                                // queries succeeded.
                                listData.add(avTheme);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        });
    }
    /**
     * Tells the listener to refresh with a null argument, then closes the dialog.
     */
    private void sendPosts() {
        mdialogListener.refreshActivity(null);
        this.dismiss();
    }
    @Override
    public void show() {
        super.show();
        // Sizing runs after super.show, so the attributes are set on the window of the dialog now
        // showing.
        windowDeplay();
    }
    /**
     * First recorded screen y of the root; 0 counts as unrecorded.
     */
    private int py;
    /**
     * true once the root view has moved below its first recorded position
     */
    private boolean isHide() {
        int[] location = new int[2];
        rootview.getLocationOnScreen(location);
        int y = location[1];
        // Example: first y 100 sets py to 100; a later y of 80 lowers py to 80 and returns false;
        // a later y of 120 returns true.
        if (py == 0) {
            py = y;
        }
        if(y!=py) {
            if(y>py) {
                return true;
            }else {
                py = y;
                return false;
            }
        }
        return false;
    }
    /**
     * full-height panel on the right, a third of the screen wide
     */
    private Window window;
    private void windowDeplay() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = (int) (screenHeight);
        // Integer width after truncation, e.g. a 1280-pixel-wide screen gives 426.
        lp.width = (int) (screenWidth/3);
        lp.y = (int) screenHeight;
        lp.gravity = Gravity.RIGHT;
        // SCREEN_ORIENTATION_BEHIND makes the window take the orientation of the activity beneath
        // it.
        lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        window.setAttributes(lp);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back dismisses; false is returned for every key, so none is reported as handled.
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            CurrentThemeDialog.this.dismiss();
        }
        return false;
    }
    /**
     * The theme's "order" string must parse as an int, or Integer.parseInt throws
     * NumberFormatException; the flag is keyed by that number and the row position.
     */
    private boolean isLooked(int item) {
        int theme = Integer.parseInt(avTheme.getString("order"));
        return SystemSettingHelper.isThemeItemLooked(App.ctx, theme, item);
    }
    /**
     * Inflates rows with the dialog's inflater and loads thumbnails through its own BitmapUtils.
     */
    class CurrentThemeListAdapter extends ArrayAdapter<AVObject> {
        BitmapUtils bitmapUtils;
        public CurrentThemeListAdapter(Context context, int resource,
                                       List<AVObject> objects) {
            super(context, resource, objects);
            bitmapUtils = new BitmapUtils(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CurrentThemeListHolder holder = null;
            AVObject avObject = getItem(position);
            // Holder pattern: a new row gets its views injected into a holder stored as the tag; a
            // recycled row reuses that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.current_theme_listview_item_item, null);
                holder = new CurrentThemeListHolder();
                ViewUtils.inject(holder,convertView);
                convertView.setTag(holder);
            }else {
                holder = (CurrentThemeListHolder)convertView.getTag();
            }
            // Theme rows get a yellow background, a 300x175 thumbnail of "themeImage" and the game
            // overlay; video, radio and audio-test rows follow in the branches below.
            if(avObject instanceof AVTheme) {
                AVTheme avTheme = (AVTheme)avObject;
                holder.itemBg.setBackgroundColor(Color.parseColor("#ffdf00"));
                AVFile file = avTheme.getAVFile("themeImage");
                String imagePath = file.getThumbnailUrl(true,300,175);
                // On success the bitmap is set and the ClickImageView is marked loaded; a failure
                // is ignored and the image view keeps what it showed before.
                bitmapUtils.display(holder.item, imagePath, new BitmapLoadCallBack<View>() {

                    @Override
                    public void onLoadCompleted(View contanier, String uri,
                                                Bitmap bitmap,
                                                BitmapDisplayConfig config, BitmapLoadFrom from) {
                        ((ImageView)contanier).setImageBitmap(bitmap);
                        ((ClickImageView)contanier).setLoadCompleted(true);
                    }

                    @Override
                    public void onLoadFailed(View container, String uri, Drawable drawable) {

                    }
                });
                holder.itemFg.setImageResource(R.drawable.moretheme_item_game);
            }else if(avObject instanceof AVVideo) {
                AVVideo avVideo = (AVVideo)avObject;
                AVFile file = avVideo.getAVFile("andImagePath");
                // Video thumbnails are requested at 247x164 from "andImagePath".
                String imagePath = file.getThumbnailUrl(true,247,164);
                bitmapUtils.display(holder.item, imagePath, new BitmapLoadCallBack<View>() {

                    @Override
                    public void onLoadCompleted(View contanier, String uri,
                                                Bitmap bitmap,
                                                BitmapDisplayConfig config, BitmapLoadFrom from) {
                        ((ImageView)contanier).setImageBitmap(bitmap);
                        ((ClickImageView)contanier).setLoadCompleted(true);
                    }

                    @Override
                    public void onLoadFailed(View container, String uri, Drawable drawable) {

                    }
                });
                holder.itemFg.setImageResource(R.drawable.moretheme_item_video);
            }else if(avObject instanceof AVRadioXMLY) {
                AVRadioXMLY avRadioXMLY = (AVRadioXMLY)avObject;
                // Radio rows use bundled images only, with nothing fetched over the network.
                holder.item.setImageResource(R.drawable.moretheme_audio_image);
                holder.itemFg.setImageResource(R.drawable.moretheme_item_audio);
            }else if(avObject instanceof AVAudioTest) {
                AVAudioTest avAudioTest = (AVAudioTest)avObject;
                // Audio-test rows use a teal background and the same 300x175 "themeImage"
                // thumbnail as the theme row.
                holder.itemBg.setBackgroundColor(Color.parseColor("#1598a9"));
                AVFile file = avAudioTest.getAVFile("themeImage");
                String imagePath = file.getThumbnailUrl(true,300,175);
                bitmapUtils.display(holder.item, imagePath, new BitmapLoadCallBack<View>() {

                    @Override
                    public void onLoadCompleted(View contanier, String uri,
                                                Bitmap bitmap,
                                                BitmapDisplayConfig config, BitmapLoadFrom from) {
                        ((ImageView)contanier).setImageBitmap(bitmap);
                        ((ClickImageView)contanier).setLoadCompleted(true);
                    }

                    @Override
                    public void onLoadFailed(View container, String uri, Drawable drawable) {

                    }
                });
                holder.itemFg.setImageResource(R.drawable.moretheme_item_audiotest);
            }
            // The holder gets the dialog's theme, not the row object, because setLooked keys its
            // flag by that theme's order.
            holder.setData(avTheme);
            holder.avObject = avObject;
            // Position is kept so a tap records the seen flag for this exact row.
            holder.index = position;
            // The tick is switched on or off here for every bound row.
            if(isLooked(position)) {
                holder.duigou.setVisibility(View.VISIBLE);
            } else {
                holder.duigou.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

    }
    /**
     * Views are injected by ViewUtils.inject in getView, which also binds onItemClick to taps on
     * the item image.
     */
    class CurrentThemeListHolder {
        @ViewInject(R.id.current_theme_item_bg)
        ImageView itemBg;
        @ViewInject(R.id.current_theme_item_fg)
        ImageView itemFg;
        @ViewInject(R.id.current_theme_item_duigou)
        ImageView duigou;
        AVObject avObject;
        AVTheme avTheme;
        public void setData(AVTheme avTheme) {
            this.avTheme = avTheme;
        }
        @ViewInject(R.id.current_theme_item)
        ClickImageView item;
        int index;
        @OnClick(R.id.current_theme_item)
        public void onItemClick(View v) {
            if (avObject == null)
                return;
            // Theme row: the game URL comes from "themeGame". A DonutHtml5Activity host reloads
            // the game in place; any other host starts a new one and then either calls
            // callClickBack (audio-test host) or finishes itself.
            if (avObject instanceof AVTheme) {
                AVTheme avTheme1 = (AVTheme) avObject;
                String downloadUrl = "-1";
                if (avTheme1 != null) {
                    downloadUrl = avTheme1.getString("themeGame");
                }
                Debug.print("oneday ..html5 game");
                if (context instanceof DonutHtml5Activity) {
                    ((DonutHtml5Activity) context).init(downloadUrl);
                    CurrentThemeDialog.this.dismiss();
                } else {
                    Intent intent = new Intent(context, DonutHtml5Activity.class);
                    intent.putExtra("url", downloadUrl);
                    context.startActivity(intent);
                    if (context instanceof AudioTestGameActivity) {
                        AudioTestGameActivity.callClickBack();
                    } else {
                        ((Activity) context).finish();
                    }
                }
            } else if (avObject instanceof AVVideo) {
                AVVideo avVideo = (AVVideo) avObject;
                // A VideoActivity host loads the video by id into its current fragment; other
                // hosts open VideoActivity and then close or call back as for the game.
                if (context instanceof VideoActivity) {
                    ((VideoActivity) context).currentVideoFragment
                            .initVideoDataById(avVideo.getObjectId());
                    CurrentThemeDialog.this.dismiss();
                } else {
                    String objectId = avVideo.getObjectId();
                    VideoActivity.goCurrentVideoActivity(context, objectId);
                    if (context instanceof AudioTestGameActivity) {
                        AudioTestGameActivity.callClickBack();
                    } else {
                        ((Activity) context).finish();
                    }
                }
            } else if (avObject instanceof AVRadioXMLY) {
                AVRadioXMLY avRadioXMLY = (AVRadioXMLY) avObject;
                // With a network it opens the theme's radio item; without one it falls back to the
                // bundled intro audio resource.
                if (AppUtils.checkNetWork()) {
                    String objectId = avRadioXMLY.getObjectId();
                    RadioBaseActivity.startRadioActivityByTheme(context, avTheme,
                            avRadioXMLY);
                } else {
                    RadioBaseActivity.startRadioActivityById(context,
                            R.raw.audio_introduce);
                }
                // A radio host plays the theme audio and finishes; an audio-test host calls back;
                // any other host finishes.
                if (context instanceof RadioBaseActivity) {
                    ((RadioBaseActivity) context).playThemeAudio();
                    ((Activity) context).finish();
                } else if (context instanceof AudioTestGameActivity) {
                    AudioTestGameActivity.callClickBack();
                } else {
                    ((Activity) context).finish();
                }
            } else if (avObject instanceof AVAudioTest) {
                // Inside an audio-test host the tap does nothing, and the row is not marked seen.
                if (context instanceof AudioTestGameActivity)
                    return;
                // While the base zip download is pending, the base zip dialog opens and the method
                // returns early, so this tap is not stored as seen.
                if (AppService.getDownloadManager().hasDownBaseZipDown()) {
                    openDownBaseZipDialog((AVAudioTest)avObject);
                    Debug.printlili();
                    return;
                } else {
                    addNewDownload((AVAudioTest)avObject);
                }
            }
            // Reached for game, video and radio rows, and for audio tests that went to
            // addNewDownload.
            setLooked();
        }
        private void setLooked() {
            // The tick shows at once instead of waiting for the next getView.
            duigou.setVisibility(View.VISIBLE);
            int theme = Integer.parseInt(avTheme.getString("order"));
            SystemSettingHelper.setThemeLooked(App.ctx, theme, index);
        }
    }
    /**
     * Names the archive "ti_<order>.zip" under the download path, e.g. order 4 gives "ti_4.zip",
     * and asks the download manager for a model for it. A finished download opens
     * AudioTestGameActivity with that level and title and closes the host. Otherwise a download
     * dialog is shown, and its refresh callback opens the game the same way.
     */
    private void addNewDownload(final AVAudioTest audioTest) {
        AVFile zipfile = audioTest.getAVFile("zipfile");
        String downloadUrl = zipfile.getUrl();
        String name = "ti_" + audioTest.getInt("order")+ ".zip";
        String path = PathUtils.getDownLoadPath() + name;
        DownloadManager downloadManager = AppService
                .getDownloadManager(context.getApplicationContext());
        DownloadDBModel model = downloadManager.isCanDownThisDownloadInfo(
                downloadUrl, 3, audioTest.getInt("order")
                        + "", name, path, zipfile.getSize());
        // local state 8: the zip is already downloaded
        if (model.getLocalstate() == 8) {
            LogUtil.log.e("toLevel" + audioTest.getInt("order") + "immediately");
            Intent inten = new Intent(context, AudioTestGameActivity.class);
            inten.putExtra("level", audioTest.getInt("order"));
            inten.putExtra("title", audioTest.getString("name"));
            context.startActivity(inten);
            ((Activity) context).finish();
        } else {
            AudioTestZipDownDialog audioTestZipDownDialog = new AudioTestZipDownDialog(
                    context, model,
                    new AudioTestZipDownDialog.BaseAudioTestZipDialogListener() {

                        @Override
                        public void refresh(Object object) {
                            LogUtil.log.e("toLevel" + audioTest.getInt("order")
                                    + "immediately");
                            Intent intent = new Intent(context,
                                    AudioTestGameActivity.class);
                            intent.putExtra("level",
                                    audioTest.getInt("order"));
                            intent.putExtra("title",
                                    audioTest.getString("name"));
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        }

                        @Override
                        public void cancle() {
                        }
                    });
            audioTestZipDownDialog.show();
        }
    }
    private void openDownBaseZipDialog(final AVAudioTest avObject) {
        // Without a network nothing is shown; after the base zip dialog refreshes, addNewDownload
        // runs again for the same test.
        if (AppUtils.checkNetWork()) {
            BaseZipDownDialog baseZipDownDialog = new BaseZipDownDialog(
                    context, new BaseZipDownDialog.BaseZipDialogListener() {

                @Override
                public void refresh(Object object) {
                    addNewDownload(avObject);
                }
            });
            baseZipDownDialog.show();
        }
    }
}
