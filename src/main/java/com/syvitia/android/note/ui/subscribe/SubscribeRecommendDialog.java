/*
 * Shows a bottom-anchored offer that lets the user either watch a rewarded ad or buy the one-month
 * subscription, and reports each outcome to the caller through Callback. The constructor fills the
 * text and icon, starts loading ad 15 when an ad hint is given and ads are enabled, and sets up
 * SubscriptionManager when a one-month PayItem is available. show() wraps the view in a Dialog and
 * adds the dismiss and cancel listeners. onClick then routes taps to the ad, billing or full
 * subscription screen. Rewards and purchases are confirmed with the server through NoteCore before
 * the caller is told of success.
 */
package com.syvitia.android.note.ui.subscribe;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.appsinnova.android.note.R;
import com.syvitia.util.AppConfig;
import com.syvitia.android.ad.view.AdSelfRewarded;
import com.syvitia.android.note.ui.subscribe.model.SubscribeFinishEvent;
import com.syvitia.android.note.utils.AdManager;
import com.syvitia.android.note.utils.SubscriptionManager;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.ShareUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.error.ErrorCodeUtil;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.note.model.PayConfirmRs;
import com.syvitia.note.core.module.note.model.PayItem;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * 订阅引导
 */

public class SubscribeRecommendDialog extends RelativeLayout implements View.OnClickListener {
    /**
     * Created only in show(), so the click handler and the ad and billing callbacks that touch it
     * rely on show() having run first; it is reused by later show() calls.
     */
    Dialog dialog;
    /**
     * Stays null when no one-month PayItem exists, because the constructor only builds it in that
     * branch.
     */
    SubscriptionManager billingHelper;
    Callback callback;
    private TextView titleView, subscribeTextView, contentView, seeAdHintView, priceView;
    private PayItem oneMonthItem;
    /**
     * Reward kind sent to the server; -1 makes both onRewarded handlers return without marking or
     * reporting anything.
     */
    int rewardType;
    Activity activity;
    private View seeAdLayout, subscribeLayout, subscribeOnlyView;
    private RelativeLayout adContainer;

    /**
     * Set to true by a tap on the ad row and never reset in this class. The constructor's
     * loadAdSuccess shows the ad only when it is true, so an ad that loads before any tap waits.
     */
    private boolean waitingForAd;
    private ImageView iconView;

