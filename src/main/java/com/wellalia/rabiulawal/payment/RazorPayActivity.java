/*
 * Shows a subscription plan's price, features and gateway, then runs a Razorpay checkout for it.
 * The first tap on pay asks the app server for a Razorpay order id for the plan amount and the
 * user's uid, then opens checkout with that id, and later taps reuse the stored id. onCreate
 * rewrites the plan's price string, so every later use of it carries the converted amount. A
 * successful payment goes to SongActions.purchasePlan with its payment id, and errors only show a
 * toast.
 */
package com.wellalia.rabiulawal.payment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.wellalia.asyncTask.PaymentTask;
import com.wellalia.interfaces.ApiCallback;
import com.wellalia.item.DownloadItem;
import com.wellalia.rabiulawal.R;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SongActions;

import org.json.JSONObject;

public class RazorPayActivity extends AppCompatActivity implements PaymentResultListener {

    String gateway;
    ProgressDialog pDialog;
    DownloadItem plan;
    SongActions appUtils;
    PrefsStore session;
    TextView tvPlanName, tvDesc, tvPaymentMethod;
    Button btnPayment;
    /**
     * Stays empty until the server returns an order id, and onPayClicked uses that emptiness to
     * decide whether a fetch is needed.
     */
    String orderid = "";
    String razorPayKey;

    private void showError(String msg) {
        Toast.makeText(RazorPayActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * When offline this only shows a toast. Otherwise the non-cancelable progress dialog blocks
     * input while the request runs. Checkout opens only when both success and status are "1". A
     * different status shows the server's message, and a different success value shows a generic
     * server error. The request carries the already converted amount and the session uid, and the
     * same URL goes to loadPayment together with the gateway name.
     */
    private void fetchOrderId() {
        if (appUtils.isOnline()) {
            new PaymentTask(new ApiCallback() {
                @Override
                public void onStart() {
                    pDialog.setMessage(getResources().getString(R.string.loading));
                    pDialog.setCancelable(false);
                    pDialog.show();
                }

                @Override
                public void onResult(String success, String status, String message, String orderId, String paymentId, String stripeToken, String ephemeralKey, String customerId, String clientToken, String payuHash) {
                    pDialog.dismiss();
                    if (success.equals("1")) {
                        if (status.equals("1")) {
                            RazorPayActivity.this.orderid = orderId;
                            openCheckout();
                        } else {
                            Toast.makeText(RazorPayActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(RazorPayActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();

                    }
                }
            }, appUtils.buildRequest("https://musicapp.example/online_mp3_app/api/v1/razorpay_order_id_get", 0, "", "", plan.getPath(), "", "", "", "", "", "", "", "", "", "", session.getUid(), "", null)).loadPayment("https://musicapp.example/online_mp3_app/api/v1/razorpay_order_id_get", gateway);
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Once an order id has been fetched, further taps skip the server and reopen checkout with the
     * same id.
     */
    private void onPayClicked(View v) {
        if (orderid.isEmpty()) {
            fetchOrderId();
        } else {
            openCheckout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        Intent intent = getIntent();
        plan = (DownloadItem) intent.getSerializableExtra("itemSubs");
        gateway = intent.getStringExtra("planGateway");
        razorPayKey = intent.getStringExtra("razorPayKey");
        appUtils = new SongActions(this);
        session = new PrefsStore(this);
        appUtils.setRtlDirection(getWindow());
        appUtils.setStatusBarPrimary(getWindow());
        MaterialToolbar toolbar = findViewById(R.id.toolbar_payment);
        toolbar.setTitle(getString(R.string.payment));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pDialog = new ProgressDialog(this);
        btnPayment = findViewById(R.id.btn_pay);
        tvPlanName = findViewById(R.id.tv_plan_name);
        tvDesc = findViewById(R.id.tv_desc);
        tvPaymentMethod = findViewById(R.id.tv_payment_method);
        // This runs before the price is converted to the smallest unit a few lines below. The
        // button therefore shows the entered price, e.g. "9.99", followed by the thumbnail value
        // used as the currency code. Afterwards the price string holds Math.round(998.99…) = 999,
        // and a non-numeric price makes parseDouble throw NumberFormatException, ending onCreate.
        btnPayment.setText(getString(R.string.pay).concat(" ").concat(plan.getPath()).concat(" ").concat(plan.getThumbnail()));
        tvPlanName.setText(plan.getTitle());
        tvPaymentMethod.setText("* ".concat(gateway));
        // Builds three bulleted lines: the device count, then the ads or no_ads text chosen by
        // isSelected, then the download text chosen by isEnabled.
        String descTxt = getString(R.string.bullet).concat(getString(R.string.listen_on)).concat(String.valueOf(plan.getCount())).concat(" ").concat(getString(R.string.devices)).concat("\n").concat(getString(R.string.bullet));
        boolean adFree = plan.isSelected();
        descTxt = descTxt.concat((adFree ? getString(R.string.ads) : getString(R.string.no_ads)).concat("\n").concat(getString(R.string.bullet)).concat(plan.isEnabled() ? getString(R.string.download_songs) : getString(R.string.no_download_songs)));
        tvDesc.setText(descTxt);
        // Razorpay expects the amount in the currency's smallest unit
        plan.setPath(String.valueOf(Math.round(Double.parseDouble(plan.getPath()) * 100)));
        // Preloads checkout resources ahead of the first tap.
        Checkout.preload(getApplicationContext());
        btnPayment.setOnClickListener(this::onPayClicked);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the Razorpay error code and response text. The catch keeps an Exception raised here
     * from propagating back into the SDK callback.
     */
    @Override
    public void onPaymentError(int code, String response) {
        try {
            showError(getString(R.string.payment_failed).concat(" ") + code + " " + response);
        } catch (Exception e) {
            Log.e("JSMA", "Exception in onPaymentError", e);
        }
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        try {
            appUtils.purchasePlan(plan, gateway, razorpayPaymentID);
        } catch (Exception e) {
            Log.e("JSMA", "Exception in onPaymentSuccess", e);
        }
    }

    /**
     * The options are the app name as title, the uid and user name as description, the thumbnail
     * value as currency, the stored order id and the converted amount. Any exception while
     * building them or opening checkout is shown as a toast with its message, and checkout does
     * not open.
     */
    public void openCheckout() {
        Checkout checkout = new Checkout();
        checkout.setKeyID(razorPayKey);
        try {
            JSONObject options = new JSONObject();
            options.put("name", getString(R.string.app_name));
            options.put("description", session.getUid().concat(" - ").concat(session.getUserName()));
            options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
            options.put("currency", plan.getThumbnail());
            options.put("order_id", orderid);
            options.put("amount", plan.getPath());

            JSONObject preFill = new JSONObject();
            preFill.put("email", session.getEmail());
            options.put("prefill", preFill);
            checkout.open(RazorPayActivity.this, options);
        } catch (Exception e) {
            showError(getString(R.string.err_payment_) + e.getMessage());
            e.printStackTrace();
        }
    }
}
