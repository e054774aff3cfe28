/*
 * Follows the agreement link on the register screen to the privacy policy screen and back.
 * Clicking the text beside the checkbox starts EntryPrivacyPolicyActivity; the test builds that
 * activity from the started intent, checks it shows the privacy_policy_text string, and checks its
 * back button finishes it.
 */
package com.ixleria.english.donutabc.ui.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntryPrivacyPolicyActivityTest {

    @Test
    public void theAgreementLinkShowsTheAgreementUntilBack() throws Exception {
        EntryRegisterActivity register = Robolectric.buildActivity(EntryRegisterActivity.class,
                new Intent(App.ctx, EntryRegisterActivity.class)).setup().get();
        // The text next to the checkbox, not the checkbox itself, is what opens the agreement.
        register.findViewById(R.id.register_checkbox_text).performClick();
        Intent next = TestSupport.nextStarted(2000);
        assertEquals(EntryPrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());

        // Building from the started intent keeps any extras the register screen put on it.
        EntryPrivacyPolicyActivity policy = Robolectric.buildActivity(EntryPrivacyPolicyActivity.class, next).setup().get();
        assertEquals(App.ctx.getString(R.string.privacy_policy_text),
                ((TextView) policy.findViewById(R.id.privacy_policy_text)).getText().toString());
        // Back only finishes the policy screen; the register screen below is not touched.
        policy.findViewById(R.id.privacy_policy_back).performClick();
        assertTrue(policy.isFinishing());
    }
}
