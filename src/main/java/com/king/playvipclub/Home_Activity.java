/*
 * Opens AddMoneyActivity from the add_money button and fetches settings.php once each time it is
 * created. The two public static fields are the only place the settings live: add_validation is
 * the minimum AmountActivity enforces and addmoney2 is the notice text. Both keep their defaults,
 * 0 and "", until a successful answer arrives, and a failed call leaves the last values in place.
 */
package com.king.playvipclub;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.king.playvipclub.network.APIClient;
import com.king.playvipclub.network.NetworkInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher. Loads the backend's settings that the deposit screens read: the minimum deposit
 * and the add-money notice.
 */
public class Home_Activity extends AppCompatActivity {
    public static String addmoney2 = "";
    public static int add_validation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.add_money).setOnClickListener(v -> startActivity(new Intent(this, AddMoneyActivity.class)));

        APIClient.getClient(getApplicationContext(), "settings.php")
                .create(NetworkInterface.class).settings().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A non-2xx status or an empty body only toasts; the old values stay.
                if (response.isSuccessful() && response.body() != null) {
                    add_validation = response.body().get("add_validation").getAsInt();
                    addmoney2 = response.body().get("addmoney2").getAsString();
                } else {
                    Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_LONG).show();
            }
        });
    }
}
