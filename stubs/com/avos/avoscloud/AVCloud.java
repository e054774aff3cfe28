// Stand-in for LeanCloud's AVCloud (not served by any registry): runs on the local store the two cloud
// functions the app calls. countVideoLikeNumber and countVideoPostsLikeNumber ({id}) count the users
// who like that Video or VideoPosts (their _User relation likeVideos or likeVideoPosts), write the
// count to its likeNumber and answer it. Any other function answers AVException SCRIPT_ERROR.
package com.avos.avoscloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class AVCloud {
    @SuppressWarnings("unchecked")
    public static <T> T callFunction(String name, Map<String, ?> params) throws AVException {
        boolean video = "countVideoLikeNumber".equals(name);
        if (!video && !"countVideoPostsLikeNumber".equals(name)) {
            throw new AVException(AVException.SCRIPT_ERROR, "No cloud function '" + name + "' in the local store.");
        }
        String className = video ? "Video" : "VideoPosts";
        String id = params == null || params.get("id") == null ? null : params.get("id").toString();
        synchronized (AVStore.LOCK) {
            if (AVStore.get(className, id) == null) throw new AVException(AVException.OBJECT_NOT_FOUND, "Object is not found.");
            int likes = 0;
            for (JSONObject user : AVStore.all("_User")) {
                JSONObject relation = user.optJSONObject(video ? "likeVideos" : "likeVideoPosts");
                JSONArray ids = relation == null ? null : relation.optJSONArray("objects");
                for (int i = 0; ids != null && i < ids.length(); i++) if (id.equals(ids.optString(i))) likes++;
            }
            AVObject liked = AVObject.createWithoutData(className, id);
            liked.put("likeNumber", likes);
            liked.save();
            return (T) Integer.valueOf(likes);
        }
    }

    public static <T> void callFunctionInBackground(final String name, final Map<String, ?> params, final FunctionCallback<T> callback) {
        new AVTask<T>() {
            @Override
            T run() throws AVException {
                return callFunction(name, params);
            }

            @Override
            void deliver(T result, AVException e) {
                if (callback != null) callback.done(result, e);
            }
        }.start();
    }
}
