/*
 * Creates an order through the gateway type passed as the "id" extra and opens WebPaymentActivity2
 * without waiting for its result.
 */
package com.king.playvipclub;

/** The direct add-money card: an order through gateway "id", paid on WebPaymentActivity2. */
public class UpiAddMoney extends AmountActivity {
    @Override
    void onAmount(String amt) {
        openPaymentPage(amt, getIntent().getStringExtra("id"), WebPaymentActivity2.class, null);
    }
}
