/*
 * Tracks file downloads for the app, keeping one DownloadDBModel per task both in an in-memory
 * active list and in a database table reached through DownLoadDBControl. The add, resume and unzip
 * methods all follow the same path: register the model in the list and the table, start an xUtils
 * HttpUtils download, then attach the returned handler. Registration removes duplicates by URL in
 * the list and by clazz plus type in the table. Each download reports through a ManagerCallBack,
 * which copies state and progress into the model and the database before forwarding to the
 * caller's callback. Lookups check the active list first and fall back to the database, and some
 * methods reconcile stored rows with the file actually on disk.
 */
package com.ixleria.english.donutabc.download;

import android.content.Context;
import android.database.Cursor;

import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.db.MyPicturePookDBControl;
import com.ixleria.english.donutabc.db.model.MyPictureBookDBModel;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.ColumnDbType;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理类
 */
public class DownloadManager {

    // 课件
    public static final int FILE_TYPE_COURSE = 1;
    // 视频
    public static final int FILE_TYPE_VIDEO = 2;
    // 综合测试
    public static final int FILE_TYPE_AUDIOTEST = 3;
    // 游戏类型
    public static final int FILE_TYPE_GAME = 4;
    // 所有音频
    public static final int FILE_TYPE_AUDIO = 5;
    // 点读机
    public static final int FILE_TYPE_READ = 6;
    public static final int FILE_TYPE_PACKGAME = 7;


    /**
     * Static, so every manager instance shares it. stopAllDownload cancels it in addition to the
     * list entries, so a base zip task held here is stopped even when it is not in the active
     * list.
     */
    public static DownloadDBModel baseZipDBModel;

    /**
     * Holds active tasks only. Entries are added when a download starts or resumes, and removed on
     * stop, on remove or in onSuccess. Other rows exist only in the database.
     */
    private List<DownloadDBModel> downloadInfoList;
    private DownLoadDBControl downLoadDBControl;
    private Context mContext;
    /**
     * Public and static, so a change made here or through setMaxDownloadThread affects every
     * manager. Each start reads it when it configures a new HttpUtils, so only downloads started
     * afterwards use the new value.
     */
    public static int MAXDOWNLOADTHREAD = 6;

    SDCardManager sdCardManager;

    public DownloadManager(Context context) {
        // Registering the converter before any database access lets the HttpHandler.State value
        // set through setState be stored as an integer column. The registration is global to the
        // xUtils converter factory, so each new manager registers it again.
        ColumnConverterFactory
                .registerColumnConverter(HttpHandler.State.class, new HttpHandlerStateConverter());
        mContext = context;
        downLoadDBControl = new DownLoadDBControl();
        sdCardManager = AppService.getSDCardManager();
        downloadInfoList = new ArrayList<DownloadDBModel>();
    }

    /**
     * 获取数据库控制器
     */
    public DownLoadDBControl getDownloadDBControl() {
        return downLoadDBControl;
    }

    /**
     * 根据id获取已下载的对象
     */
    public DownloadDBModel getDownloadDbModelById(long id) {
        return downLoadDBControl.findById(id);
    }

    /**
     * 根据类型获取已下载文件列表
     */
    public List<DownloadDBModel> getDownloadedDbModelByClazz(int type) {

        // Builds a filtered copy of the stored rows of one clazz. The shared base zip (course
        // clazz with type "0_0") is skipped. Only rows in local state 5 (set by onSuccess when the
        // file length matches) or 8 (set by onZipSuccessed) are kept, so a course row at state 4
        // is left out.
        List<DownloadDBModel> list = new ArrayList<DownloadDBModel>();
        List<DownloadDBModel> srclist = downLoadDBControl.findByClazz(type);
        for (int i = 0; i < srclist.size(); i++) {
            DownloadDBModel dbModel = srclist.get(i);
            if (dbModel.getClazz() == FILE_TYPE_COURSE && dbModel.getType().equals("0_0")) {
                continue;
            }
            if (dbModel.getLocalstate() == 5 || dbModel.getLocalstate() == 8) {
                list.add(dbModel);
            }
        }

        return list;
    }

    /**
     * debug 调试当前任务列表的真实状态
     */
    public void debugDownloadInfoList() {
        Debug.print("downloadinfolist size is: " + downloadInfoList.size());
        for (int i = 0; i < downloadInfoList.size(); i++) {
            Debug.print("list at " + i + " value is:" + downloadInfoList.get(i).getState());
        }
    }

    /**
     * 获取当前下载列表的数量
     */
    public int getDownloadInfoListCount() {
        return downloadInfoList.size();
    }

    /**
     * 获取当前下载列表index位置的 下载对象
     *
     * @param index 指定的位置
     */
    public DownloadDBModel getDownloadInfo(int index) {
        // The index counts positions in the active list, and those shift whenever an entry is
        // swapped out or removed.
        return downloadInfoList.get(index);
    }

    /**
     * Looks up by exact URL in the active list first, so a running task's live model with its
     * handler wins over the stored row. The database is queried only when no active entry matches,
     * and null comes back if neither has it.
     */
    public DownloadDBModel getDownloadInfoByUrl(String url) {
        DownloadDBModel dbModel = null;
        for (int i = 0; i < downloadInfoList.size(); i++) {
            DownloadDBModel tempdbModel = downloadInfoList.get(i);
            if (tempdbModel.getDownloadUrl().equals(url)) {
                dbModel = tempdbModel;
                break;
            }
        }
        if (dbModel == null) {
            dbModel = downLoadDBControl.findByDownloadUrl(url);
        }

        return dbModel;
    }

