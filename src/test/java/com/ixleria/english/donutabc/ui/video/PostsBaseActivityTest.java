/*
 * Puts one video post with a like count and an author into the cloud and links it to a new video
 * through its videoPosts relation. The hot-posts fetch for that video is then called while the
 * posts screen is open. The screen's pull-to-refresh list must show a hot heading, then that post
 * with its author nickname, text and likes, then the latest heading.
 */
package com.ixleria.english.donutabc.ui.video;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AVVideoPost;
import com.ixleria.english.donutabc.service.VideoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostsBaseActivityTest {

    @Test
    public void theHotPostsAreListedUnderTheirHeadingWithTheirAuthors() throws Exception {
        AVUser user = new AVUser();
        user.setUsername("Donut13800000000");
        user.put("nickname", "Mia");
        user.setPassword("secret");
        // The nickname is set before signUp, so the post row can later show it as the author.
        user.signUp();
        AVVideo video = new AVVideo();
        video.save();
        AVVideoPost post = new AVVideoPost();
        post.put("context", "I like the lion");
        post.put("userId", user);
        post.put("likeNumber", 3);
        post.save();
        // The relation add only reaches the cloud once the video is saved again.
        video.getRelation("videoPosts").add(post);
        video.save();

        PostsBaseActivity activity = Robolectric.buildActivity(PostsBaseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PostsBaseActivity.class)).setup().get();
        // The test triggers the fetch itself, not the screen's setup, and the results must appear
        // in the already open list.
        VideoService.getVideoPostsTOPHOT(video);
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.video_post_new_list)).getRefreshableView();
        // More than one row means at least a heading and the post have arrived.
        TestSupport.waitFor(() -> TestSupport.rows(list).getCount() > 1, 10000);

        // The rows after any list header: a heading, the post, the next heading.
        ListAdapter rows = TestSupport.rows(list);
        int first = 0;
        // Skips list header rows. The first index holding an AVVideoPost is where the hot heading
        // is drawn, and the post row follows it.
        while (!(rows.getItem(first) instanceof AVVideoPost)) {
            first++;
        }
        // Example: with one header row, first is 1, so the count without footers must be 4:
        // header, hot heading, post, latest heading. Nothing else may follow.
        assertEquals(first + 3, rows.getCount() - list.getFooterViewsCount());
        View heading = rows.getView(first, null, list);
        View row = rows.getView(first + 1, null, list);
        assertEquals("热门帖子", ((TextView) heading.findViewById(R.id.posts_item_tag)).getText().toString());
        assertEquals("I like the lion", ((TextView) row.findViewById(R.id.posts_item_context)).getText().toString());
        assertEquals("Mia", ((TextView) row.findViewById(R.id.posts_item_name)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.posts_item_like_number)).getText().toString());
        assertEquals("最新帖子", ((TextView) rows.getView(first + 2, null, list).findViewById(R.id.posts_item_tag)).getText().toString());
    }
}
