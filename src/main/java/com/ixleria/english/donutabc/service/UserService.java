/*
 * Central gateway for account data across two backends: LeanCloud objects through the SDK, and the
 * account server through form POSTs. Blocking SDK work is wrapped in Job, which runs it on a
 * two-thread daemon pool and posts the result or exception back to the main looper. Child
 * creation, purchases and sharing also take LOCK, so their fetch-check-save sequences don't
 * interleave within this process. After server changes, saveToLocal merges coins, unit flags and
 * book lists into the local UserDBModel, only ever adding units and books. Callers of the
 * account-server methods parse the JSON reply themselves.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.collection.MyCollectionActivity;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVAudioTest;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.entity.avobject.AVRadioXMLY;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.english.donutabc.radio.xmly.MyRadio;
import com.ixleria.english.donutabc.task.TaskEarnService;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/*
    @描述:用户、账号与纳币服务。LeanCloud 一侧：孩子、纳币记录、购买、收藏、头像；
    账号服务器一侧（ixleria*、koolearnsingUp）：短信验证码、登录、注册、找回密码、绑定手机，
    答复为 JSON {code, sid, obj}，code "0" 为成功，其余见 ixleriaResponseMSG。
 */
public class UserService {

    /** Base URL of the maker's account/SMS server (a setting; the local server points it at itself). */
    public static String IXLERIA_SERVER = "http://account.example/";

    /**
     * The one LeanCloud password of phone and third-party accounts: their real password is checked
     * by the account server, the LeanCloud login only follows it.
     */
    public static final String DEFAULT_PASSWORD = "aA111111";

    /** failure(int) codes of PurchaseCallback and ShareCallback. */
    public static final int FAILURE_NETWORK = 0;
    /**
     * These codes double as the Integer results of the purchase and share jobs, where -1 means
     * done. A code must stay at 0 or above, or answer would report it as success.
     */
    public static final int FAILURE_HAS_BOUGHT = 1;
    public static final int FAILURE_NO_COIN = 2;
    public static final int FAILURE_NO_USER = 3;

    /** Messages of the account server's codes (the callers look them up by the code string). */
    public static HashMap<String, String> ixleriaResponseMSG = new HashMap<String, String>();
    /** Messages of LeanCloud's error codes. */
    public static HashMap<Integer, String> leanCloudResponseMSG = new HashMap<Integer, String>();

    static {
        // Keys are the reply code as a string, so lookups must use the string form ("9705", not
        // 9705).
        ixleriaResponseMSG.put("9701", "该手机号已注册，请直接登录");
        ixleriaResponseMSG.put("9702", "该手机号尚未注册");
        ixleriaResponseMSG.put("9703", "该用户名已被占用");
        ixleriaResponseMSG.put("9704", "用户不存在");
        ixleriaResponseMSG.put("9705", "密码错误");
        ixleriaResponseMSG.put("9706", "手机号格式不正确");
        ixleriaResponseMSG.put("9707", "密码为6-16个字符，可使用数字和英文字母");
        ixleriaResponseMSG.put("9708", "请先获取验证码");
        ixleriaResponseMSG.put("9709", "验证码不正确");
        ixleriaResponseMSG.put("9710", "登录已失效，请重新登录");
        ixleriaResponseMSG.put("9711", "请求参数不完整");

        // Keyed by AVException code ints; an unmapped code has no message here.
        leanCloudResponseMSG.put(AVException.CONNECTION_FAILED, "网络连接失败，请检查网络");
        leanCloudResponseMSG.put(AVException.OBJECT_NOT_FOUND, "数据不存在");
        leanCloudResponseMSG.put(AVException.USERNAME_MISSING, "用户名不能为空");
        leanCloudResponseMSG.put(AVException.PASSWORD_MISSING, "密码不能为空");
        leanCloudResponseMSG.put(AVException.USERNAME_TAKEN, "该用户名已被注册");
        leanCloudResponseMSG.put(AVException.EMAIL_TAKEN, "该邮箱已被注册");
        leanCloudResponseMSG.put(AVException.USERNAME_PASSWORD_MISMATCH, "用户名和密码不匹配");
        leanCloudResponseMSG.put(AVException.USER_DOESNOT_EXIST, "用户不存在");
        leanCloudResponseMSG.put(AVException.USER_MOBILEPHONE_MISSING, "手机号不能为空");
        leanCloudResponseMSG.put(AVException.USER_WITH_MOBILEPHONE_NOT_FOUND, "该手机号尚未注册");
        leanCloudResponseMSG.put(AVException.USER_MOBILE_PHONENUMBER_TAKEN, "该手机号已被注册");
    }

    /**
     * File names under PathUtils.getPhotoPath(), shared by downUserAndChildHead, saveAvater and
     * deleteHead.
     */
    private static final String USER_HEAD = "userphoto.temp";
    private static final String CHILD_HEAD = "childphoto.temp";
    /**
     * Serialises the fetch-check-save sections (child creation, purchase, share) across the pool's
     * threads and any other caller.
     */
    private static final Object LOCK = new Object();