    /**
     * 判断 DownloadDBModel 状态 ,以及是否应该存入数据库
     *
     * @param url
     * @param clazz
     * @param type
     * @param fileName
     * @param target
     * @param fileSize
     */
    public DownloadDBModel isCanDownThisDownloadInfo(String url, int clazz, String type,
            String fileName, String target, long fileSize) {

        // A known URL reuses the active or stored model, so its saved path is checked instead of
        // target. Only a brand-new model takes fileName and target from the arguments.
        DownloadDBModel dbModel = getDownloadInfoByUrl(url);

        // A new model is built from the arguments, its local state is derived from whatever file
        // already sits at target, and then it is persisted.
        if (dbModel == null) {
            Debug.printline("");
            dbModel = new DownloadDBModel();
            dbModel.setDownloadUrl(url);
            dbModel.setState(HttpHandler.State.WAITING);
            dbModel.setClazz(clazz);
            dbModel.setType(type);
            dbModel.setAutoRename(false);
            dbModel.setAutoResume(true);

            dbModel.setFileName(fileName);
            dbModel.setFileSavePath(target);

            File file = new File(target);
            if (file.exists()) {
                Debug.printline(file.length() + ":" + fileSize);
                // A file counts as complete only when its length equals fileSize exactly. For
                // fileSize 1000 and a 1000-byte file, the model gets state 5 with progress and
                // length 1000.
                if (file.length() == fileSize) {
                    Debug.printline(dbModel.getLocalstate() + "-");
                    if (dbModel.getLocalstate() != 5) {
                        dbModel.setLocalstate(5);
                        dbModel.setDownloadProgress(fileSize);
                        dbModel.setFileLength(fileSize);
                    }

                } else {
                    // 删除无用的垃圾文件
                    file.delete();
                    // Under a new model a partial file is deleted first, so the model starts from
                    // zero. A 400-byte file expected at 1000 gives state 4, progress 0 and length
                    // 1000.
                    dbModel.setLocalstate(4);
                    dbModel.setDownloadProgress(0);
                    dbModel.setFileLength(fileSize);
                }

            } else {
                // No file yet gives state -1 with zero progress, the same values
                // checkLocalStrageHasDownItem writes for a missing file.
                dbModel.setLocalstate(-1);
                dbModel.setDownloadProgress(0);
                dbModel.setFileLength(fileSize);
            }

            // Uses the same clazz-plus-type rule as addDownloadDBModelToListWithTrim but leaves
            // the active list alone. A different stored row for the pair is replaced, and an equal
            // one is updated.
            DownloadDBModel savedModel = downLoadDBControl
                    .getDownloadDBModelByClazzAndType(clazz, type);
            if (savedModel == null) {
                downLoadDBControl.saveBindingId(dbModel);
            } else {
                if (!savedModel.equals(dbModel)) {
                    downLoadDBControl.delele(savedModel);
                    downLoadDBControl.saveBindingId(dbModel);
                } else {
                    downLoadDBControl.updata(dbModel);
                }
            }

        } else {
            Debug.printline("");
            // For a known model the file is checked at its saved path. Changes in this branch stay
            // in memory only, because nothing here writes to the database.
            File file = new File(dbModel.getFileSavePath());
            if (file.exists()) {
                Debug.printline(file.length() + ":" + fileSize);
                if (file.length() == fileSize) {
                    Debug.printline(dbModel.getLocalstate() + "-");
                    if (dbModel.getLocalstate() != 5) {

                        dbModel.setLocalstate(5);
                        dbModel.setDownloadProgress(fileSize);
                        dbModel.setFileLength(fileSize);
                    }
                } else {
                    // Unlike the new-model branch, a partial file is kept and its length becomes
                    // the progress. A 400-byte file expected at 1000 gives state 4 with progress
                    // 400.
                    dbModel.setLocalstate(4);
                    dbModel.setDownloadProgress(file.length());
                    dbModel.setFileLength(fileSize);
                }

            } else {
                dbModel.setLocalstate(-1);
                dbModel.setDownloadProgress(0);
                dbModel.setFileLength(fileSize);
            }

        }

        return dbModel;
    }

    /**
     * 添加一个新的下载
     *
     * @param url 下载 URL
     * @param fileName 文件名
     * @param fileSavePath 保存路径
     * @param clazz 类型
     * @param type 唯一
     * @param callback 下载回调
     */
    public DownloadDBModel addNewDownload(String url, String fileName, String fileSavePath,
            int clazz, String type, RequestCallBack<File> callback) {

        // Passes no thumbnail and no user tag. The private overload then fixes autoResume to true
        // and autoRename to false.
        return addNewDownload(url, fileName, fileSavePath, clazz, type, null, callback, null);
    }

    /**
     * 添加一个新的下载
     *
     * @param url 下载 URL
     * @param fileName 文件名
     * @param fileSavePath 保存路径
     * @param clazz 类型
     * @param type 唯一
     * @param imageurl 缩略图URL
     * @param callback 下载回调
     */
    public DownloadDBModel addNewDownload(String url, String fileName, String fileSavePath,
            int clazz, String type, String imageurl, RequestCallBack<File> callback) {

        return addNewDownload(url, fileName, fileSavePath, clazz, type, imageurl, callback, null);
    }

