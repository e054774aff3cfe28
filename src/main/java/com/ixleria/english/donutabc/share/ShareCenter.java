/*
 * Builds and launches social shares of achievements, invites, audio, video, games, picture books,
 * reading stories and the app. Each share fills a OnekeyShare with title, text, link, image and a
 * result listener, then calls show(). Entry points build the link from a URL prefix plus ids or
 * scores, and may first look up the child's nickname or download a theme or home-page image.
 * Missing local images fall back to the launcher icon written into the share temp directory.
 * Guarded entry points set isSharing and clear the static canSharing for delay_time ms; listener
 * callbacks clear isSharing, show error toasts and sometimes award a task or notify a Handler.
 */
package com.ixleria.english.donutabc.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.tencent.qq.QQClientNotExistException;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookList;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.service.HomePageService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.task.TaskActivity;
import com.ixleria.english.donutabc.task.TaskEarnService;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Single holder of share state, so isSharing tracks one open share for every caller. The guarded
 * methods create new Handler(), which needs a Looper on the calling thread, so call them from a
 * thread that has one, such as the main thread.
 */
public class ShareCenter {
    public static final String SHAER_SITE_NAME = "多纳学英语";
    /**
     * Site URL handed to setSiteUrl() by every builder in this class.
     */
    public static final String SHAER_SITE = "http://product-site.example";
    public static final String SHARETEMPIMAGE = "shareTtempImage.png";
    public static final String LEAN_SERVER = "http://share-server.example";
    public static final String READING_URL_NEIBU = "http://dev.share-server.example/app/audioBook.html?";
    /**
     * Reading-story page prefix; it already ends in '?', so shareReading() appends 'userid='
     * itself before the id.
     */
    public static final String READING_URL = "http://share-server.example/app/audioBook.html?";
    public static final String READING_URL_TEST = "http://10.155.33.27:3000/app/audioBook.html?";
    /**
     * The prefixes from here down end in their first query key, usually 'userid=', so callers
     * append the id directly. When further parameters follow an empty id, the link holds
     * 'userid=&', which the builders remove with replace("userid=&", "").
     */
    public static final String APP_URL = "http://share-server.example/app/app_share.html?userid=";
    public static final String VIDEO_URL = "http://share-server.example/app/video_shareNew.html?videoid=";
    public static final String AUDIO_ICON_IAMGE = "audio_icon.png";
    public static final String ICON_IAMGE = "ic_launcher.png";
    /**
     * Audio page prefix; shareAudioWithIcon() appends the track id straight after 'track_id='.
     */
    public static final String AUDIO_URL = "http://share-server.example/app/audio_share.html?track_id=";
    public static final String INVITE_URL = "http://share-server.example/app/wx_signUp.html?userid=";
    public static final String ONEDAY_AUDIO_TEST_URL = "http://share-server.example/app/spoken_share.html?userid=";
    /**
     * Unlock page prefix; sharePictureBookUnlock() appends the book's orderNumber.
     */
    public static final String UNLOCK_PICTUREBOOK_URL = "http://share-server.example/app/bookshareunlock.html?order=";
    public static final String SHARE_PICTUREBOOK_URL = "http://share-server.example/app/audioBookNew.html?userid=";
    public static final String ACHIEVEMENT_URL = "http://share-server.example/app/share_achievement.html?userid=";
    public static final String QINZIGAME_URL = "http://share-server.example/app/game_share.html?userid=";
    public static final String SHARE_CZYH_URL = "http://share-server.example/app/wx_englishShare.html?userid=";
    /**
     * The three message texts are paired by index with SHARE_ACHIEVEMENT_TITLE1..3 in
     * shareAchievement(), which uses one random index for both arrays.
     */
    public static final String SHARE_ACHIEVEMENT_MSG1 = "新东方多纳权威出品《多纳学英语》，动画儿歌故事亲子游戏口语宝宝英语学习启蒙神器。";
    public static final String SHARE_ACHIEVEMENT_MSG2 = "跟着《多纳学英语》，更系统、少拐弯，英语学习从0基础到听说读写全面进步，直达美国小学英语水平。";
    public static final String SHARE_ACHIEVEMENT_MSG3 = "英语听说读写技能全面覆盖，培养全方位英语能力，3-8岁宝宝英语学习启蒙神器。";
    public static final String SHARE_INVITE_MSG1 = "我和宝贝在用《多纳学英语》，非常靠谱的儿童英语学习资源，现在注册还有纳币可以领。赶快来体验！";
    public static final String SHARE_INVITE_MSG2 = "《多纳学英语》送好礼啦！新东方权威出品，儿童英语学习必备，不要错过，快来领取。";
    public static final String SHARE_INVITE_TITLE1 = "《多纳学英语》注册送好礼！一大波儿童英语学习资源正在靠近！";
    public static final String SHARE_INVITE_TITLE2 = "快来领取50纳币！限量正版周边好礼等你来换！先到先得，手慢无！";
    public static final String SHARE_INVITE_TITLE3 = "孩子学英语，就用《多纳学英语》！";
    /**
     * Not final: '***' is a placeholder that both achievement methods replace with the child's
     * name, assigning the result back to these same fields.
     */
    public static String SHARE_ACHIEVEMENT_TITLE1 = "跟新东方名师一起学英语，我家***的英文水平UP UP UP↑";
    public static String SHARE_ACHIEVEMENT_TITLE2 = "我家***正在用《多纳学英语》，TA进步超快，赶快和宝贝一起加入我们吧！";
    public static String SHARE_ACHIEVEMENT_TITLE3 = "我家***获得了新东方多纳英语颁发的奖状，掌声在哪里？！";
    /**
     * Static cooldown flag. It is cleared when a guarded share starts and set again by a Handler
     * callback delay_time ms later. A second tap inside that window is ignored even if the first
     * share has already finished.
     */
    private static boolean canSharing = true;
    /**
     * True while a guarded share is open. The guarded entry points set it, and it is cleared by
     * every listener callback in this class and by the paths that give up before any picker opens.
     * A share that never reports back keeps later guarded shares blocked until setIsSharing(false)
     * is called.
     */
    private boolean isSharing = false;
    /**
     * Cooldown in milliseconds passed to postDelayed(); with 2000, a new guarded share is accepted
     * two seconds after the previous guarded start, provided isSharing is also false.
     */
    private int delay_time = 2000;
    /**
     * Null until getShareCenter() first runs, then the one instance every caller shares.
     */
    public static ShareCenter _instance = null;

    /**
     * Private, so instances come only from getShareCenter().
     */
    private ShareCenter() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * all callers share one isSharing flag.
     */
    public static ShareCenter getShareCenter() {
        if (_instance == null) {
            _instance = new ShareCenter();
        }
        return _instance;
    }

    /**
     * Overrides the busy flag from outside; while it is true, every guarded method returns without
     * doing anything.
     */
    public void setIsSharing(boolean isSharing) {
        this.isSharing = isSharing;
    }

    /**
     * Reports whether a guarded share is still waiting for a listener callback or a failure path
     * to release it.
     */
    public boolean getIsSharing() {
        return isSharing;
    }


    /**
     * Downloads imageUrl into the share temp directory under SHARETEMPIMAGE and reports through
     * callBack. Callers read the file from that fixed path in onSuccess, as shareAudio() does.
     */
    public void saveShareImageTemp(String imageUrl, RequestCallBack<File> callBack) {
        HttpUtils httpUtils = new HttpUtils();
        // Sizes this HttpUtils pool to the same thread limit the download manager uses.
        httpUtils.configRequestThreadPoolSize(DownloadManager.MAXDOWNLOADTHREAD);
        httpUtils.download(imageUrl, PathUtils.getShareTempPath() + SHARETEMPIMAGE, callBack);
    }

