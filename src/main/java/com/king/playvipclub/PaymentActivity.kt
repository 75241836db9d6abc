/*
 * Runs a single wallet top-up through one of several payment gateways and credits the locally
 * stored balance when the payment succeeds. onCreate prepares the WebView and reads the amount
 * extra, then startPayment picks a gateway from the stored "gateway" preference; each gateway path
 * opens an SDK screen, loads a checkout page into the WebView, or opens a Custom Tab. Every
 * successful path ends in onSuccessfulPayment, which reports the payment to the app backend and
 * adds pa_amt to Balance. Shared preferences carry state across returns to the activity: pa_amt
 * holds the pending amount, mtid holds the PhonePe transaction id that onResume and onNewIntent
 * check, and IS_PHONEPE decides how launchActivity reads a result. Almost every path, success or
 * failure, ends by calling finshNow.
 */
package com.king.playvipclub

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.webkit.JsResult
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.cashfree.pg.api.CFPaymentGatewayService
import com.cashfree.pg.base.exception.CFException
import com.cashfree.pg.core.api.CFSession
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback
import com.cashfree.pg.core.api.utils.CFErrorResponse
import com.cashfree.pg.core.api.webcheckout.CFWebCheckoutPayment
import com.cashfree.pg.ui.api.upi.intent.CFUPIIntentCheckout
import com.cashfree.pg.ui.api.upi.intent.CFUPIIntentCheckoutPayment
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.checkoutpro.PayUCheckoutPro
import com.payu.custombrowser.Bank
import com.payu.custombrowser.PayUWebChromeClient
import com.payu.ui.model.listeners.PayUCheckoutProListener
import com.payu.ui.model.listeners.PayUHashGenerationListener
import com.phonepe.intent.sdk.api.B2BPGRequest
import com.phonepe.intent.sdk.api.B2BPGRequestBuilder
import com.phonepe.intent.sdk.api.PhonePe
import com.phonepe.intent.sdk.api.PhonePeInitException
import com.phonepe.intent.sdk.api.models.PhonePeEnvironment
import com.playgoldmaster.MyJavaScriptInterface
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import com.razorpay.RazorpayClient
import com.razorpay.RazorpayException

import java.io.IOException
import java.net.URLEncoder
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.spec.X509EncodedKeySpec
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

import javax.crypto.Cipher

import kotlin.text.Charsets

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the Razorpay result listener, the Cashfree checkout callback and the web-intent
 * interface, so results from all of these gateways come back into this one activity.
 */
