/*
 * Collects a top-up amount, checks it against the minimum in Home_Activity.add_validation, and
 * asks a payment server for a checkout page. The member's id, name and mobile number are loaded
 * from the "id" SharedPreferences in onCreate. The submit handler calls add_wallets only when the
 * amount passes the check. add_wallets posts those values with today's date through Volley, then
 * opens EasewebView with the returned "url" and "rand_id" and the typed amount.
 */
package com.king.playvipclub;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.leandroborgesferreira.loadingbutton.customViews.CircularProgressButton;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class AllInOnePayment extends AppCompatActivity {
    /**
     * id, name and mob are filled in onCreate and sent as form fields by add_wallets.
     */
    String Bankz, qrId, mcc, id, key, name, mob, pageid, upiid, a, amountz, emaild;
    EditText amount;
    ImageView gpay,phonepay,paytm,bank;
    ScrollView upiLayout;
    TextView gpaytext, phonepaytext, paytmtext, banktext, addtxt,textamount;

    SharedPreferences sharedPreferences;
    ProgressDialog pd;
    String gpayz, paytmz, phonez, treez;
    LinearLayout one_layout, two_layout, five_layout, four_layout, fourfifty_layout, fivefifty_layout, sixfifty_layout, sevenfifty_layout, eightfifty_layout, ninefifty_layout, onefifty_layout, twofifty_layout, threefifty_layout, qrLayout;
    LinearLayout seven_layout, eight_layout, nine_layout, ten_layout, six_layout, fifteen_layout, twintyfive_layout, thirdythousand_layout, fiftythousand_layout, tree_layout;
    LinearLayout account_layout, amozan_layout, bank_layout, bhaim_layout, gpay_layout, paytm_layout, phonepay_layout;
    TextView one, two, tree, five, four, fourfifty, fivefifty, sixfifty, sevenfifty, eightfifty, ninefifty, onefifty, twofifty, threefifty;
    TextView seven, eight, nine, ten, six, fifteen, twintyfive, thirdythousand, fiftythousand;
    int one_start_amount, two__start_amount, three_start_amount, five_start_amount, four_start_amount, fiveHoffer_amount, oneHoffer_amount, fourHoffer_amount,twoHoffer_amount,threeHoffer_amount,onefiveHoffer_amount,offeramount;
    int one_end_amount, two_end_amount, three_end_amount,five_end_amount, four_end_amount, seven_start_amount, seven_end_amount, six_start_amount, six_end_amount;
    String onez, twoz, fivez, fourz, ninez, tenz, eightz, sevenz, sixz, fifteenz;
    int eight_start_amount, eight_end_amount, sevenHoffer_amount;
    ImageView tick1, tick2, tick3,tick4, tick5, tick6;
    public int winWalletAmount = 0;
    LinearLayout twinty_layout;
    MaterialCardView qrButton, upiButton;
    TextView twinty;
    int fiftyoffer_amount;

    String twintyz, twintyfivez, thirdythousandz, fiftythousandz, onefiftyz, twofiftyz, threefiftyz;
    String fourfiftyz, fivefiftyz, sixfiftyz, sevenfiftyz, eightfiftyz, ninefiftyz;

    int real_amount;
    private RequestNetwork rn;
    private AlertDialog adv;
    private AlertDialog.Builder d_wait;
    private RequestNetwork.RequestListener _rn_request_listener;
    ProgressDialog dialog;
    CircularProgressButton withDraw;
    long randomTimestamp;

    Snackbar snackbar;
    String upiname = "";
    TextView okay_text,cancel_text;

    MaterialButton submit;
    ImageView back;
    int amt = 0;
    int req_amout = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_in_one_payment);
        getSupportActionBar().hide();
        dialog = new ProgressDialog(this);
        // If a key is missing from the preferences file, the lookup returns "", so a request can
        // still go out with empty member fields.
        sharedPreferences = getSharedPreferences("id", Context.MODE_PRIVATE);
        id = sharedPreferences.getString("id", "");
        name = sharedPreferences.getString("name", "");
        mob = sharedPreferences.getString("mob", "");

        amount = findViewById(R.id.e_amnt);
        submit = findViewById(R.id.add_btn);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int amt = 0;
                // Blank input skips parsing and leaves amt at 0, so it fails the check below
                // whenever the minimum is above 0.
                if (!TextUtils.isEmpty(amount.getText().toString().trim())) {
                    // parseInt accepts only an optional sign and digits within int range, for
                    // example "500". Any other text, or a number above 2147483647, leaves amt 0.
                    try {
                        amt = Integer.parseInt(amount.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        amt = 0;
                    }
                }
                // With a minimum of 100, typing "50" shows the snackbar and sends nothing, while
                // "500" goes on to add_wallets.
                if (amt < Home_Activity.add_validation) {
                    // The snackbar is anchored to layout when that field is set, and otherwise to
                    // the tapped button.
                    snackbar = Snackbar.make(layout != null ? layout : v, "Minimum amount : Rs " + Home_Activity.add_validation, Snackbar.LENGTH_LONG)
                            .setAction("Ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The action closes the snackbar through the field that holds
                                    // the most recently made one.
                                    snackbar.dismiss();
                                }
                            });
                    snackbar.show();
                } else {
                    // add_wallets reads the amount again from the text field instead of using amt.
                    // So typing "0500" passes the check as 500, but "0500" is what gets sent.
                    add_wallets();
                    //API Call
                }
            }
        });
    }
    /**
     * Builds the date as yyyy-MM-dd in the device locale and sends it with the member fields and
     * amount as one POST. The time is formatted only for the log line, so the request carries the
     * date alone.
     */
    public void add_wallets() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat tm = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String date = dt.format(c.getTime());
        Log.d("asd", date + tm.format(c.getTime()));
        StringRequest request = new StringRequest(Request.Method.POST, "https://wallet-host.example/api/pay_eazebuzz.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {


                    Log.e("TAG", "add_wallets: " + response);

                    Log.e("TAG", "logins: " + response);

                    // If the reply is not JSON, or lacks "url" or "rand_id", JSONException sends
                    // control to the catch below, which shows a toast and opens no web view.
                    JSONObject jsonObject = new JSONObject(response);
                    String url = jsonObject.getString("url");
                    String rendome = jsonObject.getString("rand_id");
                    Intent intent = new Intent(AllInOnePayment.this, EasewebView.class);
                    intent.putExtra("payment_url", url);
                    intent.putExtra("rendom", rendome);
                    intent.putExtra("amount", amount.getText().toString().trim());
                    // This screen is not finished, so it stays under the web view. The amount is
                    // passed on as trimmed text, not as a parsed number.
                    startActivity(intent);
                    dialog.dismiss();





                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AllInOnePayment.this, "Internet Speed Slow", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley reports network failures and error HTTP statuses here. The dialog is
                // dismissed and a toast is shown, and nothing else happens.
                dialog.dismiss();

                Toast.makeText(getApplicationContext(), "Internet Speed is Slow", Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> parms = new HashMap<>();
                parms.put("date", date);
                parms.put("p_id", id);
                parms.put("name", name);
                parms.put("mobile", mob);
                parms.put("amount", amount.getText().toString().trim());
                Log.e("TAG", "getParams: " + date);
                Log.e("TAG", "getParams: " + id);
                Log.e("TAG", "getParams: " + name);
                Log.e("TAG", "getParams: " + mob );
                Log.e("TAG", "getParams: " +amount.getText().toString().trim() );
                return parms;
            }
        };
        // A new request queue is created on every call. Volley delivers both listeners on the main
        // thread, which lets them start activities and show toasts directly.
        Volley.newRequestQueue(this).add(request);


    }
    private HashMap<String, Object> fields = new HashMap<>();
    private HashMap<String, Object> innermap = new HashMap<>();
    private Intent intent = new Intent();
    public HashMap<String, Object> map = new HashMap<>();
    AtomicLong order_id;
    private static final int TEZ_REQUEST_CODE = 123;
    private static final String GOOGLE_TEZ_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user";
    private SharedPreferences sp;
    private double size = 0;
    /**
     * layout serves as the snackbar anchor in the submit handler whenever it is set.
     */
    LinearLayout layout,upi_layout;

}