    /**
     * 添加一个新的下载
     *
     * @param url 下载 URL
     * @param fileName 文件名
     * @param fileSavePath 保存路径
     * @param clazz 类型
     * @param type 唯一
     * @param callback 下载回调
     * @param userTag 用户标记
     */
    public DownloadDBModel addNewDownload(String url, String fileName, String fileSavePath,
            int clazz, String type, RequestCallBack<File> callback, Object userTag) {

        // Same as the overload above, with no thumbnail fetched.
        return addNewDownload(url, fileName, fileSavePath, clazz, type, null, callback, userTag);
    }

    /**
     * 添加一个新的下载
     *
     * @param url 下载 URL
     * @param fileName 文件名
     * @param fileSavePath 保存路径
     * @param clazz 类型
     * @param type 唯一
     * @param imageurl 缩略图URL
     * @param callback 下载回调
     * @param userTag 用户标记
     */
    private DownloadDBModel addNewDownload(String url, String fileName, String fileSavePath,
            int clazz, String type, String imageurl, RequestCallBack<File> callback,
            Object userTag) {

        DownloadDBModel model = null;
        try {
            String imageSavePath = null;
            // The thumbnail is fetched asynchronously with empty callbacks, so nothing reacts to
            // its outcome. Its temp path, named by the current time in milliseconds, is passed on
            // at once whether or not the image arrives.
            if (imageurl != null) {
                imageSavePath = PathUtils.getTempPath() + System.currentTimeMillis();
                HttpUtils http = new HttpUtils();
                http.download(imageurl, imageSavePath, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
            }
            // A DbException from the full overload is printed and swallowed, so the caller gets
            // null instead of an exception.
            model = addNewDownload(url, fileName, fileSavePath, clazz, type, imageSavePath, true,
                    false, callback, userTag);
        } catch (DbException e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * 添加新的下载
     *
     * @param url 下载 URL
     * @param fileName 文件名
     * @param target 保存路径
     * @param clazz 类型
     * @param type 唯一
     * @param imageSavePath 缩略图保存路径
     * @param autoResume 是否断点续传
     * @param autoRename 是否命名重命名
     * @param callback 下载回调
     * @param userTag 用户标记
     */
    public DownloadDBModel addNewDownload(String url, final String fileName, String target,
            int clazz, String type, String imageSavePath, boolean autoResume, boolean autoRename,
            RequestCallBack<File> callback, Object userTag) throws DbException {
        // A fresh model is built on every call. An active entry with the same URL, or a stored row
        // with the same clazz and type, is replaced by it unless equals reports the two as equal.
        final DownloadDBModel downloadInfo = new DownloadDBModel();
        downloadInfo.setDownloadUrl(url);
        downloadInfo.setAutoRename(autoRename);
        downloadInfo.setAutoResume(autoResume);

        downloadInfo.setFileName(fileName);
        downloadInfo.setFileSavePath(target);
        downloadInfo.setType(type);
        downloadInfo.setClazz(clazz);

        if (imageSavePath != null) {
            downloadInfo.setImageSavePath(imageSavePath);
        }

        // The model is put in the list and saved before the download starts, so it already exists
        // in both when ManagerCallBack first writes to it.
        addDownloadDBModelToListWithTrim(downloadInfo);

        ManagerCallBack managerCallBack = new ManagerCallBack(downloadInfo, callback);
        if (userTag != null) {
            managerCallBack.setUserTag(userTag);
        }

        // Each task gets its own HttpUtils, whose request pool size is read from the shared
        // MAXDOWNLOADTHREAD.
        HttpUtils http = new HttpUtils();
        http.configRequestThreadPoolSize(MAXDOWNLOADTHREAD);
        HttpHandler<File> handler = http
                .download(url, target, autoResume, autoRename, managerCallBack);

        // The handler is attached only after download returns. ManagerCallBack therefore skips the
        // state copy whenever it finds no handler. Local state 0 marks a freshly added task, while
        // the resume methods set 1.
        downloadInfo.setHandler(handler);
        downloadInfo.setState(handler.getState());
        downloadInfo.setLocalstate(0);
        Debug.printline("" + downloadInfoList.size());

        return downloadInfo;
    }

    /**
     * 添加一个新的下载
     *
     * @param downloadInfo 数据库对象
     * @param imageurl 缩略图URL
     * @param callback 下载回调
     * @param userTag 用户标记
     */
    public DownloadDBModel addNewDownload(DownloadDBModel downloadInfo, String imageurl,
            RequestCallBack<File> callback, Object userTag) {

        // Unlike the other model-based overloads, this one always overwrites the image path, with
        // null when no thumbnail URL is given.
        String imageSavePath = null;
        if (imageurl != null) {
            imageSavePath = PathUtils.getTempPath() + System.currentTimeMillis();
            HttpUtils http = new HttpUtils();
            http.download(imageurl, imageSavePath, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                }
            });
        }

        downloadInfo.setImageSavePath(imageSavePath);

        final ManagerCallBack managerCallBack = new ManagerCallBack(downloadInfo, callback);
        if (userTag != null) {
            managerCallBack.setUserTag(userTag);
        }
        // The caller's model is registered as it is, so its stored URL, path and resume flags
        // decide the download.
        addDownloadDBModelToListWithTrim(downloadInfo);

        HttpUtils http = new HttpUtils();
        http.configRequestThreadPoolSize(MAXDOWNLOADTHREAD);
        HttpHandler<File> handler = http.download(downloadInfo.getDownloadUrl(),
                downloadInfo.getFileSavePath(), downloadInfo.isAutoResume(),
                downloadInfo.isAutoRename(), managerCallBack);

        downloadInfo.setHandler(handler);
        downloadInfo.setState(handler.getState());
        downloadInfo.setLocalstate(0);
        Debug.printline("" + downloadInfoList.size());
        return downloadInfo;
    }

    /**
     * 添加一个新的下载
     *
     * @param downloadInfo 数据库对象
     * @param callback 下载回调
     * @param userTag 用户标记
     * @param dbhas 是否数据已经存在
     */
    public DownloadDBModel addNewDownload(DownloadDBModel downloadInfo,
            RequestCallBack<File> callback, Object userTag, boolean dbhas) {
        // dbhas is not read: addDownloadDBModelToListWithTrim saves or updates the row either way.
        // No thumbnail is fetched here.
        final ManagerCallBack managerCallBack = new ManagerCallBack(downloadInfo, callback);
        if (userTag != null) {
            managerCallBack.setUserTag(userTag);
        }
        addDownloadDBModelToListWithTrim(downloadInfo);

        HttpUtils http = new HttpUtils();
        http.configRequestThreadPoolSize(MAXDOWNLOADTHREAD);
        HttpHandler<File> handler = http.download(downloadInfo.getDownloadUrl(),
                downloadInfo.getFileSavePath(), downloadInfo.isAutoResume(),
                downloadInfo.isAutoRename(), managerCallBack);

        downloadInfo.setHandler(handler);
        downloadInfo.setState(handler.getState());
        downloadInfo.setLocalstate(0);
        Debug.printline("" + downloadInfoList.size());
        return downloadInfo;
    }

    /**
     * 恢复列表中所有的下载
     *
     * @param callback 下载回调
     * @throw DbException
     */
    public void resumeAllDownload(RequestCallBack<File> callback) throws DbException {
        // Iterates the live list. resumeDownload re-registers each model, which leaves the list
        // unchanged when equals matches the entry already there.
        for (DownloadDBModel downloadInfo : downloadInfoList) {
            resumeDownload(downloadInfo, callback, null);
        }
    }

    /**
     * 删除列表中所有下载失败的任务
     *
     * @throw DbException
     */
    public void removeAllDownload() throws DbException {
        // Iterates a copy because removeDownload removes entries from downloadInfoList, which
        // would otherwise break the for-each loop. Only tasks whose model state is FAILURE are
        // removed, and each also loses its row and its file.
        for (DownloadDBModel downloadInfo : new ArrayList<DownloadDBModel>(downloadInfoList)) {

            if (downloadInfo.getState() == HttpHandler.State.FAILURE) {
                removeDownload(downloadInfo);
            }
        }

    }

    /**
     * 恢复当前下载列表index位置的 下载对象
     *
     * @param index 指定的位置
     * @param callback 下载回调
     */
    public DownloadDBModel resumeDownload(int index, RequestCallBack<File> callback) {
        // Throws IndexOutOfBoundsException for an index outside the active list.
        DownloadDBModel downloadInfo = downloadInfoList.get(index);
        return resumeDownload(downloadInfo, callback, null);
    }

    /**
     * @param downloadInfo 数据库模型类
     * @param imageurl 缩略图URL
     * @param callback 下载回调
     * @param userTag 用户标记
     */
    public DownloadDBModel resumeDownload(DownloadDBModel downloadInfo, String imageurl,
            RequestCallBack<File> callback, Object userTag) {

        // Works like the resume overload below, plus an asynchronous thumbnail fetch. Its temp
        // path replaces the model's image path, which becomes null when imageurl is null.
        String imageSavePath = null;
        if (imageurl != null) {
            imageSavePath = PathUtils.getTempPath() + System.currentTimeMillis();
            HttpUtils http = new HttpUtils();
            http.download(imageurl, imageSavePath, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                }
            });
        }

