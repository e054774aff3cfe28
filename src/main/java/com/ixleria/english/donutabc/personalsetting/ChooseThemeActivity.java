/*
 * Lets the user tick any number of seven interest themes and saves them together with the age tag
 * received from ChooseAgeActivity. onCreate binds four index-aligned view arrays and restores
 * ticks from the stored comma-separated theme tag. When ChooseAgeActivity.isFromVideoActivity is
 * set, it also pops in the images, ticks and skip button in sequence with a show sound. A tick's
 * visibility is the only record of selection: next step reads the ticks back into a string such as
 * "1,3,7" and hands it to savePersonalSetting. For a registered user, savePersonalSetting writes
 * both tags to the cloud user and then the local database; otherwise it forwards them to
 * CreateAccountActivity.
 */
package com.ixleria.english.donutabc.personalsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.dialog.NetworkNotAvailableDialog;
import com.ixleria.english.donutabc.ui.home.HomeActivity40;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.SoundUtil;
import com.nineoldandroids.view.ViewHelper;

public class ChooseThemeActivity extends BaseActivity {

    private Button next_step, choosetheme_skip;
    private RelativeLayout themes[];
    private ImageView themes_gous[];
    private ImageView choosetheme_themes_image[];
    private TextView choosetheme_themes_text[];

    /**
     * Slot i of theme_ids, gou_ids, theme_image_ids and theme_text_ids belongs to theme i + 1; the
     * four arrays must keep the same length and order, because the loop below indexes all of them
     * by i.
     */
    private int theme_ids[] = new int[]{R.id.choosetheme_theme1_rl, R.id.choosetheme_theme2_rl, R.id.choosetheme_theme3_rl,
            R.id.choosetheme_theme4_rl, R.id.choosetheme_theme5_rl, R.id.choosetheme_theme6_rl, R.id.choosetheme_theme7_rl,};

    private int gou_ids[] = new int[]{R.id.choosetheme_theme1_gou, R.id.choosetheme_theme2_gou, R.id.choosetheme_theme3_gou,
            R.id.choosetheme_theme4_gou, R.id.choosetheme_theme5_gou, R.id.choosetheme_theme6_gou, R.id.choosetheme_theme7_gou,};

    private int theme_image_ids[] = new int[]{R.id.choosetheme_theme1, R.id.choosetheme_theme2, R.id.choosetheme_theme3,
            R.id.choosetheme_theme4, R.id.choosetheme_theme5, R.id.choosetheme_theme6, R.id.choosetheme_theme7,};

    private int theme_text_ids[] = new int[]{R.id.choosetheme_theme1_text, R.id.choosetheme_theme2_text, R.id.choosetheme_theme3_text,
            R.id.choosetheme_theme4_text, R.id.choosetheme_theme5_text, R.id.choosetheme_theme6_text, R.id.choosetheme_theme7_text,};

    //定义动画的播放时间
    int duration = 300;

