/*
 * Runs the head-picture flow of SettingActivity's user-info page: clicking the head image opens a
 * choice list, its second item starts a document picker, and the picked image comes back as an
 * activity result. A 640 by 480 PNG is served from a content URI, and the test checks that the
 * saved temp file is 300 by 300 and that the user's HEAD file exists on the server.
 */
package com.ixleria.english.donutabc.ui.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.util.PathUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AvaterEditerTest {

    @Test
    public void aPickedPictureIsCutToASquareAndBecomesTheUsersHead() throws Exception {
        // The user's objectId is used at the end to fetch the stored HEAD file.
        AVUser user = UserService.singUp("parent09", UserService.DEFAULT_PASSWORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra(SettingActivity.FRAGMENT_TAG, SettingActivity.USER_INFO);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();

        screen.findViewById(R.id.setting_user_head_iv).performClick();
        // clickOnItem(1) picks the second list entry, the one expected to start
        // ACTION_OPEN_DOCUMENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picker's answer is faked by registering PNG bytes for this URI with the shadow
        // content resolver.
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The toast marks the end of saving; up to 5 seconds are allowed.
        TestSupport.waitFor(() -> "头像已保存".equals(ShadowToast.getTextOfLatestToast()), 5000);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only bounds are decoded: 640 by 480 in and 300 by 300 out, so the picture is cut square
        // and scaled.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(PathUtils.getPhotoPath() + "userphoto.temp", size);
        assertEquals(300, size.outWidth);
        assertEquals(300, size.outHeight);
        assertNotNull(AVQuery.getQuery(AVUser.class).get(user.getObjectId()).getAVFile(User.HEAD));
    }
}
