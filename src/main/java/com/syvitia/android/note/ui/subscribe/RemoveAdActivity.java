/*
 * Offers ad-removal products in a two-column grid and runs their purchase through a
 * SubscriptionManager and a SubscribeProPresenter. The presenter delivers the pay items, which
 * fill the adapter and replace productIds. The confirm button then buys the id at the adapter's
 * selected position. A completed or unacknowledged purchase goes to the presenter for server
 * verification. An accepted result is passed on to the billing helper's verifyPayload, and a
 * confirmed subscription shows a no-ads dialog. When opened with the lock flag, the window may
 * show over the lock screen.
 */
package com.syvitia.android.note.ui.subscribe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.appsinnova.android.note.R;
import com.syvitia.util.AppConfig;
import com.syvitia.android.note.AppController;
import com.syvitia.android.note.ui.ad.dialog.AdDialog;
import com.syvitia.android.note.ui.subscribe.adapter.RemoveAdAdapter;
import com.syvitia.android.note.ui.subscribe.presenter.SubscribeProContract;
import com.syvitia.android.note.ui.subscribe.presenter.impl.SubscribeProPresenter;
import com.syvitia.android.note.utils.SubscriptionManager;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.ShareUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.note.core.module.note.model.PayItem;

import java.util.ArrayList;

public class RemoveAdActivity extends BaseActivity {
    public static void start(Context context) {
        startWithLockFlag(context, false);
    }

    /**
     * fromLock travels as the key_from_lock extra, which onCreate reads back; start always passes
     * false.
     */
    public static void startWithLockFlag(Context context, boolean fromLock) {
        Intent intent = new Intent(context, RemoveAdActivity.class);
        intent.putExtra("key_from_lock", fromLock);
        context.startActivity(intent);
    }

    private RecyclerView itemList;
    private boolean fromLock;
    private TextView completeBuyButton;
    /**
     * Used as-is until onPayItemsLoaded replaces it with the loaded item ids, so a click before
     * the items arrive purchases from this one-element array.
     */
    String[] productIds = {"planpadtest1"};
    SubscriptionManager billingHelper;
    RemoveAdAdapter adapter;
    private TextView confirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 从锁屏跳转过来时，在锁屏之上显示
        if (getIntent() != null) {
            fromLock = getIntent().getBooleanExtra("key_from_lock", false);
            if (fromLock) {
                // setShowWhenLocked exists from API 27 (O_MR1), and older versions fall back to
                // the window flag. Either way it is applied before super.onCreate and
                // setContentView.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    this.setShowWhenLocked(true);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams
                            .FLAG_SHOW_WHEN_LOCKED);
                }
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ad);
        titleBar.setTitle(this.getString(R.string.pro_txt_remove_ads1));
        titleBar.setBackClickFinish(this);

        itemList = findViewById(R.id.rv_aditems);
        adapter = new RemoveAdAdapter(this);
        itemList.setLayoutManager(new GridLayoutManager(this, 2));
        itemList.setAdapter(adapter);

        confirmButton = findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.trackEvent("A00000226");
                AppController.logEvent("RemoveADS_ClickSubscribe");
                // selectedPosition indexes productIds, which onPayItemsLoaded fills in the same
                // order as the adapter's items, so the chosen cell and the purchased id line up.
                billingHelper.startPurchase(productIds, adapter.selectedPosition);
            }
        });

        completeBuyButton = findViewById(R.id.tv_complete_buy);
        completeBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever this check reports comes back through the listener set up below, where
                // an unacknowledged purchase is sent to the presenter for verification.
                billingHelper.checkUnacknowledgedPurchases();
            }
        });

        // Created before getPresenter is called at the end of onCreate, because onPayItemsLoaded
        // calls billingHelper.consumeProducts. The button listeners above only read it at click
        // time.
        billingHelper = new SubscriptionManager(this);
        billingHelper.initialize("RemoveAdActivity", false, new SubscriptionManager.SubscriptionListener() {
            @Override
            public void showLoading(boolean isLoading) {
                setLoading(isLoading);
            }

            // A product that is already held is not bought again; the presenter is asked to sync
            // the subscription state instead.
            @Override
            public void onAlreadySubscribed() {
                ((SubscribeProContract.IPresenter) getPresenter()).syncSubscription();
            }

            @Override
            public void onUnacknowledgedPurchase(Purchase purchase) {
                ((SubscribeProContract.IPresenter) getPresenter()).verifyPurchase(purchase);
            }

            @Override
            public void onPurchaseCompleted(Purchase purchase, String sign) {
                // The server is asked to confirm only when the purchase's getSku() matches one of the
                // listed pay items. Otherwise no confirmation callback will follow, so loading is
                // cleared here instead.
                boolean isAds = false;
                for (PayItem item : adapter.items) {
                    if (item.item_id.equals(purchase.getSku())) {
                        isAds = true;
                        ((SubscribeProContract.IPresenter) getPresenter()).verifyPurchase(purchase);
                        break;
                    }
                }
                // In the matched branch loading stays on; onPurchaseVerified clears it once the
                // server answers.
                if (isAds) {
                    StringBuffer stringBuffer = new StringBuffer("购买订阅商品 " + purchase.getSku() + " 成功，服务端确认");
                    if (AppConfig.isDebug) {
                        ToastUtil.showToast(stringBuffer.toString());
                    }
                } else {
                    setLoading(false);
                }
            }

            @Override
            public void onSubscriptionConfirmed(String item_id) {
                // The dialog is skipped when the activity is finishing or already destroyed, since
                // it needs a live activity window.
                if (!isDestroyed() && !isFinishing()) {
                    AdDialog.show(RemoveAdActivity.this, R.string.remind_txt_no_ads, R.string.remind_txt_no_ads1, 0, R.string.index_txt_ok, null);
                }
            }
        });

        getPresenter(); // the presenter loads the pay items when created
        trackEvent("A00000225");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before onCreate created the helper.
        if (billingHelper != null) {
            billingHelper.onRelease();
        }
    }

    @Override
    public final BasePresenter createPresenter() {
        return new SubscribeProPresenter(new SubscribeProContract.IView() {
            @Override
            public void onPayItemsLoaded(ArrayList<PayItem> arrayList) {
                // Items go to the adapter first. Their ids are then copied, in list order, into a
                // fresh productIds array sized to the list, and that array is handed to
                // consumeProducts. An empty list yields an empty array.
                adapter.setItems(arrayList);
                productIds = new String[arrayList.size()];
                int index = 0;
                for (PayItem item : arrayList) {
                    productIds[index] = item.item_id;
                    index++;
                }
                billingHelper.consumeProducts(productIds);
            }

            @Override
            public void onPurchaseVerified(int baseResp, Purchase purchase) {
                // Loading is cleared on both outcomes. A baseResp of 0 is the accepted case and
                // passes the purchase token and sku to verifyPayload. Any other value shows the
                // order-error dialog instead.
                setLoading(false);
                if (baseResp == 0) {
                    if (AppConfig.isDebug) {
                        ToastUtil.showToast("服务端确认订阅商品 " + purchase.getSku() + " Google发起进行确认中");
                    }
                    billingHelper.verifyPayload(purchase.getPurchaseToken(), purchase.getSku());
                } else {
                    // The positive button opens the support contact, while the cancel button is
                    // given a null listener.
                    DialogUtil.createDialog(RemoveAdActivity.this, R.string.remind_txt_order_erro1,
                            R.string.remind_txt_order_erro, R.string.guide_txt_contact, R.string.index_txt_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ShareUtil.contactSupport(RemoveAdActivity.this);
                                }
                            }, null).show();
                }
            }
        });
    }
}
