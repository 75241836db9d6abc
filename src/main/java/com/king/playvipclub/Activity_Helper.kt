/*
 * Holds what every gateway screen shares: a Volley queue made in onCreate, the private "id"
 * preferences, and the keys JSON that getGatewayKey fills from the backend. getGatewayKey must
 * have run its callback before any key getter or request builder is used, because until then keys
 * is an empty object and every getter returns an empty string. The request builders only construct
 * Volley requests or an OkHttp callback with the right params and headers and return them
 * unqueued. The PhonePe status check and the Instamojo token step call back into PaymentActivity
 * for hashing and for the next request.
 */
package com.king.playvipclub

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback

import org.json.JSONObject

/**
 * The base of the gateway checkout: the "id" preferences that the other screens read, the
 * backend's gateway keys, and the requests that PaymentActivity hands its listeners to.
 */
open class Activity_Helper : AppCompatActivity() {
    companion object {
        const val USER_PHONE = "mob"
        const val USER_NAME = "name"
        const val SECURED_HOST = "SECURED_HOST"
        const val GATEWAY_KEY_URL = "https://backend.example/api/gateway_key.php"
        const val CASHFREE_API_VERSION = "2022-09-01"
    }

    /**
     * Null until onCreate runs; getGatewayKey adds through a safe call, so a call made before
     * onCreate adds nothing.
     */
    var mRequestQueue: RequestQueue? = null
    /**
     * Replaced whole by each parsed getGatewayKey response and empty before that; optString gives
     * "" for any key the response lacks.
     */
    private var keys = JSONObject()

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        mRequestQueue = Volley.newRequestQueue(this)
    }

    /**
     * Every read and write uses the same private "id" file that AmountActivity and EasewebView
     * read for id, name and mob; a missing key gives null.
     */
    fun getShared(key: String): String? = getSharedPreferences("id", Context.MODE_PRIVATE).getString(key, null)

    /**
     * Parses the stored string; a missing value or one such as "12.5" or "abc" gives 0.
     */
    fun getSharedInt(key: String): Int = getShared(key)?.toIntOrNull() ?: 0

    /**
     * apply() writes to disk later, but later getShared calls see the value at once; a null value
     * removes the key.
     */
    fun putShared(key: String, value: String?) {
        getSharedPreferences("id", Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    fun sendToast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    fun log(message: String?) {
        Log.e("PaymentActivity", message.toString())
    }

    /**
     * Hands back sts "success", the extra that UpiDirectAddmoneys checks, ignoring case, before it
     * closes itself.
     */
    fun finshNow() {
        setResult(RESULT_OK, Intent().putExtra("sts", "success"))
        finish()
    }

    /** Loads the gateway name and keys from the backend, then runs onLoaded. */
    fun getGatewayKey(onLoaded: () -> Unit) {
        // A network error, a body that is not JSON and a response without "gateway" all toast and
        // finish the screen without running onLoaded.
        val request = StringRequest(GATEWAY_KEY_URL, { response ->
            try {
                // keys is replaced before "gateway" is read, so a response lacking it still leaves
                // its keys in place while the screen closes.
                keys = JSONObject(response)
                putShared("gateway", keys.getString("gateway"))
            } catch (e: Exception) {
                sendToast(getString(R.string.something_went_wrong))
                finish()
                return@StringRequest
            }
            // Outside the try, so an exception thrown by onLoaded is not turned into the error
            // toast.
            onLoaded()
        }, {
            sendToast(getString(R.string.something_went_wrong))
            finish()
        })
        mRequestQueue?.add(request)
    }

    fun getRAZORPAY_KEY(): String = keys.optString("razorpay_key")
    fun getRAZORPAY_SALT(): String = keys.optString("razorpay_salt")
    fun getPAYUMONEY_KEY(): String = keys.optString("payumoney_key")
    fun getPAYUMONEY_SALT(): String = keys.optString("payumoney_salt")
    fun getINSTAMOJO_CLIENT_ID(): String = keys.optString("instamojo_client_id")
    fun getINSTAMOJO_CLIENT_SECRET(): String = keys.optString("instamojo_client_secret")
    fun getPHONEPAY_MERCHANT_ID(): String = keys.optString("phonepay_merchant_id")
    fun getPHONEPAY_SALT(): String = keys.optString("phonepay_salt")
    fun getPHONEPAY_SALT_INDEX(): String = keys.optString("phonepay_salt_index")
    fun getCASHFREE_CLIENT_ID(): String = keys.optString("cashfree_client_id")
    fun getCASHFREE_CLIENT_SECRET(): String = keys.optString("cashfree_client_secret")
    fun getCCAVENUE_ACCESS_CODE(): String = keys.optString("ccavenue_access_code")
    fun getCCAVENUE_MERCHANT_ID(): String = keys.optString("ccavenue_merchant_id")

    /**
     * Sends the payment record as form params; user_id falls back to "" and amount comes from
     * pa_amt through getSharedInt, so a missing or non-integer amount is sent as "0". Volley calls
     * getParams when it builds the body, so the preferences are read at send time, not when the
     * request is built.
     */
    fun onSuccessfulPaymentRequest(
        url: String, paymentId: String, date: String, time: String,
        listener: Response.Listener<String>, errorListener: Response.ErrorListener
    ): StringRequest = object : StringRequest(Method.POST, url, listener, errorListener) {
        override fun getParams(): Map<String, String> = mapOf(
            "user_id" to (getShared("id") ?: ""),
            "amount" to getSharedInt("pa_amt").toString(),
            "payment_id" to paymentId,
            "date" to date,
            "time" to time
        )
    }

    /**
     * Built anew on every call from the current keys, so the headers hold whatever keys
     * getGatewayKey last loaded.
     */
    private fun cashfreeHeaders(): MutableMap<String, String> = mutableMapOf(
        "x-client-id" to getCASHFREE_CLIENT_ID(),
        "x-client-secret" to getCASHFREE_CLIENT_SECRET(),
        "x-api-version" to CASHFREE_API_VERSION
    )

    /**
     * Posts body as JSON with the client id, secret and API version headers.
     */
    fun cashfreeOrderRequest(
        url: String, body: JSONObject, activity: Activity,
        listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener
    ): JsonObjectRequest = object : JsonObjectRequest(Method.POST, url, body, listener, errorListener) {
        override fun getHeaders(): MutableMap<String, String> = cashfreeHeaders()
    }

    /**
     * The same three headers on a GET; the order being checked travels only in url.
     */
    fun onPaymentVerifyRequest(
        url: String, activity: Activity,
        listener: Response.Listener<String>, errorListener: Response.ErrorListener
    ): StringRequest = object : StringRequest(Method.GET, url, listener, errorListener) {
        override fun getHeaders(): MutableMap<String, String> = cashfreeHeaders()
    }

    fun checkPhonePeStatusRequest(
        url: String, activity: PaymentActivity,
        listener: Response.Listener<String>, errorListener: Response.ErrorListener
    ): StringRequest = object : StringRequest(Method.GET, url, listener, errorListener) {
        // X-VERIFY is sha256 of the part of url after "/apis/hermes" plus the salt, then "###" and
        // the salt index. With url ".../apis/hermes/pg/v1/status/M1/T1", salt S and index 1 it is
        // sha256("/pg/v1/status/M1/T1" + S) + "###1". If url lacks the marker, substringAfter
        // returns the whole url and that is hashed.
        override fun getHeaders(): MutableMap<String, String> {
            val path = url.substringAfter("/apis/hermes")
            return mutableMapOf(
                "Content-Type" to "application/json",
                "X-VERIFY" to activity.sha256(path + getPHONEPAY_SALT()) + "###" + getPHONEPAY_SALT_INDEX(),
                "X-MERCHANT-ID" to getPHONEPAY_MERCHANT_ID()
            )
        }
    }

    fun phonepaySdk2Request(
        url: String, body: JSONObject, checksum: String,
        listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener
    ): JsonObjectRequest = object : JsonObjectRequest(Method.POST, url, body, listener, errorListener) {
        // The caller computes the checksum and it is sent unchanged; X-VERIFY is the only header
        // set here.
        override fun getHeaders(): MutableMap<String, String> = mutableMapOf("X-VERIFY" to checksum)
    }

    /** Reads the Instamojo access token and goes on to the payment request. */
    fun instamojoTokenCallback(activity: PaymentActivity, amt: String): Callback = object : Callback {
        // OkHttp calls this on its own thread, so the toast and finish are moved to the UI thread.
        override fun onFailure(call: Call, e: IOException) {
            runOnUiThread {
                sendToast(getString(R.string.something_went_wrong))
                finish()
            }
        }

        override fun onResponse(call: Call, response: okhttp3.Response) {
            val token = response.body?.string()?.let { JSONObject(it).optString("access_token") }
            // A missing body, a missing access_token and an empty one all take the same error
            // path.
            if (token.isNullOrEmpty()) {
                runOnUiThread {
                    sendToast(getString(R.string.something_went_wrong))
                    finish()
                }
            } else {
                // Runs on the OkHttp thread, not the UI thread, so instamojoMakeRequest must not
                // touch views directly.
                activity.instamojoMakeRequest(amt, token)
            }
        }
    }

    fun phonepayWebChromeClient(): WebChromeClient = object : WebChromeClient() {
        // Returning true marks the message as handled; each console line of the page goes to the
        // error log under the PaymentActivity tag.
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            log(consoleMessage.message())
            return true
        }
    }

    fun phonepaySuccessFlow(activity: PaymentActivity) {
        // checkPhonePeStatus always runs on the UI thread, whatever thread calls this.
        activity.runOnUiThread { activity.checkPhonePeStatus() }
    }

    /**
     * Launch and success take one path: both only check the status.
     */
    fun handlePhonePeLaunch(activity: PaymentActivity) = phonepaySuccessFlow(activity)
}
