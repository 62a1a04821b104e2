/*
 * Shows a subscription plan and takes payment for it through Stripe's PaymentSheet. Each tap on
 * pay asks the app server for a new payment intent. The returned client secret, ephemeral key,
 * customer id and payment id are stored in fields, and the sheet is presented with them. The
 * sheet's result comes back through the callback registered in onCreate, and only a completed
 * payment records the purchase, using the stored payment id. The publishable key from the
 * launching intent configures Stripe before any sheet can be shown.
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

import com.google.android.material.appbar.MaterialToolbar;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.PaymentSheetResult;
import com.stripe.android.paymentsheet.PaymentSheetResultCallback;
import com.wellalia.asyncTask.PaymentTask;
import com.wellalia.interfaces.ApiCallback;
import com.wellalia.item.DownloadItem;
import com.wellalia.rabiulawal.R;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SongActions;

import org.jetbrains.annotations.NotNull;

public class StripeActivity extends AppCompatActivity {
    SongActions appUtils;
    PrefsStore session;
    TextView tvPlanName, tvDesc, tvPaymentMethod;
    Button btnPayment;
    ProgressDialog pDialog;
    PaymentSheet paymentSheet;
    DownloadItem plan;
    String publisherKey;
    /**
     * Filled by fetchPaymentIntent and read later by presentPaymentSheet and handleSheetResult, so
     * they must be set before the sheet appears.
     */
    String paymentIntentClientSecret;
    String paymentId = "", customerId, ephemeralKey, gateway;

    private void showError(String msg) {
        Toast.makeText(StripeActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * When offline this only shows a toast. The plan price is sent as stored, with no unit
     * conversion, and the same URL goes to loadPayment with the gateway name. Both success and
     * status must be "1". A different status shows the server's message, and a different success
     * value shows a generic server error.
     */
    private void fetchPaymentIntent() {
        if (appUtils.isOnline()) {
            new PaymentTask(new ApiCallback() {
                @Override
                public void onStart() {
                    pDialog.setMessage(getResources().getString(R.string.loading));
                    pDialog.setCancelable(false);
                    pDialog.show();
                }

                // In this shared callback signature the sixth value carries the PaymentIntent
                // client secret, and the last two values are not used here.
                @Override
                public void onResult(String success, String status, String message, String orderId, String paymentId, String clientSecret, String ephemeralKey, String customerId, String clientToken, String payuHash) {
                    pDialog.dismiss();
                    if (success.equals("1")) {
                        if (status.equals("1")) {
                            // The sheet is skipped only when all four values are empty. If any one
                            // is present, all are stored as returned and the sheet is shown, e.g.
                            // a client secret with an empty payment id still proceeds.
                            if (clientSecret.isEmpty() && ephemeralKey.isEmpty() && customerId.isEmpty() && paymentId.isEmpty()) {
                                showError(getString(R.string.err_generate_token));
                            } else {
                                paymentIntentClientSecret = clientSecret;
                                StripeActivity.this.ephemeralKey = ephemeralKey;
                                StripeActivity.this.paymentId = paymentId;
                                StripeActivity.this.customerId = customerId;
                                presentPaymentSheet();
                            }
                        } else {
                            Toast.makeText(StripeActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(StripeActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();

                    }
                }
            }, appUtils.buildRequest("https://musicapp.example/online_mp3_app/api/v1/stripe_token_get", 0, "", "", plan.getPath(), "", "", "", "", "", "", "", "", "", "", "", "", null)).loadPayment("https://musicapp.example/online_mp3_app/api/v1/stripe_token_get", gateway);
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Nothing is cached between taps, so every tap triggers a new server request and a new payment
     * intent.
     */
    private void onPayClicked(View v) {
        fetchPaymentIntent();
    }


    /**
     * Cancel and failure only show toasts and leave the stored fields unchanged. Completed passes
     * the stored paymentId to purchasePlan as the reference. Any other result type is ignored.
     */
    private void handleSheetResult(PaymentSheetResult result) {
        if (result instanceof PaymentSheetResult.Canceled) {
            showError(getString(R.string.err_payment_cancel));
        } else if (result instanceof PaymentSheetResult.Failed) {
            showError(getString(R.string.err_payment_failed));
        } else if (result instanceof PaymentSheetResult.Completed) {
            appUtils.purchasePlan(plan, gateway, paymentId);
        }
    }

    /**
     * Needs paymentSheet from onCreate plus the secret, customer id and ephemeral key from
     * fetchPaymentIntent. The customer configuration ties the sheet to that Stripe customer.
     */
    public void presentPaymentSheet() {
        // Present Payment Sheet
        paymentSheet.presentWithPaymentIntent(
                paymentIntentClientSecret,
                new PaymentSheet.Configuration(getString(R.string.app_name), new PaymentSheet.CustomerConfiguration(
                        customerId,
                        ephemeralKey
                ))
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        appUtils = new SongActions(this);
        session = new PrefsStore(this);
        pDialog = new ProgressDialog(this);
        Intent intent = getIntent();
        plan = (DownloadItem) intent.getSerializableExtra("itemSubs");
        gateway = intent.getStringExtra("planGateway");
        publisherKey = intent.getStringExtra("stripePublisherKey");
        appUtils.setRtlDirection(getWindow());
        appUtils.setStatusBarPrimary(getWindow());
        MaterialToolbar toolbar = findViewById(R.id.toolbar_payment);
        toolbar.setTitle(getString(R.string.payment));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        btnPayment = findViewById(R.id.btn_pay);
        tvPlanName = findViewById(R.id.tv_plan_name);
        tvDesc = findViewById(R.id.tv_desc);
        tvPaymentMethod = findViewById(R.id.tv_payment_method);
        // Shows the price exactly as stored, followed by the thumbnail value used as the currency
        // code. No conversion follows, so the server request carries this same string.
        btnPayment.setText(getString(R.string.pay).concat(" ").concat(plan.getPath()).concat(" ").concat(plan.getThumbnail()));
        tvPlanName.setText(plan.getTitle());
        tvPaymentMethod.setText("* ".concat(gateway));
        // Three bulleted lines: the device count, then the ads or no_ads text chosen by
        // isSelected, then the download text chosen by isEnabled.
        String descTxt = getString(R.string.bullet).concat(getString(R.string.listen_on)).concat(String.valueOf(plan.getCount())).concat(" ").concat(getString(R.string.devices)).concat("\n").concat(getString(R.string.bullet));
        boolean adFree = plan.isSelected();
        descTxt = descTxt.concat((adFree ? getString(R.string.ads) : getString(R.string.no_ads)).concat("\n").concat(getString(R.string.bullet)).concat(plan.isEnabled() ? getString(R.string.download_songs) : getString(R.string.no_download_songs)));
        tvDesc.setText(descTxt);
        // Must run before the sheet is presented, because the SDK reads the publishable key from
        // this configuration.
        PaymentConfiguration.init(this,
                publisherKey
        );
        // Created in onCreate because PaymentSheet registers for an activity result, which has to
        // happen before the activity starts.
        paymentSheet = new PaymentSheet(this, new PaymentSheetResultCallback() {
            @Override
            public void onPaymentSheetResult(@NotNull final PaymentSheetResult paymentSheetResult) {
                handleSheetResult(paymentSheetResult);
            }
        });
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


}