    //标记宝宝年龄tag
    private String childAgeTag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosetheme);

        //预加载音效
        SoundUtil.getInstance().preloadEffect(R.raw.personalsetting_choose);
        SoundUtil.getInstance().preloadEffect(R.raw.personalsetting_show);

        //初始化数据
        childAgeTag = getIntent().getStringExtra("childAgeTag");
        //设置下一步按钮的内容
        next_step = (Button) findViewById(R.id.choosetheme_next_step);

        AVUser currentUser = AVUser.getCurrentUser();

        //如果当前用户存在且已注册，则显示为保存，否则显示为下一步，只是显示角度的需求
        if (currentUser != null && !currentUser.isAnonymous()) {
            next_step.setText("保存");
        }

        themes = new RelativeLayout[theme_ids.length];
        themes_gous = new ImageView[gou_ids.length];
        choosetheme_themes_image = new ImageView[theme_image_ids.length];
        choosetheme_themes_text = new TextView[theme_text_ids.length];

        //从数据库获取主题类别标签
        String themeTypeTag = "";
        UserDBControl dbControl = UserDBControl.getInstanc();
        UserDBModel userDBModel = dbControl.findUserDBModel();
        // With no stored user row, themeTypeTag stays empty and no theme starts ticked.
        if (userDBModel != null) {
            themeTypeTag = userDBModel.getThemeTypeTag();
        }

        for (int i = 0; i < theme_ids.length; i++) {
            // Copied into a final local so that each click listener toggles its own tick.
            final int temp_i = i;
            themes[i] = (RelativeLayout) findViewById(theme_ids[i]);
            themes_gous[i] = (ImageView) findViewById(gou_ids[i]);
            choosetheme_themes_image[i] = (ImageView) findViewById(theme_image_ids[i]);
            choosetheme_themes_text[i] = (TextView) findViewById(theme_text_ids[i]);
            //去掉默认点击音效
            themes[i].setSoundEffectsEnabled(false);
            themes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the tick between visible and invisible; this visibility is what next
                    // step later reads as the selection.
                    themes_gous[temp_i].setVisibility(themes_gous[temp_i].getVisibility()
                            == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    //播放点击音效
                    SoundUtil.getInstance().playSound(R.raw.personalsetting_choose);
                }
            });
            //从数据库中得到用户的themeTypeTag，如果存在，那么就在相应的点击项上打勾
            if (themeTypeTag != null && themeTypeTag.length() != 0) {
                // Each entry of a tag like "2,5" is parsed and compared with i + 1, which ticks
                // indices 1 and 4; a non-numeric entry makes parseInt throw. This local array
                // shadows the themes field inside the block.
                String[] themes = themeTypeTag.split(",");
                for (String theme : themes) {
                    if (Integer.parseInt(theme) == i + 1) {
                        themes_gous[i].setVisibility(View.VISIBLE);
                    }
                }
            }


            /**设置动画*/
            if (ChooseAgeActivity.isFromVideoActivity) {
                //设置文字的透明度为0，即不可见
                ViewHelper.setAlpha(choosetheme_themes_text[i], 0);
                // Text stays hidden until 300 * 7 + 600 + 300 = 3000 ms, after the last image
                // (index 6, starting at 2400 ms) has finished its 300 ms pop-in.
                ViewAnimator.animate(choosetheme_themes_text[i])
                        .alpha(0, 255f)
                        .duration(1)
                        .startDelay(theme_ids.length * duration + duration * 2 + duration)
                        .start();

                //设置作对了小旗子
                ViewHelper.setScaleX(themes_gous[i], 0);
                ViewHelper.setScaleY(themes_gous[i], 0);
                // Ticks restored from the database pop in together with their image, both starting
                // at 300 * i + 600 ms.
                ViewAnimator.animate(themes_gous[i])
                        .scale(0, 1.1f, 1)
                        .duration(duration)
                        .startDelay(duration * i + duration + duration)
                        .start();
                //设置图片显示动画
                ViewHelper.setScaleX(choosetheme_themes_image[i], 0);
                ViewHelper.setScaleY(choosetheme_themes_image[i], 0);
                ViewAnimator.animate(choosetheme_themes_image[i])
                        .scale(0, 1.1f, 1)
                        .duration(duration)
                        .startDelay(duration * i + duration + duration)
                        .start();

                //设置图片显示音效
                ViewAnimator.animate(choosetheme_themes_image[i]).alpha(255, 255f, 255)
                        .startDelay(duration * i + duration + duration)
                        .duration(1)
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                // Fires once per theme, at the moment its image begins to pop in.
                                SoundUtil.getInstance().playSound(R.raw.personalsetting_show);
                            }
                        }).start();
            }
        }

        choosetheme_skip = (Button) findViewById(R.id.choosetheme_skip);

        /**注册下一步按钮*/
        next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看用户选中的主题，将用户选中的主题类型，用,连接
                String theme_type = "";
                boolean isFirst = true;
                // Builds the tag in ascending index order, e.g. ticks on indices 0, 2 and 6 give
                // "1,3,7".
                for (int i = 0; i < gou_ids.length; i++) {
                    if (themes_gous[i].getVisibility() == View.VISIBLE) {
                        if (isFirst) {
                            isFirst = false;
                            theme_type += (i + 1);
                        } else {
                            theme_type += "," + (i + 1);
                        }
                    }
                }
                //如果用户的主题没有选
                if (isFirst) {
                    // isFirst still being true means no tick was visible, so nothing is saved.
                    Toast.makeText(ChooseThemeActivity.this, "请选择至少一个感兴趣的主题", Toast.LENGTH_LONG).show();
                } else {
                    // childAgeTag is whatever ChooseAgeActivity passed, or null if the intent
                    // carried no such extra.
                    savePersonalSetting(childAgeTag, theme_type);
                }
            }
        });

        //监听跳过按钮的点击事件
        choosetheme_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same skip rule as the age screen: go home in the video flow, otherwise just
                // close.
                if (ChooseAgeActivity.isFromVideoActivity) {
                    HomeActivity40.goMainActivityFromActivity(ChooseThemeActivity.this);
                } else {
                    ChooseThemeActivity.this.finish();
                }
            }
        });

        //设置choosetheme_skip按钮的动画
        if (ChooseAgeActivity.isFromVideoActivity) {
            ViewHelper.setScaleX(choosetheme_skip, 0);
            ViewHelper.setScaleY(choosetheme_skip, 0);
            // Skip appears at 300 * 7 + 600 = 2700 ms, just as the last image finishes popping in.
            ViewAnimator.animate(choosetheme_skip)
                    .scale(0, 1.1f, 1)
                    .duration(duration)
                    .startDelay(theme_ids.length * duration + duration + duration)
                    .start();
        }
    }

    /**
     * 保存用户信息到leancloud 并保存到数据库
     */
    public void savePersonalSetting(String childAgeTag, String theme_type) {
        AVUser currentUser = AVUser.getCurrentUser();
        //如果当前用户存在且已注册，则把childAgeTag和themeType的值保存到leancloud中
        if (currentUser != null && !currentUser.isAnonymous()) {
            // When offline, a registered user only sees the dialog; nothing is saved and the
            // screen stays open.
            if (!NetWorkUtils.theNetIsOK(this)) {
                NetworkNotAvailableDialog networkNotAvailableDialog = new NetworkNotAvailableDialog(this);
                networkNotAvailableDialog.show();
                return;
            }

            //把年龄tag和主题类别tag存到leancloud中
            currentUser.put("childAgeTag", childAgeTag);
            currentUser.put("themeTypeTag", theme_type);
            currentUser.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        //保存到数据库
                        UserDBControl userDBControl = UserDBControl.getInstanc();
                        UserDBModel userDBModel = userDBControl.findUserDBModel();
                        // The local row is updated only if one exists; without it the cloud copy
                        // alone holds the new tags.
                        if (userDBModel != null) {
                            userDBModel.setThemeTypeTag(theme_type);
                            userDBModel.setChildAgeTag(childAgeTag);
                            userDBControl.update(userDBModel);
                        }
                        // This toast appears only when the flow started from the Me page.
                        if (ChooseAgeActivity.isFromMeActivity) {
                            Toast.makeText(ChooseThemeActivity.this, "恭喜您设置成功，请前往【更多精彩主题】查看。", Toast.LENGTH_LONG).show();
                        }


                        //跳转到首页
                        if (ChooseAgeActivity.isFromVideoActivity) {
                            HomeActivity40.goMainActivityFromActivity(ChooseThemeActivity.this);
                        } else {
                            ChooseThemeActivity.this.finish();
                        }
                    } else {
                        // Any save error leaves local data unchanged and keeps the screen open so
                        // the user can retry.
                        Toast.makeText(ChooseThemeActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            //如果用户不存在或者未注册，则跳转到创建账号页面
            Intent intent = new Intent(ChooseThemeActivity.this, CreateAccountActivity.class);
            intent.putExtra("childAgeTag", childAgeTag);
            intent.putExtra("themeTag", theme_type);
            startActivity(intent);
            ChooseThemeActivity.this.finish();
        }
    }

    public void onEventMainThread(NoneEvent event) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, applies the same skip rule as the skip button.
        choosetheme_skip.performClick();
    }
}
