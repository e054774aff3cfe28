/*
 * Reads download-manager records of class code 4 and posts the list to the given Handler's message
 * queue. The two methods run the same lookup and differ only in the message code, 8 or 9, so the
 * receiver can tell which request the list answers.
 */
package com.ixleria.english.donutabc.service;

import android.os.Handler;
import android.os.Message;

import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.download.DownloadDBModel;

import java.util.List;

public class DownloadRadioXMLYService {

    public static void findShowingDownloadRadioXMLY(Handler handler) {
        List<DownloadDBModel> download_list = AppService.getDownloadManager()
                .getDownloadedDbModelByClazz(4);
        Message msg = handler.obtainMessage();
        msg.obj = download_list;
        msg.what = 8;
        handler.sendMessage(msg);
    }

    public static void findDownloadRadioXMLY(Handler handler) {
        // 得到下载好的电台
        List<DownloadDBModel> download_list = AppService.getDownloadManager()
                .getDownloadedDbModelByClazz(4);
        Message msg = handler.obtainMessage();
        msg.obj = download_list;
        msg.what = 9;
        handler.sendMessage(msg);
    }
}
