/*
 * Shows a payment QR image and a UPI ID fetched from the server, lets the user copy the UPI ID,
 * and posts the entered amount and transaction reference back to the server. onCreate binds the
 * views, reads the saved user fields, then starts two independent Retrofit calls: qr_res fills the
 * QR image and stores qrId, and upi_res fills upiText. Pressing the submit button runs check,
 * which validates both inputs, stamps the current date and time, and hands them to request, a
 * Volley POST that closes the screen when the server replies with status "success". qrId is shared
 * state, written by the qr_res callback and read when request builds its parameters.
 */
package com.king.playvipclub;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.leandroborgesferreira.loadingbutton.customViews.CircularProgressButton;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.king.playvipclub.network.APIClient;
import com.king.playvipclub.network.NetworkInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddAmountQrActivity extends AppCompatActivity {
    /**
     * qrId is assigned only inside the qr_res response callback and is read later by the POST
     * parameters in request.
     */
    String id,name,mob,amounts,tids,qrId;
    SharedPreferences sharedPreferences;
    EditText amount,tid;
    CircularProgressButton sub_btn;
    MaterialCardView copyText;
    TextView upiText;
    ImageView qr_image;
    ProgressDialog dialog;
    /**
     * Created lazily on the first submit and reused for later submits; onDestroy stops it only if
     * it exists.
     */
    RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_amount_qr);
        getSupportActionBar().hide();

        // The dialog cannot be dismissed by the user, so it stays up until a qr_res callback or
        // its catch block dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);

        // Missing keys fall back to an empty string, so id, name and mob are never null.
        sharedPreferences = AddAmountQrActivity.this.getSharedPreferences("id", Context.MODE_PRIVATE);
        id = sharedPreferences.getString("id","");
        name = sharedPreferences.getString("name","");
        mob = sharedPreferences.getString("mob","");


        amount = findViewById(R.id.amount);
        sub_btn = findViewById(R.id.sub_btn);
        tid = findViewById(R.id.ids);
        copyText = findViewById(R.id.copyText);
        upiText = findViewById(R.id.upiText);
        qr_image = findViewById(R.id.qr_image);


        sub_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });

        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies whatever upiText shows at tap time, which is the layout's initial text
                // until upi_res has answered.
                clipboard.setText(upiText.getText());
                Toast.makeText(AddAmountQrActivity.this, upiText.getText()+"\nCopy Successfully", Toast.LENGTH_SHORT).show();
            }
        });

        // Both calls are enqueued asynchronously, so they can finish in either order; only the QR
        // fetch is covered by the loading dialog.
        qr_res();
        upi_res();
    }

    public void check() {

        // Because of the short-circuit, the amount is checked first, so with both fields empty
        // only the amount toast appears.
        if (!validatetamount() || !validatetr()){
            return;
        }

        Calendar c = Calendar.getInstance();
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        SimpleDateFormat tm = new SimpleDateFormat("HH:mm",Locale.getDefault());
        // The date and time are formatted from the same Calendar instant, so they always match
        // each other; seconds are dropped.
        String date = dt.format(c.getTime());

        String time = tm.format(c.getTime());
        // The log joins the two parts with no separator, unlike the value sent to the server.
        Log.d("asd", date+time);

        // The reference is sent trimmed, while the amount is read untrimmed later in getParams.
        request(tid.getText().toString().trim(),date + " " + time);

    }

    private boolean validatetr() {
        // Because of trim, input made only of spaces counts as empty and is rejected.
        if (!tid.getText().toString().trim().isEmpty()) {
            return true;
        } else {
            Toast.makeText(AddAmountQrActivity.this, "Please Enter Urt Ref No",Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private boolean validatetamount() {
        if (!amount.getText().toString().trim().isEmpty()) {
            return true;
        } else {
            Toast.makeText(AddAmountQrActivity.this, "Please Enter amount",Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public void qr_res(){
        dialog.show();
        try {
            APIClient.getClient(getApplicationContext(), "apk_file_update.php")
                    .create(NetworkInterface.class).qr().enqueue(new Callback<JsonArray>() {
                @Override
                public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                    if (response.isSuccessful()) {
                        try {
                            dialog.dismiss();

                            // The Gson JsonArray is serialized back to text and re-parsed with
                            // org.json. Only element 0 is used, and an empty array throws a
                            // JSONException that the catch below handles.
                            Log.e("qrImage_res", response.body().toString());
                            String json = new Gson().toJson(response.body());
                            JSONArray jsonArray = new JSONArray(json);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            // optString returns an empty string for a missing key, so a reply
                            // without "status" fails the check below and no image loads.
                            String v = jsonObject.optString("qr");
                            String status = jsonObject.optString("status");
                            qrId = jsonObject.optString("id");

                            // Any status other than "1" leaves the image view with its layout
                            // content.
                            if (status.equals("1")) {

                                // If the URL fails to load, Glide shows the placeholder QR
                                // drawable. Both listener methods return false, so Glide still
                                // applies its normal handling of the result.
                                Glide
                                        .with(AddAmountQrActivity.this)
                                        .load(v)
                                        .error(R.drawable.ic_baseline_qr_code_24)
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                return false;
                                            }
                                        })
                                        .into(qr_image);

                            }

                        } catch (JSONException e) {
                            dialog.dismiss();
                            e.printStackTrace();
                        }
                    } else {
                        // Reached for non-2xx HTTP replies; the dialog must be dismissed here too
                        // or it would stay on screen.
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_LONG).show();
                }

            });
        } catch (Exception e) {
            // This catch only covers exceptions thrown while building the client or enqueuing;
            // network failures arrive in onFailure instead.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Internet Speed Slow", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }

    }

    /**
     * Works like qr_res without the loading dialog, so a slow reply leaves upiText unchanged and
     * nothing blocks the screen.
     */
    public void upi_res(){
        try {
            APIClient.getClient(getApplicationContext(), "apk_file_update.php")
                    .create(NetworkInterface.class).upiID().enqueue(new Callback<JsonArray>() {
                @Override
                public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                    if (response.isSuccessful()) {

                        try {
                            String json = new Gson().toJson(response.body());
                            JSONArray jsonArray = new JSONArray(json);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            // A missing key yields an empty string, which clears upiText.
                            String upiId = jsonObject.optString("upi_id");
                            Log.e("TAG", "onResponse: "+upiId );
                            upiText.setText(upiId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_LONG).show();
                    }
                }
                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Internet Speed Slow", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends a form-encoded POST through the activity's Volley queue; transactionId and date come
     * from check, and the other fields are read when Volley builds the request body.
     */
    public void request(String transactionId, String date) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, "https://backend.example/api/" +
                "update_transaction.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {

                        Log.e("TAG", "request: "+resp );
                        try {
                            JSONObject j = new JSONObject(resp);
                            // getString throws if "status" is absent, and that case ends in the
                            // same toast as a failed status.
                            String status = j.getString("status");

                            // Only an exact "success" closes the screen; any other status keeps
                            // the form so the user can resubmit.
                            if (status.equals("success")) {
                                Toast.makeText(AddAmountQrActivity.this, "Data Save Successfully",Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                Toast.makeText(AddAmountQrActivity.this, "Server Error", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(AddAmountQrActivity.this, "Server Error", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", "onErrorResponse: "+error.getMessage() );
                        Toast.makeText(AddAmountQrActivity.this, "Server Error", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                // The values are read when Volley requests the body, so the amount reflects the
                // field at send time. The user id is re-read from preferences rather than taken
                // from the id field.
                Map<String, String> params = new HashMap<>();

                params.put("user_id", sharedPreferences.getString("id",""));
                params.put("transection_id", transactionId);
                params.put("qr_id", qrId);
                params.put("amount", amount.getText().toString());
                params.put("date_time", date);



                return params;
            }
        };

        if (requestQueue == null) {
            // One queue per activity instance, created on the first submit so that opening the
            // screen without submitting creates none.
            requestQueue = Volley.newRequestQueue(AddAmountQrActivity.this);
        }
        requestQueue.add(stringRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stopping the queue halts its dispatch, so a pending response will not call back into
            // a finished activity through this queue.
            requestQueue.stop();
        }
    }
}
