/*
 * Manages the single local user record and the coin purchases and shares stored on it.
 * findUserDBModel is the entry point for the other methods: it returns the first stored user, or
 * creates and saves a default user when none exists. Each purchase method reads the user, checks
 * the coin balance, updates the user, logs the spend through DonutCoinDBControl and then calls the
 * callback on the caller's thread. The basic DB methods catch and print DbException, so a failed
 * write still lets a purchase go on to done().
 */
package com.ixleria.english.donutabc.db;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.util.AppUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.Date;
import java.util.List;

/**
 * User DB 操作类
 */
public class UserDBControl extends DBControl {

    //
    // field & construct
    //
    private static UserDBControl instance;

    /**
     * Lazy singleton with no synchronization.
     */
    public static UserDBControl getInstanc() {
        if (instance == null) {
            instance = new UserDBControl();
        }
        return instance;
    }

    private UserDBControl() {
    }

    //
    // method
    //

    public UserDBModel findUserDBModel() {
        UserDBModel userDBModel = null;
        try {
            userDBModel = dbutils.findFirst(Selector.from(UserDBModel.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A missing row or a query that threw both lead to a new default user, named by the device
        // UID, with the six unit flags set to "100001"; it is saved before return, so this method
        // never returns null.
        if (userDBModel == null) {
            String name = AppUtils.getUID(App.ctx);
            userDBModel = new UserDBModel(name, 1);
            userDBModel.setIsBuyUnit1UI("100001");
            userDBModel.setIsBuyUnit2UI("100001");
            userDBModel.setIsBuyUnit3UI("100001");
            userDBModel.setIsBuyUnit4UI("100001");
            userDBModel.setIsBuyUnit5UI("100001");
            userDBModel.setIsBuyUnit6UI("100001");
            save(userDBModel);
        }
        return userDBModel;
    }

    public int getNumOfUser() {
        List<UserDBModel> userDBModels = null;
            try {
                userDBModels = dbutils.findAll(UserDBModel.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
        // Counts by loading every row; a failure or a null result gives 0.
        return userDBModels == null ? 0 : userDBModels.size();
    }

    public void update(UserDBModel userDBModel) {
        try {
            dbutils.update(userDBModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void save(UserDBModel userDBModel) {
        try {
            // Uses saveBindingId rather than save, which in xUtils also writes the generated id
            // back onto the model, so later update calls can find the row.
            dbutils.saveBindingId(userDBModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        try {
            dbutils.deleteAll(UserDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void createNewTable() {
        try {
            // If dropping the table throws, the create step is skipped.
            dbutils.dropTable(UserDBModel.class);
            dbutils.createTableIfNotExist(UserDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * done() follows a successful deduction and failure() follows an insufficient balance; callers
     * may pass null to skip both.
     */
    public static interface PurchaseCallback {
        public void done();

        public void failure();
    }

    public void purchaseUnitAll(final int need_coin_number, final PurchaseCallback purchaseCallback) {
        UserDBControl dbControl = UserDBControl.getInstanc();
        UserDBModel userDBModel = dbControl.findUserDBModel();
        int coin_number = userDBModel.getIntCoinNumber();
        // For example, a balance of 120 and a cost of 50 leaves 70 and the purchase goes ahead; a
        // cost of 150 gives -30, so failure() is called and nothing is written.
        coin_number = coin_number - need_coin_number;
        if (coin_number < 0) {
            if (purchaseCallback != null) {
                purchaseCallback.failure();
            }
        } else {
            userDBModel.buyAll();
            userDBModel.setCoinNumberUI(coin_number);
            dbControl.update(userDBModel);
            int change_number = -need_coin_number;
            Date change_date = new Date();
            DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
            // The description divides the cost by 50 with integer division, so a cost of 150 reads
            // as 3 units and a cost of 149 as 2.
            DonutCoinDBModel donutCoinDBModel = new DonutCoinDBModel(change_date, change_number, "解锁" + need_coin_number / 50 + "个单元课程");
            donutCoinDBControl.save(donutCoinDBModel);
            if (purchaseCallback != null) {
                purchaseCallback.done();
            }
        }
    }

    public void purchaseUnit(int level, int unit, int need_coin_number, final PurchaseCallback purchaseCallback) {
        UserDBControl dbControl = UserDBControl.getInstanc();
        UserDBModel userDBModel = dbControl.findUserDBModel();
        int coin_number = userDBModel.getIntCoinNumber();
        coin_number = coin_number - need_coin_number;
        if (coin_number < 0) {
            if (purchaseCallback != null) {
                purchaseCallback.failure();
            }
        } else {
            // Unlocks only the chosen level and unit, and writes the new balance in the same
            // update.
            userDBModel.buyUnit(level, unit);
            userDBModel.setCoinNumberUI(coin_number);
            dbControl.update(userDBModel);
            String coin_info = "解锁level" + level + "-unit" + unit;
            Date change_date = new Date();
            DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
            DonutCoinDBModel donutCoinDBModel = new DonutCoinDBModel(change_date, -50, coin_info);
            donutCoinDBControl.save(donutCoinDBModel);
            if (purchaseCallback != null) {
                purchaseCallback.done();
            }
        }
    }

    public static interface ShareCallback {
        public void done();

        public void failure();
    }

    /**
     * There is no failure path: done() is always called once the update returns.
     */
    public void shareStoryBook(int order, ShareCallback shareCallback) {
        UserDBControl dbControl = UserDBControl.getInstanc();
        UserDBModel userDBModel = dbControl.findUserDBModel();
        String shareBookOrder = userDBModel.getHasShareBookOrderUI();
        // A null, empty or "0" value means no shared books yet; otherwise the order is appended
        // after a comma, so "3" plus order 5 gives "3,5". An order already in the list is appended
        // again.
        if (shareBookOrder == null || shareBookOrder.length() == 0 || shareBookOrder.equals("0")) {
            userDBModel.setHasShareBookOrderUI(order + "");
        } else {
            userDBModel.setHasShareBookOrderUI(shareBookOrder + "," + order);
        }
        dbControl.update(userDBModel);
        if (shareCallback != null) {
            shareCallback.done();
        }
    }

    public void purchaseStoryBook(String name_ch, int order, int need_coin_number, final PurchaseCallback purchaseCallback) {
        UserDBControl dbControl = UserDBControl.getInstanc();
        UserDBModel userDBModel = dbControl.findUserDBModel();
        int coin_number = userDBModel.getIntCoinNumber();
        coin_number = coin_number - need_coin_number;
        if (coin_number < 0) {
            if (purchaseCallback != null) {
                purchaseCallback.failure();
            }
        } else {
            String buyBookOrder = userDBModel.getHasBuyBookOrderUI();
            // Applies the same append rule as the share list to bought books; the list and the new
            // balance are written in one update.
            if (buyBookOrder == null || buyBookOrder.length() == 0 || buyBookOrder.equals("0")) {
                userDBModel.setHasBuyBookOrderUI(order + "");
            } else {
                userDBModel.setHasBuyBookOrderUI(buyBookOrder + "," + order);
            }
            userDBModel.setCoinNumberUI(coin_number);
            dbControl.update(userDBModel);
            String coin_info = "解锁绘本：" + name_ch;
            int change_number = -need_coin_number;
            Date change_date = new Date();
            DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
            DonutCoinDBModel donutCoinDBModel = new DonutCoinDBModel(change_date, change_number, coin_info);
            donutCoinDBControl.save(donutCoinDBModel);
            if (purchaseCallback != null) {
                purchaseCallback.done();
            }
        }
    }
}
