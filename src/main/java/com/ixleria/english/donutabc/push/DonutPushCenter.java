/*
 * Turns incoming push payloads in JSON into DonutPush records, saves them through PushDBControl,
 * shows a system notification when the payload asks for one, and posts a PushEvent on the default
 * EventBus. The event carries the stored count for that push type. init must run before
 * saveJSONPush or removePush, because it creates dbControl. init also sets HomeActivity40 as the
 * push callback, subscribes to the "public" channel and saves the current installation in the
 * background. The integer type constants name push kinds and double as notification ids in
 * DonutNotificationCenter.
 */
package com.ixleria.english.donutabc.push;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.db.PushDBControl;
import com.ixleria.english.donutabc.service.event.PushEvent;
import com.ixleria.english.donutabc.ui.home.HomeActivity40;
import com.ixleria.english.donutabc.util.Debug;
import com.lidroid.xutils.db.annotation.Id;

import de.greenrobot.event.EventBus;

import java.sql.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DonutPushCenter {

    private static DonutPushCenter instance;

    public static final int APP_LOCAL_PUSH = 0;
    public static final int VIDEO_PUSH = 1;
    public static final int AUDIO_PUSH = 2;
    public static final int TEST_PUSH = 3;
    public static final int COURSE_PUSH = 4;
    public static final int ME_PUSH = 5;
    public static final int ADD_SCORE_PUSH = 6;//积分变化
    public static final int GAME_PUSH = 4;
    public static final int VESION_PUSH = 7;//版本更新

    public static DonutPushCenter getInstance() {
        if (instance == null) {
            instance = new DonutPushCenter();
        }
        return instance;
    }

    private PushDBControl dbControl;
    EventBus eventBus = EventBus.getDefault();

    public void init() {
        PushService.setDefaultPushCallback(App.ctx, HomeActivity40.class);
        PushService.subscribe(App.ctx, "public", HomeActivity40.class);
        // The save runs in the background and init does not wait for it; the callback logs the
        // installation id on success or prints the stack trace on failure.
        AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    String installationId = AVInstallation.getCurrentInstallation()
                            .getInstallationId();
                    Debug.e("installationId:" + installationId);
                }else {
                    e.printStackTrace();
                }
            }
        });
        // Until this runs dbControl is null, which is why callers must call init first.
        dbControl = new PushDBControl();
    }

    public void savePushToDB(DonutPush push) {

    }

    public DonutPush getPushToDB(int t) {
        return null;
    }

    public void removePush(int t) {
        dbControl.removePush(t);
    }

    public void saveJSONPush(JSONObject json) {
        // DonutPush is an inner (non-static) class, so it has to be created through an instance of
        // this class.
        DonutPush push = this.new DonutPush();
        try {

            // Each getter throws JSONException when its key is missing or of the wrong type; the
            // catch below then skips the rest, so a payload without, say, "notify" is neither
            // saved, shown nor posted as an event.
            push.type = json.getInt("type");
            push.title = json.getString("title");
            push.message = json.getString("message");
            push.objid = json.getString("objid");
            push.notify = json.getBoolean("notify");

            dbControl.savePush(push);

            // The notify flag only decides whether a system notification appears; saving and the
            // event happen either way.
            if (push.notify) {
                DonutNotificationCenter.getInstance().notifyPush(push);
            }

            PushEvent pushEvent = new PushEvent(push.type);
            // arg1 is read after savePush, giving subscribers the stored count for this push type.
            pushEvent.arg1 = dbControl.getTypeCount(push.type);
            eventBus.post(pushEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One push record; the public fields are filled from the JSON payload and used directly by the
     * notification code.
     */
    public class DonutPush {

        @Id
        public Date createTime;

        public Date getCreateTime() {
            return createTime;
        }

        public void setCreateTime(Date createTime) {
            this.createTime = createTime;
        }

        public int type;
        public String title;
        public String message;
        public String objid;

        public boolean notify;

        {
            createTime = new Date(System.currentTimeMillis());
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getObjid() {
            return objid;
        }

        public void setObjid(String objid) {
            this.objid = objid;
        }

        public boolean isNotify() {
            return notify;
        }

        public void setNotify(boolean notify) {
            this.notify = notify;
        }

        @Override
        public String toString() {
            // createTime is set by the initializer, so it holds a value unless setCreateTime is
            // given null.
            return "[type:"+type+",title:"+title+",message:"+message+",objid:"+objid+",createTime:"+createTime.toLocaleString()+"]";
        }
    }
}