        downloadInfo.setImageSavePath(imageSavePath);

        // The previous handler is cancelled first, so only the new request keeps working on the
        // saved file path.
        if (downloadInfo.getHandler() != null) {
            downloadInfo.getHandler().cancel();
        }

        final ManagerCallBack managerCallBack = new ManagerCallBack(downloadInfo, callback);
        if (userTag != null) {
            managerCallBack.setUserTag(userTag);
        }

        // Re-registering also re-saves the row, so a stored row for the same clazz and type that
        // differs from this model is replaced.
        addDownloadDBModelToListWithTrim(downloadInfo);

        HttpUtils http = new HttpUtils();
        http.configRequestThreadPoolSize(MAXDOWNLOADTHREAD);
        HttpHandler<File> handler = http.download(downloadInfo.getDownloadUrl(),
                downloadInfo.getFileSavePath(), downloadInfo.isAutoResume(),
                downloadInfo.isAutoRename(), managerCallBack);

        downloadInfo.setHandler(handler);
        // Unlike add, resume sets local state 1 and leaves the model's State as it was until
        // ManagerCallBack copies it from the handler.
        downloadInfo.setLocalstate(1);
        Debug.printline("" + downloadInfoList.size());
        return downloadInfo;
    }

    /**
     * 恢复一个下载对象
     *
     * @param callback 开始下载回调
     * @param userTag 用户标记
     */
    public DownloadDBModel resumeDownload(DownloadDBModel downloadInfo,
            RequestCallBack<File> callback, Object userTag) {

        // Restarts with the model's stored URL, path and resume flags. ManagerCallBack then
        // overwrites state and progress as events arrive.
        if (downloadInfo.getHandler() != null) {
            downloadInfo.getHandler().cancel();
        }

        final ManagerCallBack managerCallBack = new ManagerCallBack(downloadInfo, callback);
        if (userTag != null) {
            managerCallBack.setUserTag(userTag);
        }

        addDownloadDBModelToListWithTrim(downloadInfo);

        HttpUtils http = new HttpUtils();
        http.configRequestThreadPoolSize(MAXDOWNLOADTHREAD);
        HttpHandler<File> handler = http.download(downloadInfo.getDownloadUrl(),
                downloadInfo.getFileSavePath(), downloadInfo.isAutoResume(),
                downloadInfo.isAutoRename(), managerCallBack);

        downloadInfo.setHandler(handler);
        downloadInfo.setLocalstate(1);
        Debug.printline("" + downloadInfoList.size());
        return downloadInfo;
    }

    /**
     * Form the unit grid calls; dbhas (the row is already stored) changes nothing, because the row
     * is saved or updated either way.
     */
    public DownloadDBModel resumeDownload(DownloadDBModel downloadInfo,
            RequestCallBack<File> callback, Object userTag, boolean dbhas) {
        return resumeDownload(downloadInfo, callback, userTag);
    }

    /**
     * 加入到下载库和list中，并做去重处理。
     *
     * @param downloadInfo
     */
    public void addDownloadDBModelToListWithTrim(DownloadDBModel downloadInfo) {

        // 优先查找是否已经存在这个 item
        DownloadDBModel tempdbModel = null;
        // Entries are added to downloadInfoList only in this method, so at most one entry per URL
        // exists and the first match is the only one.
        boolean ishas = false;
        for (int i = 0; i < downloadInfoList.size(); i++) {
            tempdbModel = downloadInfoList.get(i);
            if (downloadInfo.getDownloadUrl().equals(tempdbModel.getDownloadUrl())) {
                ishas = true;
                break;
            }

        }

        // An equal entry stays where it is. A different object with the same URL is swapped out
        // and the new one goes to the end, which shifts the indexes used by getDownloadInfo,
        // stopDownload and resumeDownload.
        if (ishas) {
            if (!tempdbModel.equals(downloadInfo)) {
                downloadInfoList.remove(tempdbModel);
                downloadInfoList.add(downloadInfo);
            }

        } else {
            downloadInfoList.add(downloadInfo);
        }

        // 关于数据库这块，如果存在， 肯定意味着 clazz type 肯定对等，条件是唯一的。
        int clazz = downloadInfo.getClazz();
        String type = downloadInfo.getType();

        // Stored rows are unique by clazz and type, not by URL. A row equal to the model is
        // updated; any other row for that pair is deleted and the model is saved as a new row.
        DownloadDBModel savedModel = downLoadDBControl.getDownloadDBModelByClazzAndType(clazz, type);
        if (savedModel == null) {
            downLoadDBControl.saveBindingId(downloadInfo);
        } else {
            if (!savedModel.equals(downloadInfo)) {
                downLoadDBControl.delele(savedModel);
                downLoadDBControl.saveBindingId(downloadInfo);
            } else {
                downLoadDBControl.updata(downloadInfo);
            }
        }
        Debug.printline("downloadInfoList.size()" + downloadInfoList.size());
    }

    /**
     * 根据条绘本模型数据去清楚本地数据
     *
     * @param myPictureBookDBModel
     * @throws DbException
     */
    public void removeDownload(MyPictureBookDBModel myPictureBookDBModel) throws DbException {
        String type = "" + myPictureBookDBModel.getOrderNumber();
        DownloadDBModel image = downLoadDBControl
                .getDownloadDBModelByClazzAndType(FILE_TYPE_READ, type + "_img");
        DownloadDBModel audio = downLoadDBControl
                .getDownloadDBModelByClazzAndType(FILE_TYPE_READ, type + "_audio");

        if (image != null) {
            removeDownload(image);
        }
        if (audio != null) {
            removeDownload(audio);
        }

        MyPicturePookDBControl.getInstanc()
                .deletePictureBookByObjId(myPictureBookDBModel.getObjId());

    }

    /**
     * 删除某个下载任务,并且删除本地的文件，删除数据库对用的记录
     *
     * @param downloadInfo
     * @throw DbException
     */
    public void removeDownload(DownloadDBModel downloadInfo) throws DbException {
        // Cancels the handler only while it is still live. It then drops the model from the active
        // list and its database row, and finally deletes the file at its saved path; a missing
        // file raises no error.
        HttpHandler<File> handler = downloadInfo.getHandler();
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }

        if (downloadInfoList.contains(downloadInfo))
            downloadInfoList.remove(downloadInfo);

        downLoadDBControl.delele(downloadInfo);

        String downfilepath = downloadInfo.getFileSavePath();
        File downfile = new File(downfilepath);
        if (downfile.exists()) {
            downfile.delete();
        }
    }

    /**
     * 停止当前下载列表index位置的 下载任务
     *
     * @throw DbException
     */
    public void stopDownload(int index) throws DbException {
        // Throws IndexOutOfBoundsException for an index outside the active list.
        DownloadDBModel downloadInfo = downloadInfoList.get(index);
        stopDownload(downloadInfo);
    }

    /**
     * 停止下载一个任务，并且从list中删除
     *
     * @param downloadInfo
     */
    public void stopDownload(DownloadDBModel downloadInfo) {

        // Stopping removes the task from the active list but keeps its database row and its file.
        // The model can still be passed back to resumeDownload.
        downloadInfoList.remove(downloadInfo);
        downloadInfo.getClazz();

        downloadInfo.getLocalstate();

        Debug.printline("" + downloadInfoList.size());
        HttpHandler<File> handler = downloadInfo.getHandler();
        if (handler != null) {
            handler.cancel();
        }
    }

    /**
     * 停止 列表中所有正在下载的任务
     */
    public void stopAllDownload() {
        // Walks a snapshot because stopDownload removes each model from downloadInfoList during
        // the loop.
        List<DownloadDBModel> snapshot = new ArrayList<DownloadDBModel>(downloadInfoList);
        for (int i = 0; i < snapshot.size(); i++) {
            DownloadDBModel downloadInfo = snapshot.get(i);
            stopDownload(downloadInfo);
        }
        // stopDownload on the base zip also removes it from the active list if present and cancels
        // its handler; the static field itself is not cleared.
        if (baseZipDBModel != null) {
            stopDownload(baseZipDBModel);
        }
        Debug.printline("" + downloadInfoList.size());
    }

    public int getMaxDownloadThread() {
        return MAXDOWNLOADTHREAD;
    }

    /**
     * 设置最大的同时下载量
     *
     * @param maxDownloadThread 最大下载量
     */
    public void setMaxDownloadThread(int maxDownloadThread) {
        // Writes the shared static, so only downloads started afterwards, by any manager, use the
        // new pool size. Running downloads keep the HttpUtils they were started with.
        MAXDOWNLOADTHREAD = maxDownloadThread;
    }

    /**
     * 检查当前DownloadInfo 的下载存储路径中有没有下载内容， 如果没有用修正数据库
     *
     * @param dbModel
     * @return true 表示存在，false表示不存在
     */
    public boolean checkLocalStrageHasDownItem(DownloadDBModel dbModel) {

        // A missing file resets the model to state -1 with zero progress and saves it, so neither
        // list nor database shows it as downloaded. An existing file returns true whatever its
        // size.
        String filePath = dbModel.getFileSavePath();
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        } else { // 修改数据后缓存
            dbModel.setDownloadProgress(0);
            dbModel.setLocalstate(-1);
            downLoadDBControl.saveOrUpdata(dbModel);
            return false;
        }
    }

    /**
     * 检查当前DownloadInfo 的下载存储路径中有没有下载内容，并且判断是不是完全下载
     *
     * @param dbModel
     * @return true 表示存在，并且全部下载，其他情况false
     */
    public boolean checkLocalStrageHasDownLoadedItem(DownloadDBModel dbModel) {
        // Completeness is judged only by exact length. A 1000-byte file against a stored length of
        // 1000 passes, while 999 or 1001 fails. The database is left untouched.
        String filePath = dbModel.getFileSavePath();
        File file = new File(filePath);
        if (file.exists()) {
            long dbfilength = dbModel.getFileLength();
            long sdcardfilelength = file.length();
            if (dbfilength == sdcardfilelength) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据类型和唯一id获取已下载的绑定对象
     *
     * @param clazz 类型
     * @param type 唯一
     */
    public DownloadDBModel getDownloadDBModelByClazzAndType(int clazz, String type) {
        // Checks the active list first, so a running model is returned instead of its stored row.
        // The database is queried only when no active entry matches both clazz and type.
        DownloadDBModel dbModel = null;
        for (int i = 0; i < downloadInfoList.size(); i++) {
            DownloadDBModel tempdbModel = downloadInfoList.get(i);
            if (tempdbModel.getClazz() == clazz && tempdbModel.getType().equals(type)) {
                dbModel = tempdbModel;
                break;
            }
        }
        if (dbModel == null) {
            dbModel = downLoadDBControl.getDownloadDBModelByClazzAndType(clazz, type);
        }
        return dbModel;
    }

    /**
     * Wraps the caller's callback for a single model. Each event first writes state, progress or
     * local state into the model and its database row, then forwards to baseCallBack when one is
     * set. One wrapper is made per started request, and it holds the same model object as the
     * list, so updates show up there directly.
     */
    public class ManagerCallBack extends RequestCallBack<File> {
        private DownloadDBModel downloadInfo;
        private RequestCallBack<File> baseCallBack;

        public RequestCallBack<File> getBaseCallBack() {
            return baseCallBack;
        }

        public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
            this.baseCallBack = baseCallBack;
        }

        /**
         * Private, so only this manager creates wrappers. A null base callback is allowed; events
         * then only update the model and the database.
         */
        private ManagerCallBack(DownloadDBModel downloadInfo,
                RequestCallBack<File> baseCallBack) {
            this.baseCallBack = baseCallBack;
            this.downloadInfo = downloadInfo;
        }

        /**
         * The tag lives on the wrapped callback, so without a base callback setUserTag drops it
         * and getUserTag returns null.
         */
        @Override
        public Object getUserTag() {
            return baseCallBack == null ? null : baseCallBack.getUserTag();
        }

        @Override
        public void setUserTag(Object userTag) {
            if (baseCallBack != null)
                baseCallBack.setUserTag(userTag);
        }

        /**
         * Copies the handler's State, and its integer value as local state, into the model. It
         * then saves the row before forwarding.
         */
        @Override
        public void onStart() {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
                downloadInfo.setLocalstate(handler.getState().value());
            }
            downLoadDBControl.update(downloadInfo);
            if (baseCallBack != null)
                baseCallBack.onStart();
        }

        @Override
        public void onCancelled() {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
                downloadInfo.setLocalstate(handler.getState().value());
            }
            downLoadDBControl.update(downloadInfo);
            if (baseCallBack != null)
                baseCallBack.onCancelled();
        }

        /**
         * Also records total as the file length and current as the progress, and writes the row on
         * every progress call. For example, total 1000 and current 400 store length 1000 and
         * progress 400.
         */
        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
                downloadInfo.setLocalstate(handler.getState().value());
            }
            downloadInfo.setFileLength(total);
            downloadInfo.setDownloadProgress(current);
            Debug.printline("DownloadManager onLoading" + current + "/" + total);
            downLoadDBControl.update(downloadInfo);
            if (baseCallBack != null)
                baseCallBack.onLoading(total, current, isUploading);
        }

        /**
         * Success is judged again from the file on disk against the model's recorded length, which
         * onLoading set from total. An empty or shorter file becomes FAILURE with local state 3.
         * An equal length becomes SUCCESS with local state 5.
         */
        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                long fileSize = downloadInfo.getFileLength();
                String filePath = downloadInfo.getFileSavePath();
                File file = new File(filePath);
                if (file.exists()) {
                    long localfilesize = file.length();
                    if (localfilesize == 0) {
                        downloadInfo.setState(HttpHandler.State.FAILURE);
                        downloadInfo.setLocalstate(3);
                    } else {
                        if (localfilesize < fileSize) {
                            downloadInfo.setState(HttpHandler.State.FAILURE);
                            downloadInfo.setLocalstate(3);
                        } else if (localfilesize == fileSize) {
                            downloadInfo.setState(HttpHandler.State.SUCCESS);
                            downloadInfo.setLocalstate(5);
                        }
                    }
                }

            }
            // The model is saved and forwarded before it leaves the active list, so the caller's
            // onSuccess can still find it through getDownloadInfoByUrl.
            downLoadDBControl.update(downloadInfo);
            if (baseCallBack != null)
                baseCallBack.onSuccess(responseInfo);

            // The model is removed whatever the length check decided, so afterwards only the
            // stored row keeps the result.
            downloadInfoList.remove(downloadInfo);
        }

        /**
         * When progress already equals the file length, nothing is updated or reported; with 1000
         * of 1000 the failure is dropped. Otherwise the handler's state is copied, saved and
         * forwarded.
         */
        @Override
        public void onFailure(HttpException error, String msg) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (downloadInfo.getDownloadProgress() != downloadInfo.getFileLength()) {
                if (handler != null) {
                    downloadInfo.setState(handler.getState());
                    downloadInfo.setLocalstate(handler.getState().value());
                }
                downLoadDBControl.update(downloadInfo);
                if (baseCallBack != null)
                    baseCallBack.onFailure(error, msg);
            }
        }

        /**
         * The zip events only set and save local state: 6 at start, 7 for each reported name, 8 on
         * success and 9 on failure. State 8 is the value getDownloadedDbModelByClazz,
         * removeDownloadByClass and hasDownBaseZipDown check for.
         */
        @Override
        public void onZipStart() {
            downloadInfo.setLocalstate(6);
            downLoadDBControl.update(downloadInfo);
            if (baseCallBack != null)
                baseCallBack.onZipStart();
        }

        @Override
        public void onZipLoading(String name) {
            downloadInfo.setLocalstate(7);
            downLoadDBControl.update(downloadInfo);
            if (baseCallBack != null)
                baseCallBack.onZipLoading(name);
        }

        @Override
        public void onZipSuccessed() {
            downloadInfo.setLocalstate(8);
            downLoadDBControl.update(downloadInfo);
            if (baseCallBack != null)
                baseCallBack.onZipSuccessed();
        }

        /**
         * Prints the exception and records state 9 before forwarding, so the stored row keeps the
         * failure.
         */
        @Override
        public void onZipFailer(Exception e) {
            e.printStackTrace();
            downloadInfo.setLocalstate(9);
            downLoadDBControl.update(downloadInfo);
            if (baseCallBack != null)
                baseCallBack.onZipFailer(e);
        }
    }

    /**
     * @desc: http状态转换类，用于数据库存取state状态字段
     */
    private class HttpHandlerStateConverter implements ColumnConverter<HttpHandler.State> {

        /**
         * Reads the stored integer back through State.valueOf(int), the inverse of
         * fieldValue2ColumnValue.
         */
        @Override
        public HttpHandler.State getFieldValue(Cursor cursor, int index) {
            return HttpHandler.State.valueOf(cursor.getInt(index));
        }

        /**
         * The string form is parsed by the enum's name-based valueOf, and null maps to null.
         */
        @Override
        public HttpHandler.State getFieldValue(String fieldStringValue) {
            return fieldStringValue == null ? null
                    : HttpHandler.State.valueOf(fieldStringValue);
        }

        @Override
        public Object fieldValue2ColumnValue(HttpHandler.State fieldValue) {
            return fieldValue.value();
        }

        @Override
        public ColumnDbType getColumnDbType() {
            // The INTEGER column type matches the value() codes written by fieldValue2ColumnValue.
            return ColumnDbType.INTEGER;
        }
    }

    /**
     * 解压一个新的下载
     *
     * @param downloadInfo 数据库对象
     * @param callback 下载回调
     * @param userTag 用户标记
     */
    public DownloadDBModel resumeUnZip(DownloadDBModel downloadInfo,
            RequestCallBack<File> callback, Object userTag) {

        // Restarts the download for the model like resumeDownload, but copies the handler's
        // current State into the model. Local state is left as stored until ManagerCallBack
        // reports new events.
        if (downloadInfo.getHandler() != null) {
            downloadInfo.getHandler().cancel();
        }

        final ManagerCallBack managerCallBack = new ManagerCallBack(downloadInfo, callback);
        if (userTag != null) {
            managerCallBack.setUserTag(userTag);
        }

        addDownloadDBModelToListWithTrim(downloadInfo);

        HttpUtils http = new HttpUtils();
        http.configRequestThreadPoolSize(MAXDOWNLOADTHREAD);
        HttpHandler<File> handler = http.download(downloadInfo.getDownloadUrl(),
                downloadInfo.getFileSavePath(), downloadInfo.isAutoResume(),
                downloadInfo.isAutoRename(), managerCallBack);

        downloadInfo.setHandler(handler);
        downloadInfo.setState(handler.getState());
        Debug.printline("" + downloadInfoList.size());
        return downloadInfo;
    }

    /**
     * Form the unit grid calls; dbhas changes nothing (see resumeDownload).
     */
    public DownloadDBModel resumeUnZip(DownloadDBModel downloadInfo,
            RequestCallBack<File> callback, Object userTag, boolean dbhas) {
        return resumeUnZip(downloadInfo, callback, userTag);
    }

    /**
     * True while the shared base zip (clazz 1, type "0_0") is not yet downloaded and unzipped
     * (local state 8); callers then open BaseZipDownDialog first.
     */
    public boolean hasDownBaseZipDown() {
        // Uses the list-first lookup, so a base zip that is still downloading counts as not done.
        // Only local state 8 counts as done.
        DownloadDBModel dbModel = getDownloadDBModelByClazzAndType(FILE_TYPE_COURSE, "0_0");
        return dbModel == null || dbModel.getLocalstate() != 8;
    }

    /**
     * 根据课程的类型去删除对应的下载信息
     *
     * @param clazz
     */
    public void removeDownloadByClass(int clazz) {
        // Only stored rows of that clazz in local state 5 or 8 are removed, each together with its
        // list entry and its file. The base zip is skipped. A DbException on one row is printed
        // and the loop continues.
        List<DownloadDBModel> list = downLoadDBControl.findByClazz(clazz);
        for (int i = 0; i < list.size(); i++) {
            DownloadDBModel downloadInfo = list.get(i);
            if (downloadInfo.getClazz() == FILE_TYPE_COURSE && downloadInfo.getType().equals("0_0")) {
                continue;
            }
            if (downloadInfo.getLocalstate() == 8 || downloadInfo.getLocalstate() == 5) {
                try {
                    removeDownload(downloadInfo);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 缓存整理
     */
    public void initSDCard() {
        // Passes the download, photo, theme and temp paths to AppUtils.deleteDir, and the unit
        // resource path with false. No database row is changed here, so stored models keep their
        // saved paths.
        String downloadpath = PathUtils.getDownLoadPath();
        AppUtils.deleteDir(downloadpath);
        AppUtils.deleteDir(PathUtils.getUnitResPath(), false);
        String photoPath = PathUtils.getPhotoPath();
        AppUtils.deleteDir(photoPath);
        String themePath = PathUtils.getThemePath();
        AppUtils.deleteDir(themePath);
        String tempPath = PathUtils.getTempPath();
        AppUtils.deleteDir(tempPath);
    }

    /**
     * 根据类型获取数据库模型集合
     *
     * @param clazz
     * @return
     */
    public List<DownloadDBModel> getDownloadDBModelListByClazz(int clazz) {
        // Each stored row of the clazz is reconciled with its file through
        // isCanDownThisDownloadInfo. A URL that is active returns the live model. The recomputed
        // states are not written back to the database.
        List<DownloadDBModel> list = downLoadDBControl.findByClazz(clazz);

        List<DownloadDBModel> listresult = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            DownloadDBModel dbModel = list.get(i);

            // The model's own saved path and length are passed in. A file of the stored length
            // yields state 5, while a shorter one keeps its length as progress with state 4.
            DownloadDBModel downloadDBModel = isCanDownThisDownloadInfo(dbModel.getDownloadUrl(),
                    clazz, dbModel.getType(), dbModel.getFileName(), dbModel.getFileSavePath(),
                    dbModel.getFileLength());
            listresult.add(downloadDBModel);
        }
        return listresult;
    }

}
