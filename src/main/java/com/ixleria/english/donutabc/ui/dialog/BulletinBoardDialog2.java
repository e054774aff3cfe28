/*
 * Shows a full-screen announcement dialog whose title, two text lines, button label and picture
 * come from an AVAnnounce record, and saves on dismissal whether the notice should appear again.
 * The three-argument constructor only stores its inputs. onCreate inflates the layout, binds the
 * views and calls setMessage when an announce is present, and show then stretches the window to
 * the display size. The checkbox listener toggles isChecked, which dismiss turns into the saved
 * show-notice setting. The button either opens the community page or looks up a notice ad, chosen
 * by flags on the AndroidHomePage record.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.bbs.BBSActivity;
import com.ixleria.english.donutabc.donutactivity.DonutActivity;
import com.ixleria.english.donutabc.donutactivity.ViewDetailsActivity;
import com.ixleria.english.donutabc.entity.avobject.AVActivityLinking;
import com.ixleria.english.donutabc.entity.avobject.AVAds;
import com.ixleria.english.donutabc.entity.avobject.AVAnnounce;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.ActivityLinkingService;
import com.ixleria.english.donutabc.service.AdsService;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BulletinBoardDialog2 extends Dialog implements View.OnClickListener {

    private Display display;
    private Context context;
    private Window window;
    ViewDetailLoadingDialog dialog;
    private ImageView closeBtn;
    private ImageView picture_IV;
    private TextView text1_TV;
    private TextView text2_TV;
    private TextView title_tv;
    private Button knowBtn;
    private CheckBox checkBox;
    /**
     * Kept so that onCreate can put the picture back on the freshly inflated image view.
     */
    private Bitmap bitmap;
    /**
     * Mirrors the "don't show again" checkbox; dismiss reads it to decide what to save.
     */
    private boolean isChecked;
    /**
     * When null, onCreate skips setMessage and the layout's own texts and picture stay.
     */
    private AVAnnounce announce;
    /**
     * Supplies the showBBSFlag1 and bbsShutDown flags used by onClick; when null, the button
     * always goes to the notice ad.
     */
    private AndroidHomePage homePage;

    /**
     * Views are not bound here; they only exist after onCreate, which runs on the first show().
     */
    public BulletinBoardDialog2(Context context, AVAnnounce announce, AndroidHomePage homePage) {
        super(context, R.style.dialog);
        this.context = context;
        this.announce = announce;
        this.homePage = homePage;
    }

    /**
     * This constructor inflates the layout at once so the picture view can be set before show().
     * Here announce stays null, so onCreate skips setMessage. homePage also stays null, so tapping
     * the button opens the notice ad.
     */
    public BulletinBoardDialog2(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        this.announce = null;
        this.setContentView(R.layout.dialog_bulletin_board2);
        picture_IV = (ImageView) this.findViewById(R.id.dialog_notice_zhaopian_iv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated again here. This replaces the views bound in the short
        // constructor, so any bitmap set through setBitmap before show() is applied again.
        this.setContentView(R.layout.dialog_bulletin_board2);
        picture_IV = (ImageView) this.findViewById(R.id.dialog_notice_zhaopian_iv);
        if (bitmap != null) picture_IV.setImageBitmap(bitmap);
        // The display is saved for windowDeplay, which show() calls after super.show() has already
        // run onCreate.
        WindowManager wm = (WindowManager) context
        .getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        // Reset on each create, so unless the box is ticked, dismiss saves that the notice should
        // show again.
        isChecked = false;
        text1_TV = (TextView) this.findViewById(R.id.dialog_notice2_text1_tv);
        text2_TV = (TextView) this.findViewById(R.id.dialog_notice2_text2_tv);
        title_tv = (TextView) this.findViewById(R.id.dialog_notice2_title_tv);
        knowBtn = (Button) this.findViewById(R.id.dialog_notice2_btn);
        knowBtn.setOnClickListener(this);
        closeBtn = (ImageView) this.findViewById(R.id.dialog_notice_close_btn);
        closeBtn.setOnClickListener(this);
        checkBox = (CheckBox) this.findViewById(R.id.dialog_notice2_box);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                // The field is flipped on each change instead of being copied from the argument,
                // so it follows the box only while both start unchecked.
                if (BulletinBoardDialog2.this.isChecked) {
                    BulletinBoardDialog2.this.isChecked = false;
                } else {
                    BulletinBoardDialog2.this.isChecked = true;
                }
            }
        });
        if (announce != null) setMessage();
    }

    /**
     * Each of the four text fields is shown only when it is not null, not empty and not a single
     * space; otherwise its view is set to GONE. For example, a title of " " hides the title view,
     * while a title of two spaces is still shown.
     */
    private void setMessage() {
        String title = announce.getString("title");//如果没有设置 为null值
        if (title != null && !title.equals("") && !title.equals(" ")) {
            title_tv.setText(title);
        } else {
            title_tv.setVisibility(View.GONE);
        }

        String text1 = announce.getString("text1");
        if (text1 != null && !text1.equals("") && !text1.equals(" ")) {
            // A text1 of "a|b" is shown on two lines, "a" and then "b".
            text1 = replaceStr(text1);
            text1_TV.setText(text1);
        } else {
            text1_TV.setVisibility(View.GONE);
        }

        String text2 = announce.getString("text2");//注意每一项均可以为空
        if (text2 != null && !text2.equals("") && !text2.equals(" ")) {
            //判断传回的东东是否为内容
            text2_TV.setText(text2);
        } else {
            //没有东西 不显示
            text2_TV.setVisibility(View.GONE);
        }
        String btnTitle = announce.getString("btnTitle");
        if (btnTitle != null && !btnTitle.equals("") && !btnTitle.equals(" ")) {
            knowBtn.setText(btnTitle);
        } else {
            // Hiding the button leaves only the close button, so the ad and community paths in
            // onClick can't be reached.
            knowBtn.setVisibility(View.GONE);
        }

        // A new loader is made on each call, and the same placeholder drawable serves for both
        // loading and failure.
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configMemoryCacheEnabled(true);
        bitmapUtils.configDefaultAutoRotation(true);
        bitmapUtils.configDefaultLoadingImage(R.drawable.dialog_bulletin_board_zhaopian);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.dialog_bulletin_board_zhaopian);
        picture_IV.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // With no "Image" file, the picture view keeps whatever the layout or setBitmap put there.
        AVFile file = announce.getAVFile("Image");
        //判断是否为空
        if (file != null) {
            String url = file.getUrl();
            bitmapUtils.display(picture_IV, url, new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    // A completed load with a null bitmap leaves the loading placeholder in place.
                    if (bitmap != null) {
                        picture_IV.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {
                    picture_IV.setImageResource(R.drawable.dialog_bulletin_board_zhaopian);
                }
            });
        }
    }

    /**
     * Every '|' becomes a line break, not only the first.
     */
    private String replaceStr(String oldStr) {
        return oldStr.replace("|", "\n");
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Updates the view right away and also stores the bitmap so onCreate can apply it again after
     * re-inflating.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.picture_IV.setImageBitmap(bitmap);
    }

    public ImageView getPicture_IV() {
        return picture_IV;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only the main button has a case; the close button falls through to the dismiss below.
        switch (v.getId()) {
            case R.id.dialog_notice2_btn:
                MobclickAgent.onEvent(context, "announce_click_phone");
                // The community path needs homePage to be present with showBBSFlag1 true; every
                // other case goes to the notice ad.
                if (homePage != null && homePage.getBoolean("showBBSFlag1")) {
                    if (homePage.getBoolean("bbsShutDown")) {
                        Utils.toast("程序员哥哥正在对社区进行维护...敬请期待 ");
                        // Returning here keeps the dialog open after the maintenance toast,
                        // because dismiss is skipped.
                        return;
                    } else {
                        toBBS();
                    }
                } else {
                    toViewDetail();
                }
                break;
        }
        // Runs for the close button and for the main button except in the maintenance case. The
        // navigation callbacks use only context, not the dialog's views.
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Done after super.show() because onCreate, which sets display, has only run by then.
        windowDeplay();
    }

    @Override
    public void dismiss() {
        // A ticked box saves false, so the notice is not shown again; an unticked box saves true.
        if (isChecked) {
            SystemSettingHelper.setNeedShowNotice(context, false);
        } else
            SystemSettingHelper.setNeedShowNotice(context, true);
        super.dismiss();
    }

    /**
     * Sizes the dialog window to the full display in pixels; on a 1080×1920 display the window
     * becomes 1080×1920.
     */
    private void windowDeplay() {
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();
        window = getWindow(); //得到对话框的窗口．
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置宽度
        lp.width = (int) (screenWidth);
        //设置高度
        lp.height = (int) (screenHeight);
        window.setAttributes(lp);
    }

    /**
     * Fetches notice ads, keeps those with publishType 0 and uses the first one. A newType other
     * than 2 opens the details screen; newType 2 opens hrefUrl in DonutActivity after filling in
     * its placeholders.
     */
    private void toViewDetail() {
        FindCallback<AVAds> callback = new FindCallback<AVAds>() {
            @Override
            public void done(List<AVAds> list, AVException e) {
                // On an error, an empty list, or no ad with publishType 0, nothing happens and no
                // feedback is given.
                if (e == null && list.size() > 0) {
                    List<AVAds> newList = new ArrayList<AVAds>();
                    for (int i = 0; i < list.size(); i++) {
                        //0是为安卓的
                        if (list.get(i).getInt("publishType") == 0) {
                            newList.add(list.get(i));
                        }
                    }

                    if (newList.isEmpty()) {
                        return;
                    }
                    AVAds avAds = newList.get(0);
                    int type = avAds.getInt("newType");
                    MobclickAgent.onEvent(context, "announce_adsphone");
                    if (type != 2) {
                        ViewDetailsActivity.goViewDetailsActivity(context, avAds, "首页公告");
                    } else {
                        String hrefUrl = avAds.getString("hrefUrl");
                        // An ad of type 2 with no hrefUrl does nothing.
                        if (hrefUrl != null) {
                            // A URL that names userid needs a logged-in, non-anonymous user.
                            // Otherwise a toast and the login dialog are shown and the page is not
                            // opened. For example, "…?userid=#1" becomes "…?userid=" followed by
                            // the user's objectId.
                            if (hrefUrl.contains("userid")) {
                                AVUser user = AVUser.getCurrentUser();
                                if (user == null || user.isAnonymous()) {
                                    Utils.toast("当前网页需要登录 请登录后继续");
                                    UnLoginDialog dialog = new UnLoginDialog(context, new UnLoginDialog.UnLoginCallBack() {
                                        @Override
                                        public void done() {

                                        }
                                    });
                                    dialog.show();
                                    return;
                                }
                                String userid = user.getObjectId();
                                hrefUrl = hrefUrl.replace("#1", userid);
                            }
                            // Each placeholder is only replaced when its key word appears in the
                            // URL, so "#2" is left as is unless "plated" is present, and "#3"
                            // unless "from" is present.
                            if (hrefUrl.contains("plated")) {
                                hrefUrl = hrefUrl.replace("#2", "android");
                            }

                            if (hrefUrl.contains("from")) {
                                hrefUrl = hrefUrl.replace("#3", "首页公告");
                            }

                            Intent i = new Intent(context, DonutActivity.class);
                            i.putExtra("url", hrefUrl);
                            context.startActivity(i);
                        }
                    }
                }
            }
        };

        AdsService.findNoticeAds(callback);
    }

    private void toBBS() {
        // Looks up the community link of type 1 and opens its webUrl with isFromHome set. On an
        // error or a null result, nothing opens.
        ActivityLinkingService.findBBSByType(new GetCallback<AVActivityLinking>() {
            @Override
            public void done(AVActivityLinking activityLinking, AVException e) {
                if (e == null && activityLinking != null) {
                    String url = activityLinking.getString("webUrl");
                    Intent intent = new Intent(context, BBSActivity.class);
                    intent.putExtra("url", url);
                    //标记为首页主题帖
                    intent.putExtra("isFromHome", true);
                    context.startActivity(intent);
                }
            }
        }, 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
