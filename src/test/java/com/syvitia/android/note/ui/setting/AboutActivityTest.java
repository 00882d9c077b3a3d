/*
 * Opens About from Settings and checks that the shown version name matches the package's own, then
 * clicks the two links in the policy text. Each link starts an activity whose extras carry the
 * page's URL, and for the service page also its title.
 */
package com.syvitia.android.note.ui.setting;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsTheVersionAndOpensServiceAndPrivacy() throws Exception {
        SettingActivity settings = SettingTest.openSettings();
        SettingTest.click(settings, R.string.menu_btn_about);
        AboutActivity about = AppTestSupport.startNext(settings, AboutActivity.class);
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) about.findViewById(R.id.versionName)).getText().toString());

        TextView policy = about.findViewById(R.id.policy);
        // The links are ClickableSpans inside the text, not views, so they are fetched from the
        // Spanned text and clicked directly.
        ClickableSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The first span opens the service page and the second the privacy page.
        links[0].onClick(policy);
        Intent service = shadowOf(about).getNextStartedActivity();
        assertTrue(service.getStringExtra("extra_url").endsWith("service.html"));
        assertEquals(about.getString(R.string.index_btn_service), service.getStringExtra("extra_title"));
        links[1].onClick(policy);
        assertTrue(shadowOf(about).getNextStartedActivity().getStringExtra("extra_url").endsWith("policy.html"));
    }
}
