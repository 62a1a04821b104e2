/*
 * Sells a plan through Braintree Drop-in with PayPal. onCreate fills the summary views and calls
 * setupBraintree, which builds the DropInClient with TokenListener as its token source and
 * attaches a listener for the outcome. A pay click launches Drop-in with a PayPal request for the
 * plan's amount and currency. Drop-in asks TokenListener for a client token, which fetchToken gets
 * from the app server. The resulting nonce goes to checkout, which sends it with the amount to the
 * server and passes the returned value to appUtils.purchasePlan.
 */
package com.wellalia.rabiulawal.payment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.ClientTokenCallback;
import com.braintreepayments.api.ClientTokenProvider;
import com.braintreepayments.api.PayPalCheckoutRequest;
import com.braintreepayments.api.DropInClient;
import com.braintreepayments.api.DropInListener;
import com.braintreepayments.api.DropInRequest;
import com.braintreepayments.api.DropInResult;
import com.google.android.material.appbar.MaterialToolbar;
import com.wellalia.asyncTask.PaymentStatusRequest;
import com.wellalia.asyncTask.PaymentTask;
import com.wellalia.interfaces.ApiCallback;
import com.wellalia.interfaces.QuadStatusListener;
import com.wellalia.item.DownloadItem;
import com.wellalia.rabiulawal.R;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SongActions;

import java.util.Objects;

public class PaypalActivity extends AppCompatActivity {

    SongActions appUtils;
    PrefsStore userSession;
    DownloadItem plan;

    /**
     * Holds the last client token that fetchToken received; it starts empty.
     */
    String braintreeToken = "";
    String gateway;
    boolean sandbox;

    TextView planName;
    TextView description;
    TextView paymentMethod;
    Button payButton;
    ProgressDialog progressDialog;
    /**
     * Created once in setupBraintree during onCreate and reused for every launch.
     */
    DropInClient braintreeClient;

    /**
     * The amount comes from getPath and the currency code from getThumbnail, matching the button
     * text. The sale intent asks PayPal to capture the payment at once rather than only authorise
     * it.
     */
    private PayPalCheckoutRequest buildPaymentRequest() {
        PayPalCheckoutRequest paymentRequest = new PayPalCheckoutRequest(plan.getPath());
        paymentRequest.setCurrencyCode(plan.getThumbnail());
        paymentRequest.setIntent("sale");
        return paymentRequest;
    }

