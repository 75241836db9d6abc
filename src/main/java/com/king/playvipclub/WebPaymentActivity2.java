/*
 * Runs the same WebView payment page as WebPaymentActivity, with a single way back from the
 * outside app. The app is started with startActivityForResult under REQ_CODE_UPI, and its reply
 * arrives in onActivityResult. A success reply posts the wallet credit in add_wallet, sending an
 * empty string for the order. The activity stays open afterwards and never sets a result. The
 * bridge offers only showPaymentStatus, and a repeating handler task still closes the activity
 * when the network drops.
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

import androidx.appcompat.app.AppCompatActivity;

import com.king.playvipclub.model.Add_wallet_Amount;
import com.king.playvipclub.network.APIClient;
import com.king.playvipclub.network.NetworkInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WebPaymentActivity2 extends AppCompatActivity {

    private static final String TAG = "WebPaymentActivity";
    WebView webView;
    TextView paymentStatus;
    private final Handler handler = new Handler();
    private static final int REQ_CODE_UPI = 9901;

    private boolean backEnabled = true;

    ProgressDialog dialog;

    /**
     * Read from the launching intent in onCreate; id, nme, mob and mt are passed on to add_Wallet.
     */
    String id,nme,mob,mt,orderId;

    Runnable checkInternetTask;

    /**
     * Rewrites intent: links through WebPaymentActivity.readIntentLink, then starts a "Pay with"
     * chooser under REQ_CODE_UPI so the reply can be matched in onActivityResult.
     */
    public void openApp(String url) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        WebPaymentActivity.readIntentLink(intent, url);

        runOnUiThread(() -> {

            Intent sendIntent = Intent.createChooser(intent, "Pay with");
            startActivityForResult(sendIntent, REQ_CODE_UPI);
        });

    }

    /**
     * Any result carrying REQ_CODE_UPI is parsed, whatever its resultCode. With no data,
     * handleUpiResponse gets null and shows the cancel/failure toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_UPI) {
            if (data != null) {
                String response = data.getStringExtra("response");
                handleUpiResponse(response);
            }else {
                handleUpiResponse(null);
            }
        }
    }


    // Handle response from UPI payment app
    private void handleUpiResponse(String response) {

        // Uses the same key=value parsing as WebPaymentActivity. Status is lowercased before the
        // exact equals check, so Status=Success&ApprovalRefNo=R9 toasts "Transaction successful:
        // R9" and credits the wallet. A missing Status, an empty value, or a null reply only shows
        // a failure toast.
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

            if (status.equals("success")) {
                showTransactionStatus("Transaction successful: " + approvalRefNo);
                add_wallet();
            } else {
                showTransactionStatus("Transaction failed or canceled");
            }
        } else {
            showTransactionStatus("Transaction cancelled or failed");
        }
    }

    private void showTransactionStatus(String message) {

        // Show a toast with the transaction status
        Toast.makeText(WebPaymentActivity2.this,  message, Toast.LENGTH_LONG).show();

    }
    /**
     * Posts the credit with the current date (yyyy-MM-dd) and time (HH:mm), id, nme, mob and mt,
     * and an empty string for the order. The reply only dismisses dialog, and a network failure
     * also toasts its message; nothing here closes the activity or returns a result.
     */
    void add_wallet() {
        dialog.show();
        try {

            Calendar c = Calendar.getInstance();
            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            SimpleDateFormat tm = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String date = dt.format(c.getTime());
            String time = tm.format(c.getTime());

            Log.d("asd", date + time);
            Retrofit retrofit = APIClient.getClient(WebPaymentActivity2.this, "register.php");
            NetworkInterface apiService = retrofit.create(NetworkInterface.class);

            Call<Add_wallet_Amount> call = apiService.add_Wallet(date, id, nme, mob, mt, time,"");
            call.enqueue(new Callback<Add_wallet_Amount>() {
                @Override
                public void onResponse(Call<Add_wallet_Amount> call, Response<Add_wallet_Amount> response) {
                    // The result is only logged.
                    if (response.body() != null && "success".equals(response.body().getResult())) {

                        Log.e(TAG, "onResponse: "+response.body().getMsg() );
                    }
                    dialog.dismiss();



                }

                @Override
                public void onFailure(Call<Add_wallet_Amount> call, Throwable t) {
                    dialog.dismiss();
                    Toast.makeText(WebPaymentActivity2.this, t.getMessage(), Toast.LENGTH_LONG).show();


                }
            });


        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(WebPaymentActivity2.this, ""+e.toString(), Toast.LENGTH_SHORT).show();
            dialog.dismiss();

        }
    }

    @Override
    public void onBackPressed() {
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or blank url extra finishes the activity at once. Otherwise the page is loaded
        // exactly as given, with no link rewriting.
        setContentView(R.layout.activity_web_payment);

        dialog = new ProgressDialog(WebPaymentActivity2.this);
        dialog.setMessage("Processing...");

        if (getIntent() != null && getIntent().hasExtra("url") && getIntent().getStringExtra("url") != null && !getIntent().getStringExtra("url").trim().isEmpty()) {
            String url = getIntent().getStringExtra("url");
            orderId = getIntent().getStringExtra("orderId");
            id = getIntent().getStringExtra("id");
            nme = getIntent().getStringExtra("nme");
            mob = getIntent().getStringExtra("mob");
            mt = getIntent().getStringExtra("mt");

            webView = findViewById(R.id.paymentview);
            paymentStatus = findViewById(R.id.payment_status);

            Log.e(TAG, "onCreate: " + url);


            // JavaScript and DOM storage are on so the page can run and reach the bridge, which it
            // sees as Android.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.addJavascriptInterface(new WebAppInterface(this, WebPaymentActivity2.this), "Android");
            webView.setWebViewClient(new MyWebViewClient(WebPaymentActivity2.this));
            webView.loadUrl(url);


        } else {
            finish();
        }

        // Polls once a second and finishes the activity on the first check that finds no connected
        // network. onDestroy removes the pending post.
        checkInternetTask = new Runnable() {
            @Override
            public void run() {
                if (!isConnected(WebPaymentActivity2.this)) {
                    finish();
                } else {
                    handler.postDelayed(this, 1000); // Check every 1 second
                }
            }
        };

        handler.post(checkInternetTask);
    }

    /**
     * showPaymentStatus is called by the page on a WebView background thread and moves to the UI
     * thread. Only the exact strings "success" and "failure" change the view.
     */
    public static class WebAppInterface {
        WebPaymentActivity2 mainActivity;
        Context mContext;

        WebAppInterface(Context context, WebPaymentActivity2 activity) {
            mContext = context;
            mainActivity = activity;
        }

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

    }

    /**
     * Puts the text in payment_status and hides the WebView, which leaves only the status text
     * visible.
     */
    public void updatePaymentStatus(String status) {
        paymentStatus.setText(status);
        webView.setVisibility(View.GONE);
    }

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
     * Sends links with the listed schemes, intent: included, to openApp and returns true so the
     * WebView does not load them; any other link loads normally. Both override forms are kept
     * because older releases call the String one.
     */
    private static class MyWebViewClient extends WebViewClient {
        WebPaymentActivity2 context;

        public MyWebViewClient(WebPaymentActivity2 activity) {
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
            // Cancelling makes the WebView refuse a page whose certificate check failed.
            handler.cancel();
        }
    }
}
