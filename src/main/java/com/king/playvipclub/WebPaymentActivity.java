/*
 * Hosts a payment web page in a WebView and hands any UPI-style link the page tries to open to an
 * outside app through a chooser. onCreate reads the page link plus order and user extras, adds a
 * JavaScript bridge named "Android" and a WebViewClient, then loads the page; both the client and
 * the bridge call back into the activity. A reply from the outside app goes through
 * handleUpiResponse, while a bridge call can instead ask the server for the order's status through
 * checkStatus. Either path that sees success posts the wallet credit in add_wallet, which then
 * closes the activity through finshNow. A repeating handler task closes the activity as soon as no
 * network is connected, and onDestroy stops it.
 */
package com.king.playvipclub;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.king.playvipclub.model.Add_wallet_Amount;
import com.king.playvipclub.network.APIClient;
import com.king.playvipclub.network.NetworkInterface;

import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WebPaymentActivity extends AppCompatActivity {

    private static final String TAG = "WebPaymentActivity";
    WebView webView;
    TextView paymentStatus;
    /**
     * Created while the activity is being built on the main thread, so checkInternetTask is posted
     * to and runs on that thread's looper.
     */
    private final Handler handler = new Handler();
    private static final int REQ_CODE_UPI = 9901;

    private boolean backEnabled = true;

    ProgressDialog dialog,dialog2;

    /**
     * Filled from the launching intent's extras in onCreate. type decides whether resultLauncher's
     * callback handles a reply and is also sent with the status query; id, nme, mob, mt and
     * orderId are passed on to add_Wallet.
     */
    String id,nme,mob,mt,orderId,type;

    Runnable checkInternetTask;

    public static String convertPaytmToUpiUrl(String paytmUrl) {
        try {

            Map<String, String> params = getAllParameters(paytmUrl);

            String pa = params.get("pa");
            String pn = params.get("pn");
            String mc = params.get("mc");
            String mode = params.get("mode");
            String orgid = params.get("orgid");
            String paytmqr = params.get("tr");
            String am = params.get("am");
            String sign = params.get("sign");
            String purpose = params.get("purpose");
            String featuretype = params.get("featuretype");

            String upiUrl = String.format("upi://pay?pa=%s&pn=%s&mc=%s&mode=%s&orgid=%s&paytmqr=%s&am=%s&sign=%s&purpose=%s&featuretype=%s",
                    URLEncoder.encode(pa, StandardCharsets.UTF_8.toString()),
                    URLEncoder.encode(pn, StandardCharsets.UTF_8.toString()),
                    URLEncoder.encode(mc, StandardCharsets.UTF_8.toString()),
                    URLEncoder.encode(mode, StandardCharsets.UTF_8.toString()),
                    URLEncoder.encode(orgid, StandardCharsets.UTF_8.toString()),
                    URLEncoder.encode(paytmqr, StandardCharsets.UTF_8.toString()),
                    URLEncoder.encode(am, StandardCharsets.UTF_8.toString()),
                    URLEncoder.encode(sign, StandardCharsets.UTF_8.toString()),
                    URLEncoder.encode(purpose, StandardCharsets.UTF_8.toString()),
                    URLEncoder.encode(featuretype, StandardCharsets.UTF_8.toString()));

            return upiUrl;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Splits everything after the first '?' on '&', then each pair on '=', with no URL-decoding. A
     * key with no '=' maps to the empty string, a later duplicate key overwrites the earlier one,
     * and a value containing '=' keeps only its first piece: ?am=10&x&a=b=c gives am→10, x→"",
     * a→b. A link with no '?' gives an empty map.
     */
    public static Map<String, String> getAllParameters(String url) {
        Map<String, String> params = new HashMap<>();
        if (url.contains("?")) {
            String[] pairs = url.split("\\?")[1].split("&");
            for (String s : pairs) {
                String[] keyValue = s.split("=");
                if (keyValue.length > 1) {
                    params.put(keyValue[0], keyValue[1]);
                } else {
                    params.put(keyValue[0], "");
                }
            }
        }
        return params;
    }
    /** An intent: link opens no app as it stands: the app's link and package are read from it into intent. */
    static void readIntentLink(Intent intent, String url) {
        // Any other scheme keeps the data the caller already set.
        if (!url.startsWith("intent://")) {
            return;
        }
        try {
            // URI_INTENT_SCHEME parses the intent: form; if it is malformed, the exception is
            // thrown before anything is set, so the caller's intent is left unchanged.
            Intent parsed = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.setData(parsed.getData());
            intent.setPackage(parsed.getPackage());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a VIEW intent for the link, rewrites intent: links through readIntentLink, and
     * launches a "Pay with" chooser through resultLauncher so that the chosen app's reply comes
     * back to the callback below.
     */
    public void openApp(String url) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        readIntentLink(intent, url);

        runOnUiThread(() -> {

            Intent sendIntent = Intent.createChooser(intent, "Pay with");


            resultLauncher.launch(sendIntent);

        });

    }

    /**
     * Registered in a field initializer so it exists before the activity is started, as
     * registerForActivityResult requires. A reply is handled only when type is null or "1" in any
     * case; if the reply carries no data, handleUpiResponse gets null and shows the cancel/failure
     * toast.
     */
    ActivityResultLauncher<Intent> resultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (type == null || type.equalsIgnoreCase("1")){
                                // There are no request codes
                                if (result.getData() != null) {
                                    String response = result.getData().getStringExtra("response");
                                    handleUpiResponse(response);
                                }else {
                                    handleUpiResponse(null);
                                }
                            }


                        }
                    });

    /**
     * Always returns RESULT_OK with extra sts set to "success" and closes the activity. Every path
     * through checkStatus and add_wallet ends here, except an exception thrown while add_wallet
     * builds its call.
     */
    public void finshNow(){
        Intent data = new Intent();
        data.putExtra("sts","success");
        setResult(RESULT_OK,data);
        finish();
    }
    /**
     * Shows dialog2 while it asks the server for the status of orderId, sending type along. A JSON
     * body whose status is COMPLETED (any case) hands off to add_wallet. Any other status toasts
     * the body's message; that case, HTTP errors, parse errors and network failures all reach
     * finshNow directly.
     */
    private void checkStatus() {
        dialog2.show();

        Retrofit retrofit = APIClient.getClient(this, "");
        NetworkInterface apiService = retrofit.create(NetworkInterface.class);

        Call<ResponseBody> call = apiService.getGateway2Status(orderId,type);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dialog2.dismiss();
                if (response.isSuccessful()) {
                    try {
                        String apiResponse = response.body().string();
                        Log.e(TAG, "onResponse: " + apiResponse);

                        JSONObject jsonObject = new JSONObject(apiResponse);

                        if (jsonObject.getString("status").equalsIgnoreCase("COMPLETED")){
                            add_wallet(orderId);
                            // Returning here keeps finshNow below from closing the activity before
                            // add_wallet's call has answered.
                            return;
                        }else {
                            Toast.makeText(WebPaymentActivity.this,""+jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Handle error

                        e.printStackTrace();
                    }
                } else {
                    // Handle failure
                    System.out.println("Request failed with code: " + response.code());
                }
                finshNow();

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Handle network error
                dialog2.dismiss();

                t.printStackTrace();
                finshNow();

            }
        });
    }

    // Handle response from UPI payment app
    private void handleUpiResponse(String response) {


        // Reads a query-like reply such as Status=SUCCESS&txnRef=T1. Keys match in any case,
        // Status is lowercased, and the last txnRef or ApprovalRefNo wins, so that example toasts
        // "Transaction successful: T1" and credits the wallet. Parts with no value are skipped. A
        // null or empty reply, or any other status, only shows a failure toast and leaves the
        // activity open.
        if (response != null && !response.isEmpty()) {
            String status = "";
            String approvalRefNo = "";

            String[] responseParts = response.split("&");
            for (String part : responseParts) {
                String[] keyValue = part.split("=");
                if (keyValue.length >= 2) {
                    if (keyValue[0].equalsIgnoreCase("Status")) {
                        status = keyValue[1].toLowerCase();
                    } else if (keyValue[0].equalsIgnoreCase("txnRef") || keyValue[0].equalsIgnoreCase("ApprovalRefNo")) {
                        approvalRefNo = keyValue[1];
                    }
                }
            }

            if (status.equalsIgnoreCase("success")) {
                showTransactionStatus("Transaction successful: " + approvalRefNo);
                add_wallet(orderId);
            } else {
                showTransactionStatus("Transaction failed or canceled");
            }
        } else {
            showTransactionStatus("Transaction cancelled or failed");
        }
    }

    private void showTransactionStatus(String message) {

        // Show a toast with the transaction status
        Toast.makeText(WebPaymentActivity.this,  message, Toast.LENGTH_LONG).show();

    }
    /**
     * Posts the credit for orderId together with the current date (yyyy-MM-dd) and time (HH:mm) in
     * the default time zone, plus id, nme, mob and mt, while dialog is shown. After any server
     * reply, or a network failure, the activity closes through finshNow; an exception while
     * building the call only toasts it and leaves the activity open.
     */
    void add_wallet(String orderId) {
        dialog.show();
        try {

            Calendar c = Calendar.getInstance();
            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            SimpleDateFormat tm = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String date = dt.format(c.getTime());
            String time = tm.format(c.getTime());

            Log.d("asd", date + time);
            Retrofit retrofit = APIClient.getClient(WebPaymentActivity.this, "register.php");
            NetworkInterface apiService = retrofit.create(NetworkInterface.class);

            Call<Add_wallet_Amount> call = apiService.add_Wallet(date, id, nme, mob, mt, time,orderId);
            call.enqueue(new Callback<Add_wallet_Amount>() {
                @Override
                public void onResponse(Call<Add_wallet_Amount> call, Response<Add_wallet_Amount> response) {
                    // The body's result is only logged; it does not change what follows.
                    if (response.body() != null && "success".equals(response.body().getResult())) {

                        Log.e(TAG, "onResponse: "+response.body().getMsg() );
                    }
                    dialog.dismiss();
                    finshNow();



                }

                @Override
                public void onFailure(Call<Add_wallet_Amount> call, Throwable t) {
                    dialog.dismiss();
                    Toast.makeText(WebPaymentActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                    finshNow();

                }
            });


        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(WebPaymentActivity.this, ""+e.toString(), Toast.LENGTH_SHORT).show();
            dialog.dismiss();

        }
    }

    @Override
    public void onBackPressed() {
        // backEnabled starts true, so back is passed on unless it is cleared.
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_payment);

        dialog = new ProgressDialog(WebPaymentActivity.this);
        dialog.setMessage("Processing...");

        dialog2 = new ProgressDialog(WebPaymentActivity.this);
        dialog2.setMessage("Checking...");

        // A missing or blank url extra finishes the activity at once. The other extras are read
        // only in this branch; any that are absent stay null.
        if (getIntent() != null && getIntent().hasExtra("url") && getIntent().getStringExtra("url") != null && !getIntent().getStringExtra("url").trim().isEmpty()) {
           String url = getIntent().getStringExtra("url");
           type = getIntent().getStringExtra("type");
           orderId = getIntent().getStringExtra("orderId");
           id = getIntent().getStringExtra("id");
           nme = getIntent().getStringExtra("nme");
           mob = getIntent().getStringExtra("mob");
           mt = getIntent().getStringExtra("mt");

            webView = findViewById(R.id.paymentview);
            paymentStatus = findViewById(R.id.payment_status);

            Log.e(TAG, "onCreate: " + url);


            // Open the checkout page instead of the instant-pay page
            url = url.replace("https://pay.imb.org.in/payment/instant-pay/", "https://pay.imb.org.in/checkout/pay/");


            // JavaScript must be on for the page to run and reach the bridge added next, which the
            // page sees as window.Android.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.addJavascriptInterface(new WebAppInterface(this, WebPaymentActivity.this), "Android");
            // The client sends UPI-style links to openApp instead of loading them in the WebView.
            webView.setWebViewClient(new MyWebViewClient(WebPaymentActivity.this));
            webView.loadUrl(url);


        } else {
            finish();
        }

        // Re-posts itself every second while a network is connected and finishes the activity on
        // the first check that finds none. It is posted even when onCreate has already called
        // finish, and onDestroy removes the pending post.
        checkInternetTask = new Runnable() {
            @Override
            public void run() {
                if (!isConnected(WebPaymentActivity.this)) {
                    finish();
                } else {
                    handler.postDelayed(this, 1000); // Check every 1 second
                }
            }
        };

        handler.post(checkInternetTask);
    }

    public static class WebAppInterface {
        WebPaymentActivity mainActivity;
        Context mContext;

        WebAppInterface(Context context, WebPaymentActivity activity) {
            mContext = context;
            mainActivity = activity;
        }

        /**
         * Only the exact lowercase strings "success" and "failure" update the view; any other
         * value is ignored.
         */
        @JavascriptInterface
        public void showPaymentStatus(String status) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("success".equals(status)) {
                        mainActivity.updatePaymentStatus("Payment Status: Success");
                    } else if ("failure".equals(status)) {
                        mainActivity.updatePaymentStatus("Payment Status: Failure");
                    }
                }
            });
        }


        /**
         * Takes nothing from the page; it only starts checkStatus, which fetches the order's
         * status from the server.
         */
        @JavascriptInterface
        public void showPaymentStatusH12() {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainActivity.checkStatus();
                }
            });
        }

    }

    /**
     * Puts the text in payment_status and hides the WebView; the activity stays open.
     */
    public void updatePaymentStatus(String status) {
        paymentStatus.setText(status);
        webView.setVisibility(View.GONE);
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, and that counts as
     * disconnected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(checkInternetTask);
    }

    /**
     * Both shouldOverrideUrlLoading forms are overridden, because older Android releases call only
     * the String form, so UPI-style links reach openApp on any version.
     */
    private static class MyWebViewClient extends WebViewClient {
        WebPaymentActivity context;

        public MyWebViewClient(WebPaymentActivity activity) {
            this.context = activity;
        }

        private boolean isUpiUrl(String url) {
            return url.startsWith("upi://") || url.startsWith("phonepe://") || url.startsWith("paytmmp://") || url.startsWith("gpay://") || url.startsWith("intent://");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (isUpiUrl(url)) {
                context.openApp(url);
                // Returning true stops the WebView from trying to load the link itself.
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isUpiUrl(url)) {
                context.openApp(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Cancelling makes the WebView refuse to load a page whose certificate check failed.
            handler.cancel();
        }
    }
}
