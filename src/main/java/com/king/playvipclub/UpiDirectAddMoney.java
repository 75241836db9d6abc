/*
 * Takes an amount the user types, checks it against the minimum held in
 * Home_Activity.add_validation, asks a UPI gateway to create an order for it, and on success opens
 * DirectUpiPayment with the returned payment URL. onCreate reads the user's name and mobile from
 * preferences, builds the request listener in initialize, and starts an asynchronous token fetch
 * in getkey. Each tap on the add button stamps a new order_id, validates the amount, and calls
 * _req_payment, which posts the order only once the token has arrived. The listener reads the
 * response, launches the payment screen, and closes the dialogs that _req_payment and _system_wait
 * opened.
 */
package com.king.playvipclub;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.javafaker.Faker;
import com.github.leandroborgesferreira.loadingbutton.customViews.CircularProgressButton;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.king.playvipclub.network.APIClient;
import com.king.playvipclub.network.NetworkInterface;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpiDirectAddMoney extends AppCompatActivity {

    /**
     * Created in initialize, so initialize must run before any tap reaches _req_payment.
     */
    private RequestNetwork rn;
    private AlertDialog.Builder d_wait;
    private SharedPreferences sp;
    /**
     * Built in initialize; it reacts only to responses tagged "req_payment".
     */
    private RequestNetwork.RequestListener _rn_request_listener;

    CircularProgressButton withDraw;
    String mcc;
    String eightz,eightfiftyz,fivez,fivefiftyz,fourz,fourfiftyz,sixz,sixfiftyz,sevenz,sevenfiftyz,tenz,onez,twoz,twofiftyz,ninez,ninefiftyz,onefiftyz,treez,twintyz,twintyfivez,fifteenz,thirdythousandz,fiftythousandz;
    String upiid, qrId;
    String a, name, mob;
    String  pageid, amountz, Bankz;
    int threeHoffer_amount,fourHoffer_amount,fiveHoffer_amount,sevenHoffer_amount,oneHoffer_amount,twoHoffer_amount,onefiveHoffer_amount,fiftyoffer_amount;
    TextView eight, eightfifty, five, fivefifty, four, fourfifty, six, sixfifty, seven, sevenfifty, ten, onefifty, one, nine, ninefifty, two, twofifty, tree, threefifty;
    TextView fifteen, twinty, twintyfive, thirdythousand, fiftythousand, addtxt, banktext, cancel_text, okay_text;
    ScrollView upiLayout;
    ImageView tick1, tick2, tick3, tick4, tick5, tick6, back;
    MaterialCardView qrButton, upiButton;
    MaterialButton add_money;
    LinearLayout account_layout,onefifty_layout,one_layout,ninefifty_layout,nine_layout,eight_layout,eightfifty_layout,five_layout,fivefifty_layout,four_layout,fourfifty_layout,six_layout,sixfifty_layout,seven_layout,sevenfifty_layout,ten_layout,two_layout,twofifty_layout,tree_layout,threefifty_layout;
    LinearLayout fifteen_layout,twinty_layout,twintyfive_layout,thirdythousand_layout,fiftythousand_layout,qrLayout;
    String threefiftyz;
    int one_start_amount;
    int one_end_amount;
    int four_start_amount;
    int four_end_amount;
    int five_start_amount;
    int five_end_amount;
    int six_start_amount;
    int six_end_amount;
    int seven_start_amount;
    int seven_end_amount;
    int eight_start_amount;
    int eight_end_amount;
    int two__start_amount;
    int two_end_amount;
    int three_start_amount;
    int three_end_amount;
    /**
     * Loader dialog from the latest _system_wait(true) call; _system_wait(false) hides it.
     */
    private AlertDialog adv;
    /**
     * Used as both the width and the height of the loader window in _system_wait.
     */
    private double size = 0;

    String upiname = "";
    TextView gpaytext, paytmtext, phonepaytext;
    ImageView bank, gpay, paytm, phonepay;
    String gpayz, paytmz, phonez;
    LinearLayout upi_layout, amozan_layout, bhaim_layout, gpay_layout, paytm_layout, phonepay_layout, bank_layout, layout;
    TextView textamount;
    Snackbar snackbar;
    String key;
    /**
     * Whole seconds since the epoch, replaced on every tap; it goes into the order fields and into
     * the payment screen's extras.
     */
    AtomicLong order_id;
    /**
     * Rebuilt from scratch on every request, so values from an earlier tap never carry over.
     */
    private HashMap<String, Object> fields = new HashMap<>();
    ProgressDialog dialog;
    long randomTimestamp;
    int req_amout = 0;
    public int winWalletAmount = 0;

    SharedPreferences sharedPreferences;
    String id;
    private Intent intent = new Intent();
    /**
     * Holds the latest gateway response parsed by Gson; the listener reads its status key.
     */
    public HashMap<String, Object> map = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // User details come from the "id" preferences file; a missing key gives an empty string,
        // and that string is then sent as the customer name or mobile.
        sharedPreferences = getSharedPreferences("id", MODE_PRIVATE);
        id = sharedPreferences.getString("id", "");
        name = sharedPreferences.getString("name", "");
        mob = sharedPreferences.getString("mob", "");
        setContentView(R.layout.activity_upi_direct_add_money);

        //----------------------find id by code-------------------------//
        initialize(savedInstanceState);
        add_money = findViewById(R.id.add_btn);
        amount = findViewById(R.id.e_amnt);
        layout = findViewById(R.id.layout);
        // The token arrives asynchronously; until it does, key is null and a tap stops after
        // validation.
        getkey();
        OfferAmount();
        start_amount();
        end_amount();

        add_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                add_money.setFocusable(true);

                // order id is the current time in seconds
                order_id = new AtomicLong(System.currentTimeMillis() / 1000);
                Log.e("TAG", "onCreate: " + order_id );

                // validate_amount also stores the parsed value in amt as a side effect, which
                // real_amount then copies.
                if (validate_amount()) {
                    real_amount = amt;
                    _req_payment();
                }
            }
        });

    }

    /**
     * Whitespace-only input trims to empty and gets "Enter Amount". Otherwise, with a minimum of
     * 100, "250" gives amt 250 and passes, "100" passes because the test is >=, and "abc" becomes
     * 0 and gets the minimum message.
     */
    private boolean validate_amount() {
        boolean validated = false;
        if (amount.getText().toString().trim().isEmpty()) {
            // The snackbar is kept in a field so its own "Ok" action can dismiss it.
            snackbar = Snackbar.make(layout, "Enter Amount", Snackbar.LENGTH_LONG)
                    .setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar.dismiss();
                        }
                    });
            snackbar.show();
            validated = false;
        } else {
            // Text that is not a plain integer, or does not fit in an int, counts as 0 and so is
            // held to the minimum below.
            if (!TextUtils.isEmpty(amount.getText().toString())) {
                try {
                    amt = Integer.parseInt(amount.getText().toString().trim());
                } catch (NumberFormatException e) {
                    amt = 0;
                }
            }
            if (amt >= Home_Activity.add_validation) {
                validated = true;
            } else {
                snackbar = Snackbar.make(layout, "Minimum amount : Rs " + Home_Activity.add_validation, Snackbar.LENGTH_LONG)
                        .setAction("Ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                snackbar.dismiss();
                            }
                        });
                snackbar.show();
                validated = false;
            }
        }
        return validated;
    }

    private void initialize(Bundle _savedInstanceState) {
        rn = new RequestNetwork(this);
        // Opens the separate "data" preferences file, which is distinct from the "id" file read in
        // onCreate.
        sp = getSharedPreferences("data", MODE_PRIVATE);

        d_wait = new AlertDialog.Builder(this);

        final WebView webView = findViewById(R.id.webView);

        // MyBrowser keeps navigation inside this WebView.
        webView.setWebViewClient(new MyBrowser());


        _rn_request_listener = new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) throws JSONException {
                Log.e("TAG", "onResponse: " + _response);
                if ("req_payment".equals(_tag)) {
                    // A body that does not start with "{" is not parsed; only the progress dialog
                    // is closed.
                    if (_response.startsWith("{")) {
                        map = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>() {
                        }.getType());
                        if ((Boolean) map.get("status")) {
                            JSONObject jsonObject = new JSONObject(_response);
                            // getString returns "results" as text whether it is a nested object or
                            // a string, so it can be parsed again to read payment_url.
                            String res = jsonObject.getString("results");
                            JSONObject object = new JSONObject(res);
                            String paymentUrl = object.getString("payment_url");
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), DirectUpiPayment.class);
                            intent.putExtra("payment_url", paymentUrl);
                            // AtomicLong is Serializable, so the order id travels through the
                            // Serializable overload of putExtra.
                            intent.putExtra("order_id", order_id);
                            intent.putExtra("offeramount",String.valueOf(offeramount));
                            Log.e("TAG", "onResponse: "+offeramount );
                            // The trimmed text from the field is sent rather than amt, so the
                            // payment screen gets exactly what the user typed.
                            intent.putExtra("amount", amount.getText().toString().trim());


                            startActivity(intent);
                            // Finishing removes this screen, so pressing back from the payment
                            // screen does not return here.
                            finish();
                            pd.dismiss();

                        } else {
                            pd.dismiss();
                        }

                    } else {

                        pd.dismiss();
                    }

                }

            }

            @Override
            public void onErrorResponse(String _tag, String _message) {
                // On a network error both dialogs close: the progress dialog and the loader.
                pd.dismiss();
                _system_wait(false);
            }
        };

    }


    /**
     * Shown by _req_payment and dismissed only by the request listener's branches.
     */
    ProgressDialog pd;

    private static final String GOOGLE_TEZ_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user";
    private static final int TEZ_REQUEST_CODE = 123;
    /**
     * Endpoint that the order-creation POST is sent to.
     */
    private static final String UPI_ORDER_URL = "https://upi-gateway.example/api/create_order";
    private HashMap<String, Object> innermap = new HashMap<>();


    /**
     * Retrofit delivers this callback on the main thread. key is set only on a successful response
     * with a body; on failure it is only logged, and key stays null.
     */
    private void getkey() {
        APIClient.getClient(getApplicationContext(), "upi_token.php")
                .create(NetworkInterface.class).upiToken().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    key = response.body().get("token").getAsString();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("TAG", "getkey: " + t.getMessage());
            }
        });
    }

    /**
     * Requires key, order_id and rn to be ready. order_id is set by the click handler, rn by
     * initialize, and key by getkey's callback.
     */
    public void _req_payment() {
        final Faker faker = new Faker();
        // A random address from Faker is generated on every call and sent as customer_email in
        // place of any stored user email.
        emaild = faker.internet().emailAddress();

        // Nothing is put into fields, and no loader is shown, while key is null.
        if (key != null) {
            pd = ProgressDialog.show(this, "", "Loading...", true);
            fields = new HashMap<>();
            fields.put("token", key);
            fields.put("order_id", order_id);
            fields.put("txn_amount", amount.getText().toString().trim());
            fields.put("txn_note", "Recharge");
            fields.put("product_name", "Recharge");
            fields.put("customer_name", name);
            fields.put("customer_email", emaild);
            fields.put("customer_mobile", mob);
            // With REQUEST_BODY the params go in the body of the request, not in the URL.
            rn.setParams(fields, RequestNetwork.REQUEST_BODY);
            // Two dialogs are now open, this loader and pd; the listener's error path closes both.
            _system_wait(true);
            // The tag "req_payment" must match the check in the listener, or the response is
            // ignored.
            rn.startRequestNetwork("POST", UPI_ORDER_URL, "req_payment", _rn_request_listener);


        }

    }



    EditText amount;
    String emaild;
    int offeramount, amt, real_amount;


    /**
     * The builder is reused, so each true call creates a fresh dialog and replaces adv. false
     * hides whichever dialog adv holds at that moment, so a true call must come first.
     */
    public void _system_wait(final boolean _show) {
        if (_show) {
            // Inflates the loader layout as the dialog's content.
            d_wait.setView(getLayoutInflater().inflate(R.layout.loader, null));
            d_wait.setCancelable(false);
            adv = d_wait.create();
            adv.show();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(adv.getWindow().getAttributes());
            params.width = (int) size;
            params.height = (int) size;
            adv.getWindow().setAttributes(params);
            // The transparent background means only the loader layout itself is visible.
            adv.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            // hide keeps the dialog object alive, and a later true call replaces it with a new
            // one.
            adv.hide();

        }
    }


    private void OfferAmount() {
    }

    private void start_amount() {

    }

    private void end_amount() {

    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every URL is loaded in the same view, and returning true stops the system from
            // handing the link to another app.
            view.loadUrl(url);
            return true;
        }
    }

}
