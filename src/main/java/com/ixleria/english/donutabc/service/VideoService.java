/*
 * Static helpers that query and update video and comment records on the LeanCloud backend through
 * AVQuery, AVRelation and cloud functions. Every query runs in the background; results either go
 * to a caller's callback or are posted on the default EventBus as a VideoPageEvent carrying a
 * numeric code for the kind of request. getVideoTable and getVideoDetailTable share code 1, the
 * two single-video lookups share code 3, and the other queries use their own code. Comments hang
 * off a video through its videoPosts relation, and videos hang off a theme through themeVideo.
 * AVinit registers the subclasses that the typed queries return.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AVVideoPost;
import com.ixleria.english.donutabc.service.event.VideoPageEvent;
import com.ixleria.english.donutabc.util.Debug;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class VideoService {

    private static EventBus eventBus = EventBus.getDefault();

    /**
     * 初始化注册表
     *
     * @param context
     */
    public static void AVinit(Context context) {
        // Registration maps the backend classes to these subclasses, so typed queries build
        // AVVideoPost and AVVideo objects; it must run before those queries. The context argument
        // is not used.
        AVObject.registerSubclass(AVVideoPost.class);
        AVObject.registerSubclass(AVVideo.class);
    }

    /**
     * @param limit Number of entries included in paging
     * @param skip Specify number of entries to skip
     */
    public static void getVideoPostsTable(AVVideo video, int limit, int skip) {
        // Queries only the comments linked to this video, not the whole comment table.
        AVRelation<AVVideoPost> relation = video.getRelation("videoPosts");
        AVQuery<AVVideoPost> query = relation.getQuery();
        // Tries the network first and falls back to the local cache when the request fails.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        // Pinned comments sort first, then the rest by likes in descending order.
        query.addDescendingOrder("isTop");
        query.addDescendingOrder("likeNumber");
        // Loads each comment's userId pointer in the same request, so the author's data is
        // available without another fetch.
        query.include("userId");
        // Paging example: limit 10 and skip 20 return entries 21 to 30 of that order.
        query.skip(skip);
        query.limit(limit);
        query.findInBackground(new FindCallback<AVVideoPost>() {
            @Override
            public void done(List<AVVideoPost> avVideoPosts, AVException e) {
                if (e == null) {
                    eventBus.post(new VideoPageEvent(avVideoPosts, 4));
                } else {
                    // A failure still posts code 4 with a null list, so a subscriber must handle
                    // null.
                    eventBus.post(new VideoPageEvent(null, 4));
                }
            }
        });

    }

    /**
     * 发表评论
     *
     * @param video
     * @param post
     * @param saveCallback
     */
    public static void postVideoPosts(final AVVideo video, final AVVideoPost post, final SaveCallback saveCallback) {
        // The post must be saved first so it has an id before it is added to the video's relation;
        // on failure the callback is called with the error.
        post.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    AVRelation<AVObject> relation = video.getRelation("videoPosts");
                    relation.add(post);
                    // saveCallback gets the result of saving the video's relation, so success is
                    // reported only after the link is stored.
                    video.saveInBackground(saveCallback);
                } else {
                    e.printStackTrace();
                    if (saveCallback != null) {
                        // The null check applies only to this error path; on success a null
                        // callback is passed straight to saveInBackground.
                        saveCallback.done(e);
                    }
                }
            }
        });
    }

    public static void getPostsNumber(final AVVideo video) {
        AVRelation<AVVideoPost> relation = video.getRelation("videoPosts");
        AVQuery<AVVideoPost> query = relation.getQuery();
        // Counts on the server without downloading the comments.
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                if (e == null) {
                    // Posts the count with code 8 only on success; on failure nothing is posted.
                    eventBus.post(new VideoPageEvent<>(i, 8));
                }
            }
        });
    }

    /*更新postLike数量*/
    public static void updateVideoPosts(String postId) {
        Map<String, Object> ps = new HashMap<String, Object>();
        ps.put("id", postId);

        // Runs the cloud function with the comment's id and a null callback, so its result and any
        // error are ignored here.
        AVCloud.callFunctionInBackground("countVideoPostsLikeNumber", ps, null);
    }

    /**
     * Same order and included author as the page query, but always the first five with no skip,
     * posted with code 5.
     */
    public static void getVideoPostsTOPHOT(AVVideo video) {
        AVRelation<AVVideoPost> relation = video.getRelation("videoPosts");
        AVQuery<AVVideoPost> query = relation.getQuery();
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.addDescendingOrder("isTop");
        query.addDescendingOrder("likeNumber");
        query.include("userId");
        query.limit(5);
        query.findInBackground(new FindCallback<AVVideoPost>() {
            @Override
            public void done(List<AVVideoPost> avVideoPosts, AVException e) {
                if (e == null) {
                    eventBus.post(new VideoPageEvent(avVideoPosts, 5));
                } else {
                    eventBus.post(new VideoPageEvent(null, 5));
                }
            }
        });
    }


    /**
     * 获取Video表的所有视频对象
     */
    public static void getVideoTable() {
        Debug.print("getVideoTable start!");
        AVQuery<AVVideo> query = AVQuery.getQuery(AVVideo.class);
        query.orderByAscending("theme_id");
        query.include("video_path");
        query.findInBackground(new FindCallback<AVVideo>() {
            @Override
            public void done(List<AVVideo> avVideos, AVException e) {
                // Posts code 1 even when the query fails, in which case the list may be null.
                eventBus.post(new VideoPageEvent(avVideos, 1));
            }
        });
    }

    public static void getVideoTableList() {
        Debug.print("getVideoTableList start!");
        AVQuery<AVVideo> query = AVQuery.getQuery(AVVideo.class);
        // Sorted by theme_id and loads video_path, unlike the order-based queries below, which use
        // videoPath.
        query.orderByAscending("theme_id");
        query.include("video_path");
        query.findInBackground(new FindCallback<AVVideo>() {
            @Override
            public void done(List<AVVideo> avVideos, AVException e) {
                // Posts code 7 only on success, so a failure leaves subscribers waiting with no
                // event.
                if(e==null){
                    eventBus.post(new VideoPageEvent(avVideos, 7));
                }
            }
        });
    }

    public static void getVideoDetailTable() {

        Debug.print("getVideoDetailTable start!");

        // Queries the built-in file table for every file named video.mp4 and posts the list with
        // code 1, the same code getVideoTable uses.
        AVQuery<AVObject> query = AVQuery.getQuery("_File");
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.whereEqualTo("name", "video.mp4");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    Debug.print("getVideoDetailTable done!");
                    eventBus.post(new VideoPageEvent(list, 1));
                }
            }
        });
    }

    public static void getOneVideoByOrder(int order) {

        AVQuery<AVVideo> query = AVQuery.getQuery(AVVideo.class);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.include("videoPath");
        // Takes the first video whose order field equals the argument; if none matches, the error
        // is only logged.
        query.whereEqualTo("order", order);
        query.getFirstInBackground(new GetCallback<AVVideo>() {
            @Override
            public void done(AVVideo avVideo, AVException e) {
                if (e == null) {
                    // Wrapped in a one-element list so the event has the same shape as the list
                    // queries.
                    List<AVVideo> videos = new LinkedList<>();
                    videos.add(avVideo);
                    eventBus.post(new VideoPageEvent(videos, 3));
                } else {
                    Debug.e(VideoService.class.getName(), e.getMessage());
                }
            }
        });
    }

    /**
     * 获取视频总数量
     * @return
     * @throws AVException
     */
    public static int videoCount() throws AVException {
        AVQuery<AVVideo> query = AVQuery.getQuery(AVVideo.class);
        // A synchronous count that blocks the calling thread until the server replies and throws
        // AVException on failure, so it must not run on the main thread.
        return query.count();
    }

    public static void resumeOneVideo() {
    }

    public static void getOneVideoById(String id) {

        AVQuery<AVVideo> query = AVQuery.getQuery(AVVideo.class);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.include("videoPath");
        // Fetches by object id; the result is posted with code 3, the same code as
        // getOneVideoByOrder.
        query.getInBackground(id, new GetCallback<AVVideo>() {
            @Override
            public void done(AVVideo avVideo, AVException e) {
                if (e == null) {
                    List<AVVideo> videos = new LinkedList<>();
                    videos.add(avVideo);
                    eventBus.post(new VideoPageEvent(videos, 3));
                } else {
                    Debug.e(VideoService.class.getName(), e.getMessage());
                }
            }
        });
    }

    /*更新video*/
    public static void updateVideo(String videoId) {
        Map<String, Object> ps = new HashMap<String, Object>();
        ps.put("id", videoId);

        // Asks the server function to recount the video's likes; with a null callback the outcome
        // is not observed.
        AVCloud.callFunctionInBackground("countVideoLikeNumber", ps, null);
    }

    /**
     * 更新视频点赞数量
     *
     * @param video
     * @param isSub true=>加1，false=>-1
     * @return
     */
    public static int updateLikeNum(AVVideo video, boolean isSub) {
        // Returns a local estimate: with likeNumber 10, true gives 11 and false gives 9, before
        // the save is confirmed.
        int temp = video.getInt("likeNumber");
        if (isSub) {
            temp++;
            // increment sends an atomic change to the server instead of overwriting the count with
            // the local value.
            video.increment("likeNumber");
            // Makes the save refresh the object's fields from the server, so likeNumber matches
            // the stored total afterwards.
            video.setFetchWhenSave(true);
            video.saveInBackground();

        } else {
            temp--;
            video.increment("likeNumber",-1);
            video.setFetchWhenSave(true);
            video.saveInBackground();
        }
        return temp;
    }

    public static void getVideoTableWithLimit(int limit, int skip) {
        AVQuery<AVVideo> query = AVQuery.getQuery(AVVideo.class);
        // Ordered by the order field ascending; failures post nothing, and successful pages go out
        // with code 2.
        query.orderByAscending("order");
        query.setLimit(limit);
        query.skip(skip);
        query.include("videoPath");
        query.findInBackground(new FindCallback<AVVideo>() {
            @Override
            public void done(List<AVVideo> avVideos, AVException e) {
                if (e == null)
                    eventBus.post(new VideoPageEvent(avVideos, 2));
            }
        });
    }

    public static void getVadioByTheme(AVTheme theme1, FindCallback<AVVideo> callback) {
        // With a null theme nothing is queried and the callback is never called.
        if (theme1 != null) {
            AVRelation<AVVideo> video = theme1.getRelation("themeVideo");
            AVQuery<AVVideo> query = video.getQuery();
            // Returns every video linked to the theme, highest themeOrder first, with the video
            // and image path pointers loaded.
            query.orderByDescending("themeOrder");
            query.include("videoPath");
            query.include("andImagePath");
            query.findInBackground(callback);
        }
    }
    
    public static void getPostById(String postId, GetCallback callback){
        AVQuery<AVVideoPost> query = AVQuery.getQuery(AVVideoPost.class);
        // Looks up one comment by object id and passes the raw callback through unchanged.
        query.getInBackground(postId, callback);
    }

}
