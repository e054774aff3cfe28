/*
 * Drives the forum web screen under Robolectric. Each test opens it on one URL through open(),
 * then acts through the page's JavaScript bridge named "Android", the send field and the keyboard
 * dialog. Results are read from the shadow WebView, the cookie store, toasts and started
 * activities. A login is simulated by signing up an AVUser, after which the screen counts as
 * logged in. The tests cover the login cookie, the posting rules, the size of a taken photo, a
 * failed image upload and sharing.
 */
package com.ixleria.english.donutabc.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.util.PathUtils;

import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BBSActivityTest {

    private static final String URL = "http://forum.example/t/zoo";

    /**
     * Builds the screen with the extras it reads: the page address under "url" and isFromHome
     * false. setup() runs create through resume, so the page load has already been requested when
     * it returns.
     */
    private static BBSActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBSActivity.class);
        intent.putExtra("url", URL);
        intent.putExtra("isFromHome", false);
        return Robolectric.buildActivity(BBSActivity.class, intent).setup().get();
    }

    private static WebView webView(BBSActivity activity) {
        return (WebView) activity.findViewById(R.id.activity_context);
    }

    private static JavaScriptinterface page(BBSActivity activity) {
        // Returns the object the screen registered under the name "Android", so tests can call
        // what the web page itself would call.
        return (JavaScriptinterface) shadowOf(webView(activity)).getJavascriptInterface("Android");
    }

    /**
     * Signs up a new user; tests call it wherever the screen must find someone logged in, and use
     * its object id where the id ends up in the cookie.
     */
    private static AVUser signUp() throws Exception {
        AVUser user = new AVUser();
        user.setUsername("Donut13800000000");
        user.setMobilePhoneNumber("13800000000");
        user.setPassword("secret");
        user.signUp();
        return user;
    }

    @Test
    public void thePagesLoginCallOpensTheLoginAndTheUserComesBackInTheCookie() throws Exception {
        BBSActivity activity = open();
        assertEquals(URL, shadowOf(webView(activity)).getLastLoadedUrl());
        // Before any login the cookie holds the donutuser key with an empty value.
        assertEquals("donutuser=", CookieManager.getInstance().getCookie(URL));

        page(activity).login();
        TestSupport.idle(100);
        // The login screen is started for a result, so it is taken from the result queue rather
        // than the plain started-activity queue.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EntryLoginActivity.class.getName(), login.intent.getComponent().getClassName());

        AVUser user = signUp();
        // Sending back RESULT_OK with no data is enough: the screen reads the now-current user and
        // writes that user's object id into the cookie.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals("donutuser=" + user.getObjectId(), CookieManager.getInstance().getCookie(URL));
    }

    @Test
    public void aPostNeedsALoginIsNotEmptyAndGoesToThePage() throws Exception {
        BBSActivity activity = open();
        // With nobody logged in, tapping the send field shows the not-logged-in toast and starts
        // the login screen for a result.
        activity.webviewSendET.performClick();
        assertEquals("您没有登录 请登录后继续", ShadowToast.getTextOfLatestToast());
        TestSupport.idle(100);
        assertEquals(EntryLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        signUp();
        activity.webviewSendET.performClick();
        BBSKeyboardDialog keyboard = activity.keyBoardDialog;
        assertTrue(keyboard.isShowing());
        keyboard.findViewById(R.id.bbs_keyboard_send_btn).performClick();
        // An empty input is refused with a toast.
        assertEquals("您没有输入内容", ShadowToast.getTextOfLatestToast());

        ((EditText) keyboard.findViewById(R.id.bbs_keyboard_input_et)).setText("Lions sleep a lot");
        keyboard.findViewById(R.id.bbs_keyboard_send_btn).performClick();
        // The text reaches the page by loading a javascript: URL that calls takeContent with the
        // text in single quotes.
        assertEquals("javascript:takeContent('Lions sleep a lot')", shadowOf(webView(activity)).getLastLoadedUrl());

        // The success callback is invoked directly, as the page would invoke it; the idle lets
        // work it posts finish before the toast and dialogs are checked.
        page(activity).postSuccess();
        TestSupport.idle(100);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertFalse(keyboard.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTakenPhotoIsKeptFullSize() throws Exception {
        BBSActivity activity = open();
        signUp();
        activity.webviewSendET.performClick();
        activity.keyBoardDialog.findViewById(R.id.bbs_keyboard_add).performClick();
        // Picks item 0 of the picture-source dialog; the test then expects a camera capture
        // intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // the camera writes its photo where it was asked to, and returns no data
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        OutputStream photo = new FileOutputStream(
                activity.getContentResolver().openFileDescriptor(output, "w").getFileDescriptor());
        Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        photo.close();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // inJustDecodeBounds reads only the image header, so the temp copy at
        // imageTemp/bbs_img1.temp is checked to be 2000x1500, not scaled down, without loading its
        // pixels.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(PathUtils.getBBSTempPath() + "imageTemp/bbs_img1.temp", size);
        assertEquals(2000, size.outWidth);
        assertEquals(1500, size.outHeight);
    }

    @Test
    public void aFailedImageUploadIsReportedAndNothingIsPosted() throws Exception {
        BBSActivity activity = open();
        signUp();
        activity.webviewSendET.performClick();
        BBSKeyboardDialog keyboard = activity.keyBoardDialog;
        // The image is written straight to the slot the screen uses for its first picture, and
        // resetImage makes the keyboard dialog pick it up without going through the camera or
        // gallery.
        FileOutputStream image = new FileOutputStream(PathUtils.getBBSTempPath() + "imageTemp/bbs_img1.temp");
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, image);
        image.close();
        keyboard.resetImage("bbs_img1.temp");
        // the upload cannot be stored: where the file store's folder should be stands a plain file
        File store = new File(activity.getFilesDir(), "avoscloud/files");
        // delete() clears the path first; the assert makes sure the plain file really was created
        // in the folder's place.
        store.delete();
        assertTrue(store.createNewFile());

        keyboard.findViewById(R.id.bbs_keyboard_send_btn).performClick();
        // The upload outcome arrives asynchronously, so the failure toast is polled for up to 5000
        // ms.
        TestSupport.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The last loaded URL is still the page itself, so no takeContent call was made, and the
        // keyboard dialog stays open.
        assertEquals(URL, shadowOf(webView(activity)).getLastLoadedUrl());
        assertTrue(keyboard.isShowing());
    }

    @Test
    public void aShareTextWithoutBarsIsSharedAsTheTitleWithAnEmptyText() throws Exception {
        BBSActivity activity = open();
        // lastShare is static and outlives earlier tests, so it is cleared before sharing.
        OnekeyShare.lastShare = null;

        // The text has no bars, so it is used whole as the title and the share text is left empty.
        page(activity).share("Hello");
        TestSupport.idle(100);

        assertEquals("Hello", OnekeyShare.lastShare.values.get("title"));
        assertEquals("", OnekeyShare.lastShare.values.get("text"));
    }
}
