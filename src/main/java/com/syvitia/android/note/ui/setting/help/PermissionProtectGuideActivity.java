/*
 * Shows the background protection guide as swipeable pages from PermissionProtectGuideAdapter,
 * with a circle indicator beneath them. start adds FLAG_ACTIVITY_NEW_TASK so it can be called with
 * any Context, not only an Activity. onCreate sets the adapter on the pager before linking the
 * indicator, because the indicator reads the pager's pages when it is linked.
 */
package com.syvitia.android.note.ui.setting.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.setting.adapter.PermissionProtectGuideAdapter;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.app.framework.wl.ui.widget.PermissionProtectViewPager;
import com.syvitia.util.DensityUtil;
import com.viewpagerindicator.CirclePageIndicator;

public class PermissionProtectGuideActivity extends BaseActivity {

    private PermissionProtectViewPager protectViewPager;
    private CirclePageIndicator pageIndicator;
    private PermissionProtectGuideAdapter protectAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, PermissionProtectGuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_protect_guide);

        setTitle(R.string.guide_txt_permission_setting);
        titleBar.setBackClickFinish(this);

        protectViewPager = findViewById(R.id.pager);
        pageIndicator = findViewById(R.id.indicator);

        protectAdapter = new PermissionProtectGuideAdapter(this);
        protectViewPager.setAdapter(protectAdapter);
        // Converts the 7 dp gap between the indicator circles to pixels for the current screen
        // density.
        pageIndicator.setExtraSpacing(DensityUtil.dp2px(7.0F));
        pageIndicator.setViewPager(protectViewPager);
    }
}
