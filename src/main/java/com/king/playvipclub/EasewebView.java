/*
 * Loads the gateway page named by the payment_url extra in a WebView and watches each page start.
 * The first load of the return address stops the page and asks the backend for the order's status;
 * only "COMPLETED", in any case, leads to addWallet, which records the amount through
 * register.php. Every other outcome toasts and finishes. Subclasses change only readOrder, which
 * sets orderId, amount and type before the page loads.
 */
package com.king.playvipclub;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.king.playvipclub.model.Add_wallet_Amount;
import com.king.playvipclub.network.APIClient;
import com.king.playvipclub.network.NetworkInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the gateway's page for the order that AllInOnePayment made. When the gateway sends the
 * user back to the backend's return address, the backend's status of the order decides: a paid
 * order is credited to the wallet.
 */
public class EasewebView extends AppCompatActivity {
    static final String RETURN_URL = "https://backend.example/api/payment_return.php";
    /**
     * Set in onCreate; orderId, amount and type come from readOrder and are sent unchanged to the
     * status and wallet calls.
     */
    String id, name, mob, orderId, amount, type;
    /**
     * Makes the status check run once per screen even if the return address starts loading more
     * than once.
     */
    boolean returned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_payment);
        getSupportActionBar().hide();
        SharedPreferences sharedPreferences = getSharedPreferences("id", Context.MODE_PRIVATE);
        id = sharedPreferences.getString("id", "");
        name = sharedPreferences.getString("name", "");
        mob = sharedPreferences.getString("mob", "");
        // Must run before the page loads, as checkStatus and addWallet read the fields it sets.
        readOrder();

        WebView webView = findViewById(R.id.paymentview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Matched by prefix, so the return address with any query, such as "?order_id=42",
                // counts.
                if (url.startsWith(RETURN_URL) && !returned) {
                    returned = true;
                    // The return page itself is not shown; only the backend's status decides the
                    // outcome.
                    view.stopLoading();
                    checkStatus();
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("payment_url"));
    }

    void readOrder() {
        orderId = getIntent().getStringExtra("rendom");
        amount = getIntent().getStringExtra("amount");
        type = "easebuzz";
    }

    /**
     * The base uses "" as its page name because getGateway2Status names its own page.
     */
    void checkStatus() {
        APIClient.getClient(this, "").create(NetworkInterface.class)
                .getGateway2Status(orderId, type).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A missing body or JSON without status ends in the catch as "Server Error".
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.getString("status").equalsIgnoreCase("COMPLETED")) {
                        // Returns before finish, as addWallet closes the screen itself once the
                        // credit call answers.
                        addWallet();
                        return;
                    }
                    // Any other status shows the backend's message and closes without a credit.
                    Toast.makeText(EasewebView.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(EasewebView.this, "Server Error", Toast.LENGTH_LONG).show();
                }
                finish();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(EasewebView.this, "Internet Speed Slow", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Date and time are the device's local clock when crediting, as year-month-day and 24-hour
     * hours:minutes.
     */
    void addWallet() {
        Calendar c = Calendar.getInstance();
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(c.getTime());
        APIClient.getClient(this, "register.php").create(NetworkInterface.class)
                .add_Wallet(date, id, name, mob, amount, time, orderId).enqueue(new Callback<Add_wallet_Amount>() {
            @Override
            public void onResponse(Call<Add_wallet_Amount> call, Response<Add_wallet_Amount> response) {
                // The backend's msg is shown whatever result holds, and a null body shows "Server
                // Error"; either way the screen closes.
                Toast.makeText(EasewebView.this, response.body() != null ? response.body().getMsg() : "Server Error", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onFailure(Call<Add_wallet_Amount> call, Throwable t) {
                Toast.makeText(EasewebView.this, t.getMessage(), Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}
