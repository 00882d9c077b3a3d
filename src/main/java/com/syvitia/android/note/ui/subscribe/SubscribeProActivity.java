/*
 * Shows the paid plans as two tappable lists and drives each Google Play purchase through a
 * SubscriptionManager and a presenter. Items the presenter loads come back through
 * onPayItemsLoaded, which splits them by power_type into the pro and remove-ad adapters and
 * rebuilds the plan id arrays that purchases use. A tapped item starts a purchase; a completed
 * purchase whose SKU matches a loaded item goes to the presenter for server verification. On
 * success, onPurchaseVerified calls verifyPayload, and onSubscriptionConfirmed then shows a result
 * dialog. The screen also fades its title bar in as content scrolls, and finishes when a
 * SubscribeFinishEvent arrives.
 */
package com.syvitia.android.note.ui.subscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.appsinnova.android.note.R;
import com.syvitia.util.AppConfig;
import com.syvitia.util.DensityUtil;
import com.syvitia.android.note.ui.ad.dialog.AdDialog;
import com.syvitia.android.note.ui.subscribe.adapter.SubscribeProAdapter;
import com.syvitia.android.note.ui.subscribe.adapter.SubscribeProDescPageAdapter;
import com.syvitia.android.note.ui.subscribe.helper.SubscribeUtils;
import com.syvitia.android.note.ui.subscribe.model.SubscribeFinishEvent;
import com.syvitia.android.note.ui.subscribe.presenter.SubscribeProContract;
import com.syvitia.android.note.ui.subscribe.presenter.impl.SubscribeProPresenter;
import com.syvitia.android.note.utils.ListUtils;
import com.syvitia.android.note.utils.SubscriptionManager;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.ShareUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.module.note.model.PayItem;
import com.viewpagerindicator.CirclePageIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SubscribeProActivity extends BaseActivity implements View.OnClickListener {

    // once scrollY reaches this, the title bar is fully opaque.
    final int scrollThreshold = DensityUtil.dp2px(48.0F);

    AppCompatImageView upIconView, rightIconView;
    private NestedScrollView mScrollView;
    View coverView;
    // Pro plan
    SubscribeProAdapter proItemsAdapter;
    private RecyclerView mRecyclerView;
    // removeAd plan
    SubscribeProAdapter removeAdItemsAdapter;
    private RecyclerView removeAdRecyclerView;

    private SubscribeProDescPageAdapter descPageAdapter;
    // pages describing the pro rights
    private ViewPager descViewPager;
    private CirclePageIndicator pageIndicator;

    /**
     * Created in onCreate after both click listeners are set; those lambdas read this field only
     * when an item is tapped, so the order is safe.
     */
    SubscriptionManager billingManager;

    // google play ids
    String[] allPlanIds = {
            "planpadtest1",
    };
    /**
     * These arrays start with one id each and are replaced in onPayItemsLoaded only when the
     * matching loaded list is non-empty; until then startPurchase and onSubscriptionConfirmed use
     * the single id given here.
     */
    String[] proPlanIds = {
            "planpadtest1",
    };
    String[] removeAdPlanIds = {
            "planpadtest1",
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, SubscribeProActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_pro);

        titleBar.setBackClickFinish(this);
        titleBar.setTitle(getString(R.string.pro_txt_pro_rights));

        upIconView = findViewById(R.id.title_bar_up);
        rightIconView = findViewById(R.id.rightIcon);
        coverView = findViewById(R.id.bgCover);
        mScrollView = findViewById(R.id.sv_content);

        // pages describing the pro rights
        descViewPager = findViewById(R.id.proDescViewPager);
        pageIndicator = findViewById(R.id.indicator);
        descPageAdapter = new SubscribeProDescPageAdapter(SubscribeProActivity.this);
        descViewPager.setAdapter(descPageAdapter);
        pageIndicator.setExtraSpacing(DensityUtil.dp2px(10.0F));
        pageIndicator.setViewPager(descViewPager);

        // rv_aditems, Pro plan
        mRecyclerView = findViewById(R.id.rv_aditems);
        proItemsAdapter = new SubscribeProAdapter(SubscribeProActivity.this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(SubscribeProActivity.this, RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(proItemsAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        // The tapped position is passed with proPlanIds; that array is filled from proItems in the
        // same order setData receives them, so position i maps to the item_id of proItems[i].
        proItemsAdapter.onItemClickListener = position -> billingManager.startPurchase(proPlanIds, position);

        // rv_removeAd
        removeAdRecyclerView = findViewById(R.id.rv_removeAd);
        removeAdItemsAdapter = new SubscribeProAdapter(SubscribeProActivity.this);
        removeAdRecyclerView.setLayoutManager(new LinearLayoutManager(SubscribeProActivity.this, RecyclerView.VERTICAL, false));
        removeAdRecyclerView.setAdapter(removeAdItemsAdapter);
        removeAdRecyclerView.setHasFixedSize(true);
        removeAdRecyclerView.setNestedScrollingEnabled(false);
        // Same position mapping as the pro list, but against removeAdPlanIds built from the
        // power_type 1 items.
        removeAdItemsAdapter.onItemClickListener = position -> billingManager.startPurchase(removeAdPlanIds, position);

        findViewById(R.id.diffProIcon).setOnClickListener(this);
        // Needed so onEventMainThread receives SubscribeFinishEvent; it is paired with unregister
        // in onDestroy.
        EventBus.getDefault().register(this);

        // billingManager
        billingManager = new SubscriptionManager(SubscribeProActivity.this);
        // The callbacks below either toggle the loading view or forward billing results to the
        // presenter, whose replies arrive in the IView created in createPresenter.
        billingManager.initialize("SubscribeProActivity", false, new SubscriptionManager.SubscriptionListener() {
            @Override
            public void showLoading(boolean isShowLoading) {
                setLoadingVisible(isShowLoading);
            }

            // Forwards an existing subscription to the presenter for a sync; no purchase flow
            // starts here.
            @Override
            public void onAlreadySubscribed() {
                ((SubscribeProContract.IPresenter) getPresenter()).syncSubscription();
            }

            @Override
            public void onUnacknowledgedPurchase(Purchase purchase) {
                ((SubscribeProContract.IPresenter) getPresenter()).verifyPurchase(purchase);
            }

            @Override
            public void onPurchaseCompleted(Purchase purchase, String s) {
                // A purchase for a SKU in neither loaded list is not verified, so no
                // onPurchaseVerified follows it.
                boolean isValid = false;
                // Only purchases whose getSku() equals a loaded item_id are sent for verification. The
                // pro list is searched first, then the remove-ad list.
                for (PayItem item : proItemsAdapter.dataList) {
                    if (item.item_id.equals(purchase.getSku())) {
                        ((SubscribeProContract.IPresenter) getPresenter()).verifyPurchase(purchase);
                        isValid = true;
                        break;
                    }
                }
                if (!isValid) {
                    for (PayItem item : removeAdItemsAdapter.dataList) {
                        if (item.item_id.equals(purchase.getSku())) {
                            ((SubscribeProContract.IPresenter) getPresenter()).verifyPurchase(purchase);
                            isValid = true;
                            break;
                        }
                    }
                }

                // Only in debug builds is the match announced; without a match the loading view is
                // hidden here, because otherwise onPurchaseVerified would be the call that hides
                // it.
                if (isValid) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("购买订阅商品 ").append(purchase.getSku()).append(" 成功，服务端确认");

                    if (AppConfig.isDebug) {
                        ToastUtil.show(sb.toString());
                    }
                } else {
                    setLoadingVisible(false);
                }
            }

            @Override
            public void onSubscriptionConfirmed(String itemId) {
                // Dialogs need a live window, so a confirmation that arrives after the screen is
                // closing is dropped.
                if (isDestroyed() || isFinishing()) {
                    return;
                }

                // Pro ids are checked before remove-ad ids, so an id in both gets the pro success
                // screen; with the initial arrays, which hold the same id, the pro branch always
                // wins. An id in neither array shows nothing.
                for (String planId : proPlanIds) {
                    if (planId.equals(itemId)) {
                        SubscribeUtils.showSubscribeSuccess(SubscribeProActivity.this);
                        return;
                    }
                }
                for (String planId : removeAdPlanIds) {
                    if (planId.equals(itemId)) {
                        AdDialog.show(SubscribeProActivity.this, R.string.remind_txt_no_ads,
                                R.string.remind_txt_no_ads1, 0, R.string.index_txt_ok, null);
                        return;
                    }
                }
            }
        });

        getPresenter(); // the presenter loads the pay items when created
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(final NestedScrollView nestedScrollView, final int scrollX,
                                       final int scrollY, final int oldScrollX, final int oldScrollY) {
                // At or past the threshold the bar is fully opaque and uses the dark title color
                // and icons; below it the icons and title use the light variants.
                if (scrollY >= scrollThreshold) {
                    coverView.setAlpha(1f);
                    titleBar.setTitleResColor(getResources().getColor(R.color.text_color_t1));
                    upIconView.setImageResource(R.drawable.ic_note_titlebar_return);
                    rightIconView.setImageResource(R.drawable.ic_note_titlebar_description_t1);
                } else {
                    // Alpha is scrollY divided by the threshold, rounded half-up to one decimal: a
                    // ratio of 0.25 gives 0.3, 0.04 gives 0.0, so the cover fades in steps of 0.1.
                    coverView.setAlpha((float) (scrollY >= scrollThreshold ? 1 : new BigDecimal((float) scrollY / (float) scrollThreshold).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()));
                    titleBar.setTitleResColor(getResources().getColor(R.color.text_color_t6));
                    upIconView.setImageResource(R.drawable.ic_note_titlebar_return_t6);
                    rightIconView.setImageResource(R.drawable.ic_note_titlebar_description);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // diffProIcon is the only view this listener is set on, so other ids fall through with no
        // action.
        if (v.getId() == R.id.diffProIcon) {
            SubscribeDiffActivity.start(this, false);
        }
    }

    /**
     * A subscription was confirmed (on the comparison screen or in a recommend dialog): this
     * screen closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SubscribeFinishEvent event) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops event delivery to a destroyed activity; the null check covers a
        // destroy before billingManager was assigned in onCreate.
        EventBus.getDefault().unregister(this);
        if (billingManager != null) {
            billingManager.onRelease();
        }
    }

    @Override
    public final BasePresenter createPresenter() {
        // The view callbacks here use the adapters and billingManager that onCreate sets up.
        return new SubscribeProPresenter(new SubscribeProContract.IView() {

            @Override
            public void onPayItemsLoaded(ArrayList<PayItem> list) {
                //分类item
                ArrayList<PayItem> proItems = new ArrayList<>();
                ArrayList<PayItem> removeAdItems = new ArrayList<>();
                // power_type 1 goes to the remove-ad list and 2 to the pro list; any other value
                // is left out of both lists but still appears in allPlanIds below.
                for (PayItem payItem : list) {
                    if (payItem.power_type == 1) {
                        removeAdItems.add(payItem);
                    } else if (payItem.power_type == 2) {
                        proItems.add(payItem);
                        // Each pro item with month_type 1 is handed to the ad module.
                        if (payItem.month_type == 1) {
                            // The one-month plan the comparison screen and the recommend dialogs offer.
                            NoteCore.getInstance().getAdModule().saveOneMonthProItem(payItem);
                        }
                    }
                }
                proItemsAdapter.setData(proItems);
                removeAdItemsAdapter.setData(removeAdItems);

                // An empty pro list keeps the previous proPlanIds, so plan ids and displayed items
                // can differ in length; for example, with no power_type 2 items the list is empty
                // while proPlanIds keeps its single initial id.
                if (!ListUtils.isEmpty(proItems)) {
                    proPlanIds = new String[proItems.size()];
                    int index = 0;
                    for (PayItem item : proItems) {
                        proPlanIds[index] = item.item_id;
                        index++;
                    }
                }
                // Same rule as the pro ids: the remove-ad ids are rebuilt only when at least one
                // power_type 1 item was loaded.
                if (!ListUtils.isEmpty(removeAdItems)) {
                    removeAdPlanIds = new String[removeAdItems.size()];
                    int index = 0;
                    for (PayItem item : removeAdItems) {
                        removeAdPlanIds[index] = item.item_id;
                        index++;
                    }
                }

                // 消耗商品
                if (list != null) {
                    // Unlike the two split arrays, this one holds every loaded item_id in list
                    // order, whatever its power_type, and all of them are passed to
                    // consumeProducts.
                    allPlanIds = new String[list.size()];
                    int index = 0;
                    for (PayItem item : list) {
                        allPlanIds[index] = item.item_id;
                        index++;
                    }

                    billingManager.consumeProducts(allPlanIds);
                }
            }

            @Override
            public void onPurchaseVerified(int ret, final Purchase purchase) {
                // Verification is finished either way, so the loading view started for the
                // purchase is hidden before the result is checked.
                setLoadingVisible(false);
                // ret 0 is the server's acceptance; the token and SKU are then passed to
                // verifyPayload, whose result is expected to arrive through
                // onSubscriptionConfirmed.
                if (ret == 0) {
                    if (AppConfig.isDebug) {
                        StringBuffer sb = new StringBuffer();
                        sb.append("服务端确认订阅商品 ").append(purchase.getSku()).append(" Google发起进行确认中");
                        ToastUtil.show(sb.toString());
                    }

                    billingManager.verifyPayload(purchase.getPurchaseToken(), purchase.getSku());
                } else {
                    // Any non-zero ret shows an order error dialog whose positive button opens the
                    // contact flow and whose negative button only dismisses it.
                    DialogUtil.createDialog(SubscribeProActivity.this, R.string.remind_txt_order_erro1, R.string.remind_txt_order_erro, R.string.guide_txt_contact, R.string.index_txt_cancel,
                            (dialog, which) -> ShareUtil.contactUs(SubscribeProActivity.this), null).show();
                }
            }
        });
    }
}
