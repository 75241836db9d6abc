/*
 * Changes only how the order is read; loading the page, the return check and the wallet credit
 * come from EasewebView. With amount "500" and offeramount "50", "550" is credited.
 */
package com.king.playvipclub;

/**
 * Shows the UPI gateway's page for the order that UpiDirectAddMoney made; its return is handled
 * as EasewebView handles it. The offer amount is credited with the amount.
 */
public class DirectUpiPayment extends EasewebView {
    @Override
    void readOrder() {
        orderId = String.valueOf(getIntent().getSerializableExtra("order_id"));
        int offer = Integer.parseInt(getIntent().getStringExtra("offeramount"));
        amount = String.valueOf(Integer.parseInt(getIntent().getStringExtra("amount")) + offer);
        type = "upi";
    }
}
