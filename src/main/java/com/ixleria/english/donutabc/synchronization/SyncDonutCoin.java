/*
 * Reconciles the coin log between the user's server relation and the local table by comparing keys
 * built from date, amount and text. doSync builds two lists: server records that are missing
 * locally, and local records that are missing on the server. doSaveToDataBase inserts the first
 * list and doSaveToServer uploads the second and links those records to the user. Both save steps
 * depend on doSync having run first on the same instance.
 */
package com.ixleria.english.donutabc.synchronization;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.entity.avobject.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The coin log: server records (the user's myDonutCoin) missing locally are stored in the local
 * DB, local records missing on the server (e.g. earned before the login) are uploaded. Records
 * match on date (to the second), amount and text. The balance itself is not changed here.
 */
public class SyncDonutCoin extends SyncInterface {

    private AVUser user;
    private final List<DonutCoinDBModel> toDataBase = new ArrayList<DonutCoinDBModel>();
    private final List<DonutCoinDBModel> toServer = new ArrayList<DonutCoinDBModel>();

    /**
     * The key is made of three parts: the date to the second, a bar, the amount, a bar, then the
     * info text. A null date gives an empty first part and a null info gives the text "null". Two
     * records that differ only in milliseconds therefore share a key.
     */
    private static String key(Date date, int number, String info) {
        String d = date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        return d + "|" + number + "|" + info;
    }

    @Override
    protected void doSync() throws Exception {
        toDataBase.clear();
        toServer.clear();
        user = AVUser.getCurrentUser();
        // user is set to null so that doSaveToServer does nothing for an anonymous or missing
        // user.
        if (user == null || user.isAnonymous() || user.getObjectId() == null) {
            user = null;
            return;
        }
        List<AVDonutCoin> server = user.getRelation(User.MY_DONUT_COIN).getQuery(AVDonutCoin.class).find();
        List<DonutCoinDBModel> local = DonutCoinDBControl.getInstanc().findDonutCoinDBModels();
        if (local == null) {
            local = new ArrayList<DonutCoinDBModel>();
        }
        Set<String> serverKeys = new HashSet<String>();
        for (AVDonutCoin coin : server) {
            serverKeys.add(key(coin.getDate(AVDonutCoin.CHANGE_DATE), coin.getInt(AVDonutCoin.CHANGE_NUMBER),
                    coin.getString(AVDonutCoin.COIN_INFO)));
        }
        Set<String> localKeys = new HashSet<String>();
        for (DonutCoinDBModel model : local) {
            String k = key(model.getChangDate(), model.getChangNumber(), model.getCoinInfo());
            localKeys.add(k);
            // Each local record whose key is not on the server is queued for upload, including
            // repeated local rows that share one key.
            if (!serverKeys.contains(k)) toServer.add(model);
        }
        for (AVDonutCoin coin : server) {
            String k = key(coin.getDate(AVDonutCoin.CHANGE_DATE), coin.getInt(AVDonutCoin.CHANGE_NUMBER),
                    coin.getString(AVDonutCoin.COIN_INFO));
            // localKeys.add returns false for a key already present. So server records that are
            // already local, and repeats among the server records, are stored locally only once.
            if (localKeys.add(k)) toDataBase.add(new DonutCoinDBModel(coin));
        }
    }

    @Override
    protected void doSaveToDataBase() throws Exception {
        if (!toDataBase.isEmpty()) {
            DonutCoinDBControl.getInstanc().saveAll(toDataBase);
        }
    }

    @Override
    protected void doSaveToServer() throws Exception {
        if (user == null || toServer.isEmpty()) {
            return;
        }
        List<AVDonutCoin> coins = new ArrayList<AVDonutCoin>();
        for (DonutCoinDBModel model : toServer) {
            AVDonutCoin coin = new AVDonutCoin();
            // A missing date or info is left unset instead of being put as null.
            if (model.getChangDate() != null) coin.put(AVDonutCoin.CHANGE_DATE, model.getChangDate());
            coin.put(AVDonutCoin.CHANGE_NUMBER, model.getChangNumber());
            if (model.getCoinInfo() != null) coin.put(AVDonutCoin.COIN_INFO, model.getCoinInfo());
            coins.add(coin);
        }
        // The coins are saved first so they exist, then added to the user's relation through an
        // object built from the id alone. That object is then saved to store the relation.
        AVObject.saveAll(coins);
        AVObject owner = AVObject.createWithoutData(User.CLASS, user.getObjectId());
        for (AVDonutCoin coin : coins) {
            owner.getRelation(User.MY_DONUT_COIN).add(coin);
        }
        owner.save();
    }
}
