/*
 * Exercises the picture-book screen, which pairs a title strip with a two-page pager: page 0 shows
 * books recommended for the child's tags, and page 1 shows the shelf of types and sub-types.
 * seedShelf builds one type linked to one sub-type, which is linked to two books through backend
 * relations. bookRow finds a book among the rows the grid currently has attached. The first test
 * sets the user's tags and checks counts, lock icons, and the activities started by a book tap and
 * by the see-more header. The second test leaves the tags empty and follows the prompt to the age
 * chooser.
 */
package com.ixleria.english.donutabc.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.bbs.BBSActivity;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookList;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookSecType;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookType;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.personalsetting.ChooseAgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AllPictureBookActivityNewTest {

    /** One type "Animals" with one sub-type "Cats" holding a coin book (1) and a free book (2). */
    private static void seedShelf() throws Exception {
        AVPictureBookSecType cats = new AVPictureBookSecType();
        cats.put("title", "Cats");
        cats.put("secOrder", 1);
        // Books.save(1, 1, 0, 30) creates a coin book priced 30, and save(2, 0, 0, 0) creates a
        // free book. Both get ageTag 3 and typeTag animal from Books.save.
        cats.getRelation("pictureBookRelation").add(Books.save(1, 1, 0, 30));
        cats.getRelation("pictureBookRelation").add(Books.save(2, 0, 0, 0));
        // The sub-type is saved before the type that refers to it, so it already has an object id
        // when it is added to secTypeRelation.
        cats.save();
        AVPictureBookType animals = new AVPictureBookType();
        animals.put("name", "Animals");
        animals.put("order", 1);
        animals.put("themeBbsUrl", "http://bbs.example/animals");
        animals.put("desPic_phone", new AVFile("animals.png", Books.png()));
        animals.getRelation("secTypeRelation").add(cats);
        animals.save();
    }

    /** The row of the grid showing the book titled title, or null. */
    private static View bookRow(RecyclerView grid, String title) {
        // Only children attached to the RecyclerView are searched, so an unbound or scrolled-off
        // book gives null. Callers therefore poll through waitFor rather than checking once.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView t = (TextView) grid.getChildAt(i).findViewById(R.id.all_story_book_item_title);
            // contentEquals compares directly against the CharSequence text. Rows that lack the
            // title view are skipped instead of throwing.
            if (t != null && title.contentEquals(t.getText())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void showsTypesRecommendationsAndLocksAndOpensABook() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        seedShelf();
        AVPictureBookList sea = Books.save(3, 0, 0, 0);
        sea.put("typeTag", "sea"); // another theme: not recommended
        // Books.save has already saved this book, so the changed typeTag needs a second save to
        // reach the backend.
        sea.save();
        UserDBControl users = UserDBControl.getInstanc();
        UserDBModel user = users.findUserDBModel();
        user.setChildAgeTag("3");
        // Age 3 and theme animal match books 1 and 2 but not book 3, whose typeTag is now sea.
        user.setThemeTypeTag("animal");
        users.update(user);

        AllPictureBookActivityNew screen = Robolectric.buildActivity(AllPictureBookActivityNew.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.all_picture_book_vp);
        // The adapter is set asynchronously. Two pages are expected: the recommendations and the
        // single type's shelf.
        TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2, 5000);
        RecyclerView titles = (RecyclerView) screen.findViewById(R.id.allpicturebook_title_rv);
        // Both page views exist because a pager keeps the neighbour of its current page alive by
        // default.
        final RecyclerView recommended = (RecyclerView) pager.getChildAt(0).findViewById(R.id.allpicturebook_vp_view0_rv);
        final RecyclerView shelf = (RecyclerView) pager.getChildAt(1).findViewById(R.id.allpicturebook_vp_view1_rv);
        TestSupport.waitFor(() -> bookRow(shelf, "绘本2") != null && bookRow(recommended, "绘本1") != null, 5000);

        assertEquals(2, titles.getAdapter().getItemCount());
        // Viewtype 0 is created and position 1 is bound by hand, so its text can be read without
        // depending on which strip rows are laid out.
        RecyclerView.ViewHolder second = titles.getAdapter().createViewHolder(titles, 0);
        titles.getAdapter().bindViewHolder(second, 1);
        assertEquals("Animals", ((TextView) second.itemView.findViewById(R.id.text)).getText().toString());
        // Book 3 is filtered out by its sea tag, which leaves a title row plus books 1 and 2.
        assertEquals("a title row and both books", 3, recommended.getAdapter().getItemCount());
        assertEquals("header, sub-type title, two books", 4, shelf.getAdapter().getItemCount());
        // The coin book shows its lock icon. The free book's lock is INVISIBLE rather than GONE,
        // so the row layout keeps its size.
        assertEquals(View.VISIBLE, bookRow(shelf, "绘本1").findViewById(R.id.all_story_book_item_lock).getVisibility());
        assertEquals(View.INVISIBLE, bookRow(shelf, "绘本2").findViewById(R.id.all_story_book_item_lock).getVisibility());

        // The click goes to the inner all_picture_book_item_rl layout, which is where the test
        // expects the row's listener to be.
        bookRow(shelf, "绘本2").findViewById(R.id.all_picture_book_item_rl).performClick();
        Intent next = TestSupport.nextStarted(2000);
        assertNotNull(next);
        assertEquals(StoryBookActivity.class.getName(), next.getComponent().getClassName());

        // The see-more step expects an AndroidHomePage record to exist on the backend, so an empty
        // one is saved first.
        new AndroidHomePage().save();
        shelf.getChildAt(0).findViewById(R.id.allpicturebook_vp_view1_seemore).performClick();
        Intent bbs = TestSupport.nextStarted(3000);
        assertEquals(BBSActivity.class.getName(), bbs.getComponent().getClassName());
        // The url extra must equal the type's themeBbsUrl set in seedShelf.
        assertEquals("http://bbs.example/animals", bbs.getStringExtra("url"));
    }

    @Test
    public void withoutChildTagsThePromptLeadsToPersonalising() throws Exception {
        // No child tags are set here, so page 0 is expected to show its header prompt instead of
        // recommendations.
        seedShelf();
        AllPictureBookActivityNew screen = Robolectric.buildActivity(AllPictureBookActivityNew.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.all_picture_book_vp);
        // Only page 0 is inspected, so any created child is enough to continue.
        TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0, 5000);
        View page0 = pager.getChildAt(0);
        assertEquals(View.VISIBLE, page0.findViewById(R.id.allpicturebook_vp_view0_head).getVisibility());
        page0.findViewById(R.id.allpicturebook_vp_view0_head_toset).performClick();
        assertEquals(ChooseAgeActivity.class.getName(), TestSupport.nextStarted(1000).getComponent().getClassName());
    }
}