    /**
     * Shares the child's study-day card. The link carries the user id, age, day count and
     * URL-encoded content, and the picker opens only when no share is open and the cooldown has
     * run out.
     */
    public void shareAchievementCZYH(final Context context, String userid,
                                     String name, String age, String timeday, String content) {
        // Starts from the raw text, so a failed encode still leaves a usable string. UTF-8 is a
        // charset every Java platform must support, so the catch is not expected to run.
        String encode_content = content;
        try {
            encode_content = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Example: userid u1, age 3, timeday 20 and content 'a b' give
        // ...wx_englishShare.html?userid=u1&time1=3&time2=20&info=a+b, because URLEncoder turns
        // spaces into '+'.
        final String shareStr = SHARE_CZYH_URL + userid + "&time1="
                + age + "&time2=" + timeday + "&info=" + encode_content;
        Debug.e("shareStr=====" + shareStr);

        // Guard used by the public share methods: both the busy flag and the cooldown must allow a
        // new share, otherwise the call does nothing.
        if (!isSharing && canSharing) {
            // Re-arms canSharing after delay_time ms on the calling thread's Looper. It fires even
            // when the share is still open, which is why isSharing remains the other half of the
            // guard.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    canSharing = true;
                }
            }, delay_time);
            // Both flags are closed in the same call that passed the guard, so a second tap
            // handled right after this one is rejected.
            canSharing = false;
            isSharing = true;
            // A fresh OnekeyShare is built for every share; no settings carry over from an earlier
            // one.
            OnekeyShare oks = new OnekeyShare();
            oks.setTheme(OnekeyShareTheme.CLASSIC);
            // Turns off single sign-on authorization, the same setting every builder in this class
            // uses.
            oks.disableSSOWhenAuthorize();
            // Hides two platforms from the picker. Every builder here hides the same pair except
            // sharePictureBookUnlock(), which fixes a single platform instead.
            oks.addHiddenPlatform("SinaWeibo");
            oks.addHiddenPlatform(WechatFavorite.NAME);
            oks.setTitle("我家" + name + "已经在《多纳学英语》里学习了"
                    + timeday + "天！进步很大，你也来试试吧！");
            // The title link and the page link are the same built URL, so the platform opens the
            // card page whichever link it uses.
            oks.setTitleUrl(shareStr);
            Debug.e("share url", "share url" + shareStr);
            oks.setText("我家" + name + "用《多纳学英语》" + timeday
                    + "天，英文水平提升超快，赶快加入我们吧！");
            // imagePath是本地的图片路径，除Linked-In外的所有平台都支持这个字段
            String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
            // Uses the launcher icon. If it has not been written yet, it is generated once, and
            // the image is attached only if the file exists afterwards. A failed write therefore
            // shares without an image instead of aborting.
            File file = new File(imagePath);
            if (file.exists()) {
                oks.setImagePath(imagePath);
            } else {
                saveShareIconTemp();
                if (file.exists()) {
                    oks.setImagePath(imagePath);
                }
            }
            oks.setUrl(shareStr);
            oks.setComment("我是测试评论文本");
            // site是分享此内容的网站名称，仅在部分平台使用
            oks.setSite("多纳学英语");
            // siteUrl是分享此内容的网站地址，仅在部分平台使用
            oks.setSiteUrl(SHAER_SITE);