class PaymentActivity : Activity_Helper(),
    PaymentResultListener, CFCheckoutResponseCallback, MyJavaScriptInterface.CFWebIntentInterface {
    /**
     * Filled from the p_id extra in onCreate.
     */
    private var p_id: String?=null
    /**
     * Hidden once a checkout page has been handed to the WebView.
     */
    private lateinit var progress: LinearLayout
    /**
     * Hosts the Cashfree, CCAvenue, Instamojo and PhonePe pages; onCreate configures it and
     * attaches the JavaScript bridge.
     */
    private lateinit var paymentWebview: WebView
    /**
     * Common end point for every gateway. It posts the gateway's payment reference together with
     * the current date and time to the backend, and only a "success" result from the backend
     * updates the local balance. Every response, including failures, finishes the activity.
     */
    fun onSuccessfulPayment(razorpay_payment_id: String) {

        val c = Calendar.getInstance()

        // The date and time come from the device clock in the default locale, giving values shaped
        // like 2-digit-month dates and 24-hour "HH:mm" times such as 09:05.
        val dt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val tm = SimpleDateFormat("HH:mm", Locale.getDefault())
        val date = dt.format(c.time)
        val time = tm.format(c.time)


        // SECURED_HOST is written in onCreate, so this always points at the add_money.php endpoint
        // on that host.
        val url: String = getShared(SECURED_HOST) + "add_money.php"

        val responseListener: Response.Listener<String> = Response.Listener { response ->
            log(response)
            // The response must be a JSON object with a "result" field; a body that is not JSON
            // throws inside the listener.
            val jsonObject = JSONObject(response)
            if (jsonObject.getString("result") == "success") {
                // The pending amount stored by startPayment is added to the stored balance; for
                // example, Balance 100 plus pa_amt 250 stores "350".
                val finalBalance = getSharedInt("Balance") + getSharedInt("pa_amt")
                putShared("Balance", finalBalance.toString())
                // Clearing mtid and resetting pa_amt to 0 means a later status check or credit has
                // no transaction to match and adds nothing.
                putShared("mtid", "")
                putShared("pa_amt", "0")
                sendToast(getString(R.string.Transaction_Succesful))
                finshNow()
            } else {
                sendToast(jsonObject.getString("msg"))
                finshNow()
            }
        }

        // A network or server error also finishes the activity, so the user is never left on a
        // blank payment screen.
        val errorListener =
            Response.ErrorListener {
                sendToast(getString(R.string.something_went_wrong))
                finshNow()
            }

        // The payment reference, date and time are passed to the onSuccessfulPaymentRequest
        // helper, which builds the actual request.
        val stringRequest: StringRequest =
            onSuccessfulPaymentRequest(url, razorpay_payment_id, date, time, responseListener, errorListener)
        // If the queue is null, nothing is sent and the activity stays open.
        if (mRequestQueue != null) {
            mRequestQueue!!.add(stringRequest)
        }
    }

    /**
     * Builds the PayU payment hash from the payment fields joined by "|", followed by the literal
     * tokens udf1 to udf10 and the salt. The result is a lowercase hex SHA-512 digest, 128
     * characters long. Only the part before the salt is logged.
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun generateHashFromSDK(input: PayUPaymentParams, salt: String): String {

        val hashSequence =
            input.key + "|" + input.transactionId + "|" + input.amount + "|" + input.productInfo + "|" +
                    input.firstName + "|" + input.email + "|udf1|udf2|udf3|udf4|udf5|udf6|udf7|udf8|udf9|udf10|" + salt
        // The salt is left out of the log
        log("generateHashFromSDK: ${hashSequence.removeSuffix(salt)}")
        val algorithm = "SHA-512"

        val messageDigest = MessageDigest.getInstance(algorithm)
        val hashData = messageDigest.digest(hashSequence.toByteArray(Charsets.UTF_8))

        // Each byte is formatted as two hex digits; the formatter treats negative bytes as
        // unsigned, so 64 digest bytes always give 128 characters.
        return hashData.joinToString("") { byte -> "%02x".format(byte) }
    }

    /**
     * Hashes a string that PayU has already assembled by appending the salt and taking SHA-512 as
     * lowercase hex. A null input is concatenated as the text "null".
     */
    fun generateHashFromSDK2(input: String?, salt: String): String {

        val hashSequence = input + salt
        // The salt is left out of the log
        log("generateHashFromSDK: $input")
        val algorithm = "SHA-512"

        val messageDigest = MessageDigest.getInstance(algorithm)
        val hashData = messageDigest.digest(hashSequence.toByteArray(Charsets.UTF_8))

        return hashData.joinToString("") { byte -> "%02x".format(byte) }
    }

    var vResponse : String? = null
    /**
     * The Razorpay amount in the smallest currency unit, set in razorpay().
     */
    var amount: Int = 0
    /**
     * The pending amount as received, set by startPayment; get_RSA_key reads this field rather
     * than a parameter.
     */
    private  var amt: String?=null


    /**
     * Creates a Razorpay order on a background thread and then opens the Razorpay checkout with
     * that order. The outcome arrives through onPaymentSuccess or onPaymentError.
     */
    private fun razorpay(amt: String){

        val checkout = Checkout()
        // Razorpay takes the amount in the smallest unit, so "250" becomes 25000. A value that is
        // not a whole number throws here, before the try block.
        amount = amt.toInt() * 100



        checkout.setImage(R.drawable.pgm)
        try {
            val razorpay = RazorpayClient(getRAZORPAY_KEY(), getRAZORPAY_SALT())
            val orderRequest: JSONObject = JSONObject()
            // The receipt is "txn_" followed by a 12-digit yyMMddHHmmss timestamp.
            orderRequest.put(
                "receipt", "txn_" + SimpleDateFormat(
                    "yyMMddHHmmss",
                    Locale.getDefault()
                ).format(Date())
            )
            orderRequest.put("currency", "INR")
            orderRequest.put("amount", amount.toString())
            // Order creation is a blocking network call, and Android forbids network calls on the
            // main thread, so it runs on a new thread.
            Thread(Runnable {
                try {
                    val order = razorpay.orders.create(orderRequest)
                    log("run: $order")
                    // The same JSON object is reused as the checkout options. After the order
                    // exists, it gains the returned order id, display fields, the prefilled phone
                    // number and a retry policy of up to 4 attempts.
                    orderRequest.put("order_id", order.toJson().getString("id"))
                    orderRequest.put("notes.shopping_order_id", amount.toString())
                    orderRequest.put("name", "Shop")
                    orderRequest.put("image", "https://shop.example//images/logo.jpeg")
                    orderRequest.put("theme.color", "#0E74BC")
                    orderRequest.put("prefill.contact", getShared(USER_PHONE))
                    val retryObj = JSONObject()
                    retryObj.put("enabled", true)
                    retryObj.put("max_count", 4)
                    orderRequest.put("retry", retryObj)
                    // Opened from the worker thread. Only RazorpayException and JSONException are
                    // caught there; the outer catch covers only client creation and the first
                    // puts.
                    checkout.open(this@PaymentActivity, orderRequest)
                } catch (e: RazorpayException) {
                    e.printStackTrace()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }).start()
        } catch (e: Exception) {
            log("Error in starting Razorpay Checkout $e")
        }
    }


    /**
     * Opens PayU CheckoutPro for the amount. The transaction id is the current time in
     * milliseconds, and the email address is built from the stored phone number. PayU calls back
     * into the listener below for the result and for each hash it needs.
     */
    private fun payUMoney(amt: String) {
                val payUPaymentParams: PayUPaymentParams = PayUPaymentParams.Builder()
                    .setAmount(amt)
                    .setKey(getPAYUMONEY_KEY())
                    .setProductInfo("Product")
                    .setPhone(getShared(USER_PHONE))
                    .setTransactionId(System.currentTimeMillis().toString())
                    .setFirstName(getShared(USER_NAME))
                    .setEmail(getShared(USER_PHONE) + "@gmail.com")
                    .setSurl("https://payuresponse.firebaseapp.com/success")
                    .setFurl("https://payuresponse.firebaseapp.com/failure")
                    .build()

                PayUCheckoutPro.open(
                    this, payUPaymentParams, object : PayUCheckoutProListener {
                        override fun onPaymentSuccess(response: Any) {

                            // The success payload is treated as a map. Its payuResponse and
                            // merchantResponse values are joined with a comma and sent to the
                            // backend as the payment reference.
                            val result: HashMap<String,Any> = response as HashMap<String, Any>
                            val payuResponse = result["payuResponse"]
                            val merchantResponse = result["merchantResponse"]
                            onSuccessfulPayment(payuResponse.toString() + "," + merchantResponse.toString())
                        }

                        // Failure, cancellation and SDK errors all show a message and finish the
                        // activity without touching the balance.
                        override fun onPaymentFailure(response: Any) {
                            val result: HashMap<String,Any> = response as HashMap<String, Any>
                            val payuErrorResponse = result["payuResponse"]
                            val merchantErrorResponse = result["merchantResponse"]
                            sendToast("Payment Failed: $payuErrorResponse $merchantErrorResponse")
                            finshNow()
                        }

                        override fun onPaymentCancel(isTxnInitiated: Boolean) {
                            sendToast("Payment Canceled")
                            finshNow()
                        }

                        override fun onError(errorResponse: ErrorResponse) {
                            // Falls back to the generic error string when the SDK gives no
                            // message.
                            val errorMessage: String =
                                if (!errorResponse.getErrorMessage().isNullOrEmpty()
                                ) errorResponse.getErrorMessage()!! else resources.getString(R.string.something_went_wrong)
                            sendToast(errorMessage)
                            finshNow()
                        }

                        // Installs the PayU chrome client for the bank page; bank is cast with !!,
                        // so a null bank throws.
                        override fun setWebViewProperties(webView: WebView?, bank: Any?) {
                            //For setting webview properties, if any.
                            if (webView != null) {
                                webView.setWebChromeClient(
                                    CheckoutProWebChromeClient(
                                        (bank as Bank?)!!
                                    )
                                )
                            }
                        }

                        // PayU asks for one hash at a time. It sends the string to sign under
                        // "hashString" and the name the hash must be returned under as "hashName".
                        override fun generateHash(
                            valueMap: HashMap<String?, String>,
                            hashGenerationListener: PayUHashGenerationListener
                        ) {
                            // If either key is missing, the listener is never called back for this
                            // request.
                            if (valueMap.containsKey("hashString") && valueMap.containsKey("hashName")) {
                                val hashData: String? = valueMap["hashString"]
                                val hashName: String? = valueMap["hashName"]

                                log("generateHash: $hashData")
                                log("generateHash: $hashName")

                                // The salt is appended to PayU's string, which is then SHA-512
                                // hashed.
                                val hash0 = generateHashFromSDK2(hashData, getPAYUMONEY_SALT())
                                val hash = hash0.lowercase(Locale.getDefault())
                                log("generateHash: $hash")
                                if (!TextUtils.isEmpty(hash)) {
                                    val hashMap: HashMap<String, String> = HashMap<String, String>()
                                    // The reply holds a single entry keyed by the requested hash
                                    // name.
                                    hashMap[hashName!!] = hash
                                    hashGenerationListener.onHashGenerated(hashMap)
                                }
                            }
                        }
                    })
    }

    /**
     * Stores the amount both in the amt field, which the CCAvenue path reads, and in the pa_amt
     * preference, which onSuccessfulPayment adds to the balance. It then dispatches on the stored
     * gateway name.
     */
    private fun startPayment(amt: String) {
        log(amt)
        log(getShared("gateway"))
        this.amt = amt
        putShared("pa_amt", amt)
        // A gateway name that is not listed, or a missing one, starts nothing.
        when (getShared("gateway")) {
            "payumoney" -> payUMoney(amt)
            "razorpay" -> razorpay(amt)
            "ccavenue" -> ccavenue(amt)
            "cashfree" -> cashfree(amt)
            "phonepay" -> phonepayWeb(amt)
            "instamojo" -> instamojo(amt)
        }
    }

    /**
     * Creates a Cashfree order over the REST API and renders the returned payment session in the
     * WebView through renderCashfree. The order request itself is built by cashfreeOrderRequest.
     */
    fun cashfree(amt: String) {
        val jsonRequest = JSONObject()
        var orderId :String?= null

        try {
            // The order id is "shop_" followed by the current time in milliseconds, and it is
            // reused in the return URL below.
            orderId = "shop_${System.currentTimeMillis()}"
            jsonRequest.put("order_id", orderId)
            // The amount is sent with two decimals appended, so "250" becomes "250.00".
            jsonRequest.put("order_amount", "$amt.00")
            jsonRequest.put("order_currency", "INR")

            val customerDetails = JSONObject()
            // Customer id, email and the +91-prefixed phone number are all derived from the stored
            // phone number.
            customerDetails.put("customer_id", "USER${getShared(USER_PHONE)}")
            customerDetails.put("customer_name", getShared(USER_NAME))
            customerDetails.put("customer_email", "${getShared(USER_PHONE)}@shopmail.example")
            customerDetails.put("customer_phone", "+91${getShared(USER_PHONE)}")

            jsonRequest.put("customer_details", customerDetails)

            val orderMeta = JSONObject()
            // The return URL carries the same order id as a query parameter.
            orderMeta.put("return_url", "https://shop.example/zebra_cross/NBIFui67523/handle_gateway.php?order_id=$orderId")
            jsonRequest.put("order_meta", orderMeta)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val url = "https://api.cashfree.com/pg/orders"



        val responseListener = Response.Listener<JSONObject> { response ->
            try {
                    val orderId = response.getString("order_id")
                    // Only payment_session_id is used; the order id read here is not passed on.
                    val paymentSessionId = response.getString("payment_session_id")
                    renderCashfree(paymentSessionId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // An order creation error is only logged, and the activity stays open.
        val errorListener = Response.ErrorListener { error ->
            error.printStackTrace()
        }

        val jsonObjectRequest: JsonObjectRequest = cashfreeOrderRequest(url, jsonRequest, this@PaymentActivity, responseListener, errorListener
        )
        if (mRequestQueue != null) {
            mRequestQueue!!.add(jsonObjectRequest)
        }
    }

    /**
     * Razorpay success. The payment id becomes the reference sent to the backend; a null id only
     * shows an error and does not finish the activity.
     */
    override fun onPaymentSuccess(s: String?) {
        log("onPaymentSuccess: $s")
        if(s!=null) {
            onSuccessfulPayment(s)
        } else sendToast(getString(R.string.something_went_wrong))
    }

    /**
     * Razorpay failure shows the gateway's message and finishes.
     */
    override fun onPaymentError(errorCode: Int, s: String?) {
        log("onPaymentError: $s")
        sendToast(s)
        finshNow()
    }

    /**
     * Starts a Cashfree UPI intent payment in production mode for an existing order and session.
     * CFException from building the session or paying is caught and logged.
     */
    @Throws(com.cashfree.pg.core.api.exception.CFException::class)
    fun doUPIIntentCheckoutPayment(orderID: String, sessionId: String) {
        try{
            val session = CFSession.CFSessionBuilder()
                .setEnvironment(CFSession.Environment.PRODUCTION)
                .setPaymentSessionID(sessionId).setOrderId(orderID)
                .build()


            val cfupiIntentCheckout: CFUPIIntentCheckout? =
                CFUPIIntentCheckout.CFUPIIntentBuilder().build()
            val cfupiIntentCheckoutPayment: CFUPIIntentCheckoutPayment =
                CFUPIIntentCheckoutPayment.CFUPIIntentPaymentBuilder().setSession(session).setCfUPIIntentCheckout(cfupiIntentCheckout).build()

            val gpsService = CFPaymentGatewayService.getInstance()
            gpsService.doPayment(this, cfupiIntentCheckoutPayment)
        }catch (e: CFException){
            e.printStackTrace()
        }
    }
    /**
     * Starts the Cashfree web checkout for an existing order and session. Unlike
     * doUPIIntentCheckoutPayment, it lets CFException propagate to the caller.
     */
    @Throws(com.cashfree.pg.core.api.exception.CFException::class)
    fun openCashfree(orderID: String, sessionId: String) {
        val cfSession =
            CFSession.CFSessionBuilder()
                .setEnvironment(CFSession.Environment.PRODUCTION)
                .setPaymentSessionID(sessionId).setOrderId(orderID)
                .build()

        val cfCheckout =
            CFWebCheckoutPayment.CFWebCheckoutPaymentBuilder().setSession(cfSession).build()

        val gpsService = CFPaymentGatewayService.getInstance()
        gpsService.doPayment(this, cfCheckout)
    }

    // Loads the Cashfree web checkout for the given session into the WebView
    fun renderCashfree(paymentSessionId: String) {
        // The session id is inserted into the script. redirectTarget '_self' keeps the gateway's
        // redirects inside this same WebView.
        val htmlContent = """
    <html>
    <body>
        <script src='https://ajax.googleapis.com/ajax/libs/jquery/3.7.1/jquery.min.js'></script>
        <script src='https://sdk.cashfree.com/js/v3/cashfree.js'></script>
        <script>
            document.addEventListener('DOMContentLoaded', function() {
                const cashfree = Cashfree({mode: 'production'}); // or 'test' if you want to use the test mode
                let checkoutOptions = {paymentSessionId: '$paymentSessionId', redirectTarget: '_self'};
                cashfree.checkout(checkoutOptions);
            });
        </script>
    </body>
    </html>
""".trimIndent()
        progress.visibility = View.GONE
        // The page is loaded from a data string, so it has no origin of its own; the scripts come
        // from their absolute URLs.
        paymentWebview.loadData(htmlContent, "text/html", "UTF-8")
    }

    /**
     * Registered as a property initializer because registerForActivityResult must run before the
     * activity is started. When the UPI app launched by openApp returns, the page's
     * window.showVerifyUI function is called, whatever the result code.
     */
    private val cashfreeLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        paymentWebview.evaluateJavascript("window.showVerifyUI()") { result ->
           log(result)
        }
    }




    /**
     * Cashfree callback that checks the order status. Only status PAID, compared ignoring case,
     * leads to onSuccessfulPayment with cf_order_id. Any other status, or a parse error, does
     * nothing.
     */
    override fun onPaymentVerify(orderId: String?) {

        val url = "https://sandbox.cashfree.com/pg/orders/$orderId"

        val responseListener: Response.Listener<String> = Response.Listener { response ->
            try {
                val jsonObject = JSONObject(response)
                if (jsonObject.has("order_status")&&jsonObject.getString("order_status").equals("PAID",true)) {
                    val cf_order_id = jsonObject.getString("cf_order_id")
                    onSuccessfulPayment(cf_order_id)
                }
            } catch (e: Exception) {
            }
        }

        // On a network error, the same status request is issued again by calling this method once
        // more.
        val errorListener = Response.ErrorListener { error -> onPaymentVerify(orderId) }

        val stringRequest: StringRequest =
            onPaymentVerifyRequest(url, this@PaymentActivity, responseListener, errorListener)
        if (mRequestQueue != null) {
            mRequestQueue!!.add(stringRequest)
        }
    }

    /**
     * Cashfree failure. The error response is dereferenced with !!, its message is shown and the
     * activity finishes.
     */
    override fun onPaymentFailure(cfErrorResponse: CFErrorResponse?, orderID: String?) {
        sendToast(cfErrorResponse!!.message)
        finshNow()
    }

    override fun getAppList(link: String?): List<ResolveInfo> {
        val shareIntent = Intent(Intent.ACTION_VIEW)
        shareIntent.data = Uri.parse(link)
        return ArrayList(packageManager.queryIntentActivities(shareIntent, 0))
    }

    /**
     * The application label is cast to String.
     */
    override fun getAppName(pkg: ApplicationInfo?): String {
        return packageManager.getApplicationLabel(pkg!!) as String
    }
    /**
     * Called through the JavaScript bridge, whose calls arrive on a background thread, so
     * launching is moved to the UI thread. The value "others.upiapp" shows a chooser; any other
     * value pins the intent to that package. Both are launched through cashfreeLauncher.
     */
    override fun openApp(
        appPkg: String?,
        url: String?
    ) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        runOnUiThread {
            if ("others.upiapp" == appPkg) {
                val chooser = Intent.createChooser(intent, "Pay with")
                cashfreeLauncher.launch(chooser)
            } else {
                intent.setPackage(appPkg)
                cashfreeLauncher.launch(intent)
            }
        }
    }

    /**
     * Order id for CCAvenue, set in ccavenue().
     */
    var ORDER_ID = ""
    /**
     * Both the redirect and cancel URLs are sent URL-encoded in the CCAvenue form.
     */
    var REDIRECT_URL = "https://shop.example/home/ccavResponseHandler"
    var CANCEL_URL = "https://shop.example/home/ccavResponseHandler"
    /**
     * Chooses between loading Instamojo's longurl in the WebView and calling createInstamojoOrder.
     */
    val openInstamojoInWebView = true
    /**
     * The same path that is hashed into the PhonePe checksums below.
     */
    var apiEndPoint = "/pg/v1/pay"
    /**
     * Holds the last RSA-encrypted CCAvenue payload.
     */
    var encVal: String? = null
    /**
     * The amt parameter is not forwarded; get_RSA_key encrypts the amt field that startPayment set
     * before dispatching here.
     */
    fun ccavenue(amt: String) {
        ORDER_ID = System.currentTimeMillis().toString()
        RenderView()
    }

    /**
     * Step one of Instamojo: requests an OAuth token with the client_credentials grant. The reply
     * is handled by instamojoTokenCallback, which is given this activity and the amount.
     */
    fun instamojo(amt:String) {
        Thread {
            try {
                val client = OkHttpClient()
                val mediaType = "application/x-www-form-urlencoded".toMediaTypeOrNull()
                val body =
                    ("grant_type=client_credentials&client_id=${getINSTAMOJO_CLIENT_ID()}&client_secret=${getINSTAMOJO_CLIENT_SECRET()}").toRequestBody(
                        mediaType
                    )
                val request = Request.Builder()
                    .url("https://api.instamojo.com/oauth2/token/")
                    .post(body)
                    .addHeader("accept", "application/json")
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .build()

                // enqueue is already asynchronous, so the surrounding thread only wraps building
                // the request.
                client.newCall(request).enqueue(instamojoTokenCallback(this@PaymentActivity, amt))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * Step two of Instamojo: creates a payment request with the bearer token. A reply with an "id"
     * opens the payment page; any other reply is shown as a toast and the activity finishes.
     */
    fun instamojoMakeRequest(amt: String, access_token: String) {
        val client = OkHttpClient()
        // The stored name is required (the !! throws if it is missing). Spaces become underscores,
        // for example "A B" becomes "A_B", because the form body below is concatenated without URL
        // encoding.
        val name = getShared(USER_NAME)!!.replace(" ","_")
        val phone = getShared(USER_PHONE)
        val email = getShared(USER_PHONE) + "@gmail.com"

        val mediaType = "application/x-www-form-urlencoded".toMediaTypeOrNull()
        val body =
            ("allow_repeated_payments=false&send_email=false&amount=$amt&purpose=purchase&buyer_name=$name&email=$email&phone=$phone").toRequestBody(
                mediaType
            )
        val request = Request.Builder()
            .url("https://api.instamojo.com/v2/payment_requests/")
            .post(body)
            .addHeader("accept", "application/json")
            .addHeader("Authorization", "Bearer $access_token")
            .addHeader("content-type", "application/x-www-form-urlencoded")
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            // A transport failure is ignored, so the activity stays open.
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                try {
                    val jsonResponse = response.body?.string()?.let { JSONObject(it) }
                    log("step 2: $jsonResponse ")

                    // A body that is absent or not JSON throws here, and the catch below only logs
                    // it.
                    if (jsonResponse!!.has("id")) {
                        val requestId = jsonResponse!!.getString("id")
                        val openUrl = jsonResponse!!.getString("longurl")

                        // Because the flag is declared true, the longurl always opens in the
                        // WebView on this path.
                        if (openInstamojoInWebView) {
                            renderInstamojoInWebView(openUrl)
                        } else {
                            createInstamojoOrder(requestId, access_token)
                        }
                    } else {
                        // OkHttp callbacks run off the main thread, so the toast and finish are
                        // posted to the UI thread.
                        runOnUiThread {
                            sendToast(jsonResponse.toString())
                            finshNow()
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    // Function to render the Instamojo payment page inside a WebView
    fun renderInstamojoInWebView(url: String) {
        // Called from an OkHttp callback thread, and WebView methods must run on the UI thread.
        runOnUiThread {
            paymentWebview.loadUrl(url)
        }

    }

    /**
     * The first two checks match by scheme prefix. The others match the text anywhere in the URL,
     * so an https link containing "phonepe" also counts.
     */
    private fun isUPIIntent(url: String): Boolean {
        return url.startsWith("upi://") || url.startsWith("intent://") || url.contains("paytm") || url.contains("phonepe") || url.contains("googlepay")
    }

    /**
     * Opens a UPI URI through launchActivity; the launcher throws ActivityNotFoundException when
     * no app can handle it, and that case shows a toast instead.
     */
    private fun launchUPIApp(upiUri: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(upiUri)
            launchActivity.launch(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "No UPI app found. Please install one to proceed.", Toast.LENGTH_LONG).show()
        }
    }

    // Function to create an order using the Instamojo API
    fun createInstamojoOrder(requestId: String, access_token: String) {
        val client = OkHttpClient()
        val mediaType = "application/x-www-form-urlencoded".toMediaTypeOrNull()
        // The Instamojo payment request id is sent as the only form field.
        val body = "id=$requestId".toRequestBody(mediaType)
        val request = Request.Builder()
            .url("https://api.instamojo.com/v2/gateway/orders/payment-request/")
            .post(body)
            .addHeader("accept", "application/json")
            .addHeader("Authorization", "Bearer $access_token")
            .addHeader("content-type", "application/x-www-form-urlencoded")
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                try {
                    val jsonResponse = response.body?.string()?.let { JSONObject(it) }
                    log("step 3: $jsonResponse ")

                    // A reply without order_id is shown as a toast and finishes the activity.
                    if (jsonResponse!!.has("order_id")) {
                        val openUrl = jsonResponse!!.getString("order_id")
                    runOnUiThread {
                    }
                    } else {
                        runOnUiThread {
                            sendToast(jsonResponse.toString())
                            finshNow()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Starts the CCAvenue flow with the configured access code and the order id set by ccavenue().
     */
    fun RenderView(){
        get_RSA_key(getCCAVENUE_ACCESS_CODE(), ORDER_ID)
    }
    // Encrypts the amount with the backend's RSA key and posts the CCAvenue request into the WebView
    fun get_RSA_key(ac: String, od: String){
        // The POST body comes from getParams below, carrying access_code and order_id.
        val request = object : StringRequest(Method.POST, "https://backend.example/api/GetRSA.php", Response.Listener { response ->
            try {
                // The response is read as a Base64 X.509 public key, with surrounding whitespace
                // trimmed first.
                val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(response.trim(), Base64.DEFAULT)))
                val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
                cipher.init(Cipher.ENCRYPT_MODE, key)
                // Encrypts only the amount and currency; for example, amt "250" encrypts
                // "amount=250&currency=INR". NO_WRAP keeps the Base64 on one line before it is
                // URL-encoded.
                encVal = Base64.encodeToString(cipher.doFinal("amount=$amt&currency=INR".toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
                // Every form value is URL-encoded separately and joined as an
                // application/x-www-form-urlencoded body.
                val postData = "access_code=" + URLEncoder.encode(ac, "UTF-8") + "&merchant_id=" + URLEncoder.encode(getCCAVENUE_MERCHANT_ID(), "UTF-8") +
                        "&order_id=" + URLEncoder.encode(od, "UTF-8") + "&redirect_url=" + URLEncoder.encode(REDIRECT_URL, "UTF-8") +
                        "&cancel_url=" + URLEncoder.encode(CANCEL_URL, "UTF-8") + "&enc_val=" + URLEncoder.encode(encVal, "UTF-8")
                progress.visibility = View.GONE
                // postUrl sends the form as a POST from the WebView, so the CCAvenue page renders
                // inside it.
                paymentWebview.postUrl("https://secure.ccavenue.com/transaction/transaction.do?command=initiateTransaction", postData.toByteArray(Charsets.UTF_8))
            } catch (e: Exception) {
                // Any key, cipher or encoding failure, like a request error, shows an alert whose
                // OK button finishes the activity.
                show_alert(e.toString())
            }
        }, Response.ErrorListener { error -> show_alert(error.toString()) }) {
            override fun getParams(): Map<String, String> = mapOf("access_code" to ac, "order_id" to od)
        }
        mRequestQueue?.add(request)
    }

    /**
     * Shows an error dialog with newlines removed from the message; pressing OK finishes the
     * activity.
     */
    fun show_alert(msg: String) {

        val alertDialog: AlertDialog = AlertDialog.Builder(this@PaymentActivity).create()

        alertDialog.setTitle("Error!!!")

        var msgclean = msg

        // Setting Dialog Message
        if (msgclean.contains("\n")) {
            // The Kotlin string is a backslash followed by a newline, which as a regex matches one
            // newline, so "a\nb" becomes "ab".
            msgclean = msgclean.replace(Regex("\\\n"), "")
        }

        alertDialog.setMessage(msgclean)

        // Setting OK Button
        alertDialog.setButton(
            DialogInterface.BUTTON_POSITIVE, "OK"
        ) { dialog, which ->

            finshNow();
        }

        // Showing Alert Message
        alertDialog.show()
    }

    /**
     * PhonePe transaction id, also kept in the mtid preference so it survives the activity leaving
     * and returning.
     */
    var merchantTransactionId= ""
    var upi_names = mutableListOf<String>()
    var upi_packages = mutableListOf<String>()
    /**
     * Starts true and is cleared when the Custom Tab returns, on a successful status check, on
     * back press and on destroy.
     */
    var running:Boolean = true
    /**
     * Opens the PhonePe web flow in a Custom Tab. The new transaction id is stored under mtid
     * first, so onResume's checkPhonePeStatus can query it when the tab closes. The WebView is
     * configured too, for pages later loaded into it.
     */
    fun phonepayWeb(amt: String) {
        // The id is "TXN_" followed by the current time in milliseconds.
        merchantTransactionId = "TXN_" + System.currentTimeMillis().toString()
        putShared("mtid",merchantTransactionId)
        // User, amount, merchant id, salt, salt index and transaction id all travel as query
        // parameters, unencoded.
        val url = "https://pay.example/PhonePe/openPhonepe.php?mobile=${getShared(USER_PHONE)}&name=${getShared(USER_NAME)}&amount=$amt&mid=${getPHONEPAY_MERCHANT_ID()}&salt=${getPHONEPAY_SALT()}&salt_index=${getPHONEPAY_SALT_INDEX()}&transaction_id=$merchantTransactionId"

        try {
            // Configure WebView settings
            paymentWebview.settings.javaScriptEnabled = true
            paymentWebview.settings.domStorageEnabled = true
            paymentWebview.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            paymentWebview.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            paymentWebview.settings.allowUniversalAccessFromFileURLs = true
            paymentWebview.settings.allowFileAccessFromFileURLs = true
            paymentWebview.settings.allowFileAccess = true
            paymentWebview.settings.allowContentAccess = true
            paymentWebview.settings.loadWithOverviewMode = true
            paymentWebview.settings.setSupportZoom(true)
            paymentWebview.settings.setJavaScriptCanOpenWindowsAutomatically(true)
            paymentWebview.settings.setSupportMultipleWindows(true)
            // A fixed mobile Chrome user agent string is sent by this WebView.
            paymentWebview.settings.userAgentString = "Mozilla/5.0 (Linux; Android 9; Pixel 3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.157 Mobile Safari/537.36"
            paymentWebview.webChromeClient = phonepayWebChromeClient()
            paymentWebview.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    progress.visibility = View.GONE
                    // Reaching the success page, compared ignoring case, runs phonepaySuccessFlow
                    // on an IO coroutine.
                    if(url.equals("https://pay.example/PhonePe/success.php",true)){
                                    CoroutineScope(Dispatchers.IO).launch{
                                        phonepaySuccessFlow(this@PaymentActivity)
                                    }
                    }
                }

                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    // Any main-frame load error only shows a toast; the activity stays open.
                    sendToast(getString(R.string.something_went_wrong))
                }
                // Method to handle URL loading, specifically for UPI intents
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    log(request.getUrl().toString())
                    val url = request.getUrl().toString()

                    if (url.startsWith("ppe:") or
                        url.startsWith("gpay:") or
                        url.startsWith("upi:") or
                        url.startsWith("paytmmp:")  or
                        url.startsWith("intent://")  or
                        url.startsWith("upi://")
                    ) {
                            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                                if (intent.resolveActivity(packageManager) != null) {
                                   startActivity(intent)
                                   return true
                                }else{
                                // If no app can handle the link, a browser_fallback_url extra is
                                // loaded instead, or a toast is shown when there is none.
                                val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                                if (fallbackUrl != null) {
                                    view.loadUrl(fallbackUrl)
                                } else {
                                    Toast.makeText(view.getContext(), "No app found to handle this action", Toast.LENGTH_SHORT).show()
                                }
                                return true
                            }
                    }
                        // isRedirect exists only from API 24; below that, the other overload
                        // handles navigation.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Handle redirects
                            if (request.isRedirect()) {
                                view.loadUrl(request.url.toString())
                                return false
                            }
                        }
                        // Handle other cases
                        view.loadUrl(request.url.toString())
                        return false
                    }

                // Support for older Android versions, handle UPI intents
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // Overload used by older WebView versions. It matches the same schemes and
                    // handles them the same way, and loads any other URL in the same view.
                    log(url)
                    if (url != null) {

                    if (url.startsWith("ppe:") or
                        url.startsWith("gpay:") or
                        url.startsWith("upi:") or
                        url.startsWith("paytmmp:")  or
                        url.startsWith("intent://")  or
                        url.startsWith("upi://")
                    ) {
                            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                            if (intent.resolveActivity(packageManager) != null) {
                                startActivity(intent)
                                return true
                            } else{
                                // Fallback URL
                                val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                                if (fallbackUrl != null) {
                                    view?.loadUrl(fallbackUrl)
                                } else {
                                    // Inform user about missing app
                                    Toast.makeText(view?.getContext(), "No app found to handle this action", Toast.LENGTH_SHORT).show()
                                }
                                return true
                            }
                    } else{
                    view?.loadUrl(url)
                }
                    }
                    return false

                }
            }
            // The salt and what follows it are left out of the log
            log(url.substringBefore("&salt="))
                // The page opens in a Custom Tab; customTabsLauncher receives the return, and
                // onResume then checks the transaction status.
                val customTabsIntent = CustomTabsIntent.Builder().build()
                customTabsIntent.intent.data = Uri.parse(url)
                customTabsLauncher.launch(customTabsIntent.intent)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Calls the PhonePe pay API directly with a UPI_INTENT request aimed at the PhonePe app, then
     * loads the redirect URL from the reply into the WebView.
     */
    fun phonepaySdk2(amt: String) {
        val data = JSONObject()
        data.put("merchantTransactionId", (System.currentTimeMillis()).toString())
        data.put("merchantId", getPHONEPAY_MERCHANT_ID())
        data.put("merchantUserId", (System.currentTimeMillis()).toString())
        data.put("amount", amt)
        data.put("mobileNumber", getShared(USER_PHONE))
        data.put("callbackUrl", "https://webhook.site/callback-url")
        val mPaymentInstrument = JSONObject()
        mPaymentInstrument.put("type", "UPI_INTENT")
        mPaymentInstrument.put("targetApp", "com.phonepe.app")
        data.put("paymentInstrument", mPaymentInstrument)

        val deviceContext = JSONObject()
        deviceContext.put("deviceOS", "ANDROID")
        data.put("deviceContext", deviceContext)


        // The JSON is sent Base64-encoded; NO_WRAP avoids line breaks inside the encoded body.
        val base64Body = Base64.encodeToString(
            data.toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP
        )
        log(base64Body)
        // The checksum is the hex SHA-256 of body + "/pg/v1/pay" + salt, followed by "###1", where
        // 1 is the salt index.
        val checksum = sha256("$base64Body/pg/v1/pay${getPHONEPAY_SALT()}") + "###1"
        log(checksum)


        val finalBody = JSONObject()
        finalBody.put("request",base64Body)

        val url = "https://api.phonepe.com/apis/hermes/pg/v1/pay"

        val responseListener: Response.Listener<JSONObject> = Response.Listener { response ->
            try {
                log(response.toString())
                // The page to load sits at data.instrumentResponse.redirectInfo.url; a reply
                // without "data" does nothing.
                if(response.has("data")){
                    val PaymentUrl = response.getJSONObject("data")
                        .getJSONObject("instrumentResponse")
                        .getJSONObject("redirectInfo")
                        .getString("url")
                    paymentWebview.loadUrl(PaymentUrl)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val errorListener = Response.ErrorListener { error -> error.printStackTrace() }

        val stringRequest =
            phonepaySdk2Request(url, finalBody, checksum, responseListener, errorListener)
        if (mRequestQueue != null) {
            mRequestQueue!!.add(stringRequest)
        }
    }

    fun phonepaySdk(amt: String) {
        // A UUID string is 36 characters, and the first 34 are kept.
        val merchantOrderId = UUID.randomUUID().toString().substring(0, 34)
        // The amount is multiplied by 100 as a Long, so "250" becomes 25000.
        val amt1 = amt.toLong() * 100
        val merchantUserId = getShared(USER_PHONE)

    }

    /**
     * Returns the SHA-256 of the UTF-8 input as 64 lowercase hex characters.
     */
    fun sha256(input: String): String {
        val bytes = input.toByteArray(Charsets.UTF_8)
        val messageDigest = MessageDigest.getInstance("SHA-256")
        val digest = messageDigest.digest(bytes)
        return digest.joinToString("") { "%02x".format(it) }
    }


    /**
     * Starts a PhonePe PAY_PAGE payment through the SDK. It initialises the SDK, signs the Base64
     * request the same way as phonepaySdk2 but with the configured salt index, and launches the
     * SDK intent through payusingUPI.
     */
    fun phonepay(amt: String) {
        // Initialize PhonePe
        PhonePe.init(this, PhonePeEnvironment.RELEASE, getPHONEPAY_MERCHANT_ID(), null)

        // Create data to send to SDK
        val data = JSONObject()
        // The transaction id is stored under mtid so the later status check can find it.
        merchantTransactionId = "${System.currentTimeMillis()}"
        putShared("mtid",merchantTransactionId)
        data.put("merchantTransactionId", merchantTransactionId)
        data.put("merchantId", getPHONEPAY_MERCHANT_ID())
        data.put("merchantUserId", "${System.currentTimeMillis()}")
        data.put("amount", amt)
        data.put("mobileNumber", getShared(USER_PHONE))
        data.put("callbackUrl", "https://shop.example/")

        val mPaymentInstrument = JSONObject()
        mPaymentInstrument.put("type", "PAY_PAGE")
        data.put("paymentInstrument", mPaymentInstrument)

       val base64Body = Base64.encodeToString(
           data.toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP
       )
        log(base64Body)
        // Same checksum shape as phonepaySdk2, but the suffix uses the configured salt index.
        val checksum = sha256("$base64Body/pg/v1/pay${getPHONEPAY_SALT()}") + "###${getPHONEPAY_SALT_INDEX()}"
       log(checksum)

        // Create B2BPGRequest
        val b2BPGRequest = B2BPGRequestBuilder()
            .setData(base64Body)
            .setChecksum(checksum)
            .setUrl("/pg/v1/pay")
            .build()

        try{
                payusingUPI(b2BPGRequest)
        }catch (e:Exception){
        }


    }

    /**
     * Marks the flow as PhonePe before launching, so launchActivity's result goes to
     * handlePhonePeLaunch instead of the generic response parsing.
     */
    fun payusingUPI(b2BPGRequest:B2BPGRequest) {
                putShared("IS_PHONEPE","YES")
                try {
                    val implicitIntent =
                        PhonePe.getImplicitIntent(this@PaymentActivity, b2BPGRequest, "")
                    // When the SDK returns no intent, nothing is launched and the activity stays
                    // open.
                    if (implicitIntent != null) {
                        launchActivity.launch(implicitIntent)

                    }
                } catch (e: PhonePeInitException) {
                    e.printStackTrace()
                }

    }

    /**
     * Registered at construction, like the other launchers. Closing the Custom Tab only clears
     * running; the status check follows from onResume.
     */
    val customTabsLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
running = false
    }
    /**
     * Queries PhonePe for the stored transaction. Payment success credits the balance through
     * onSuccessfulPayment; PAYMENT_ERROR shows the message; every other outcome, parse error or
     * network error finishes the activity.
     */
    fun checkPhonePeStatus(){

        // The stored mtid replaces the field when present, since the field does not survive the
        // activity being recreated.
        getShared("mtid")?.let {
            merchantTransactionId = it
        }
        // No request is made while the merchant id is empty.
        if (getPHONEPAY_MERCHANT_ID().length>0) {
            val url = "https://api.phonepe.com/apis/hermes/pg/v1/status/${getPHONEPAY_MERCHANT_ID()}/$merchantTransactionId"

            val responseListener: Response.Listener<String> = Response.Listener { response ->
                try {
                    log(response)
                    val jsonObject = JSONObject(response)
                    // Both success true and code PAYMENT_SUCCESS, compared ignoring case, are
                    // required before the balance is credited.
                    if(jsonObject.getBoolean("success") && jsonObject.getString("code").equals("PAYMENT_SUCCESS",true)){
                        running = false
                        onSuccessfulPayment(merchantTransactionId)
                    } else if (jsonObject.getString("code").equals("PAYMENT_ERROR",true)){
                        sendToast(jsonObject.getString("message"))
                        finshNow()
                    } else finshNow()
                } catch (e: Exception) {
                    finshNow()
                }
            }

            val errorListener = Response.ErrorListener { error -> error.printStackTrace()
            finshNow()
            }

            val stringRequest: StringRequest =
                checkPhonePeStatusRequest(url, this@PaymentActivity, responseListener, errorListener)
            if (mRequestQueue != null) {
                mRequestQueue!!.add(stringRequest)
            }
        }
    }
    /**
     * Clears running after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        running = false
    }
    /**
     * Shared launcher for the PhonePe SDK intent and UPI app intents. Result extras are printed
     * first, then the IS_PHONEPE preference picks the handler.
     */
    private val launchActivity = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.data?.extras != null) {
            val bundle = result.data?.extras
            for (key in bundle!!.keySet()) {
                val value = bundle[key]
                println("Extra: $key = $value")
            }
        }
            // In the PhonePe case, handlePhonePeLaunch runs on an IO coroutine and finshNow is not
            // called here.
            if (getShared("IS_PHONEPE").equals("YES", true)) {
                CoroutineScope(Dispatchers.IO).launch {
                    handlePhonePeLaunch(this@PaymentActivity)
                }
            } else {
            if (result.resultCode == RESULT_OK) {
            try {
                val responseString = result.data!!.getStringExtra("response")
                // The response extra is appended as a query string and lowercased, so keys and
                // values match regardless of case. For example, "txnId=1&Status=SUCCESS" becomes
                // "...add_money.php?a=1&txnid=1&status=success", and status reads "success".
                val returnedData =
                    "${getShared(SECURED_HOST)}add_money.php?a=1&$responseString".lowercase(Locale.getDefault())
                val returnUrl = Uri.parse(returnedData)
                val orderStatus = returnUrl.getQueryParameter("status")

                if (orderStatus.equals("SUCCESS", true)) {
                    sendToast(getString(R.string.Transaction_Succesful))
                    if (responseString != null) {
                        onSuccessfulPayment(responseString)
                        // Returning here skips the finshNow below, because onSuccessfulPayment
                        // finishes the activity once the backend replies.
                        return@registerForActivityResult
                    }
                }
                sendToast(getString(R.string.Transaction_Declined_By_Application))
            } catch (e:Exception){
                sendToast(getString(R.string.Transaction_Declined_By_Application))
            }
        } else if (result.resultCode == RESULT_CANCELED) {
                // On cancel, the error code extra is appended to the message when present; data is
                // dereferenced with !!.
                val error = result.data!!.getStringExtra("key_error_code")
                error?.let {
                    sendToast("${getString(R.string.Payment_Terminated)} $it")
                }
                if(error==null){
                    sendToast("${getString(R.string.Payment_Terminated)}")
                }
            }
            // Every non-PhonePe result other than a confirmed success ends here.
            finshNow()
            }


    }

    /**
     * Sets up shared preferences, the Cashfree callback and the WebView, then either starts a
     * payment or checks a pending PhonePe transaction, depending on whether an amt extra was
     * given.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        actionBar?.hide()
        // Overwrites the backend host on every start, so add_money.php requests always use this
        // host.
        putShared(SECURED_HOST, "https://app.example/api/")

        // Resets the flag so a value left over from an earlier PhonePe payment does not reroute
        // launchActivity results.
        putShared("IS_PHONEPE","FALSE")

        try {
            // Registers this activity so Cashfree delivers onPaymentVerify and onPaymentFailure
            // here.
            CFPaymentGatewayService.getInstance()
                .setCheckoutCallback(this)
        }catch (e:CFException){
            e.printStackTrace()
        }
        progress = findViewById(R.id.progress)
        paymentWebview = findViewById(R.id.web_view)
        paymentWebview.settings.javaScriptEnabled = true
        paymentWebview.settings.domStorageEnabled = true
        paymentWebview.settings.builtInZoomControls = false
        paymentWebview.settings.displayZoomControls = false
        paymentWebview.settings.cacheMode = WebSettings.LOAD_DEFAULT
        paymentWebview.requestFocus(View.FOCUS_DOWN)
        // Exposes MyJavaScriptInterface to page scripts as window.Android; the web-intent
        // callbacks of this activity, such as openApp, are reached through it.
        paymentWebview.addJavascriptInterface(MyJavaScriptInterface(this), "Android")

        if (intent != null) {
            p_id = intent.getStringExtra("p_id")
            // startPayment or checkPhonePeStatus is passed to getGatewayKey as its callback rather
            // than called directly.
            if (intent.hasExtra("amt")) {
                val amt: String? = intent.getStringExtra("amt")
                if (amt != null) {
                    log( "onCreate: $amt")
                    getGatewayKey { startPayment(amt) }
                }
            } else {
                getGatewayKey { checkPhonePeStatus() }
            }
        }

    }
    /**
     * PayU chrome client for bank pages; both JavaScript dialog hooks currently defer to
     * PayUWebChromeClient.
     */
    class CheckoutProWebChromeClient(val bank: Bank) :
        PayUWebChromeClient(bank) {
        override fun onJsConfirm(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult?
        ): Boolean {
            //Handle UI for JSConfirm popups, if any
            return super.onJsConfirm(view, url, message, result)
        }

        override fun onJsAlert(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult?
        ): Boolean {
            //Handle UI for JSAlert popups, if any.
            return super.onJsAlert(view, url, message, result)
        }
    }
    /**
     * Runs a PhonePe status check on every resume, including the return from the Custom Tab, the
     * PhonePe app or any other launched screen.
     */
    override fun onResume() {
        super.onResume()
        checkPhonePeStatus()
    }

    /**
     * An ACTION_VIEW intent with data, such as an app link back into this activity, reloads the
     * stored transaction id and checks its status.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val appLinkIntent: Intent? = intent
        val appLinkAction: String? = appLinkIntent?.action
        val appLinkData: Uri? = appLinkIntent?.data
        if (Intent.ACTION_VIEW == appLinkAction) {
            if(appLinkData != null) {
                getShared("mtid")?.let {
                    merchantTransactionId = it
                }
                getGatewayKey { checkPhonePeStatus() }
            }
        }
    }



    /**
     * Clears running when the activity is torn down.
     */
    override fun onDestroy() {
        super.onDestroy()
        running = false
    }
}
