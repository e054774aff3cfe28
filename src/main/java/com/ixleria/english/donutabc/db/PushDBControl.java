/*
 * Keeps received DonutPushCenter.DonutPush entries in a table, with reads for the newest entry and
 * a per-type count, and deletes by type. Unlike the other controls it has no getInstanc and is
 * created with new. Each DbException is printed and swallowed.
 */
package com.ixleria.english.donutabc.db;

import com.ixleria.english.donutabc.push.DonutPushCenter;
import com.lidroid.xutils.db.sqlite.DbModel;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class PushDBControl extends DBControl {

    public DonutPushCenter.DonutPush getLastPush() {
        DonutPushCenter.DonutPush push=null;
        try {
            // The descending sort puts the newest createTime first, so this returns the latest
            // push; it returns null when the table is empty.
            List<DonutPushCenter.DonutPush> list=dbutils.findAll(Selector.from(DonutPushCenter.DonutPush.class).orderBy("createTime", true));
            if(list!=null&&list.size()>0){
                push=list.get(0);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return push;
    }

    public int getTypeCount(int type){
        int count=0;
        try {
            // Counts rows of this type with count(type) grouped by type; with no matching rows
            // there is no group, so dbModel is null and 0 comes back.
            DbModel dbModel=dbutils.findDbModelFirst(Selector.from(DonutPushCenter.DonutPush.class).where("type","=",type).select("count(type) as num").groupBy("type"));
            if(dbModel!=null){
                count=dbModel.getInt("num");
            }
        }catch (DbException e){
            e.printStackTrace();
        }
        return count;
    }

    public void removePush(int type){
        try {
            // Deletes every push of this type.
            dbutils.delete(DonutPushCenter.DonutPush.class, WhereBuilder.b("type","=",type));
        }catch (DbException e){
            e.printStackTrace();
        }
    }

    public void savePush(DonutPushCenter.DonutPush push){
        try {
            dbutils.save(push);
        }catch (DbException e){
            e.printStackTrace();
        }
    }

}
