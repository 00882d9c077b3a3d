/*
 * Shows a free-versus-pro comparison table built from the presenter's ConfigInfo, plus, for users
 * who are not pro, a subscribe button priced from the one-month pro item. A completed or
 * unacknowledged purchase goes to SubscribeDiffPresenter for confirmation, and an accepted result
 * is passed to the billing helper's verifyPayload. A confirmed subscription posts
 * SubscribeFinishEvent on EventBus. This activity is registered for that event and finishes when
 * it arrives. When there is no one-month item, or the helper's subscribed flag is off, the
 * subscribe click closes this screen and opens SubscribeProActivity instead.
 */
package com.syvitia.android.note.ui.subscribe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.appsinnova.android.note.R;
import com.syvitia.util.AppConfig;
import com.syvitia.android.note.ui.subscribe.bean.SubscribeRow;
import com.syvitia.android.note.ui.subscribe.adapter.SubscribeDiffAdapter;
import com.syvitia.android.note.ui.subscribe.presenter.SubscribeView;
import com.syvitia.android.note.ui.subscribe.presenter.impl.SubscribeDiffPresenter;
import com.syvitia.android.note.ui.subscribe.model.SubscribeFinishEvent;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.android.note.utils.SubscriptionManager;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.ShareUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.module.account.model.ConfigInfo;
import com.syvitia.note.core.module.note.model.PayItem;
import com.syvitia.note.core.utils.TypeUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SubscribeDiffActivity extends BaseActivity implements View.OnClickListener {
    private View subscribeOnlyView;
    private View subscribeLayout;
    private TextView subscribeText;
    private TextView priceText;
    private ViewGroup proLayout;

    private RecyclerView mRecyclerView;
    private SubscribeDiffAdapter adapter;

    /**
     * Stays null for pro users and when the ad module has no one-month item. billingHelper is only
     * created when this is set, so checking it for null also guards billingHelper.
     */
    PayItem oneMonthItem;
    private boolean isNewUser;

    SubscriptionManager billingHelper;

    private static String NEW_USER_KEY = "key_is_new_user";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a Context that is not an activity start this screen.
     */
    public static void start(Context context, boolean isNewUser) {
        Intent intent = new Intent(context, SubscribeDiffActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(NEW_USER_KEY, false);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_diff_layout);

        // Its only use is in onClick, where it adds an extra tracking event before a purchase
        // starts.
        isNewUser = getIntent().getBooleanExtra(NEW_USER_KEY, false);
        // Registered here and unregistered in onDestroy, so onEventMainThread can close the screen
        // for as long as it exists.
        EventBus.getDefault().register(this);

        mRecyclerView = findViewById(R.id.recyclerView);
        proLayout = findViewById(R.id.ll_subscribe_pro);
        subscribeText = findViewById(R.id.tv_subscribe);
        priceText = findViewById(R.id.tv_subscribe_price);
        subscribeOnlyView = findViewById(R.id.tv_subscribe_only);
        subscribeLayout = findViewById(R.id.ll_subscribe);
        adapter = new SubscribeDiffAdapter(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(adapter);

        // Each row is separated by a vertical divider drawn with the item_subscribe_diff_line
        // drawable instead of the default divider.
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.item_subscribe_diff_line);
        decoration.setDrawable(drawable);
        mRecyclerView.addItemDecoration(decoration);

        // Pro users skip the purchase section entirely. Everyone else gets either a priced
        // subscribe button or the subscribe-only view.
        if (!NoteColorUtil.isProUser()) {
            oneMonthItem = NoteCore.getInstance().getAdModule().getOneMonthProItem();
            // Without a one-month item there is no price to show, so only the subscribe-only view
            // appears and no billing helper is created.
            if (oneMonthItem == null) {
                subscribeLayout.setVisibility(View.GONE);
                subscribeOnlyView.setVisibility(View.VISIBLE);
            } else {
                subscribeLayout.setVisibility(View.VISIBLE);
                subscribeOnlyView.setVisibility(View.GONE);
                // The price text is the currency followed by after_price; for example, a currency
                // of USD and an after_price of 4.99 give "USD 4.99".
                priceText.setText(String.format(Locale.US, "%s %s", oneMonthItem.currency, String.valueOf(oneMonthItem.after_price)));
                // Google支付
                billingHelper = new SubscriptionManager(this);
                billingHelper.initialize("SubscribeDiffActivity", false, new SubscriptionManager.SubscriptionListener() {
                    @Override
                    public void showLoading(boolean isLoading) {
                        setLoading(isLoading);
                    }

                    @Override
                    public void onAlreadySubscribed() {
                        // For a product that is already held, only the one-month id is passed to
                        // consumeProducts.
                        String[] ids = new String[1];
                        String id = oneMonthItem.item_id;
                        ids[0] = id;
                        billingHelper.consumeProducts(ids);
                    }

                    @Override
                    public void onUnacknowledgedPurchase(Purchase purchase) {
                        ((SubscribeView) getPresenter()).confirmPurchase(purchase);
                    }

                    @Override
                    public void onPurchaseCompleted(Purchase purchase, String sign) {
                        // Only the one-month sku is sent to the presenter for confirmation, but
                        // the debug toast below appears for any completed sku.
                        if (oneMonthItem.item_id.equals(purchase.getSku())) {
                            ((SubscribeView) getPresenter()).confirmPurchase(purchase);
                        }
                        StringBuffer stringBuffer = new StringBuffer("购买订阅商品 " + purchase.getSku() + " 成功，服务端确认");
                        if (AppConfig.isDebug) {
                            ToastUtil.showToast(stringBuffer.toString());
                        }
                    }

                    @Override
                    public void onSubscriptionConfirmed(String item_id) {
                        // The event is delivered to this activity's own subscriber as well, which
                        // finishes the screen.
                        EventBus.getDefault().post(new SubscribeFinishEvent());
                    }
                });
            }
            // Shown in both non-pro branches, whether or not a one-month item was found.
            subscribeText.setVisibility(View.VISIBLE);
        } else {
            proLayout.setVisibility(View.GONE);
        }

        // With no ConfigInfo, no rows are built and the adapter is left empty.
        ConfigInfo info = ((SubscribeView) getPresenter()).getConfigInfo();
        if (info != null) {
            // Rows with content1 and content2 show the free and the pro value side by side. Rows
            // with showSelect set carry no values.
            SubscribeRow row1 = new SubscribeRow();
            row1.name = getString(R.string.pro_txt_cloud);
            row1.content1 = formatSize(info.getFree_size());
            row1.content2 = formatSize(info.getPro_size());

            SubscribeRow row2 = new SubscribeRow();
            row2.name = getString(R.string.pro_txt_voicet_text);
            row2.content1 = formatDuration(info.getFree_voice_to_text());
            row2.content2 = formatDuration(info.getPro_voice_to_text());

            SubscribeRow row3 = new SubscribeRow();
            row3.name = getString(R.string.pro_txt_unlock_all);
            row3.showSelect = true;

            SubscribeRow row4 = new SubscribeRow();
            row4.name = getString(R.string.pro_txt_share);
            row4.showSelect = true;

            SubscribeRow row5 = new SubscribeRow();
            row5.name = getString(R.string.pro_txt_share_note);
            row5.content1 = formatLimit(info.getFree_share_limit(), 0);
            row5.content2 = formatLimit(info.getPro_share_limit(), 0);

            SubscribeRow row6 = new SubscribeRow();
            row6.name = getString(R.string.pro_txt_add_list);
            row6.content1 = formatLimit(info.getFree_task_note_limit(), 0);
            row6.content2 = formatLimit(info.getPro_task_note_limit(), 0);

            SubscribeRow row7 = new SubscribeRow();
            // The row title is formatted with the pro to-do limit itself, while both columns go
            // through formatLimit.
            row7.name = String.format(getString(R.string.pro_txt_each_list), info.getPro_task_note_todo_limit());
            row7.content1 = formatLimit(info.getFree_task_note_todo_limit(), 0);
            row7.content2 = formatLimit(info.getPro_task_note_todo_limit(), 0);

            SubscribeRow row8 = new SubscribeRow();
            row8.name = getString(R.string.pro_txt_pro_mark);
            row8.showSelect = true;

            SubscribeRow row9 = new SubscribeRow();
            row9.name = getString(R.string.pp_txt_remove_ads);
            row9.showSelect = true;

            SubscribeRow row10 = new SubscribeRow();
            row10.name = getString(R.string.pro_txt_customer);
            row10.showSelect = true;

            SubscribeRow row11 = new SubscribeRow();
            row11.name = getString(R.string.pro_txt_history_local);
            row11.content1 = formatLimit(info.getFree_note_history_limit(), 0);
            row11.content2 = formatLimit(info.getPro_note_history_limit(), 0);

            SubscribeRow row12 = new SubscribeRow();
            row12.name = getString(R.string.pro_txt_validity);
            // These two columns use the pro_txt_days resource, so a value such as 30 is formatted
            // into that string, while -1 still shows as unlimited.
            row12.content1 = formatLimit(info.getFree_recycle(), R.string.pro_txt_days);
            row12.content2 = formatLimit(info.getPro_recycle(), R.string.pro_txt_days);

            SubscribeRow row13 = new SubscribeRow();
            row13.name = getString(R.string.pro_txt_create_label);
            row13.content1 = formatLimit(info.getFree_category_limit(), 0);
            row13.content2 = formatLimit(info.getPro_category_limit(), 0);

            // The display order differs from the numbering, because row13 is placed right after
            // row5.
            List<SubscribeRow> dataList = new ArrayList<>();
            dataList.add(row1);
            dataList.add(row2);
            dataList.add(row3);
            dataList.add(row4);
            dataList.add(row5);
            dataList.add(row13);
            dataList.add(row6);
            dataList.add(row7);
            dataList.add(row8);
            dataList.add(row9);
            dataList.add(row10);
            dataList.add(row11);
            dataList.add(row12);
            adapter.setItems(dataList);
        }

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.ll_subscribe_pro).setOnClickListener(this);
    }

    /**
     * Integer division picks the largest unit strictly exceeded. For example, 2097152 is over
     * 1048576 and gives "2GB", and 1536 gives "1MB" because the remainder is dropped. Exactly 1024
     * is not over 1024, so it stays "1024KB".
     */
    private static String formatSize(String config) {
        long size = TypeUtil.parseLong(config);
        if (size > 1024 * 1024) {
            return (size / (1024 * 1024)) + "GB";
        } else if (size > 1024) {
            return (size / 1024) + "MB";
        } else {
            return size + "KB";
        }
    }

    /**
     * At 3600 or more the value is shown in hours with one decimal, so 5400 gives "1.5" in the
     * hours string. Below that it is shown as whole seconds, so 90 gives "90" in the seconds
     * string.
     */
    private String formatDuration(String config) {
        int duration = TypeUtil.parseInt(config);
        if (duration >= 60 * 60) {
            return String.format(getString(R.string.pro_txt_hours), String.format(Locale.US, "%.1f", (float) duration / 3600));
        } else {
            return String.format(getString(R.string.pro_txt_seconds), String.valueOf(duration));
        }
    }

    /**
     * A value of -1 means unlimited. Otherwise a format of 0 or less gives the plain number, and a
     * resource id formats the number into that string.
     */
    private String formatLimit(String config, int format) {
        Integer i = TypeUtil.parseInteger(config);
        if (i != null && i == -1) {
            return getString(R.string.pro_txt_unlimited);
        }
        return format <= 0 ? String.valueOf(i) : getString(format, i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.ll_subscribe_pro:
                // billingHelper is non-null whenever oneMonthItem is, so the first check also
                // guards the subscribed read. The purchase uses a one-element id array with
                // position 0.
                if (oneMonthItem != null && billingHelper.subscribed) {
                    if (isNewUser){
                        BaseActivity.trackEvent("A00000221");
                    }
                    String[] ids = new String[1];
                    ids[0] = oneMonthItem.item_id;
                    billingHelper.startPurchase(ids, 0);
                } else {
                    // The current screen is finished first, so SubscribeProActivity replaces it
                    // rather than stacking on top of it.
                    finish();
                    SubscribeProActivity.start(SubscribeDiffActivity.this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A subscription was confirmed (here or in a recommend dialog): this screen closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SubscribeFinishEvent event) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The helper exists only on the non-pro path with a one-month item, hence the null check.
        if (billingHelper != null) {
            billingHelper.onRelease();
        }
    }

    @Override
    public final BasePresenter createPresenter() {
        return new SubscribeDiffPresenter(new SubscribeView.Callback() {
            @Override
            public void onPurchaseConfirmed(int baseResp, Purchase purchase) {
                // Loading is cleared on both outcomes. A baseResp of 0 is the accepted case and
                // passes the purchase token and sku to verifyPayload. Any other value shows an
                // order-error dialog whose positive button opens the support contact.
                setLoading(false);
                if (baseResp == 0) {
                    if (AppConfig.isDebug) {
                        ToastUtil.showToast("服务端确认订阅商品 " + purchase.getSku() + " Google发起进行确认中");
                    }
                    billingHelper.verifyPayload(purchase.getPurchaseToken(), purchase.getSku());
                } else {
                    DialogUtil.createDialog(SubscribeDiffActivity.this, R.string.remind_txt_order_erro1,
                            R.string.remind_txt_order_erro, R.string.guide_txt_contact, R.string.index_txt_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ShareUtil.contactSupport(SubscribeDiffActivity.this);
                                }
                            }, null).show();
                }
            }
        });
    }
}