    private void showError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Gets a Braintree client token from the server for Drop-in. Every server reply calls exactly
     * one of onSuccess or onFailure. Success needs status 1, response 1 and a non-empty
     * clientToken; an empty token, a rejected request or a bad status each become a failure with
     * its own message. Offline, no request is sent and only a toast appears.
     */
    private void fetchToken(ClientTokenCallback tokenCallback) {

        if (appUtils.isOnline()) {
            ApiCallback taskListener = new ApiCallback() {

                @Override
                public void onStart() {
                    // Shows the loader, which onResult dismisses.
                    progressDialog.setMessage(getResources().getString(R.string.loading));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                @Override
                public void onResult(String status, String response, String message, String orderId, String paymentId,
                                       String stripeToken, String ephemeralKey, String customerId, String clientToken, String payuHash) {
                    progressDialog.dismiss();

                    if (status.equals("1")) {
                        if (response.equals("1")) {
                            if (!clientToken.isEmpty()) {
                                braintreeToken = clientToken;
                                tokenCallback.onSuccess(clientToken);
                            } else {
                                tokenCallback.onFailure(new Exception(getString(R.string.err_generate_token)));
                            }
                        } else {
                            tokenCallback.onFailure(new Exception(message));
                        }
                    } else {
                        tokenCallback.onFailure(new Exception(getString(R.string.err_server)));
                    }
                }
            };

            String url = "https://musicapp.example/online_mp3_app/api/v1/get_braintree_token";
            // No request fields are filled; only the gateway name goes along with loadPayment.
            new PaymentTask(taskListener, appUtils.buildRequest(url, 0, "",
                    "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", null))
                    .loadPayment(url, gateway);
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }

    }

    //the token is fetched by Drop-in itself when it launches
    private void onPayClicked(View v) {
        submitPayment();
    }

    /**
     * Each launch builds a fresh PayPal request from the current plan.
     */
    private void submitPayment() {
        DropInRequest dropInRequest = new DropInRequest();
        dropInRequest.setPayPalRequest(buildPaymentRequest());
        braintreeClient.launchDropIn(dropInRequest);
    }

    /**
     * Lets Drop-in pull a token on demand by routing each request to fetchToken.
     */
    private class TokenListener implements ClientTokenProvider {

        @Override
        public void getClientToken(ClientTokenCallback callback) {
            fetchToken(callback);
        }
    }

    /**
     * Must run before the first pay click, because submitPayment uses braintreeClient; onCreate
     * calls it last.
     */
    private void setupBraintree() {
        braintreeClient = new DropInClient(this, new TokenListener());
        braintreeClient.setListener(new DropInListener() {

            @Override
            public void onDropInSuccess(DropInResult result) {
                // requireNonNull throws if the result carries no payment method nonce, so checkout
                // only ever receives a nonce string.
                String nonce = Objects.requireNonNull(result.getPaymentMethodNonce()).getString();
                checkout(nonce);
            }

            @Override
            public void onDropInFailure(Exception error) {
                // Failures reported by Drop-in are shown with their message.
                showError(error.getMessage());
            }
        });
    }

    /**
     * Sends the nonce to the server to finish the charge. value1 in the reply is the reference
     * given to purchasePlan. An empty value1 or a rejected request shows the server's message, and
     * any status other than 1 shows a generic server error.
     */
    private void checkout(String nonce) {
        if (appUtils.isOnline()) {
            QuadStatusListener taskListener = new QuadStatusListener() {

                @Override
                public void onStart() {
                    progressDialog.setMessage(getResources().getString(R.string.loading));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                @Override
                public void onResult(String status, String response, String message, String value1) {
                    progressDialog.dismiss();

                    if (status.equals("1")) {
                        if (response.equals("1")) {
                            if (!value1.isEmpty()) {
                                appUtils.purchasePlan(plan, gateway, value1);
                            } else {
                                showError(message);
                            }
                        } else {
                            showError(message);
                        }
                    } else {
                        Toast.makeText(PaypalActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            };

            String url = "https://musicapp.example/online_mp3_app/api/v1/braintree_checkout";
            // The nonce is the third argument of buildRequest and the plan amount the fifth; all
            // the rest stay empty.
            new PaymentStatusRequest(taskListener, appUtils.buildRequest(url, 0, nonce,
                    "", plan.getPath(), "", "", "", "", "",
                    "", "", "", "", "", "", "", null))
                    .requestStatus(url);
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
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
        sandbox = gotData.getBooleanExtra("isSandbox", false);

        appUtils.setRtlDirection(getWindow());
        appUtils.setStatusBarPrimary(getWindow());

        MaterialToolbar toolbar = findViewById(R.id.toolbar_payment);
        toolbar.setTitle(getString(R.string.payment));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        payButton = findViewById(R.id.btn_pay);
        planName = findViewById(R.id.tv_plan_name);
        description = findViewById(R.id.tv_desc);
        paymentMethod = findViewById(R.id.tv_payment_method);

        payButton.setText(getString(R.string.pay).concat(" ")
                .concat(plan.getPath()).concat(" ").concat(plan.getThumbnail()));
        planName.setText(plan.getTitle());
        paymentMethod.setText("* ".concat(gateway));
        description.setText(getString(R.string.bullet).concat(getString(R.string.listen_on))
                .concat(String.valueOf(plan.getCount())).concat(" ").concat(getString(R.string.devices))
                .concat("\n").concat(getString(R.string.bullet))
                .concat(getString(plan.isSelected() ? R.string.ads : R.string.no_ads).concat("\n")
                        .concat(getString(R.string.bullet))
                        .concat(getString(plan.isEnabled() ? R.string.download_songs : R.string.no_download_songs))));

        payButton.setOnClickListener(this::onPayClicked);
        // DropInClient is created here, while the activity is still being created and after the
        // click listener is set.
        setupBraintree();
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

}
