/*
 * Subclasses supply only onAmount. This base reads id, name and mob from the "id" preferences,
 * checks the typed amount on each tap, and offers openPaymentPage, which creates a backend order
 * and opens a gateway screen with its extras. The minimum is read from Home_Activity's static
 * field at each tap, so it is whatever the settings call last stored, or 0 before any answer
 * arrives.
 */
package com.king.playvipclub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.king.playvipclub.network.APIClient;
import com.king.playvipclub.network.NetworkInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The amount screens that AddMoneyActivity opens: an amount held to Home_Activity.add_validation,
 * as AllInOnePayment holds it, then handed to onAmount.
 */
public abstract class AmountActivity extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    String id, name, mob;
    EditText amount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_in_one_payment);
        getSupportActionBar().hide();
        sharedPreferences = getSharedPreferences("id", Context.MODE_PRIVATE);
        // Empty strings when the preferences lack them; they are passed on as they are.
        id = sharedPreferences.getString("id", "");
        name = sharedPreferences.getString("name", "");
        mob = sharedPreferences.getString("mob", "");

        amount = findViewById(R.id.e_amnt);
        findViewById(R.id.add_btn).setOnClickListener(v -> {
            // Empty text, or text that is not an int such as "12.5" or "99999999999" (past
            // Integer.MAX_VALUE), counts as 0 and is refused unless the minimum is 0 or below.
            int amt = 0;
            String text = amount.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                try {
                    amt = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    amt = 0;
                }
            }
            if (amt < Home_Activity.add_validation) {
                Snackbar.make(v, "Minimum amount : Rs " + Home_Activity.add_validation, Snackbar.LENGTH_LONG).show();
            } else {
                // Passes the trimmed text, not amt, so "0250" reaches onAmount as typed.
                onAmount(text);
            }
        });
    }

    abstract void onAmount(String amt);

    /** Asks the backend for an order of amt through gateway type and opens its payment page. */
    void openPaymentPage(String amt, String type, Class<?> screen, ActivityResultLauncher<Intent> launcher) {
        APIClient.getClient(getApplicationContext(), "create_order.php")
                .create(NetworkInterface.class).createOrder(id, amt, type).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful() || response.body() == null || !response.body().has("url")) {
                    Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_LONG).show();
                    return;
                }
                // The page receives the order's url and id, the gateway type and the user's
                // details under the names nme, mob and mt.
                Intent i = new Intent(AmountActivity.this, screen)
                        .putExtra("url", response.body().get("url").getAsString())
                        .putExtra("type", type)
                        .putExtra("orderId", response.body().get("orderId").getAsString())
                        .putExtra("id", id)
                        .putExtra("nme", name)
                        .putExtra("mob", mob)
                        .putExtra("mt", amt);
                // With a launcher the page's result comes back to the caller; without one the page
                // is only started and its result is never seen here.
                if (launcher != null) {
                    launcher.launch(i);
                } else {
                    startActivity(i);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_LONG).show();
            }
        });
    }
}
