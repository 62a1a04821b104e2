/*
 * Sells a subscription plan through PayU Checkout Pro. onCreate reads the plan, gateway name,
 * merchant key and sandbox flag from the launching intent and fills the summary views. A pay
 * click, or a matching activity result, checks that a phone number is stored before startPayment
 * opens checkout. While checkout runs, the PayU SDK asks for each hash through generateHash, and
 * fetchHash gets it from the app server and hands it back to the SDK's listener. On success, the
 * txnid from PayU's reply is passed with the plan and gateway to appUtils.purchasePlan.
 */
package com.wellalia.rabiulawal.payment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.payu.base.models.ErrorResponse;
import com.payu.base.models.PayUPaymentParams;
import com.payu.checkoutpro.PayUCheckoutPro;
import com.payu.checkoutpro.models.PayUCheckoutProConfig;
import com.payu.ui.model.listeners.PayUCheckoutProListener;
import com.payu.ui.model.listeners.PayUHashGenerationListener;
import com.wellalia.asyncTask.PaymentTask;
import com.wellalia.interfaces.ApiCallback;
import com.wellalia.item.DownloadItem;
import com.wellalia.rabiulawal.R;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SongActions;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUMoneyActivity extends AppCompatActivity {

    SongActions appUtils;
    PrefsStore userSession;
    /**
     * Plan from the itemSubs extra. Its getPath value is sent as the amount, its getThumbnail
     * value is shown after the amount on the button, and getTitle becomes the PayU product info.
     */
    DownloadItem plan;

    String gateway;
    String merchantId;
    String merchantKey;
    /**
     * Defaults to false, so checkout runs in production unless the intent sets isSandbox to true;
     * startPayment passes the negation to setIsProduction.
     */
    boolean sandbox = false;

    TextView planName;
    TextView description;
    TextView paymentMethod;
    Button payButton;
    ProgressDialog progressDialog;

    /**
     * Strips the api/v1/ segment from the API base address and appends app_payu_success, so the
     * page sits one level above the API; it is given to PayU as the success URL.
     */
    public static final String successUrl = "https://musicapp.example/online_mp3_app/api/v1/".replace("api/v1/", "") + "app_payu_success";
    /**
     * Built the same way, but with app_payu_failed appended; it is given to PayU as the failure
     * URL.
     */
    public static final String failureUrl = "https://musicapp.example/online_mp3_app/api/v1/".replace("api/v1/", "") + "app_payu_failed";

    private void showError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches one PayU hash from the server and returns it to the checkout SDK. hashString goes in
     * the fifth argument of buildRequest. The reply's payuHash is wrapped in a one-entry map keyed
     * by hashName before onHashGenerated is called. The listener is called only when status and
     * response are both 1 and the hash is non-empty; every other outcome, including being offline,
     * ends in a toast.
     */
    private void fetchHash(String hashName, String hashString,
                           PayUHashGenerationListener listener) {

        if (appUtils.isOnline()) {
            ApiCallback taskListener = new ApiCallback() {

                @Override
                public void onStart() {
                    // Non-cancellable, so the loader stays up until onResult dismisses it.
                    progressDialog.setMessage(getResources().getString(R.string.loading));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                @Override
                public void onResult(String status, String response, String message, String orderId, String paymentId,
                                       String stripeToken, String ephemeralKey, String customerId, String clientToken, String payuHash) {
                    progressDialog.dismiss();

                    // A status of 1 means the server answered, and a response of 1 means it
                    // accepted the request. Otherwise the server's message or a generic server
                    // error is shown.
                    if (status.equals("1")) {
                        if (response.equals("1")) {
                            if (!payuHash.isEmpty()) {
                                HashMap<String, String> holder = new HashMap<>();
                                holder.put(hashName, payuHash);
                                listener.onHashGenerated(holder);
                            } else {
                                showError(message);
                            }
                        } else {
                            Toast.makeText(PayUMoneyActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(PayUMoneyActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            };

            String url = "https://musicapp.example/online_mp3_app/api/v1/get_payu_hash";
            // Every request field except the hash input stays empty, and the gateway name goes
            // along with loadPayment.
            new PaymentTask(taskListener, appUtils.buildRequest(url, 0, "",
                    "", hashString, "", "", "", "",
                    "", "", "", "", "", "", "", "", null))
                    .loadPayment(url, gateway);

        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A stored mobile number is required because startPayment sends it as the PayU phone field;
     * without one, the user is asked to update it instead.
     */
    private void onPayClicked(View view) {
        if (userSession.getMobile().isEmpty()) {
            showError(getString(R.string.err_phone_update));
        } else {
            startPayment();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the 1118/1187 pair is handled here. It repeats the phone check from onPayClicked
        // and then starts payment; other results get only the superclass call above.
        if (requestCode==1118 && resultCode==1187) {
            if (userSession.getMobile().isEmpty()) {
                showError(getString(R.string.err_phone_update));
            } else {
                startPayment();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        appUtils = new SongActions(this);
        userSession = new PrefsStore(this);
        progressDialog = new ProgressDialog(this);

        Intent gotData = getIntent();

        // Plan Details
        plan = (DownloadItem) gotData.getSerializableExtra("itemSubs");
        gateway = gotData.getStringExtra("planGateway");
        merchantId = gotData.getStringExtra("payUMoneyMerchantId");
        merchantKey = gotData.getStringExtra("payUMoneyMerchantKey");
        sandbox = gotData.getBooleanExtra("isSandbox", false);

        appUtils.setRtlDirection(getWindow());
        appUtils.setStatusBarPrimary(getWindow());

        MaterialToolbar toolbar = findViewById(R.id.toolbar_payment);
        toolbar.setTitle(getString(R.string.payment));
        setSupportActionBar(toolbar);
        // The up arrow shown here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        payButton = findViewById(R.id.btn_pay);
        planName = findViewById(R.id.tv_plan_name);
        description = findViewById(R.id.tv_desc);
        paymentMethod = findViewById(R.id.tv_payment_method);

        // The button reads the pay label, then the amount, then the currency; for example, getPath
        // 99 and getThumbnail INR append " 99 INR".
        payButton.setText(getString(R.string.pay).concat(" ")
                .concat(plan.getPath()).concat(" ").concat(plan.getThumbnail()));
        planName.setText(plan.getTitle());
        paymentMethod.setText("* ".concat(gateway));
        // Builds three bullet lines: the device count from getCount, ads or no ads chosen by
        // isSelected, and downloads or no downloads chosen by isEnabled.
        description.setText(getString(R.string.bullet).concat(getString(R.string.listen_on))
                .concat(String.valueOf(plan.getCount())).concat(" ").concat(getString(R.string.devices))
                .concat("\n").concat(getString(R.string.bullet))
                .concat(getString(plan.isSelected() ? R.string.ads : R.string.no_ads).concat("\n")
                        .concat(getString(R.string.bullet))
                        .concat(getString(plan.isEnabled() ? R.string.download_songs : R.string.no_download_songs))));

        payButton.setOnClickListener(this::onPayClicked);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds PayU params from the plan and the stored profile, then opens Checkout Pro; results
     * and hash requests arrive on the anonymous listener. The user name, email and phone come from
     * PrefsStore, and the email also serves as the user credential. The transaction id is the
     * current time in milliseconds as a string.
     */
    public void startPayment() {

        PayUPaymentParams.Builder builder = new PayUPaymentParams.Builder();
        builder.setAmount(plan.getPath())
                .setIsProduction(!sandbox)
                .setProductInfo(plan.getTitle())
                .setKey(merchantKey)
                .setTransactionId(System.currentTimeMillis()+"")
                .setFirstName(userSession.getUserName())
                .setEmail(userSession.getEmail())
                .setPhone(userSession.getMobile())
                .setUserCredential(userSession.getEmail())
                .setSurl(successUrl)
                .setFurl(failureUrl);

        PayUPaymentParams payUPaymentParams = builder.build();
        PayUCheckoutProConfig payUCheckoutProConfig = new PayUCheckoutProConfig();

        // The app name and icon are shown as the merchant in the checkout screens.
        payUCheckoutProConfig.setMerchantName(getString(R.string.app_name));
        payUCheckoutProConfig.setMerchantLogo(R.mipmap.app_icon);

        // The listener receives the transaction result and the hash requests
        PayUCheckoutPro.open(this, payUPaymentParams, payUCheckoutProConfig,
                new PayUCheckoutProListener() {

                    @Override
                    public void onPaymentSuccess(@NonNull Object response) {
                        //Cast response object to HashMap
                        HashMap<String,Object> result = (HashMap<String, Object>) response;
                        // The SDK's result map carries PayU's reply as a JSON string under
                        // payuResponse. Its txnid is the reference recorded by purchasePlan.
                        String payuResponse = (String) result.get("payuResponse");

                        String transactionId = "";
                        // If the JSON can't be parsed or lacks txnid, purchasePlan is not called
                        // and only a stack trace is printed.
                        try {
                            JSONObject payuResponseJson = new JSONObject(payuResponse);
                            transactionId =  payuResponseJson.getString("txnid");
                            appUtils.purchasePlan(plan, gateway, transactionId);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void setWebViewProperties(WebView webView, Object o) {

                    }

                    // This method is called when the payment is cancelled
                    @Override
                    public void onPaymentCancel(boolean isTxnInitiated) {
                    }

                    @Override
                    public void onPaymentFailure(@NonNull Object response) {
                        // Failure replies use the same payuResponse JSON. Its Error_Message field
                        // is shown as a toast, and a parse error leaves only a stack trace.
                        HashMap<String,Object> result = (HashMap<String, Object>) response;
                        String payuResponse = (String) result.get("payuResponse");
                        try {
                            JSONObject payuResponseJson = new JSONObject(payuResponse);
                            String error =  payuResponseJson.getString("Error_Message");
                            showError(error);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // This method is called when the client app needs to generate the payhash
                    @Override
                    public void generateHash(HashMap<String, String> valueMap,
                                             PayUHashGenerationListener hashGenerationListener) {
                        // Both entries must be non-empty before the server is asked; otherwise
                        // nothing is sent from here.
                        String hashName = valueMap.get("hashName");
                        String hashData = valueMap.get("hashString");
                        if(!TextUtils.isEmpty(hashName) && !TextUtils.isEmpty(hashData)){
                            fetchHash(hashName, hashData, hashGenerationListener);
                        }
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        // Errors raised by the SDK itself, rather than payment replies, are logged
                        // and shown as a toast.
                        String errorMessage = errorResponse.getErrorMessage();
                        Log.e("onError", "Yes");
                        showError(errorMessage);
                    }

                });
    }
}
