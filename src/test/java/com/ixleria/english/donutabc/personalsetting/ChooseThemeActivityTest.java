/*
 * Checks ChooseThemeActivity when it receives an age extra. Pressing next with no theme chosen
 * shows a toast, and chosen themes are joined in order as a comma list. A signed-in user gets age
 * and themes saved both on the server user row and locally before going home. Without an account,
 * they are handed on to CreateAccountActivity and the local record is left unchanged.
 */
package com.ixleria.english.donutabc.personalsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.home.HomeActivity40;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseThemeActivityTest {

    private ChooseThemeActivity open(String age) {
        // Static entry flags persist between tests, so each open sets both before building the
        // screen.
        ChooseAgeActivity.isFromVideoActivity = true;
        ChooseAgeActivity.isFromMeActivity = false;
        Intent intent = new Intent(App.ctx, ChooseThemeActivity.class).putExtra("childAgeTag", age);
        return Robolectric.buildActivity(ChooseThemeActivity.class, intent).setup().get();
    }

    @Test
    public void aSignedInUserKeepsAgeAndThemesOnTheAccountAndLocally() throws Exception {
        // Signing up makes this user current, which sends the screen down the path that saves the
        // choice.
        AVUser user = UserService.singUp("Donut13700001111", UserService.DEFAULT_PASSWORD);

        ChooseThemeActivity theme = open("4");
        theme.findViewById(R.id.choosetheme_next_step).performClick();
        // The toast shows that next with no theme selected stays on the screen.
        assertEquals("请选择至少一个感兴趣的主题", ShadowToast.getTextOfLatestToast());

        // Tapping the theme 2 and theme 5 tiles selects them; the stored tag becomes "2,5", the
        // numbers joined by a comma.
        theme.findViewById(R.id.choosetheme_theme2_rl).performClick();
        theme.findViewById(R.id.choosetheme_theme5_rl).performClick();
        theme.findViewById(R.id.choosetheme_next_step).performClick();

        assertEquals(HomeActivity40.class.getName(), TestSupport.nextStarted(5000).getComponent().getClassName());
        // A fresh reference to the user row is fetched so the check reads the server's copy, not
        // the cached current user.
        AVObject stored = AVObject.createWithoutData("_User", user.getObjectId());
        stored.fetch();
        assertEquals("2,5", stored.getString("themeTypeTag"));
        assertEquals("4", stored.getString("childAgeTag"));
        UserDBModel local = UserDBControl.getInstanc().findUserDBModel();
        assertEquals("2,5", local.getThemeTypeTag());
        assertEquals("4", local.getChildAgeTag());
    }

    @Test
    public void withoutAnAccountTheChoiceGoesToAccountCreation() throws Exception {
        // No sign-up happens here, so there is no current user.
        ChooseThemeActivity theme = open("2");
        theme.findViewById(R.id.choosetheme_theme1_rl).performClick();
        theme.findViewById(R.id.choosetheme_theme7_rl).performClick();
        theme.findViewById(R.id.choosetheme_next_step).performClick();

        Intent next = TestSupport.nextStarted(2000);
        assertEquals(CreateAccountActivity.class.getName(), next.getComponent().getClassName());
        // Age and themes are passed on as extras because nothing is saved yet; themes 1 and 7
        // become "1,7".
        assertEquals("2", next.getStringExtra("childAgeTag"));
        assertEquals("1,7", next.getStringExtra("themeTag"));
        // The local theme tag stays null, which shows the choice was not stored on this path.
        assertNull(UserDBControl.getInstanc().findUserDBModel().getThemeTypeTag());
    }
}
