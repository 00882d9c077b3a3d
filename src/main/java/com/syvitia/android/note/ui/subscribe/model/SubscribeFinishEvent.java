package com.syvitia.android.note.ui.subscribe.model;

/**
 * Posted on EventBus once the server has confirmed a Pro purchase.
 */
public class SubscribeFinishEvent {
}
