// Stand-in for the PhonePe intent SDK, which no registry here serves (see README).
// It only builds the Intent that would open the PhonePe app; no payment is made here.
package com.phonepe.intent.sdk.api;

import android.content.Context;
import android.content.Intent;

import com.phonepe.intent.sdk.api.models.PhonePeEnvironment;

public class PhonePe {
    private static String merchantId;

    /**
     * Keeps only merchantId and ignores environment, which the PhonePe SDK uses to pick sandbox or
     * production servers.
     */
    public static void init(Context context, PhonePeEnvironment environment, String merchantId, String appId) {
        PhonePe.merchantId = merchantId;
    }

    public static Intent getImplicitIntent(Context context, B2BPGRequest request, String packageName) throws PhonePeInitException {
        if (merchantId == null) throw new PhonePeInitException("PhonePe.init was not called");
        return new Intent(Intent.ACTION_VIEW)
                .setPackage(packageName == null || packageName.isEmpty() ? "com.phonepe.app" : packageName)
                .putExtra("merchantId", merchantId)
                .putExtra("data", request.data)
                .putExtra("checksum", request.checksum)
                .putExtra("url", request.url);
    }
}
