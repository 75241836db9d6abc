/*
 * Sends the checked amount to PaymentActivity as "amt" with the user id as "p_id"; no order is
 * created here, unlike on the other amount screens.
 */
package com.king.playvipclub;

import android.content.Intent;

/** The number card: the amount is paid through the backend's gateway on PaymentActivity. */
public class MobileNoPayment extends AmountActivity {
    @Override
    void onAmount(String amt) {
        startActivity(new Intent(this, PaymentActivity.class).putExtra("amt", amt).putExtra("p_id", id));
    }
}