    /**
     * Starts the ad load and billing setup at once, before show(). A type of -1 turns off reward
     * reporting, an icon of zero or less hides the icon area, and an empty adHint hides the ad
     * row.
     */
    public SubscribeRecommendDialog(Activity activity, Callback callback,
                                    int type, int icon, String title, String content, String adHint, String subscribeText) {
        super(activity);
        this.activity = activity;
        this.callback = callback;

        // Inflates the layout into this RelativeLayout itself, so the lookups below find the views
        // as its children.
        inflate(getContext(), R.layout.dialog_recommend_subscribe, this);
        titleView = findViewById(R.id.tv_title);
        subscribeTextView = findViewById(R.id.tv_subscribe);
        contentView = findViewById(R.id.tv_content);
        seeAdLayout = findViewById(R.id.ll_see_ad);
        seeAdHintView = findViewById(R.id.tv_see_ad_hint);
        priceView = findViewById(R.id.tv_subscribe_price);
        adContainer = findViewById(R.id.rl_ad);
        iconView = findViewById(R.id.iv_icon);
        subscribeLayout = findViewById(R.id.ll_subscribe);
        subscribeOnlyView = findViewById(R.id.tv_subscribe_only);

        seeAdLayout.setOnClickListener(this);
        findViewById(R.id.rl_bg).setOnClickListener(this);
        findViewById(R.id.ll_subscribe_pro).setOnClickListener(this);
        this.rewardType = type;
        titleView.setText(title);
        contentView.setText(content);
        // Only the visibility of the icon container depends on icon; the image resource is still
        // set below for any value.
        if (icon <= 0) {
            findViewById(R.id.iconLayout).setVisibility(GONE);
        } else {
            findViewById(R.id.iconLayout).setVisibility(VISIBLE);
        }
        iconView.setImageResource(icon);
        // The ad row is offered only when both an ad hint was passed and AdManager reports ad 15
        // as enabled; otherwise it is hidden and no load starts.
        boolean hasAd = AdManager.getInstance().isAdEnabled(15,
                true);
        if (!TextUtils.isEmpty(adHint) && hasAd) {
            seeAdLayout.setVisibility(VISIBLE);
            seeAdHintView.setText(adHint);

            // Loading begins now so the ad may be ready by the time the user taps; the tap only
            // sets waitingForAd and this listener does the showing.
            AdManager.getInstance().loadAd(this.activity, 15, new AdManager.AdListener() {
                @Override
                public final void loadAdSuccess(int tag_id, int adPlatformId) {
                    if (waitingForAd) {
                        AdManager.getInstance().showAd(SubscribeRecommendDialog.this.activity,
                                adContainer, adPlatformId);
                    }
                }

                @Override
                public final void onRewarded(AdSelfRewarded entity, boolean isVerify) {
                    // A verified reward first records rewardType locally through setWatchBitVal
                    // and then reports it to the server. The caller hears onRewardResult(dialog,
                    // true) only after the server returns errCode 0.
                    if (isVerify) {
                        if (rewardType == -1) {
                            return;
                        }
                        NoteCore.getInstance().getAdModule().setWatchBitVal(rewardType);
                        NoteCore.getInstance().getAdModule().reportAdReward(rewardType, new HttpApiCallBack(null) {
                            @Override
                            public final void onResult(int errCode, String strErrMsg, Object object) {
                                if (errCode == 0) {
                                    if (SubscribeRecommendDialog.this.callback != null) {
                                        SubscribeRecommendDialog.this.callback.onRewardResult(dialog, true);
                                    }
                                } else {
                                    // For -5103 only types 1 to 5 get a message; any other type
                                    // shows nothing. Every other nonzero code shows the ErrorCodeUtil
                                    // message.
                                    if (errCode == -5103) {
                                        switch (rewardType) {
                                            case 1:
                                                ToastUtil.showToast(R.string.ad_txt_cloud_space);
                                                break;
                                            case 2:
                                                ToastUtil.showToast(R.string.ad_txt_letter_paper);
                                                break;
                                            case 3:
                                                ToastUtil.showToast(R.string.ad_txt_lock_wallpapers);
                                                break;
                                            case 4:
                                                ToastUtil.showToast(R.string.ad_txt_all_shared_note);
                                                break;
                                            case 5:
                                                ToastUtil.showToast(R.string.ad_toast_reward);
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        ToastUtil.showToast(ErrorCodeUtil.getMessage(errCode), Toast.LENGTH_SHORT);
                                    }
                                }
                            }
                        });
                    } else {
                        // An unverified reward closes the dialog before telling the caller false.
                        // The listener set up in onClick reports false without dismissing.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (SubscribeRecommendDialog.this.callback != null) {
                            SubscribeRecommendDialog.this.callback.onRewardResult(dialog, false);
                        }
                    }
                }
            });
        } else {
            seeAdLayout.setVisibility(GONE);
        }

        // The price row and in-dialog purchase are offered only when the ad module supplies a
        // one-month item. Otherwise a single subscribe view is shown and the tap opens
        // SubscribeProActivity.
        oneMonthItem = NoteCore.getInstance().getAdModule().getOneMonthProItem();
        if (oneMonthItem == null) {
            subscribeLayout.setVisibility(GONE);
            subscribeOnlyView.setVisibility(VISIBLE);
        } else {
            subscribeLayout.setVisibility(VISIBLE);
            subscribeOnlyView.setVisibility(GONE);
            // Joins currency and after_price with a space. For example, currency "USD" and
            // after_price 4.99 give "USD 4.99"; String.valueOf decides how the number is written.
            priceView.setText(String.format(Locale.US, "%s %s", oneMonthItem.currency, String.valueOf(oneMonthItem.after_price)));
            billingHelper = new SubscriptionManager(this.activity);
            billingHelper.initialize("SubscribeRecommendDialog", false, new SubscriptionManager.SubscriptionListener() {
                @Override
                public final void showLoading(boolean loading) {
                }

                // Dismisses the dialog and then hands it to the caller's onPurchaseFailed.
                @Override
                public final void onSubscriptionConfirmed(String products) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (SubscribeRecommendDialog.this.callback != null) {
                        SubscribeRecommendDialog.this.callback.onPurchaseFailed(dialog);
                    }
                }

                @Override
                public final void onAlreadySubscribed() {
                    // When billing reports the user already owns a subscription, the one-month
                    // item id is passed to consumeProducts.
                    String[] productIds = {oneMonthItem.item_id};
                    billingHelper.consumeProducts(productIds);
                }

                @Override
                public final void onUnacknowledgedPurchase(Purchase purchase) {
                    // Sends the purchase sku and token to the server so it can credit the user
                    // before the purchase is acknowledged with Google Play.
                    NoteCore.getInstance().getAdModule().confirmPayItem(purchase.getSku(), purchase.getPurchaseToken(), new HttpApiCallBack(null) {
                        @Override
                        public final void onResult(int errCode, String strErrMsg, Object object) {
                            // The cast runs whatever the error code is, so payConfirmRs may be
                            // null; the check below covers that before user_wealth is read.
                            PayConfirmRs payConfirmRs = (PayConfirmRs) object;
                            // A reply that arrives after the dialog has closed is ignored
                            // entirely: no wealth update, no event, no error alert and no
                            // acknowledgement.
                            if (dialog.isShowing()) {
                                if (errCode == 0 && payConfirmRs != null) {
                                    // On success the new wealth is saved and SubscribeFinishEvent
                                    // is posted on the default EventBus, so other screens
                                    // subscribed to it can refresh.
                                    NoteCore.getInstance().getUserModule().saveWealthInfo(payConfirmRs.user_wealth);
                                    EventBus.getDefault().post(new SubscribeFinishEvent());
                                }
                                // Any nonzero code shows an alert whose positive button opens
                                // contact support, and verifyPayload is not called.
                                if (errCode != 0) {
                                    DialogUtil.createAlertDialog(SubscribeRecommendDialog.this.activity, R.string.remind_txt_order_erro1, R.string.remind_txt_order_erro, R.string.guide_txt_contact, R.string.index_txt_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {
                                            ShareUtil.contactSupport(SubscribeRecommendDialog.this.activity);
                                        }
                                    }, null)
                                            .show();
                                } else {
                                    if (AppConfig.DEBUG) {
                                        ToastUtil.showToast("服务端确认订阅商品 " + purchase.getSku() + " Google发起进行确认中");
                                    }
                                    // The server confirmation passes the sku then the token, but verifyPayload
                                    // takes the token then the sku.
                                    billingHelper.verifyPayload(purchase.getPurchaseToken(), purchase.getSku());
                                }
                            }
                        }
                    });
                }

                @Override
                public final void onPurchaseCompleted(Purchase purchase, String orderId) {
                    // Only a purchase of the one-month item goes through server confirmation; any
                    // other sku gets at most the debug toast.
                    if (oneMonthItem.item_id.equals(purchase.getSku())) {
                        onUnacknowledgedPurchase(purchase);
                    }
                    StringBuffer showMyString = new StringBuffer().append("购买订阅商品 " + purchase.getSku() + " 成功，服务端确认");
                    if (AppConfig.DEBUG) {
                        ToastUtil.showToast(showMyString.toString());
                    }
                }
            });
        }
        subscribeTextView.setText(subscribeText);
    }

    public final void show() {
        // The Dialog is built once from this view and kept. Window settings and listeners are
        // applied again on every call, and later calls replace the earlier listeners.
        if (dialog == null) {
            dialog = DialogUtil.createDialog(getContext(), this, false);
        }
        Window window = dialog.getWindow();
        // Pins the window to the bottom edge and stretches it across the screen width.
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        // Clearing these two flags lets the window take focus and interact with the input method;
        // the soft keyboard starts hidden and the window resizes if it opens.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.setCancelable(true);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                // Every dismissal releases ad 15 and the billing helper before telling the caller.
                // Dialog.cancel also dismisses, so a background tap reaches both this listener and
                // the cancel listener.
                AdManager.getInstance().destroyAd(15);
                if (billingHelper != null) {
                    billingHelper.onRelease();
                }
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_bg:
                // A tap on the background cancels rather than dismisses, so the caller gets
                // onCancel as well as onDismiss.
                dialog.cancel();
                break;
            case R.id.ll_see_ad:
                if (callback != null) {
                    callback.onSeeAdClick();
                }
                // If the ad is already loaded, it is requested again with a fresh listener, which
                // is told at once and shows it. Otherwise the tap is only recorded, and the
                // constructor's listener shows the ad once it loads.
                if (AdManager.getInstance().isLoadedAd(15)) {
                    waitingForAd = true;
                    // This listener mirrors the constructor's but uses the fields directly. On an
                    // unverified reward it reports false without closing the dialog.
                    AdManager.getInstance().loadAd(activity, 15, new AdManager.AdListener() {
                        @Override
                        public final void loadAdSuccess(int tag_id, int adPlatformId) {
                            if (waitingForAd) {
                                AdManager.getInstance().showAd(activity,
                                        adContainer, adPlatformId);
                            }
                        }

                        @Override
                        public final void onRewarded(AdSelfRewarded entity, boolean isVerify) {
                            if (isVerify) {
                                if (rewardType == -1) {
                                    return;
                                }
                                NoteCore.getInstance().getAdModule().setWatchBitVal(rewardType);
                                NoteCore.getInstance().getAdModule().reportAdReward(rewardType, new HttpApiCallBack(null) {
                                    @Override
                                    public final void onResult(int errCode, String strErrMsg, Object object) {
                                        if (errCode == 0) {
                                            if (callback != null) {
                                                callback.onRewardResult(dialog, true);
                                            }
                                        } else {
                                            // For example, rewardType 2 with errCode -5103 shows
                                            // the letter paper message, while rewardType 7 with
                                            // the same code shows no toast.
                                            if (errCode == -5103) {
                                                switch (rewardType) {
                                                    case 1:
                                                        ToastUtil.showToast(R.string.ad_txt_cloud_space);
                                                        break;
                                                    case 2:
                                                        ToastUtil.showToast(R.string.ad_txt_letter_paper);
                                                        break;
                                                    case 3:
                                                        ToastUtil.showToast(R.string.ad_txt_lock_wallpapers);
                                                        break;
                                                    case 4:
                                                        ToastUtil.showToast(R.string.ad_txt_all_shared_note);
                                                        break;
                                                    case 5:
                                                        ToastUtil.showToast(R.string.ad_toast_reward);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else {
                                                ToastUtil.showToast(ErrorCodeUtil.getMessage(errCode), Toast.LENGTH_SHORT);
                                            }
                                        }
                                    }
                                });
                            } else {
                                if (callback != null) {
                                    callback.onRewardResult(dialog, false);
                                }
                            }
                        }
                    });
                } else {
                    waitingForAd = true;
                }
                break;
            case R.id.ll_subscribe_pro:
                if (callback != null) {
                    callback.onSubscribeClick();
                }
                // Without a one-month item the tap always dismisses and opens
                // SubscribeProActivity. With one, the subscribed flag of the helper chooses
                // between that screen and starting the in-dialog purchase of the item.
                if (oneMonthItem == null || !billingHelper.subscribed) {
                    dialog.dismiss();
                    SubscribeProActivity.start(activity);
                } else {
                    String[] productIds = {oneMonthItem.item_id};
                    // Starts the Google Play purchase for the one-month item. Its outcome arrives
                    // through the SubscriptionListener set up in the constructor.
                    billingHelper.startPurchase(productIds, 0);
                }
                break;

            default:
                break;
        }
    }



    /**
     * Hooks the host implements. onDismiss and onCancel come from the Dialog listeners,
     * onSeeAdClick and onSubscribeClick come before each tap is handled, onRewardResult comes
     * after a reward check, and onPurchaseFailed comes from onSubscriptionConfirmed.
     */
    public interface Callback {
        void onDismiss();

        void onCancel();

        void onSeeAdClick();

        /**
         * verify is true only after the server accepted the reward report, and false when the ad
         * SDK did not verify the reward.
         */
        void onRewardResult(Dialog dialog, boolean verify);

        void onSubscribeClick();

        void onPurchaseFailed(Dialog dialog);
    }
}
