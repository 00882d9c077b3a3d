/*
 * Describes one purchasable item: an id, prices and discount as floats, several int type codes,
 * and a currency and display name.
 */
package com.syvitia.note.core.module.note.model;

public class PayItem {
    public String item_id;
    public float discount;
    public float before_price;
    public float after_price;
    public float one_month_price;
    public int is_button;
    public int pay_type;
    public int month_type;
    public int power_type;
    public String currency; // 货币单位
    public String name; // 名称

}
