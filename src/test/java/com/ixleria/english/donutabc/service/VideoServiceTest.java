/*
 * Has two users like one video and one post through their user relations. Then checks that
 * VideoService's update calls write the count of likes into each object's likeNumber on the
 * server. likes fetches a fresh copy by class and id, so the value read is the stored one.
 */
package com.ixleria.english.donutabc.service;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AVVideoPost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoServiceTest {

    private static int likes(AVObject liked) throws Exception {
        return AVObject.createWithoutData(liked.getClassName(), liked.getObjectId()).fetch().getInt("likeNumber");
    }

    @Test
    public void theLikesOfAVideoAndOfAPostAreCountedIntoTheirLikeNumber() throws Exception {
        AVVideo video = new AVVideo();
        video.save();
        AVVideoPost post = new AVVideoPost();
        post.save();
        // Each user adds both objects to their like relations, so each count should end at 2.
        for (String name : new String[]{"mia", "leo"}) {
            AVUser user = UserService.singUp(name, "secret1");
            user.getRelation("likeVideos").add(video);
            user.getRelation("likeVideoPosts").add(post);
            user.save();
        }

        // The test polls both counts for up to 5000 rather than reading them right after the
        // update calls.
        VideoService.updateVideo(video.getObjectId());
        VideoService.updateVideoPosts(post.getObjectId());
        TestSupport.waitFor(() -> likes(video) == 2 && likes(post) == 2, 5000);
    }
}
