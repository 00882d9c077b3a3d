package com.syvitia.android.note.ui.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.syvitia.app.framework.wl.ui.BaseActivity;

/**
 * 权限操作引导: a see-through page shown over a system settings page, telling the user which
 * switch to turn on there. A tap anywhere closes it and leaves the settings page in front.
 * Guide types: 1 overlay, 2 lock-screen display, 3 autostart, 4 accessibility service,
 * 5 notifications, 6 battery optimization.
 */
public class GuideUsageActivity extends BaseActivity {
    private static final String EXTRA_GUIDE_TYPE = "guide_type";
    private static final String EXTRA_OFFSET_X = "offset_x";
    private static final String EXTRA_OFFSET_Y = "offset_y";

    /**
     * @param offsetX extra horizontal shift of the hint card, in pixels (0 = default place)
     * @param offsetY extra vertical shift of the hint card, in pixels (0 = default place)
     */
    public static void start(Context context, int guideType, int offsetX, int offsetY) {
        Intent intent = new Intent(context, GuideUsageActivity.class);
        intent.putExtra(EXTRA_GUIDE_TYPE, guideType);
        intent.putExtra(EXTRA_OFFSET_X, offsetX);
        intent.putExtra(EXTRA_OFFSET_Y, offsetY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_usage);

        int guideType = getIntent().getIntExtra(EXTRA_GUIDE_TYPE, 0);
        View card = findViewById(R.id.ll_guide_card);
        card.setTranslationX(getIntent().getIntExtra(EXTRA_OFFSET_X, 0));
        card.setTranslationY(getIntent().getIntExtra(EXTRA_OFFSET_Y, 0));

        TextView titleText = findViewById(R.id.tv_guide_title);
        TextView descText = findViewById(R.id.tv_guide_desc);
        switch (guideType) {
            case 1:
                titleText.setText(R.string.guide_txt_application);
                descText.setText(R.string.settings_txt_guide_overlay);
                break;
            case 2:
                titleText.setText(R.string.guide_txt_lock_right);
                descText.setText(R.string.settings_txt_guide_lock_screen);
                break;
            case 3:
                titleText.setText(R.string.guide_txt_back_start);
                descText.setText(R.string.settings_txt_guide_autostart);
                break;
            case 4:
                titleText.setText(R.string.guide_txt_power_saving);
                descText.setText(R.string.settings_txt_guide_accessibility);
                break;
            case 5:
                titleText.setText(R.string.guide_txt_open_right);
                descText.setText(R.string.settings_txt_guide_notification);
                break;
            case 6:
                titleText.setText(R.string.guide_txt_battery_optimization);
                descText.setText(R.string.settings_txt_guide_battery);
                break;
            default:
                finish();
                return;
        }

        findViewById(R.id.rl_guide_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int getStatusBarColorId() {
        return R.color.transparent_50;
    }
}
