/*
 * Checks the email mode of EditInputActivity: save keeps the screen open with a toast while the
 * text is not an address, and returns the trimmed address once it is one.
 */
package com.zenmeza.cn.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.EditInputActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditInputActivityTest {

    @Test
    public void anEmailFieldReturnsOnlyAValidAddress() {
        // The "邮箱" title puts the screen in email mode; "flag" also names the extra the result
        // comes back in, and "limit" is the length cap.
        Intent intent = new Intent().putExtra("title", "邮箱").putExtra("flag", "").putExtra("limit", "40");
        EditInputActivity activity = Robolectric.buildActivity(EditInputActivity.class, intent).setup().get();
        EditText edit = (EditText) activity.findViewById(R.id.contact_edit);

        edit.setText("not-an-address");
        activity.findViewById(R.id.save).performClick();
        // A rejected input must leave the screen open, so the user can correct it.
        assertFalse(activity.isFinishing());
        assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());

        // The spaces around the address must not make it fail, and they must not reach the result
        // either.
        edit.setText("  li@example.com ");
        activity.findViewById(R.id.save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("li@example.com", shadowOf(activity).getResultIntent().getStringExtra("flag"));
    }
}
