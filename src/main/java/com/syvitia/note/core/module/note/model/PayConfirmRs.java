/*
 * Wraps the user's wealth info under the field name user_wealth.
 */
package com.syvitia.note.core.module.note.model;

import com.syvitia.note.core.module.account.model.UserWealthInfo;

public class PayConfirmRs {
    public UserWealthInfo user_wealth;
}