            // Every callback releases isSharing, so the next guarded share can start as soon as
            // the cooldown has also passed.
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i,
                                       HashMap<String, Object> stringObjectHashMap) {
                    isSharing = false;
                    Debug.e("ShareApp onComplete");
                    // The success toast uses the caller's context, while errors go through
                    // Utils.toast().
                    Toast.makeText(context, "分享成功", Toast.LENGTH_LONG)
                            .show();
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    isSharing = false;
                    Debug.e("ShareApp onError");
                    String filetext = "检查你是否安装了客户端和网络连接是否正常!";
                    // Maps the failure to a toast. A missing or too-old WeChat client and an
                    // unsupported timeline share one message, a missing QQ client has its own, and
                    // any other error gets the generic client-or-network hint. The same mapping is
                    // repeated in every listener below.
                    if (throwable instanceof WechatClientNotExistException)
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    else if (throwable instanceof WechatTimelineNotSupportedException)
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    else if (throwable instanceof QQClientNotExistException)
                        filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                    Utils.toast(filetext);
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    isSharing = false;
                    Debug.e("ShareApp onCancel");
                }
            });
            // 启动分享GUI
            oks.show(App.ctx);

            Debug.e("sharing");
            // Records an analytics event as soon as the picker opens, whether or not the user
            // completes the share.
            MobclickAgent.onEvent(App.ctx, "成就分享");
        }

    }

    /**
     * Renders R.drawable.ic_launcher to ICON_IAMGE in the share temp directory, truncating any
     * earlier file. Every fallback in this class that finds its image missing calls this. Errors
     * are only printed, so callers re-check file.exists() afterwards.
     */
    public void saveShareIconTemp() {
        Bitmap bitmap = BitmapFactory.decodeResource(
                App.ctx.getResources(), R.drawable.ic_launcher);
        File file = new File(PathUtils.getShareTempPath() + ICON_IAMGE);

        OutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect. compress() writes
            // synchronously, before the stream is closed in finally.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The stream is null only when opening the file failed, so close() runs only for a
            // stream that was actually opened.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same steps as the no-argument version, but it decodes the given drawable id and writes
     * AUDIO_ICON_IAMGE, the file shareAudioWithIcon() attaches.
     */
    public void saveShareIconTemp(int image_id) {
        Bitmap bitmap = BitmapFactory.decodeResource(
                App.ctx.getResources(), image_id);
        File file = new File(PathUtils.getShareTempPath() + AUDIO_ICON_IAMGE);

        OutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Static one-shot latch for shareVideo(). It is reset when a guarded video share starts and
     * set by the first child-lookup result, so shareVideoByUserId() runs once per share even if
     * done() is delivered more than once.
     */
    public static boolean hasCallShareVideo = false;

    //  分享音频
    public void shareAudio(final Context context, final Handler handler, final String id, String image_url, final String callback) {

        // Guarded audio share that needs a remote image. The flags are set before the download
        // starts, so taps during the download are ignored, and the picker opens only after the
        // download succeeds.
        if (!isSharing && canSharing) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    canSharing = true;
                }
            }, delay_time);
            // The cooldown timer is already scheduled at this point, so canSharing comes back
            // after delay_time even if the download is still running.
            canSharing = false;
            isSharing = true;
            // On success the downloaded SHARETEMPIMAGE file becomes the share image, and id is
            // handed to shareAduio() as both the title link and the page link.
            saveShareImageTemp(image_url, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    String imagePath = PathUtils.getShareTempPath() + SHARETEMPIMAGE;
                    shareAduio(context, handler, id, "我正在玩多纳学英语双语版，来玩吧。", "我正在玩多纳学英语双语版，来玩吧。", imagePath, callback);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A failed download releases the busy flag here, because no picker, and so no
                    // listener, ever opens; canSharing still waits for its timer.
                    isSharing = false;
                    Utils.toast("初始化分享失败，查看网络是否连接正常");
                }
            });
        }
    }


    //  分享音频_icon
    public void shareAudioWithIcon(final Context context, final Handler handler, final String audio_title, int image_id, final String track_id, final String callback) {

        // Guarded audio share that uses a bundled drawable as its image and builds the page link
        // from AUDIO_URL and track_id, so no network request is needed before the picker.
        if (!isSharing && canSharing) {
            // Example: track_id 42 gives ...audio_share.html?track_id=42.
            final String audio_url = AUDIO_URL + track_id;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    canSharing = true;
                }
            }, delay_time);
            canSharing = false;
            isSharing = true;
            // The text is '我在听' alone when audio_title is null or empty; otherwise the title is
            // appended to it.
            String text = "我在听";
            if (audio_title != null && audio_title.length() > 0) {
                text = "我在听" + audio_title;
            }
            String title = "我正在玩多纳学英语双语版，来玩吧。";
            String imagePath = PathUtils.getShareTempPath() + AUDIO_ICON_IAMGE;
            File file = new File(imagePath);
            // The icon is written before the existence check. If it is still missing, one more
            // write is tried, and only then does the share give up with a toast.
            saveShareIconTemp(image_id);
            if (file.exists()) {
                shareAduio(context, handler, audio_url, title, text, imagePath, callback);
            } else {
                saveShareIconTemp(image_id);
                if (file.exists()) {
                    shareAduio(context, handler, audio_url, title, text, imagePath, callback);
                } else {
                    // No picker opens on this path, so the busy flag must be released here or
                    // every later guarded share would stay blocked.
                    isSharing = false;
                    Utils.toast("初始化分享失败");
                }
            }
        }
    }

    //  分享亲子单词游戏
    public void shareGame(final int parentScore, final int childscore) {
        // Score-game share. A signed-in, non-anonymous user gets the child's nickname and their
        // own id in the link; everyone else gets a generic title and a link without a user id.
        // This method neither checks nor sets isSharing or canSharing.
        final AVUser user = AVUser.getCurrentUser();
        if (user != null && !user.isAnonymous()) {
            final String id = user.getObjectId();

            // The child lookup is asynchronous, so the share starts from done() and not when this
            // method returns.
            UserService.getUserChild(user, new FindCallback<AVChild>() {

                // Per-callback latch: the picker opens at most once even if done() is delivered
                // more than once.
                boolean share = false;

                // 分享游戏按钮事件
                @Override
                public void done(List<AVChild> list, AVException e) {
                    String userid = "";
                    String name = "宝贝";
                    // Only a successful lookup with at least one child fills in the nickname and
                    // the user id. On an error or an empty list, the title uses '宝贝' and userid
                    // stays empty.
                    if (e == null && list.size() > 0) {
                        //首先看下是否有用户名，判断用户名
                        String temname = list.get(0).getString("nickname");
                        if (temname != null && !temname.equals("")) {
                            name = temname;
                        }
                        userid = id;
                    }
                    if (!share) {
                        share = true;
                        String title = "我和" + name + "正在玩亲子单词游戏！边玩边学，强烈推荐！";
                        String text = "我和宝贝正在用《多纳学英语》，超多英语游戏，宝贝已爱上英语，推荐你也来用！";
                        // Example: userid u1, childscore 5 and parentScore 7 give
                        // ...game_share.html?userid=u1&childScore=5&parentScore=7. With an empty
                        // userid, the private shareGame() strips 'userid=&', leaving
                        // ...game_share.html?childScore=5&parentScore=7.
                        String app_url = QINZIGAME_URL + userid + "&childScore="
                                + childscore + "&parentScore=" + parentScore;
                        // Always names the launcher-icon path; the builder regenerates that file
                        // if it is missing.
                        String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                        shareGame(title, text, imagePath, app_url);
                    }
                }
            });
        } else {
            String title = "我和宝贝正在玩亲子单词游戏！边玩边学，强烈推荐！";
            String text = "我和宝贝正在用《多纳学英语》，超多英语游戏，宝贝已爱上英语，推荐你也来用！";
            // This URL begins ...?userid=&childScore=..., which the builder reduces to
            // ...?childScore=...&parentScore=....
            String app_url = QINZIGAME_URL + "&childScore=" + childscore + "&parentScore=" + parentScore;
            String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
            shareGame(title, text, imagePath, app_url);
        }
    }

    //  分享音频_icon
    public void shareAduio(Context context, final Handler handler, final String id, String title, String text, String imagePath, final String callback) {


        // Builder for audio shares. id is the complete page link, used as both the title link and
        // the URL, and the text doubles as the comment. It does not check the guard itself; both
        // callers, shareAudio() and shareAudioWithIcon(), already did.
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.addHiddenPlatform("SinaWeibo");
        oks.addHiddenPlatform(WechatFavorite.NAME);

        oks.setTitle(title);
        oks.setTitleUrl(id);

        // text是分享文本，所有平台都需要这个字段
        oks.setText(text);
        // imagePath是本地的图片路径，除Linked-In外的所有平台都支持这个字段
        oks.setImagePath(imagePath);//分享的音频的专辑图片
        oks.setUrl(id);
        oks.setComment(text);

        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite("多纳学英语");
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(SHAER_SITE);
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> stringObjectHashMap) {
                isSharing = false;
                Debug.e("onComplete==========");
                // Only a completed share runs the TASK_EARN2 earning task, with the caller's
                // context and handler; error and cancel just release the busy flag.
                TaskEarnService.doEarnTask(context, handler, TaskEarnService.TASK_EARN2);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Debug.e("onError==========");
                isSharing = false;
                String filetext = "检查你是否安装了客户端和网络连接是否正常!";
                // Same error-to-message mapping as the other listeners, with the toast shown after
                // isSharing is already released.
                if (throwable instanceof WechatClientNotExistException)
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                else if (throwable instanceof WechatTimelineNotSupportedException)
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                else if (throwable instanceof QQClientNotExistException)
                    filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                Utils.toast(filetext);

            }

            @Override
            public void onCancel(Platform platform, int i) {
                Debug.e("onCancel==========");
                isSharing = false;
            }
        });
        // 启动分享GUI
        oks.show(App.ctx);
    }

    //  分享视频
    public void shareVideo(final Context context, final Handler handler, final String videoname, final String id, final String callback) {

        // Guarded video share. The flags are set before the child lookup and the optional
        // theme-image download, and shareVideoByUserId() builds the title and image once the name
        // is known.
        if (!isSharing && canSharing) {
            // Reset for each new share, so the first lookup result of this share is accepted.
            hasCallShareVideo = false;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    canSharing = true;
                }
            }, delay_time);


            canSharing = false;
            isSharing = true;
            // Unlike the score game, anonymous users also take the lookup path; only a missing
            // user skips it.
            final AVUser user = AVUser.getCurrentUser();
            // Without a user, the generic name and an empty user id are used; the builder later
            // removes the empty 'userid=&' from the link.
            if (user == null) {
                shareVideoByUserId(context, handler, videoname, id, callback, "宝贝", "");
            } else {
                UserService.getUserChild(user, new FindCallback<AVChild>() {

                    boolean share = false;

                    @Override
                    public void done(List<AVChild> list, AVException e) {
                        String name = "宝贝";

                        // A failed or empty lookup keeps '宝贝' but still passes the user's object
                        // id, so the link keeps the user.
                        if (e == null && list.size() > 0) {
                            //首先看下是否有用户名，判断用户名
                            String temname = list.get(0).getString("nickname");
                            if (temname != null && !temname.equals("")) {
                                name = temname;
                            }
                        }
                        // First result wins; later deliveries of done() for the same share are
                        // ignored.
                        if (!hasCallShareVideo) {
                            hasCallShareVideo = true;
                            shareVideoByUserId(context, handler, videoname, id, callback, name, user.getObjectId());
                        }
                    }
                });

            }
        }
    }

    //  分享视频_icon
    public void shareVideoByUserId(final Context context, final Handler handler, final String videoname, final String id, final String callback, String name, final String userId) {

        // Title example: name 'Tom' and videoname 'ABC' give 我和Tom正在看英文视频《ABC》，宝贝从此爱上学英语！
        String title = "我和" + name + "正在看英文视频《" + videoname + "》，宝贝从此爱上学英语！";
        // The theme image is downloaded to the theme-icon temp path, the same file shareApp(),
        // shareOnedayReading() and shareReading() download into.
        String iconpath = PathUtils.getThemIconTempPath();
        final AVTheme theme = App.getInstance().getCurrentAVTheme();
        if (theme != null) {
            // Prefers the theme's 'pageImgShare' file and falls back to 'pageImgNew'. With neither
            // file, or with no current theme, the launcher icon path is used instead.
            AVFile file = theme.getAVFile("pageImgShare");
            if (file == null) {
                file = theme.getAVFile("pageImgNew");
            }
            if (file != null) {
                // Downloads a 100 by 100 thumbnail of the chosen file rather than the full image.
                String url = file.getThumbnailUrl(true, 100, 100);
                HttpUtils httpUtils = new HttpUtils();
                httpUtils.configRequestThreadPoolSize(DownloadManager.MAXDOWNLOADTHREAD);
                httpUtils.download(url, iconpath, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // The theme's 'order' value becomes the themeorder link parameter; without
                        // a theme an empty string is sent instead.
                        shareVideo(context, handler, userId, theme.getString("order"), id, title, "我们正在《多纳学英语》看英文视频，宝贝英语水平提升很快，推荐你也试试看。", iconpath, callback);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                        shareVideo(context, handler, userId, theme.getString("order"), id, title, "我们正在《多纳学英语》看英文视频，宝贝英语水平提升很快，推荐你也试试看。", imagePath, callback);
                    }
                });
            } else {
                String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                shareVideo(context, handler, userId, theme.getString("order"), id, title, "我们正在《多纳学英语》看英文视频，宝贝英语水平提升很快，推荐你也试试看。", imagePath, callback);
            }
        } else {
            String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
            // 没有当前主题时不带主题序号
            shareVideo(context, handler, userId, "", id, title, "我们正在《多纳学英语》看英文视频，宝贝英语水平提升很快，推荐你也试试看。", imagePath, callback);
        }
    }

    //  分享视频_icon
    public void shareVideo(final Context context, final Handler handler, final String userId, final String orderNumber, final String id, String title, String text, String imagePath, final String callback) {
        // Builder for video shares. The link carries the video id, user id and theme order, and a
        // completed share runs TASK_EARN2 just as audio shares do.
        Debug.e("shareVideo 494");
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.addHiddenPlatform("SinaWeibo");
        oks.addHiddenPlatform(WechatFavorite.NAME);

        oks.setTitle(title);
        // Example: id v9, userId u1 and orderNumber 3 give
        // ...video_shareNew.html?videoid=v9&userid=u1&themeorder=3. With an empty userId, the
        // 'userid=&' piece is removed, leaving ...?videoid=v9&themeorder=3.
        String url = VIDEO_URL + id + "&userid=" + userId + "&themeorder=" + orderNumber;
        oks.setTitleUrl(url.replace("userid=&", ""));

        // text是分享文本，所有平台都需要这个字段
        oks.setText(text);
        // imagePath是本地的图片路径，除Linked-In外的所有平台都支持这个字段
        File file = new File(imagePath);
        // saveShareIconTemp() writes the launcher icon to the ICON_IAMGE path. The image is set
        // only if imagePath exists afterwards; otherwise the share goes out without one.
        if (file.exists()) {
            oks.setImagePath(imagePath);
        } else {
            saveShareIconTemp();
            if (file.exists()) {
                oks.setImagePath(imagePath);
            }
        }
        oks.setUrl(url.replace("userid=&", ""));
        oks.setComment(text);


        // site是分享此内容的网站名称，仅在部分平台使用
        oks.setSite("多纳学英语");
        // siteUrl是分享此内容的网站地址，仅在部分平台使用
        oks.setSiteUrl(SHAER_SITE);
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> stringObjectHashMap) {
                isSharing = false;
                // Reward step shared with audio shares; it runs only after the platform reports
                // success.
                TaskEarnService.doEarnTask(context, handler, TaskEarnService.TASK_EARN2);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                isSharing = false;
                String filetext = "检查你是否安装了客户端和网络连接是否正常!";
                if (throwable instanceof WechatClientNotExistException)
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                else if (throwable instanceof WechatTimelineNotSupportedException)
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                else if (throwable instanceof QQClientNotExistException)
                    filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                Utils.toast(filetext);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                isSharing = false;
            }
        });
        // 启动分享GUI
        oks.show(App.ctx);
    }


    //  分享单词大挑战
    public void shareGame() {
        // Word-challenge share. It uses the same nickname lookup and anonymous fallback as the
        // score version, but the link is APP_URL plus the user id only. It does not touch the
        // guard flags.
        final AVUser user = AVUser.getCurrentUser();
        if (user != null && !user.isAnonymous()) {
            final String id = user.getObjectId();

            UserService.getUserChild(user, new FindCallback<AVChild>() {

                boolean share = false;

                @Override
                public void done(List<AVChild> list, AVException e) {
                    String userid = "";
                    String name = "宝贝";
                    if (e == null && list.size() > 0) {
                        //首先看下是否有用户名，判断用户名
                        String temname = list.get(0).getString("nickname");
                        if (temname != null && !temname.equals("")) {
                            name = temname;
                        }
                        userid = id;
                    }

                    if (!share) {
                        share = true;
                        String title = "我和" + name + "刚刚完成了单词大挑战！很有趣哦！一起来吧！";
                        String text = "好玩又有效的英文亲子游戏，帮你轻松创造家庭英语学习环境，提高孩子英语水平。快和我一起加入《多纳学英语》！";
                        // Example: userid u1 gives ...app_share.html?userid=u1. With an empty
                        // userid the link ends in 'userid=', because no '&' follows for the strip
                        // to match.
                        String app_url = APP_URL + userid;
                        String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                        shareGame(title, text, imagePath, app_url);
                    }
                }
            });
        } else {
            String title = "我和宝宝刚刚完成了单词大挑战！很有趣哦！一起来吧！";
            String text = "好玩又有效的英文亲子游戏，帮你轻松创造家庭英语学习环境，提高孩子英语水平。快和我一起加入《多纳学英语》！";
            String app_url = APP_URL;
            String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
            shareGame(title, text, imagePath, app_url);
        }
    }

    /**
     * Builder shared by both game shares. The listener only releases isSharing and shows error
     * toasts; no task reward or analytics event is recorded.
     */
    private void shareGame(String title, String text, String imagePath, String url) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // The url is cleaned before it is used, so both the title link and the page link lose an
        // empty 'userid=&'.
        url = url.replace("userid=&", "");
        oks.addHiddenPlatform("SinaWeibo");
        oks.addHiddenPlatform(WechatFavorite.NAME);

        oks.setTitle(title);

        oks.setTitleUrl(url);

        // text是分享文本，所有平台都需要这个字段
        oks.setText(text);
        // imagePath是本地的图片路径，除Linked-In外的所有平台都支持这个字段
        File file = new File(imagePath);
        if (file.exists()) {
            oks.setImagePath(imagePath);
        } else {
            saveShareIconTemp();
            if (file.exists()) {
                oks.setImagePath(imagePath);
            }
        }

        oks.setUrl(url);

        oks.setComment(text);

        // site是分享此内容的网站名称，仅在部分平台使用
        oks.setSite("多纳学英语");
        // siteUrl是分享此内容的网站地址，仅在部分平台使用
        oks.setSiteUrl(SHAER_SITE);
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> stringObjectHashMap) {
                isSharing = false;
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                isSharing = false;
                String filetext = "检查你是否安装了客户端和网络连接是否正常!";
                if (throwable instanceof WechatClientNotExistException)
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                else if (throwable instanceof WechatTimelineNotSupportedException)
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                else if (throwable instanceof QQClientNotExistException)
                    filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                Utils.toast(filetext);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                isSharing = false;
            }
        });
        // 启动分享GUI
        oks.show(App.ctx);
    }

    //  分享App
    public void shareApp(final Context context, final Handler handler, final String imagePath, final String userId, final boolean isUrl) {
        // Builder for the app recommendation share. isUrl says whether imagePath is a remote
        // address for setImageUrl() or a local file for setImagePath(). It is reached through the
        // guarded three-argument overload.
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.disableSSOWhenAuthorize();
        oks.addHiddenPlatform("SinaWeibo");
        oks.addHiddenPlatform(WechatFavorite.NAME);
        oks.setTitle("推荐一个儿童英语学习神器");

        oks.setText("我们正在用《多纳学英语》，宝贝英语水平进步超快，你也快用起来吧！");
        // imagePath是本地的图片路径，除Linked-In外的所有平台都支持这个字段
        if (isUrl) {
            oks.setImageUrl(imagePath);
        } else {
            File file = new File(imagePath);
            // When the downloaded home-page image is missing, the fallback writes the launcher
            // icon to ICON_IAMGE; the image is set only if imagePath then exists.
            if (file.exists()) {
                oks.setImagePath(imagePath);
            } else {
                saveShareIconTemp();
                if (file.exists()) {
                    oks.setImagePath(imagePath);
                }
            }
        }

        oks.setComment("good gob!");
        // site是分享此内容的网站名称，仅在部分平台使用
        oks.setSite("多纳学英语");
        // siteUrl是分享此内容的网站地址，仅在部分平台使用
        oks.setSiteUrl(SHAER_SITE);
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> stringObjectHashMap) {
                isSharing = false;
                Debug.e("ShareApp onComplete", "ShareApp onComplete分享回调哈");

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                isSharing = false;
                Debug.e("ShareApp onError", "ShareApp onError分享回调哈");
                String filetext = "检查你是否安装了客户端和网络连接是否正常!";
                if (throwable instanceof WechatClientNotExistException)
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                else if (throwable instanceof WechatTimelineNotSupportedException)
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                else if (throwable instanceof QQClientNotExistException)
                    filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                Utils.toast(filetext);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                // Only cancel marks the share as cancelled. Complete and error leave the flag as
                // the three-argument shareApp() reset it before the share started.
                isSharing = false;
                // the coin centre pays the daily share on its return unless it was cancelled
                TaskActivity.isShareCanceled = true;
                Debug.e("ShareApp onCancel", "ShareApp onCancel分享回调哈");

            }
        });
        // 启动分享GUI
        oks.show(App.ctx);

        Debug.e("sharing");
        // Records the app-share analytics event when the picker opens.
        MobclickAgent.onEvent(App.ctx, "产品分享");
    }


    /**
     * Guarded app share. It resets the cancel flag, looks up the home page's share image and
     * downloads it, then calls the builder. Every failure along the way falls back to the launcher
     * icon.
     */
    public void shareApp(final Context context, final Handler handler, final String userid) {
        // Cleared first, so a cancel from an earlier share does not carry over. It is cleared even
        // when the guard below rejects this call.
        TaskActivity.isShareCanceled = false;
        Debug.e("shareApp", "shareApp分享回调哈");

        final String userId = userid;

        final String s = APP_URL + userId;
        if (canSharing) {
            Debug.e("canSharing======true");
        } else {
            Debug.e("canSharing======false");
        }
        // Both flags are set before the asynchronous lookup, so taps while the image loads are
        // rejected.
        if (!isSharing && canSharing) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    canSharing = true;
                }
            }, delay_time);
            canSharing = false;
            isSharing = true;
            // Asynchronous lookup of the home-page record; the picker opens from its callback, not
            // from this method.
            HomePageService.getHomePageShareImage(
                    new GetCallback<AndroidHomePage>() {
                        @Override
                        public void done(AndroidHomePage androidHomePage, AVException e) {
                            //  分享图片处理
                            String iconpath = PathUtils.getThemIconTempPath();
                            // Four cases lead to the launcher icon: a lookup error, no
                            // 'appShareImage' file, an empty file URL, or a failed download.
                            if (e == null) {
                                AVFile file = androidHomePage.getAVFile("appShareImage");
                                if (file != null) {
                                    String url = file.getUrl();
                                    if (url != null && url.length() > 0) {
                                        HttpUtils httpUtils = new HttpUtils();
                                        httpUtils.configRequestThreadPoolSize(DownloadManager.MAXDOWNLOADTHREAD);
                                        httpUtils.download(url, iconpath, new RequestCallBack<File>() {
                                            @Override
                                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                                Debug.e("111111");
                                                // The downloaded file at iconpath is a local path,
                                                // so isUrl is false.
                                                shareApp(context, handler, iconpath, userId, false);
                                            }

                                            @Override
                                            public void onFailure(HttpException error, String msg) {
                                                String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                                                shareApp(context, handler, imagePath, userId, false);
                                                Debug.e("22222");
                                            }
                                        });
                                    } else {
                                        String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                                        shareApp(context, handler, imagePath, userId, false);
                                    }
                                } else {
                                    String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                                    shareApp(context, handler, imagePath, userId, false);
                                }
                            } else {
                                String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                                shareApp(context, handler, imagePath, userId, false);
                            }
                        }
                    });
        }
    }

    /**
     * *********************************
     * 绘本解锁分享
     * ***************************
     */
    public void sharePictureBookUnlock(
            final Context context,
            final Handler handler,
            final String imageUrl,
            final AVPictureBookList avPictureBookList,
            final String childName
    ) {
        // Guarded picture-book unlock share. The book's cached image is saved to the photo
        // directory, and the platform is fixed to WechatMoments rather than hiding entries in a
        // list.
        if (!isSharing && canSharing) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    canSharing = true;
                }
            }, delay_time);
            canSharing = false;
            isSharing = true;

            OnekeyShare oks = new OnekeyShare();
            oks.setTheme(OnekeyShareTheme.CLASSIC);
            oks.disableSSOWhenAuthorize();
            oks.setPlatform(WechatMoments.NAME);

            // Title example: childName 'Tom' and book name 'Cat' give 我和Tom正在读英文绘本《Cat》!快来加入我们吧！
            String title = "我和" + childName + "正在读英文绘本《" + avPictureBookList.getString("name") + "》!快来加入我们吧！";
            oks.setTitle(title);
            // Example: orderNumber 12 gives ...bookshareunlock.html?order=12, used for both the
            // title link and the page link.
            oks.setTitleUrl((UNLOCK_PICTUREBOOK_URL + avPictureBookList.getInt("orderNumber")).replace("userid=&", ""));
            oks.setText("超多正版免费绘本资源，宝贝英语水平提升超快！你也快来用吧");
            String fileName = "share_picturebook.png";

            // The cached image for imageUrl is written as share_picturebook.png, the same file
            // sharePictureBook() writes, so the latest picture-book share replaces it. The path
            // passed to the share then joins directory and name with '/'.
            PhotoUtils.saveBitmap(PathUtils.getPhotoPath(), fileName, PhotoUtils.getcachePhoto(imageUrl), true);
            oks.setImagePath(PathUtils.getPhotoPath() + "/" + fileName);// 确保SDcard下面存在此张图片
            oks.setUrl((UNLOCK_PICTUREBOOK_URL + avPictureBookList.getInt("orderNumber")).replace("userid=&", ""));
            oks.setComment("good gob!");
            // site是分享此内容的网站名称，仅在部分平台使用
            oks.setSite("多纳学英语");
            // siteUrl是分享此内容的网站地址，仅在部分平台使用
            oks.setSiteUrl(SHAER_SITE);
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i,
                                       HashMap<String, Object> stringObjectHashMap) {
                    isSharing = false;
                    Debug.e("ShareApp onComplete", "ShareApp onComplete分享回调哈");
                    // On success the caller's handler, if one is given, receives an empty message
                    // with what set to 0. Error and cancel send nothing, so the caller sees only
                    // completed shares.
                    if (handler != null)
                        handler.sendEmptyMessage(0);
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    isSharing = false;
                    Debug.e("ShareApp onError", "ShareApp onError分享回调哈");
                    String filetext = "检查你是否安装了客户端和网络连接是否正常!";
                    if (throwable instanceof WechatClientNotExistException)
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    else if (throwable instanceof WechatTimelineNotSupportedException)
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    else if (throwable instanceof QQClientNotExistException)
                        filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                    Utils.toast(filetext);

                }

                @Override
                public void onCancel(Platform platform, int i) {
                    isSharing = false;
                    Debug.e("ShareApp onCancel", "ShareApp onCancel分享回调哈");
                }
            });
            // 启动分享GUI
            oks.show(App.ctx);

            Debug.e("sharing");

            // Records a picture-book analytics event when the picker opens; the read-aloud share
            // records the same event name.
            MobclickAgent.onEvent(App.ctx, "绘本分享");
        }

    }

    /**
     * *********************************
     * 绘本分享
     * ***************************
     */
    public void sharePictureBook(
            final Handler handler,
            final AVPictureBookList avPictureBookList,
            final String childName
    ) {
        // Guarded share of the child's read-aloud page. It requires a signed-in user, because
        // getCurrentUser() is dereferenced directly, and a book whose 'image' file is set.
        if (!isSharing && canSharing) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    canSharing = true;
                }
            }, delay_time);
            canSharing = false;
            isSharing = true;
            // The user id goes straight into the link; unlike the game shares, there is no
            // anonymous fallback here.
            String userId = AVUser.getCurrentUser().getObjectId();

            OnekeyShare oks = new OnekeyShare();
            oks.setTheme(OnekeyShareTheme.CLASSIC);
            oks.disableSSOWhenAuthorize();

            oks.addHiddenPlatform("SinaWeibo");
            oks.addHiddenPlatform(WechatFavorite.NAME);

            String title = "这是" + childName + "今天朗读的英文绘本《" + avPictureBookList.getString("name") + "》，进步很大哦！";
            oks.setTitle(title);

            // Example: user u1 and orderNumber 12 give ...audioBookNew.html?userid=u1&id=12, also
            // used as the page link.
            oks.setTitleUrl((SHARE_PICTUREBOOK_URL + userId + "&id=" + avPictureBookList.getInt("orderNumber")).replace("userid=&", ""));

            oks.setText("我们正在《多纳学英语》读英文绘本，Ta的英文水平提高很快，你也来读吧！");

            String fileName = "share_picturebook.png";

            // Saves the book's cached cover under the same share_picturebook.png name that the
            // unlock share uses.
            PhotoUtils.saveBitmap(PathUtils.getPhotoPath(), fileName, PhotoUtils.getcachePhoto(avPictureBookList.getAVFile("image").getUrl()), true);

            oks.setImagePath(PathUtils.getPhotoPath() + "/" + fileName);// 确保SDcard下面存在此张图片

            oks.setUrl((SHARE_PICTUREBOOK_URL + userId + "&id=" + avPictureBookList.getInt("orderNumber")).replace("userid=&", ""));
            oks.setComment("good gob!");
            // site是分享此内容的网站名称，仅在部分平台使用
            oks.setSite("多纳学英语");
            // siteUrl是分享此内容的网站地址，仅在部分平台使用
            oks.setSiteUrl(SHAER_SITE);
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i,
                                       HashMap<String, Object> stringObjectHashMap) {
                    isSharing = false;
                    Debug.e("ShareApp onComplete", "ShareApp onComplete分享回调哈");
                    // The same completion signal as the unlock share: an empty message 0, sent
                    // only on success and only when handler is not null.
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    isSharing = false;
                    Debug.e("ShareApp onError", "ShareApp onError分享回调哈");
                    String filetext = "检查你是否安装了客户端和网络连接是否正常!";
                    if (throwable instanceof WechatClientNotExistException)
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    else if (throwable instanceof WechatTimelineNotSupportedException)
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    else if (throwable instanceof QQClientNotExistException)
                        filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                    Utils.toast(filetext);

                }

                @Override
                public void onCancel(Platform platform, int i) {
                    isSharing = false;
                    Debug.e("ShareApp onCancel", "ShareApp onCancel分享回调哈");
                }
            });
            // 启动分享GUI
            oks.show(App.ctx);

            Debug.e("sharing");

            MobclickAgent.onEvent(App.ctx, "绘本分享");
        }

    }


    /**
     * *********************************
     * 邀请分享
     * ***************************
     */
    public void shareInvite(final Context context, String userid) {


        Random r = new Random();
        String[] ss = {"《多纳学英语》注册送好礼！一大波儿童英语学习资源正在靠近！",
                "快来领取50纳币！限量正版周边好礼等你来换！先到先得，手慢无！",
                "孩子学英语，就用《多纳学英语》！"};

        String[] ss1 = {"我和宝贝在用《多纳学英语》，非常靠谱的儿童英语学习资源，现在注册还有纳币可以领。赶快来体验！",
                "《多纳学英语》送好礼啦！新东方权威出品，儿童英语学习必备，不要错过，快来领取。"};
        // Example: userid u1 gives ...wx_signUp.html?userid=u1, used for both links.
        String invite_url = INVITE_URL + userid;

        if (canSharing) {
            Debug.e("canSharing======true");
        } else {
            Debug.e("canSharing======false");
        }
        // The standard guard; when it rejects the call, nothing is shown and no analytics event is
        // recorded.
        if (!isSharing && canSharing) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    canSharing = true;
                }
            }, delay_time);
            canSharing = false;
            isSharing = true;
            OnekeyShare oks = new OnekeyShare();
            oks.setTheme(OnekeyShareTheme.CLASSIC);
            oks.disableSSOWhenAuthorize();
            oks.addHiddenPlatform("SinaWeibo");
            oks.addHiddenPlatform(WechatFavorite.NAME);
            oks.setTitle("讲真，这绝对是儿童英语学习神器！");
            oks.setTitleUrl(invite_url.replace("userid=&", ""));
            oks.setText("我和宝贝正在用新东方出品的《多纳学英语》，Ta的英语水平提高非常快！推荐你也来用！");
            // The invite uses the launcher icon, generated once if the file is missing.
            String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
            File file = new File(imagePath);
            if (file.exists()) {
                oks.setImagePath(imagePath);
            } else {
                saveShareIconTemp();
                if (file.exists()) {
                    oks.setImagePath(imagePath);
                }
            }
            oks.setUrl(invite_url.replace("userid=&", ""));

            oks.setComment("我是测试评论文本");
            // site是分享此内容的网站名称，仅在部分平台使用
            oks.setSite("多纳学英语");
            // siteUrl是分享此内容的网站地址，仅在部分平台使用
            oks.setSiteUrl(SHAER_SITE);
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i,
                                       HashMap<String, Object> stringObjectHashMap) {
                    isSharing = false;
                    Debug.e("ShareApp onComplete");
                    // The success toast goes through the caller's context, so context must still
                    // be valid when the platform reports back.
                    Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    isSharing = false;
                    Debug.e("ShareApp onError");
                    String filetext = "检查你是否安装了客户端和网络连接是否正常!";
                    if (throwable instanceof WechatClientNotExistException)
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    else if (throwable instanceof WechatTimelineNotSupportedException)
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    else if (throwable instanceof QQClientNotExistException)
                        filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                    Utils.toast(filetext);
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    isSharing = false;
                    Debug.e("ShareApp onCancel");
                }
            });
            // 启动分享GUI
            oks.show(App.ctx);

            Debug.e("sharing");
            // Records the invite analytics event at the moment the picker opens.
            MobclickAgent.onEvent(App.ctx, "邀请分享");
        }
    }


    /**********************
     * 分享成就
     **********************/

    public void shareAchievementByIndex(final Context context, String userid, String childName, int achievementIndex) {
        Random r = new Random();
        SHARE_ACHIEVEMENT_TITLE1 = SHARE_ACHIEVEMENT_TITLE1.replace("***", childName);
        SHARE_ACHIEVEMENT_TITLE2 = SHARE_ACHIEVEMENT_TITLE2.replace("***", childName);
        SHARE_ACHIEVEMENT_TITLE3 = SHARE_ACHIEVEMENT_TITLE3.replace("***", childName);
        String[] ss = {SHARE_ACHIEVEMENT_TITLE1, SHARE_ACHIEVEMENT_TITLE2, SHARE_ACHIEVEMENT_TITLE3};
        String[] ss1 = {SHARE_ACHIEVEMENT_MSG1, SHARE_ACHIEVEMENT_MSG2, SHARE_ACHIEVEMENT_MSG3};
        // Example: userid u1 and achievementIndex 3 give
        // ...share_achievement.html?userid=u1&key=2, because the key sent is one less than the
        // index passed in.
        final String achievement_url = ACHIEVEMENT_URL + userid + "&key=" + (achievementIndex - 1);

        if (canSharing) {
            Debug.e("canSharing======true");
        } else {
            Debug.e("canSharing======false");
        }
        if (!isSharing && canSharing) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    canSharing = true;
                }
            }, delay_time);
            canSharing = false;
            isSharing = true;
            OnekeyShare oks = new OnekeyShare();
            oks.setTheme(OnekeyShareTheme.CLASSIC);
            oks.disableSSOWhenAuthorize();
            oks.addHiddenPlatform("SinaWeibo");
            oks.addHiddenPlatform(WechatFavorite.NAME);
            int index = r.nextInt(3);
            // Title and text embed childName directly, e.g. 'Tom' gives 我家Tom获得了新东方《多纳学英语》颁发的奖状。
            oks.setTitle("我家" + childName + "获得了新东方《多纳学英语》颁发的奖状。");
            oks.setTitleUrl(achievement_url.replace("userid=&", ""));
            Debug.e("share url", "share url" + achievement_url);
            oks.setText("我家" + childName + "正在用《多纳学英语》，Ta英文水平提高超快。推荐你也来试试看");
            // imagePath是本地的图片路径，除Linked-In外的所有平台都支持这个字段
            String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
            File file = new File(imagePath);
            if (file.exists()) {
                oks.setImagePath(imagePath);
            } else {
                saveShareIconTemp();
                if (file.exists()) {
                    oks.setImagePath(imagePath);
                }
            }

            oks.setUrl(achievement_url.replace("userid=&", ""));

            oks.setComment("我是测试评论文本");
            // site是分享此内容的网站名称，仅在部分平台使用
            oks.setSite("多纳学英语");
            // siteUrl是分享此内容的网站地址，仅在部分平台使用
            oks.setSiteUrl(SHAER_SITE);
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i,
                                       HashMap<String, Object> stringObjectHashMap) {
                    isSharing = false;
                    Debug.e("ShareApp onComplete");
                    Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    isSharing = false;
                    Debug.e("ShareApp onError");
                    String filetext = "检查你是否安装了客户端和网络连接是否正常!";
                    if (throwable instanceof WechatClientNotExistException)
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    else if (throwable instanceof WechatTimelineNotSupportedException)
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    else if (throwable instanceof QQClientNotExistException)
                        filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                    Utils.toast(filetext);
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    isSharing = false;
                    Debug.e("ShareApp onCancel");
                }
            });
            // 启动分享GUI
            oks.show(App.ctx);

            Debug.e("sharing");
            MobclickAgent.onEvent(App.ctx, "成就分享");
        }
    }

    /**********************
     * 分享成就
     **********************/

    public void shareAchievement(final Context context, String userid, String childName, String achievementName) {
        Debug.e("shareAchievement", "shareAchievement======");
        Random r = new Random();
        SHARE_ACHIEVEMENT_TITLE1 = SHARE_ACHIEVEMENT_TITLE1.replace("***", childName);
        SHARE_ACHIEVEMENT_TITLE2 = SHARE_ACHIEVEMENT_TITLE2.replace("***", childName);
        SHARE_ACHIEVEMENT_TITLE3 = SHARE_ACHIEVEMENT_TITLE3.replace("***", childName);
        String[] ss = {SHARE_ACHIEVEMENT_TITLE1, SHARE_ACHIEVEMENT_TITLE2, SHARE_ACHIEVEMENT_TITLE3};
        String[] ss1 = {SHARE_ACHIEVEMENT_MSG1, SHARE_ACHIEVEMENT_MSG2, SHARE_ACHIEVEMENT_MSG3};
        // Here the key is the achievement name as given, not an index, e.g. userid u1 and name
        // 'star' give ...?userid=u1&key=star.
        final String achievement_url = ACHIEVEMENT_URL + userid + "&key=" + achievementName;

        if (canSharing) {
            Debug.e("canSharing======true");
        } else {
            Debug.e("canSharing======false");
        }
        if (!isSharing && canSharing) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    canSharing = true;
                }
            }, delay_time);
            canSharing = false;
            isSharing = true;
            OnekeyShare oks = new OnekeyShare();
            oks.setTheme(OnekeyShareTheme.CLASSIC);
            oks.disableSSOWhenAuthorize();
            oks.addHiddenPlatform("SinaWeibo");
            oks.addHiddenPlatform(WechatFavorite.NAME);
            // One random index in 0..2 picks both the title and the message, so the title and text
            // always come from the same slot.
            int index = r.nextInt(3);
            oks.setTitle(ss[index]);
            oks.setTitleUrl(achievement_url.replace("userid=&", ""));
            Debug.e("share url", "share url" + achievement_url);
            oks.setText(ss1[index]);
            // imagePath是本地的图片路径，除Linked-In外的所有平台都支持这个字段
            String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
            File file = new File(imagePath);
            if (file.exists()) {
                oks.setImagePath(imagePath);
            } else {
                saveShareIconTemp();
                if (file.exists()) {
                    oks.setImagePath(imagePath);
                }
            }

            oks.setUrl(achievement_url.replace("userid=&", ""));

            oks.setComment("我是测试评论文本");
            // site是分享此内容的网站名称，仅在部分平台使用
            oks.setSite("多纳学英语");
            // siteUrl是分享此内容的网站地址，仅在部分平台使用
            oks.setSiteUrl(SHAER_SITE);
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i,
                                       HashMap<String, Object> stringObjectHashMap) {
                    isSharing = false;
                    Debug.e("ShareApp onComplete");
                    Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    isSharing = false;
                    Debug.e("ShareApp onError");
                    String filetext = "检查你是否安装了客户端和网络连接是否正常!";
                    if (throwable instanceof WechatClientNotExistException)
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    else if (throwable instanceof WechatTimelineNotSupportedException)
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    else if (throwable instanceof QQClientNotExistException)
                        filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                    Utils.toast(filetext);
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    isSharing = false;
                    Debug.e("ShareApp onCancel");
                }
            });
            // 启动分享GUI
            oks.show(App.ctx);

            Debug.e("sharing");
            MobclickAgent.onEvent(App.ctx, "成就分享");
        }
    }

    /**
     * Shares a parent-child speaking test result with both scores in the link. It is not guarded:
     * it neither checks nor sets isSharing or canSharing, although its listener releases
     * isSharing.
     */
    public void shareOnedayAudioTest(String childName, String userid, int chidscore, int parentscore) {
        String title_sub = "";
        String perSub = "";
        Debug.e("score ===", chidscore + "+" + parentscore);
        int totalScore = (chidscore + parentscore) / 2;
        if (totalScore <= 9) {
            perSub = "2%";
        } else if (totalScore < 19) {
            perSub = "13%";
        } else if (totalScore < 29) {
            perSub = "31%";
        } else if (totalScore < 39) {
            perSub = "43%";
        } else if (totalScore < 49) {
            perSub = "52%";
        } else if (totalScore < 59) {
            perSub = "67%";
        } else if (totalScore < 69) {
            perSub = "76%";
        } else if (totalScore < 79) {
            perSub = "83%";
        } else if (totalScore < 89) {
            perSub = "91%";
        } else if (totalScore < 94) {
            perSub = "94%";
        } else {
            perSub = "99%";
        }

        if (totalScore <= 59) {
            title_sub = "剑桥大学附属幼儿园";
            perSub = "我和宝贝在《多纳学英语》亲子英文口语测评中努力练习，击败了全国" + perSub + "的家庭，达到剑桥大学附属幼儿园水平。敢不敢来试试看？";
        } else if (totalScore <= 79) {
            title_sub = "英国郊区广播站";
            perSub = "我和宝贝在《多纳学英语》亲子英文口语测评中配合默契，击败了全国" + perSub + "的家庭，达到英国郊区广播站水平。敢不敢来挑战我们？！";
        } else {
            title_sub = "哈佛学霸脱口秀";
            perSub = "我和宝贝在《多纳学英语》亲子英文口语测评中表现完美，超过了全国" + perSub + "的家庭，达到哈佛学霸脱口秀水平。够胆就来挑战我们吧！";
        }
        String title = "我和宝贝的英语水平达到了" + title_sub + "水平，你呢？";
        // Example: userid u1, parentscore 80 and chidscore 70 give
        // ...spoken_share.html?userid=u1&parentScore=80&childScore=70.
        String url = ONEDAY_AUDIO_TEST_URL + userid + "&parentScore=" + parentscore + "&childScore=" + chidscore;
        Debug.e("url", "====" + url);
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.addHiddenPlatform("SinaWeibo");
        oks.addHiddenPlatform(WechatFavorite.NAME);

        oks.setTitle("我和" + childName + "正在做亲子口语练习！你也来试试吧！");
        oks.setTitleUrl(url.replace("userid=&", ""));

        // text是分享文本，所有平台都需要这个字段
        oks.setText("我和宝贝正在用《多纳学英语》一起练口语，宝贝进步超快，推荐你也来用！ ");
        // imagePath是本地的图片路径，除Linked-In外的所有平台都支持这个字段
        String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
        File file = new File(imagePath);
        if (file.exists()) {
            oks.setImagePath(imagePath);
        } else {
            saveShareIconTemp();
            if (file.exists()) {
                oks.setImagePath(imagePath);
            }
        }
        oks.setUrl(url.replace("userid=&", ""));

        oks.setComment("酷学多纳-新东方在线，爱学习的人都是酷酷的。");

        // site是分享此内容的网站名称，仅在部分平台使用
        oks.setSite("多纳学英语");
        // siteUrl是分享此内容的网站地址，仅在部分平台使用
        oks.setSiteUrl(SHAER_SITE);
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> stringObjectHashMap) {
                isSharing = false;
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

                String filetext = "检查你是否安装了客户端和网络连接是否正常!";
                if (throwable instanceof WechatClientNotExistException)
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                else if (throwable instanceof WechatTimelineNotSupportedException)
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                else if (throwable instanceof QQClientNotExistException)
                    filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                Utils.toast(filetext);
                isSharing = false;
            }

            @Override
            public void onCancel(Platform platform, int i) {
                isSharing = false;
            }
        });
        // 启动分享GUI
        oks.show(App.ctx);
    }

    // 分享每日听说
    public void shareOnedayReading(String userid, int score) {
        // Downloads a 100 by 100 thumbnail of the current theme's 'pageImgNew' file to the
        // theme-icon path and shares with it. No theme, no file or a failed download uses the
        // launcher icon path instead.
        String iconpath = PathUtils.getThemIconTempPath();
        final AVTheme theme = App.getInstance().getCurrentAVTheme();
        if (theme != null) {
            AVFile file = theme.getAVFile("pageImgNew");
            if (file != null) {
                String url = file.getThumbnailUrl(true, 100, 100);
                HttpUtils httpUtils = new HttpUtils();
                httpUtils.configRequestThreadPoolSize(DownloadManager.MAXDOWNLOADTHREAD);
                httpUtils.download(url, iconpath, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        shareOnedayReading(userid, iconpath, score);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                        shareOnedayReading(userid, imagePath, score);
                    }
                });
            } else {
                String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                shareOnedayReading(userid, imagePath, score);
            }
        } else {
            String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
            shareOnedayReading(userid, imagePath, score);
        }
    }


    /**
     * Builder for the daily speaking share. It uses the audio-test page prefix with a single
     * score, e.g. userid u1 and score 90 give ...spoken_share.html?userid=u1&score=90.
     */
    public void shareOnedayReading(String userid, String imagePath, int score) {
        String url = ONEDAY_AUDIO_TEST_URL + userid + "&score=" + score;
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.addHiddenPlatform("SinaWeibo");
        oks.addHiddenPlatform(WechatFavorite.NAME);

        // The title and text are fixed; only the link and the image change between calls.
        oks.setTitle("多纳学英语");
        oks.setTitleUrl(url.replace("userid=&", ""));

        // text是分享文本，所有平台都需要这个字段
        oks.setText("亲子口语对练");
        // imagePath是本地的图片路径，除Linked-In外的所有平台都支持这个字段
        File file = new File(imagePath);
        if (file.exists()) {
            oks.setImagePath(imagePath);
        } else {
            saveShareIconTemp();
            if (file.exists()) {
                oks.setImagePath(imagePath);
            }
        }
        oks.setUrl(url.replace("userid=&", ""));

        oks.setComment("酷学多纳-新东方在线，爱学习的人都是酷酷的。");

        // site是分享此内容的网站名称，仅在部分平台使用
        oks.setSite("多纳学英语");
        // siteUrl是分享此内容的网站地址，仅在部分平台使用
        oks.setSiteUrl(SHAER_SITE);
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> stringObjectHashMap) {
                isSharing = false;
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

                String filetext = "检查你是否安装了客户端和网络连接是否正常!";
                if (throwable instanceof WechatClientNotExistException)
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                else if (throwable instanceof WechatTimelineNotSupportedException)
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                else if (throwable instanceof QQClientNotExistException)
                    filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                Utils.toast(filetext);
                isSharing = false;
            }

            @Override
            public void onCancel(Platform platform, int i) {
                isSharing = false;
            }
        });
        // 启动分享GUI
        oks.show(App.ctx);
    }

    // 分享h5小游戏
    public void shareH5Game(String userid, String url) {
        // Shares a game page URL supplied by the caller, with a fixed title and text and the
        // launcher icon. url must be non-null, because replace() is called on it.
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.addHiddenPlatform("SinaWeibo");
        oks.addHiddenPlatform(WechatFavorite.NAME);

        oks.setTitle("多纳学英语");
        oks.setTitleUrl(url.replace("userid=&", ""));

        // text是分享文本，所有平台都需要这个字段
        oks.setText("多纳网页游戏");
        // imagePath是本地的图片路径，除Linked-In外的所有平台都支持这个字段
        String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
        File file = new File(imagePath);
        if (file.exists()) {
            oks.setImagePath(imagePath);
        } else {
            saveShareIconTemp();
            if (file.exists()) {
                oks.setImagePath(imagePath);
            }
        }
        oks.setUrl(url.replace("userid=&", ""));

        oks.setComment("酷学多纳-新东方在线，爱学习的人都是酷酷的。");

        // site是分享此内容的网站名称，仅在部分平台使用
        oks.setSite("多纳学英语");
        // siteUrl是分享此内容的网站地址，仅在部分平台使用
        oks.setSiteUrl(SHAER_SITE);
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> stringObjectHashMap) {
                isSharing = false;
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

                String filetext = "检查你是否安装了客户端和网络连接是否正常!";
                if (throwable instanceof WechatClientNotExistException)
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                else if (throwable instanceof WechatTimelineNotSupportedException)
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                else if (throwable instanceof QQClientNotExistException)
                    filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                Utils.toast(filetext);
                isSharing = false;
            }

            @Override
            public void onCancel(Platform platform, int i) {
                isSharing = false;
            }
        });
        // 启动分享GUI
        oks.show(App.ctx);
    }


    /**
     * Shares a page whose URL, title, text and optional image URL all come from the caller. The
     * link is still stripped of 'userid=&', so a caller-built link with an empty user id loses
     * that piece.
     */
    public void shareBBS(String url, String title, String text, String imageUrl) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.addHiddenPlatform("SinaWeibo");
        oks.addHiddenPlatform(WechatFavorite.NAME);

        oks.setTitle(title);
        oks.setTitleUrl(url.replace("userid=&", ""));

        // text是分享文本，所有平台都需要这个字段
        oks.setText(text);
        // 没有网络图片时使用本地图标
        if (imageUrl == null) {
            // Reached only when imageUrl is null. Any other value, even an empty string, goes to
            // setImageUrl() as a remote image.
            String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
            File file = new File(imagePath);
            if (file.exists()) {
                oks.setImagePath(imagePath);
            } else {
                saveShareIconTemp();
                if (file.exists()) {
                    oks.setImagePath(imagePath);
                }
            }
        }else {
            oks.setImageUrl(imageUrl);
        }
        oks.setUrl(url.replace("userid=&", ""));

        oks.setComment("酷学多纳-新东方在线，爱学习的人都是酷酷的。");

        // site是分享此内容的网站名称，仅在部分平台使用
        oks.setSite("多纳学英语");
        // siteUrl是分享此内容的网站地址，仅在部分平台使用
        oks.setSiteUrl(SHAER_SITE);
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> stringObjectHashMap) {
                isSharing = false;
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

                String filetext = "检查你是否安装了客户端和网络连接是否正常!";
                if (throwable instanceof WechatClientNotExistException)
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                else if (throwable instanceof WechatTimelineNotSupportedException)
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                else if (throwable instanceof QQClientNotExistException)
                    filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                Utils.toast(filetext);
                isSharing = false;
            }

            @Override
            public void onCancel(Platform platform, int i) {
                isSharing = false;
            }
        });
        // 启动分享GUI
        oks.show(App.ctx);
    }

    /**
     * Builds the story link from READING_URL, picks one of three titles at random and shares with
     * iconpath as the image. It is unguarded; only its listener touches isSharing.
     */
    public void shareReading(String userid, String username, String themeid, String themeTitle, String iconpath) {
        // Example: userid u1 and themeid 7 give ...audioBook.html?userid=u1&id=7. With an empty
        // userid, the strip turns it into ...audioBook.html?id=7.
        String titleURL = READING_URL + "userid=" + userid + "&id=" + themeid;
        String[] titles = {
                "我和 " + username + " 制作了自己的故事书《" + themeTitle + "》，小伙伴们速来围观！",
                "我和 " + username + " 正在《多纳学英语》制作自己的英文故事书！快来加入我们吧！",
                "这是我家" + username + "读的故事，如果你也喜欢，快来加入我们吧！"
        };
        // The same sentence serves as both the share text and the comment.
        String comment = "←好东西就是要分享！快来免费下载《多纳学英语》，免费制作自己的英语故事书吧！";
        // The value from AppUtils.randInt(0, 2) indexes titles, so it must stay within 0..2. Only
        // the first title includes themeTitle.
        int randTitleindex = AppUtils.randInt(0, 2);
        String title = titles[randTitleindex];
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.disableSSOWhenAuthorize();
        oks.addHiddenPlatform("SinaWeibo");
        oks.addHiddenPlatform(WechatFavorite.NAME);

        oks.setTitle(title);
        oks.setTitleUrl(titleURL.replace("userid=&", ""));
        oks.setText(comment);
        File file = new File(iconpath);
        if (file.exists()) {
            oks.setImagePath(iconpath);
        } else {
            String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
            saveShareIconTemp();
            if (file.exists())
                oks.setImagePath(imagePath);
        }
        oks.setUrl(titleURL.replace("userid=&", ""));

        oks.setComment(comment);
        // site是分享此内容的网站名称，仅在部分平台使用
        oks.setSite("多纳学英语");
        // siteUrl是分享此内容的网站地址，仅在部分平台使用
        oks.setSiteUrl(SHAER_SITE);
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> stringObjectHashMap) {
                isSharing = false;
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                isSharing = false;
                String filetext = "检查你是否安装了客户端和网络连接是否正常!";
                if (throwable instanceof WechatClientNotExistException)
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                else if (throwable instanceof WechatTimelineNotSupportedException)
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                else if (throwable instanceof QQClientNotExistException)
                    filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                Utils.toast(filetext);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                isSharing = false;
            }
        });
        // 启动分享GUI
        oks.show(App.ctx);
    }


    /**
     * Looks up the child's nickname, then downloads the current theme's thumbnail, and passes both
     * to the builder with title as the story title. The user from getCurrentUser() is used as it
     * is, without an anonymous check.
     */
    public void shareReading(final String userid, final String themeid, final String title) {
        AVUser user = AVUser.getCurrentUser();
        UserService.getUserChild(user,
                new FindCallback<AVChild>() {
                    // Per-callback latch, so the theme download and the share happen at most once
                    // per call.
                    boolean share = false;

                    @Override
                    public void done(List<AVChild> list, AVException e) {
                        String name = "宝贝";
                        // An error or an empty child list keeps the generic name '宝贝' for the
                        // title.
                        if (e == null && list.size() > 0) {
                            //首先看下是否有用户名，判断用户名
                            String temname = list.get(0).getString("nickname");
                            if (temname != null && !temname.equals("")) {
                                name = temname;
                            }
                        }
                        if (!share) {
                            share = true;
                            Debug.printline("ShareCenter::shareReading()");
                            String iconpath = PathUtils.getThemIconTempPath();
                            // The name is copied into a final local because the nested download
                            // callback reads it.
                            final String finalname = name;
                            final AVTheme theme = App.getInstance().getCurrentAVTheme();
                            if (theme != null) {
                                // Unlike the video share, only 'pageImgNew' is tried here; without
                                // it, the launcher icon path is used.
                                AVFile file = theme.getAVFile("pageImgNew");
                                if (file != null) {
                                    String url = file.getThumbnailUrl(true, 100, 100);
                                    HttpUtils httpUtils = new HttpUtils();
                                    httpUtils.configRequestThreadPoolSize(DownloadManager.MAXDOWNLOADTHREAD);
                                    httpUtils.download(url, iconpath, new RequestCallBack<File>() {
                                        @Override
                                        public void onSuccess(ResponseInfo<File> responseInfo) {
                                            shareReading(userid, finalname, themeid, title, iconpath);
                                        }

                                        @Override
                                        public void onFailure(HttpException error, String msg) {
                                            String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                                            shareReading(userid, finalname, themeid, title, imagePath);
                                        }
                                    });
                                } else {
                                    String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                                    shareReading(userid, finalname, themeid, title, imagePath);
                                }
                            } else {
                                String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                                shareReading(userid, finalname, themeid, title, imagePath);
                            }
                        }
                    }
                });
    }


}
