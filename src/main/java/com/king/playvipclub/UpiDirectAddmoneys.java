/*
 * Works like UpiAddMoney but opens WebPaymentActivity through launcher, so the page's result
 * returns here.
 */
package com.king.playvipclub;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * The QR cards ("gg" 2 to 5) and the gateway card ("gg" 1): an order through gateway gg, paid on
 * WebPaymentActivity. Its success is handed back, so AddMoneyActivity closes too.
 */
public class UpiDirectAddmoneys extends AmountActivity {
    /**
     * Registered as a field initializer, as the result API needs registration before the activity
     * starts. Only sts "success" in any case, e.g. "SUCCESS", is passed on; a cancel or any other
     * status keeps this screen open.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getData() != null && "success".equalsIgnoreCase(result.getData().getStringExtra("sts"))) {
            setResult(RESULT_OK, result.getData());
            finish();
        }
    });

    @Override
    void onAmount(String amt) {
        openPaymentPage(amt, getIntent().getStringExtra("gg"), WebPaymentActivity.class, launcher);
    }
}