    /**
     * Two daemon worker threads named UserService; further jobs wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "UserService");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * done() on success, or failure(code) with one of the FAILURE_ codes; both run on the main
     * thread.
     */
    public interface PurchaseCallback {
        void done();

        void failure(int code);
    }

    public interface ShareCallback {
        void done();

        void failure(int code);
    }

    /**
     * onFailure also covers a logged-out user, which is answered on the calling thread before any
     * request is made.
     */
    public interface AddRecordNewCallback {
        void onSuccess();

        void onFailure();
    }

    /** Work run off the main thread; its answer is handed back on the main thread. */
    private static abstract class Job<R> implements Runnable {
        /**
         * Runs on a pool thread and may block on SDK calls. Any exception becomes answer's second
         * argument, with a null result.
         */
        abstract R work() throws Exception;

        /**
         * Always runs on the main thread, once per run, with either a result or an exception.
         */
        abstract void answer(R result, Exception e);

        @Override
        public final void run() {
            R result = null;
            Exception error = null;
            try {
                result = work();
            } catch (Exception e) {
                Debug.e(UserService.class, String.valueOf(e));
                error = e;
            }
            final R r = result;
            final Exception err = error;
            // Creating the Handler with the main looper works from this pool thread, which has no
            // looper of its own.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    answer(r, err);
                }
            });
        }

        /**
         * Queues the job; work starts when one of the two threads is free.
         */
        final void start() {
            EXECUTOR.execute(this);
        }
    }

    /**
     * Passes null and AVExceptions through and wraps anything else, such as an IOException, so
     * callbacks get the AVException type they take.
     */
    private static AVException toAV(Exception e) {
        return e == null || e instanceof AVException ? (AVException) e : new AVException(e);
    }

    /**
     * Anonymous users and unsaved users (no objectId) count as logged out for every server write
     * here.
     */
    private static boolean loggedIn(AVUser user) {
        return user != null && !user.isAnonymous() && user.getObjectId() != null;
    }

    /** A handle on the stored _User row of user: saving it writes only what is put on it. */
    private static AVObject owner(AVObject user) {
        // Needs an objectId; callers check loggedIn or the objectId first.
        return AVObject.createWithoutData(User.CLASS, user.getObjectId());
    }

    /* ---------------------------------------------------------child------------------------------------------------ */

    /**
     * 获取用户的孩子（每个账号一个）；第一次查询时创建
     */
    public static AVChild getUserChild(AVUser user) throws AVException, IOException {
        // Both null and unsaved users fail, since no relation query can be built for them.
        if (user == null || user.getObjectId() == null) {
            throw new AVException(AVException.USER_DOESNOT_EXIST, "No user.");
        }
        // Under LOCK, a second caller waits and then finds the child the first one linked, so
        // concurrent calls in this process don't create two children.
        synchronized (LOCK) {
            // A blocking query; a user with no linked child gets null, and one is created.
            AVChild child = user.getRelation(User.MYCHILDREN).getQuery(AVChild.class).getFirst();
            if (child == null) {
                child = new AVChild();
                // The child is saved first, so it has an objectId before the relation to it is
                // added and saved on the user row.
                child.save();
                AVObject owner = owner(user);
                owner.getRelation(User.MYCHILDREN).add(child);
                owner.save();
            }
            return child;
        }
    }

    /** The list holds the user's one child. */
    public static void getUserChild(final AVUser user, final FindCallback<AVChild> callback) {
        // Runs the blocking lookup or creation on the pool and wraps the one child in a list for
        // FindCallback; on error the list is null.
        new Job<List<AVChild>>() {
            @Override
            List<AVChild> work() throws Exception {
                List<AVChild> list = new ArrayList<AVChild>();
                list.add(getUserChild(user));
                return list;
            }

            @Override
            void answer(List<AVChild> result, Exception e) {
                if (callback != null) callback.done(result, toAV(e));
            }
        }.start();
    }

    /** 被该用户邀请注册的用户 */
    public static void getRelationUser(AVUser user, FindCallback<AVUser> callback) {
        // The relation query runs in the background and answers on the callback.
        AVQuery<AVUser> query = user.getRelation(User.RELATIONUSER).getQuery(AVUser.class);
        query.findInBackground(callback);
    }

    /* ---------------------------------------------------------coin records------------------------------------------ */

    /** Saves the coin record and links it to the user (myDonutCoin). */
    public static void addDonutCoinRecord(final AVUser user, final AVDonutCoin donutCoin, final SaveCallback callback) {
        new Job<Void>() {
            @Override
            Void work() throws Exception {
                // The record is saved first and then the relation. If the second save throws, the
                // record exists unlinked and the callback gets the error.
                donutCoin.save();
                AVObject owner = owner(user);
                owner.getRelation(User.MY_DONUT_COIN).add(donutCoin);
                owner.save();
                return null;
            }

            @Override
            void answer(Void result, Exception e) {
                if (callback != null) callback.done(toAV(e));
            }
        }.start();
    }

    private static AVQuery<AVDonutCoin> coinQuery(AVUser user, int skip, int limit) {
        // Descending change date puts the newest record first; skip pages through the list from
        // there.
        AVQuery<AVDonutCoin> query = user.getRelation(User.MY_DONUT_COIN).getQuery(AVDonutCoin.class);
        query.orderByDescending(AVDonutCoin.CHANGE_DATE);
        query.skip(skip);
        // a limit of 0 or less means all records
        if (limit > 0) query.limit(limit);
        return query;
    }

    /** 用户的纳币记录，按时间倒序 */
    public static void getDonutCoinRecords(AVUser user, int skip, int limit, FindCallback<AVDonutCoin> callback) {
        coinQuery(user, skip, limit).findInBackground(callback);
    }

    /** 某一类纳币记录（不限日期） */
    public static void getDonutCoinRecordByInfo(AVUser user, String coinInfo, FindCallback<AVDonutCoin> callback) {
        AVQuery<AVDonutCoin> query = coinQuery(user, 0, 0);
        query.whereEqualTo(AVDonutCoin.COIN_INFO, coinInfo);
        query.findInBackground(callback);
    }

    /** 今天（服务器日期）的某一类纳币记录 */
    public static void getDonutCoinRecordByInfoOfToday(AVUser user, String coinInfo, int skip, int limit,
                                                       FindCallback<AVDonutCoin> callback) {
        // The day's bounds come from server time, in the device time zone: from midnight
        // (00:00:00.000) up to, but not including, the next midnight. E.g. a server time of 15:20
        // gives that day's 00:00 to the next day's 00:00.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(App.getInstance().getServerTime());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date today = calendar.getTime();
        // The same calendar, moved one day forward after today was read, becomes the exclusive
        // upper bound.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        AVQuery<AVDonutCoin> query = coinQuery(user, skip, limit);
        query.whereEqualTo(AVDonutCoin.COIN_INFO, coinInfo);
        query.whereGreaterThanOrEqualTo(AVDonutCoin.CHANGE_DATE, today);
        query.whereLessThan(AVDonutCoin.CHANGE_DATE, calendar.getTime());
        query.findInBackground(callback);
    }

    /**
     * 通过纳币服务器给当前用户加纳币（与 TaskEarnService.addRecordNew 同一接口），成功后记入本地
     */
    @SuppressWarnings("deprecation")
    public static void addRecordNew(final int coins, final String coinInfo, final AddRecordNewCallback callback) {
        AVUser user = AVUser.getCurrentUser();
        // A logged-out caller gets onFailure at once, on the calling thread.
        if (!loggedIn(user)) {
            if (callback != null) callback.onFailure();
            return;
        }
        String phone = user.getMobilePhoneNumber();
        RequestParams params = new RequestParams();
        // A phone number shorter than 11 characters, or none at all, is replaced by the objectId,
        // so the phone parameter is never null for a logged-in user.
        params.addBodyParameter("phone", phone != null && phone.length() >= 11 ? phone : user.getObjectId());
        params.addBodyParameter("objectId", user.getObjectId());
        params.addBodyParameter("changNumber", "" + coins);
        params.addBodyParameter("coinInfo", coinInfo);
        params.addBodyParameter("coinInfo2", "");
        // The 10000 passed to HttpUtils is its connection timeout in milliseconds.
        new HttpUtils(10000).send(HttpRequest.HttpMethod.GET, TaskEarnService.CHANG_COIN_URL, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        boolean ok = false;
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // Only error "0" counts. The local coin log and balance change only
                            // then, so a failed call leaves local coins as they were.
                            if ("0".equals(json.getString("error"))) {
                                // changDate is parsed with the deprecated Date(String)
                                // constructor, which is why the method carries SuppressWarnings.
                                Date date = new Date(json.getString("changDate"));
                                DonutCoinDBControl.getInstanc().save(new DonutCoinDBModel(date, coins, coinInfo));
                                UserDBControl db = UserDBControl.getInstanc();
                                UserDBModel model = db.findUserDBModel();
                                // The local balance becomes the stored balance plus coins; e.g.
                                // 120 with coins 5 becomes 125.
                                model.setCoinNumberUI(model.getIntCoinNumber() + coins);
                                db.update(model);
                                ok = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            if (ok) callback.onSuccess();
                            else callback.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (callback != null) callback.onFailure();
                    }
                });
    }

    /* ---------------------------------------------------------purchases-------------------------------------------- */

    /** The unit flags of a level on the server ("100001": unit 1 and the review are free). */
    public static String unlockOf(AVObject user, int level) {
        // Falls back for null or any length other than 6, so callers can index characters 0 to 5
        // without checks.
        String s = user.getString("unlockLevel" + level);
        return s == null || s.length() != 6 ? "100001" : s;
    }

    /** The unit flags of a level in the local user row. */
    public static String localUnlock(UserDBModel model, int level) {
        StringBuilder b = new StringBuilder();
        // Character unit−1 is '1' when that unit is bought; e.g. units 1 and 6 bought give
        // "100001".
        for (int unit = 1; unit <= 6; unit++) b.append(model.isBuyUnit(level, unit) ? '1' : '0');
        return b.toString();
    }

    /** Char-wise or of two unit flag strings. */
    public static String orUnlock(String a, String b) {
        StringBuilder r = new StringBuilder();
        // Both strings need at least six characters; e.g. "100001" with "110000" gives "110001".
        for (int i = 0; i < 6; i++) r.append(a.charAt(i) == '1' || b.charAt(i) == '1' ? '1' : '0');
        return r.toString();
    }

    /** Union of two comma lists of book orders ("0" and "" mean none). */
    public static String joinOrders(String a, String b) {
        // The LinkedHashSet drops duplicates and keeps first-seen order. E.g. "3,1" and "1,0,5"
        // give "3,1,5", and two empty or null lists give "".
        Set<String> set = new LinkedHashSet<String>();
        for (String list : new String[]{a, b}) {
            if (list == null) continue;
            for (String s : list.split(",")) {
                s = s.trim();
                if (s.length() > 0 && !s.equals("0")) set.add(s);
            }
        }
        StringBuilder r = new StringBuilder();
        for (String s : set) r.append(r.length() > 0 ? "," : "").append(s);
        return r.toString();
    }

    private static boolean hasOrder(String list, int order) {
        // Normalises the list first, then wraps it in commas so 1 doesn't match inside 12; e.g.
        // "12,3" with order 1 is false.
        return ("," + joinOrders(list, null) + ",").contains("," + order + ",");
    }

    /**
     * Copies the server's coins, unlocked units and books of user into the local user row (units
     * and books are only added), and the coin record, if any, into the local coin log.
     */
    public static void saveToLocal(AVObject user, AVDonutCoin record) {
        UserDBControl db = UserDBControl.getInstanc();
        UserDBModel model = db.findUserDBModel();
        // an account that never had a balance keeps the local one (SyncUser uploads it)
        if (user.has(User.COIN_NUMBER)) model.setCoinNumberUI(user.getInt(User.COIN_NUMBER));
        // Six levels of six units. A unit is bought locally only when the server has it and the
        // local row doesn't, so units that exist only locally are kept.
        for (int level = 1; level <= 6; level++) {
            String s = unlockOf(user, level);
            for (int unit = 1; unit <= 6; unit++) {
                if (s.charAt(unit - 1) == '1' && !model.isBuyUnit(level, unit)) model.buyUnit(level, unit);
            }
        }
        // Book lists become unions, so a book bought or shared on either side stays.
        model.setHasBuyBookOrderUI(joinOrders(model.getHasBuyBookOrderUI(), user.getString(User.HAS_BUY_BOOK_ORDER)));
        model.setHasShareBookOrderUI(joinOrders(model.getHasShareBookOrderUI(), user.getString(User.HAS_SHARE_BOOK_ORDER)));
        db.update(model);
        // Only the record passed in is logged; earlier server records aren't copied.
        if (record != null) DonutCoinDBControl.getInstanc().save(new DonutCoinDBModel(record));
    }

    /** What a purchase gives. */
    private static abstract class Goods {
        /**
         * Called on the freshly fetched user, both for the check and to pick the failure code.
         */
        abstract boolean has(AVUser user);

        /**
         * Only puts the change on the user; purchase saves it together with the coin change.
         */
        abstract void give(AVUser user);
    }

    /**
     * A purchase of the current user, checked on the server's state: failure(FAILURE_HAS_BOUGHT)
     * if owned, failure(FAILURE_NO_COIN) if coinnumber is short; otherwise the coins are spent, the
     * goods given and a DonutCoin record added, on the server and in the local DB.
     */
    private static void purchase(int coins, final String coinInfo, final Goods goods, final PurchaseCallback callback) {
        // the price; one caller passes it as the (negative) coin change
        final int cost = Math.abs(coins);
        new Job<Integer>() {
            @Override
            Integer work() throws Exception {
                AVUser user = AVUser.getCurrentUser();
                // Logged-out is a result rather than an exception, so it reaches
                // failure(FAILURE_NO_USER).
                if (!loggedIn(user)) return FAILURE_NO_USER;
                synchronized (LOCK) {
                    // Fetches first, so the ownership and balance checks see the server's values,
                    // not the cached user's.
                    user.fetch();
                    if (goods.has(user) || user.getInt(User.COIN_NUMBER) < cost) {
                        // On refusal the local row is still refreshed from the server, so the
                        // screen can show the real balance or the owned item.
                        saveToLocal(user, null);
                        // When the goods are owned and coins are also short, the owned case is
                        // reported.
                        return goods.has(user) ? FAILURE_HAS_BOUGHT : FAILURE_NO_COIN;
                    }
                    AVDonutCoin record = new AVDonutCoin();
                    record.put(AVDonutCoin.CHANGE_DATE, App.getInstance().getServerTime());
                    record.put(AVDonutCoin.CHANGE_NUMBER, -cost);
                    record.put(AVDonutCoin.COIN_INFO, coinInfo);
                    // The record is saved alone, before the user, so it has an objectId for the
                    // relation add. If the user save then throws, the callback gets
                    // FAILURE_NETWORK and the record stays saved.
                    record.save();
                    goods.give(user);
                    // Sent as an increment of −cost; e.g. a balance of 50 with cost 30 becomes 20
                    // after the save.
                    user.increment(User.COIN_NUMBER, -cost);
                    user.getRelation(User.MY_DONUT_COIN).add(record);
                    user.save();
                    saveToLocal(user, record);
                    // -1 signals success to answer, since no failure code is negative.
                    return -1;
                }
            }

            @Override
            void answer(Integer result, Exception e) {
                if (callback == null) return;
                // Any exception in work, including a failed fetch or save, is reported as
                // FAILURE_NETWORK.
                if (e != null) callback.failure(FAILURE_NETWORK);
                else if (result < 0) callback.done();
                else callback.failure(result);
            }
        }.start();
    }

    /** 用纳币解锁一个单元 */
    public static void purchaseUnit(final int level, final int unit, int need_coin_number, PurchaseCallback callback) {
        purchase(need_coin_number, "解锁level" + level + "-unit" + unit, new Goods() {
            @Override
            boolean has(AVUser user) {
                // unit is 1-based; e.g. unit 3 checks character 2.
                return unlockOf(user, level).charAt(unit - 1) == '1';
            }

            @Override
            void give(AVUser user) {
                // Only this unit's position is passed to Utils.replace; the other flags come from
                // unlockOf.
                user.put("unlockLevel" + level, Utils.replace(unlockOf(user, level), unit - 1, "1"));
            }
        }, callback);
    }

    /** 用纳币解锁全部单元 */
    public static void purchaseUnitAll(int need_coin_number, String coinInfo, PurchaseCallback callback) {
        purchase(need_coin_number, coinInfo, new Goods() {
            @Override
            boolean has(AVUser user) {
                for (int level = 1; level <= 6; level++) {
                    // The goods count as owned only when every level reads "111111"; a single
                    // incomplete level lets the purchase go ahead and charges the full price.
                    if (!unlockOf(user, level).equals("111111")) return false;
                }
                return true;
            }

            @Override
            void give(AVUser user) {
                for (int level = 1; level <= 6; level++) user.put("unlockLevel" + level, "111111");
            }
        }, callback);
    }

    /** 用纳币解锁绘本 */
    public static void purchaseStoryBook(Context context, String title, final int order, int need_coin_number,
                                         PurchaseCallback callback) {
        purchase(need_coin_number, "解锁绘本：" + title, new Goods() {
            @Override
            boolean has(AVUser user) {
                // Uses hasOrder so one book number can't match inside another.
                return hasOrder(user.getString(User.HAS_BUY_BOOK_ORDER), order);
            }

            @Override
            void give(AVUser user) {
                // joinOrders adds order to the list and drops "0" placeholders.
                user.put(User.HAS_BUY_BOOK_ORDER, joinOrders(user.getString(User.HAS_BUY_BOOK_ORDER), "" + order));
            }
        }, callback);
    }

    /** 分享解锁绘本 */
    public static void shareStoryBook(final int order, final ShareCallback callback) {
        new Job<Integer>() {
            @Override
            Integer work() throws Exception {
                AVUser user = AVUser.getCurrentUser();
                if (!loggedIn(user)) return FAILURE_NO_USER;
                synchronized (LOCK) {
                    user.fetch();
                    String shared = user.getString(User.HAS_SHARE_BOOK_ORDER);
                    // Sharing the same book again saves nothing, but still refreshes the local
                    // data and reports done.
                    if (!hasOrder(shared, order)) {
                        user.put(User.HAS_SHARE_BOOK_ORDER, joinOrders(shared, "" + order));
                        user.save();
                    }
                    saveToLocal(user, null);
                    return -1;
                }
            }

            @Override
            void answer(Integer result, Exception e) {
                if (callback == null) return;
                if (e != null) callback.failure(FAILURE_NETWORK);
                else if (result < 0) callback.done();
                else callback.failure(result);
            }
        }.start();
    }

    /* ---------------------------------------------------------collect and like------------------------------------- */

    private static void setInRelation(String key, AVObject item, boolean add, SaveCallback callback) {
        AVUser user = AVUser.getCurrentUser();
        // Returns at once, without a request, when the user is logged out or the item was never
        // saved. The callback gets USER_DOESNOT_EXIST even for an unsaved item.
        if (!loggedIn(user) || item == null || item.getObjectId() == null) {
            if (callback != null) callback.done(new AVException(AVException.USER_DOESNOT_EXIST, "Please log in first."));
            return;
        }
        if (add) user.getRelation(key).add(item);
        else user.getRelation(key).remove(item);
        // The relation change is queued on the cached current user and sent by this save.
        user.saveInBackground(callback);
    }

    private static void countInRelation(String key, AVObject item, final CountCallback callback) {
        AVUser user = AVUser.getCurrentUser();
        // A logged-out user or a null item is answered with 0, meaning "not in the relation", on
        // the calling thread.
        if (!loggedIn(user) || item == null) {
            callback.done(0, null);
            return;
        }
        // Counts the relation entries with this objectId: 1 when the item is in the relation, 0
        // otherwise.
        AVQuery<? extends AVObject> query = user.getRelation(key).getQuery(item.getClass());
        query.whereEqualTo("objectId", item.getObjectId());
        query.countInBackground(callback);
    }

    /** Posts one page of a collection of the current user to handler (obj: the list, null on error). */
    private static <T extends AVObject> void findCollect(final Handler handler, final int what, String key,
                                                         Class<T> clazz, int skip, int limit) {
        AVUser user = AVUser.getCurrentUser();
        if (!loggedIn(user)) {
            // A logged-out user gets an empty list rather than null, so the receiver shows an
            // empty collection instead of an error.
            handler.obtainMessage(what, new ArrayList<T>()).sendToTarget();
            return;
        }
        AVQuery<T> query = user.getRelation(key).getQuery(clazz);
        // Ordered by the items' own creation time, newest first.
        query.orderByDescending("createdAt");
        query.skip(skip);
        query.limit(limit);
        query.findInBackground(new FindCallback<T>() {
            @Override
            public void done(List<T> list, AVException e) {
                // null on error lets the receiver tell a failed load apart from an empty page.
                handler.obtainMessage(what, e == null ? list : null).sendToTarget();
            }
        });
    }

    public static void setCollectOrDiscollectThisVideo(AVVideo video, boolean collect, SaveCallback callback) {
        setInRelation(User.COLLECTVIDEO, video, collect, callback);
    }

    public static void setCollectOrDiscollectThisAudioTest(AVAudioTest audioTest, boolean collect, SaveCallback callback) {
        setInRelation(User.COLLECTAUDIOTEST, audioTest, collect, callback);
    }

    public static void isCollectThisAudioTest(AVAudioTest audioTest, CountCallback callback) {
        countInRelation(User.COLLECTAUDIOTEST, audioTest, callback);
    }

    /**
     * 收藏/取消收藏电台节目。radio 为 null 时按 myRadio 查找（trackId、playUrl 或名称），收藏时没有则创建
     */
    public static void setCollectOrDiscollectThisMyRadio(AVRadioXMLY radio, final MyRadio myRadio, final boolean collect,
                                                         final SaveCallback callback) {
        if (radio != null) {
            setInRelation(User.COLLECTAUDIOXMLY, radio, collect, callback);
            return;
        }
        new Job<AVRadioXMLY>() {
            @Override
            AVRadioXMLY work() throws Exception {
                AVQuery<AVRadioXMLY> query = AVQuery.getQuery(AVRadioXMLY.class);
                // The lookup key, in order of priority: trackId, else playUrl, else the title
                // matched against name.
                if (myRadio.getTrackId() != null && myRadio.getTrackId().length() > 0) {
                    query.whereEqualTo("trackId", myRadio.getTrackId());
                } else if (myRadio.getPlayUrl() != null && myRadio.getPlayUrl().length() > 0) {
                    query.whereEqualTo("playUrl", myRadio.getPlayUrl());
                } else {
                    query.whereEqualTo("name", myRadio.getTitle());
                }
                AVRadioXMLY found = query.getFirst();
                // Uncollecting a radio that was never stored creates nothing.
                if (found == null && collect) {
                    found = new AVRadioXMLY();
                    found.put("trackId", myRadio.getTrackId());
                    found.put("name", myRadio.getTitle());
                    found.put("playUrl", myRadio.getPlayUrl());
                    found.save();
                }
                return found;
            }

            @Override
            void answer(AVRadioXMLY found, Exception e) {
                if (e != null || found == null) {
                    // nothing stored for this radio: nothing to take out of the collection
                    if (callback != null) callback.done(toAV(e));
                } else {
                    // Here setInRelation runs on the main thread and saves in the background.
                    setInRelation(User.COLLECTAUDIOXMLY, found, collect, callback);
                }
            }
        }.start();
    }

    /** isLikeNow is the state shown before the tap: a liked video is unliked and the other way round. */
    public static void setLikeOrDislikeThisVideo(AVVideo video, boolean isLikeNow, SaveCallback callback) {
        setInRelation(User.LIKEVIDEOS, video, !isLikeNow, callback);
    }

    public static void isLikeThisVideo(AVVideo video, CountCallback callback) {
        countInRelation(User.LIKEVIDEOS, video, callback);
    }

    public static void findCollectVideo(Handler handler, int skip, int limit) {
        findCollect(handler, MyCollectionActivity.MSG_COLLECT_VIDEO, User.COLLECTVIDEO, AVVideo.class, skip, limit);
    }

    public static void findCollectAudioTest(Handler handler, int skip, int limit) {
        findCollect(handler, MyCollectionActivity.MSG_COLLECT_AUDIOTEST, User.COLLECTAUDIOTEST, AVAudioTest.class, skip, limit);
    }

    /** The last four numbers (the one caller passes 1, 0, 0, 0) select nothing more. */
    public static void findCollectAudioXMLY(Handler handler, int skip, int limit, int type, int a, int b, int c) {
        findCollect(handler, MyCollectionActivity.MSG_COLLECT_AUDIOXMLY, User.COLLECTAUDIOXMLY, AVRadioXMLY.class, skip, limit);
    }

    /* ---------------------------------------------------------avatars---------------------------------------------- */

    /** 删除本地保存的用户和孩子头像 */
    public static void deleteHead() {
        new File(PathUtils.getPhotoPath() + USER_HEAD).delete();
        new File(PathUtils.getPhotoPath() + CHILD_HEAD).delete();
    }

    private static void writeFile(byte[] data, File to) throws IOException {
        FileOutputStream out = new FileOutputStream(to);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * Reads the whole file into one array sized by its length, stopping early at end of stream.
     */
    private static byte[] readFile(File from) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            byte[] data = new byte[(int) from.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            return data;
        } finally {
            in.close();
        }
    }

    /** 下载用户和孩子的头像到本地（userphoto.temp、childphoto.temp） */
    public static void downUserAndChildHead() {
        final AVUser user = AVUser.getCurrentUser();
        if (!loggedIn(user)) return;
        // Runs on the pool directly, with no main-thread answer; failures are only logged.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AVObject stored = owner(user);
                    // Fetched through a fresh handle, so the server's current head file is read
                    // rather than the cached user's.
                    stored.fetch();
                    AVFile head = stored.getAVFile(User.HEAD);
                    // getData downloads the file's bytes. A user without a head leaves any old
                    // local copy untouched.
                    if (head != null) writeFile(head.getData(), new File(PathUtils.getPhotoPath() + USER_HEAD));
                    // This may create the child if none exists yet.
                    AVFile childHead = getUserChild(user).getAVFile(AVChild.HEAD);
                    if (childHead != null) writeFile(childHead.getData(), new File(PathUtils.getPhotoPath() + CHILD_HEAD));
                } catch (Exception e) {
                    Debug.e(UserService.class, "downUserAndChildHead: " + e);
                }
            }
        });
    }

    /**
     * 上传头像：设为用户头像，孩子还没有头像时也设为孩子头像
     */
    public static void saveAvater(String path) throws AVException, IOException {
        AVUser user = AVUser.getCurrentUser();
        if (!loggedIn(user)) throw new AVException(AVException.USER_DOESNOT_EXIST, "No user.");
        File image = new File(path);
        // Uploaded under the name head.png whatever the source format.
        AVFile file = new AVFile("head.png", readFile(image));
        file.save();
        user.put(User.HEAD, file);
        user.save();
        AVChild child = getUserChild(user);
        // Only a child with no head gets this picture, so an existing child picture is never
        // replaced here.
        if (child.getAVFile(AVChild.HEAD) == null) {
            child.put(AVChild.HEAD, file);
            child.save();
            File childHead = new File(PathUtils.getPhotoPath() + CHILD_HEAD);
            // Copies the picture to the local child head file unless path already is that file.
            if (!childHead.getCanonicalFile().equals(image.getCanonicalFile())) writeFile(readFile(image), childHead);
        }
    }

    public static void saveAvater(final String path, final SaveCallback callback) {
        new Job<Void>() {
            @Override
            Void work() throws Exception {
                // Runs the blocking overload on the pool; its exceptions reach callback as an
                // AVException.
                saveAvater(path);
                return null;
            }

            @Override
            void answer(Void result, Exception e) {
                if (callback != null) callback.done(toAV(e));
            }
        }.start();
    }

    /** 下载第三方平台的头像 */
    public static void thirdPartyDownAvater(String url, RequestCallBack<File> callback) {
        // Always the same temp file, so each download overwrites the last.
        new HttpUtils().download(url, PathUtils.getPhotoPath() + "thirdparty.temp", callback);
    }

    /* ---------------------------------------------------------LeanCloud account------------------------------------ */

    /** 在 LeanCloud 注册（同步），成功后即为当前用户 */
    public static AVUser singUp(String name, String pwd) throws AVException {
        AVUser user = new AVUser();
        user.setUsername(name);
        user.setPassword(pwd);
        // signUp blocks, so this must run off the main thread; a failure such as a taken name
        // throws AVException.
        user.signUp();
        return user;
    }

    /** 记录登录时间、连续登录天数和累计登录天数 */
    public static void setLoginInfo() {
        AVUser user = AVUser.getCurrentUser();
        if (!loggedIn(user)) return;
        Date now = App.getInstance().getServerTime();
        Date last = user.getDate(User.LASTLOGINTIME);
        // Days are counted once per server day; later logins on the same day only move
        // LASTLOGINTIME.
        if (last == null || !Utils.isSameDate(last, now)) {
            Calendar yesterday = Calendar.getInstance();
            yesterday.setTime(now);
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            // The streak continues only if the last login was the day before. E.g. last login
            // yesterday with 4 days gives 5; a gap of two days resets it to 1.
            boolean inRow = last != null && Utils.isSameDate(last, yesterday.getTime());
            user.put(User.LANDINGDAYS, inRow ? user.getInt(User.LANDINGDAYS) + 1 : 1);
            user.increment(User.TOTALLOGINDAYS);
        }
        user.put(User.LASTLOGINTIME, now);
        // Saved in the background without a callback, so a failed save is not reported.
        user.saveInBackground();
    }

    /** 第三方登录且未绑定手机的用户 */
    public static boolean checkUserIsThridParty() {
        AVUser user = AVUser.getCurrentUser();
        if (!loggedIn(user)) return false;
        String phone = user.getMobilePhoneNumber();
        String from = user.getString(User.FROM);
        // True only for a logged-in user with no phone and a FROM other than "mobile"; a null FROM
        // counts as not third-party.
        return (phone == null || phone.length() == 0) && from != null && !from.equals("mobile");
    }

    /**
     * 绑定手机后把当前账号的数据带到手机号上：LeanCloud 用户记下手机号，此后用手机号登录即进入同一账号
     */
    public static void capyDataToOther(String phone) throws AVException {
        AVUser user = AVUser.getCurrentUser();
        if (!loggedIn(user)) throw new AVException(AVException.USER_DOESNOT_EXIST, "No user.");
        // The server save comes first; the local row is updated only if that save didn't throw.
        user.setMobilePhoneNumber(phone);
        user.save();
        UserDBControl db = UserDBControl.getInstanc();
        UserDBModel model = db.findUserDBModel();
        model.setMobilePhoneNumber(phone);
        db.update(model);
    }

    /** 网页（社区）改动了用户数据后，重新读取并存到本地 */
    public static void syncHtmlData(final AVUser user) {
        if (!loggedIn(user)) return;
        new Job<Void>() {
            @Override
            Void work() throws Exception {
                AVObject stored = owner(user);
                // Fetched through owner(), so changes made elsewhere are read before being merged
                // into the local row.
                stored.fetch();
                saveToLocal(stored, null);
                return null;
            }

            @Override
            void answer(Void result, Exception e) {
            }
        }.start();
    }

    public static void updateUserLocation(String province, String city) {
        AVUser user = AVUser.getCurrentUser();
        if (!loggedIn(user)) return;
        user.put(User.PROVINCE, province);
        user.put(User.CITY, city);
        // The local row is updated at once, without waiting for the background save.
        user.saveInBackground();
        UserDBControl db = UserDBControl.getInstanc();
        UserDBModel model = db.findUserDBModel();
        model.setProvince(province);
        model.setCity(city);
        db.update(model);
    }

    /* ---------------------------------------------------------account server--------------------------------------- */

    private static void post(String path, RequestCallBack<String> callback, String... namesAndValues) {
        RequestParams params = new RequestParams();
        // Arguments come in name, value pairs; an odd trailing name is dropped. Each value is sent
        // as a form body field.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            params.addBodyParameter(namesAndValues[i], namesAndValues[i + 1]);
        }
        // Each path is appended directly to IXLERIA_SERVER, so the base needs its trailing slash.
        new HttpUtils(10000).send(HttpRequest.HttpMethod.POST, IXLERIA_SERVER + path, params, callback);
    }

    /**
     * 发送短信验证码。type：1 找回密码（手机号须已注册），2 注册（须未注册），3 绑定手机
     */
    public static void ixleriaSendAuthCodeToUser(String phone, int type, String userName, RequestCallBack<String> callback) {
        // type is sent as its decimal string.
        post("sms/sendCode", callback, "phone", phone, "type", "" + type, "username", userName);
    }

    public static void ixleriaVerifyAuthCodeToUser(String phone, int type, String code, RequestCallBack<String> callback) {
        post("sms/verifyCode", callback, "phone", phone, "type", "" + type, "code", code);
    }

    /** 登录（用户名或手机号），答复 {code, sid} */
    public static void ixleriaLogin(String name, String password, RequestCallBack<String> callback) {
        post("user/login", callback, "username", name, "password", password);
    }

    public static void ixleriaLoginThirdParty(String platform, String name, String nickName, String token,
                                              RequestCallBack<String> callback) {
        // platform, username, nickname and token are sent as form fields with those names.
        post("user/loginThirdParty", callback, "platform", platform, "username", name, "nickname", nickName, "token", token);
    }

    /** 注册，答复 {code, sid} */
    public static void koolearnsingUp(String name, String password, String phone, String code, RequestCallBack<String> callback) {
        post("user/signUp", callback, "username", name, "password", password, "phone", phone, "code", code);
    }

    public static void ixleriaFindPwdByPhone(String phone, String password, String code, RequestCallBack<String> callback) {
        post("user/findPassword", callback, "phone", phone, "password", password, "code", code);
    }

    public static void ixleriaResetPassword(String sid, String phone, String password, RequestCallBack<String> callback) {
        post("user/resetPassword", callback, "sid", sid, "phone", phone, "password", password);
    }

    /** 绑定手机，答复 {code, obj}：obj "0" 绑定成功，其余为该手机号已属于其他账号 */
    public static void ixleriaBindMobile(String sid, String phone, String code, RequestCallBack<String> callback) {
        post("user/bindMobile", callback, "sid", sid, "phone", phone, "code", code);
    }
}
