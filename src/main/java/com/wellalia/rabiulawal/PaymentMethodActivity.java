/*
 * Lets the user pick a payment gateway for a subscription plan and opens the matching payment
 * activity. onCreate reads the plan from the "item" extra and shows its title, amount with
 * currency, and duration. It then calls loadPaymentSettings, which fetches the gateway list when
 * online and only then creates the adapter. The pay button reads the adapter's selected row and
 * builds an Intent carrying that gateway's own fields plus the plan and gateway name. With no list
 * or no selection it shows a toast instead. The plan item reuses generic fields: path holds the
 * amount, thumbnail the currency and url the duration.
 */
package com.wellalia.rabiulawal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.wellalia.adapter.PaymentMethodAdapter;
import com.wellalia.asyncTask.PaymentGatewayLoader;
import com.wellalia.interfaces.ListFetchListener;
import com.wellalia.item.ContentItem;
import com.wellalia.item.GatewayItem;
import com.wellalia.item.DownloadItem;
import com.wellalia.rabiulawal.payment.CinetpayActivity;
import com.wellalia.rabiulawal.payment.FlutterwaveActivity;
import com.wellalia.rabiulawal.payment.PayUMoneyActivity;
import com.wellalia.rabiulawal.payment.PaypalActivity;
import com.wellalia.rabiulawal.payment.PaystackActivity;
import com.wellalia.rabiulawal.payment.RazorPayActivity;
import com.wellalia.rabiulawal.payment.StripeActivity;
import com.wellalia.utils.SongActions;
import com.wellalia.utils.PrefsStore;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Date;

public class PaymentMethodActivity extends AppCompatActivity {

    SongActions functions;
    PrefsStore prefs;
    RecyclerView paymentList;
    PaymentMethodAdapter paymentAdapter;
    MaterialButton payButton;
    ImageView closeButton;
    TextView planTitleView, planAmountView, planDurationView;
    CircularProgressBar progressBar;
    /**
     * Holds the GatewayItem objects from the loader; the adapter is built on this same list, so
     * the selected adapter position indexes straight into it.
     */
    ArrayList gateways = new ArrayList<>();
    /**
     * The plan passed in by the caller; it is shown on screen and forwarded to whichever payment
     * activity is started.
     */
    DownloadItem subsItem;

    /**
     * Takes a View only so it fits the click listener method reference in onCreate.
     */
    private void closeActivity(View view) {
        onBackPressed();
    }

    private void startSelectedGateway(View view) {
        // paymentAdapter stays null until a successful load, and -1 means no row is chosen; either
        // way the toast below is shown.
        if (paymentAdapter != null && paymentAdapter.getSelectedPosition() != -1) {
            Intent subsActivity;
            // Java's String switch compares with equals, so names must match exactly, case
            // included; any name not listed falls to the default branch, which opens
            // RazorPayActivity.
            switch (((GatewayItem) gateways.get(paymentAdapter.getSelectedPosition())).getGatewayName()) {
                default:
                    subsActivity = new Intent(PaymentMethodActivity.this, RazorPayActivity.class);
                    break;
                case "Stripe":
                    subsActivity = new Intent(PaymentMethodActivity.this, StripeActivity.class);
                    // Each case adds only the fields of its own gateway as extras, read from the
                    // selected GatewayItem.
                    subsActivity.putExtra("stripePublisherKey", ((GatewayItem) gateways.get(paymentAdapter.getSelectedPosition())).getStripePublisherKey());
                    break;
                case "Razorpay":
                    subsActivity = new Intent(PaymentMethodActivity.this, RazorPayActivity.class);
                    subsActivity.putExtra("razorPayKey", ((GatewayItem) gateways.get(paymentAdapter.getSelectedPosition())).getRazorPayKey());
                    break;
                case "Paystack":
                    subsActivity = new Intent(PaymentMethodActivity.this, PaystackActivity.class);
                    subsActivity.putExtra("payStackPublicKey", ((GatewayItem) gateways.get(paymentAdapter.getSelectedPosition())).getPayStackPublicKey());
                    break;
                case "Flutterwave":
                    subsActivity = new Intent(PaymentMethodActivity.this, FlutterwaveActivity.class);
                    subsActivity.putExtra("flutterwavePublicKey", ((GatewayItem) gateways.get(paymentAdapter.getSelectedPosition())).getFlutterwavePublicKey());
                    subsActivity.putExtra("flutterwaveEncryptKey", ((GatewayItem) gateways.get(paymentAdapter.getSelectedPosition())).getFlutterwaveEncryptKey());
                    break;
                case "PayUMoney":
                    subsActivity = new Intent(PaymentMethodActivity.this, PayUMoneyActivity.class);
                    subsActivity.putExtra("payUMoneyMerchantId", ((GatewayItem) gateways.get(paymentAdapter.getSelectedPosition())).getPayUMoneyMerchantId());
                    subsActivity.putExtra("payUMoneyMerchantKey", ((GatewayItem) gateways.get(paymentAdapter.getSelectedPosition())).getPayUMoneyMerchantKey());
                    // PayUMoney and Paypal both use the key "isSandbox", each filled from its own
                    // gateway's sandbox flag.
                    subsActivity.putExtra("isSandbox", ((GatewayItem) gateways.get(paymentAdapter.getSelectedPosition())).getPayUMoneySandbox());
                    break;
                case "Paypal":
                    subsActivity = new Intent(PaymentMethodActivity.this, PaypalActivity.class);
                    subsActivity.putExtra("isSandbox", ((GatewayItem) gateways.get(paymentAdapter.getSelectedPosition())).getPaypalSandbox());
                    break;
                case "CinetPay":
                    //initiate cinetpay here
                    String transactionId = String.valueOf(new Date().getTime());
                    subsActivity = new Intent(PaymentMethodActivity.this, CinetpayActivity.class);
                    subsActivity.putExtra("api_key", ((GatewayItem) gateways.get(paymentAdapter.getSelectedPosition())).getCinetpayApiKey());
                    subsActivity.putExtra("site_id", ((GatewayItem) gateways.get(paymentAdapter.getSelectedPosition())).getCinetpaySiteId());
                    subsActivity.putExtra("transaction_id", transactionId);
                    //amount is stored in the path
                    subsActivity.putExtra("amount", subsItem.getPath());
                    //currency is stored in the thumbnail
                    subsActivity.putExtra("currency", subsItem.getThumbnail());
                    subsActivity.putExtra("description", subsItem.getTitle());
                    // The channel is fixed text rather than a value taken from the gateway item.
                    subsActivity.putExtra("channels", "MOBILE_MONEY");
                    break;
                case "Bank Transfer":
                    subsActivity = new Intent(PaymentMethodActivity.this, WebViewActivity.class);
                    // Bank transfer opens the web view with a ContentItem built from "0", the
                    // gateway name and its bank info, instead of a payment screen.
                    subsActivity.putExtra("item", new ContentItem("0", ((GatewayItem) gateways.get(paymentAdapter.getSelectedPosition())).getGatewayName(), ((GatewayItem) gateways.get(paymentAdapter.getSelectedPosition())).getBankInfo()));
                    break;
            }
            // Placed after the switch so every branch, the default included, also carries the
            // gateway name and the plan.
            subsActivity.putExtra("planGateway", ((GatewayItem) gateways.get(paymentAdapter.getSelectedPosition())).getGatewayName());
            subsActivity.putExtra("itemSubs", subsItem);
            startActivity(subsActivity);
        } else {
            Toast.makeText(this, getString(R.string.err_select_payment_method), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadPaymentSettings() {
        // When offline no request is made and paymentAdapter stays null, so the pay button only
        // shows its toast.
        if (functions.isOnline()) {
            // The request is built with 0 and an empty string for each other field, and the same
            // endpoint is passed again to loadGateways.
            new PaymentGatewayLoader(new ListFetchListener() {
                @Override
                public void onResult(String success, String message, String activate, ArrayList dataArrayList) {
                    progressBar.setVisibility(View.GONE);
                    // Only "1" counts as success; any other value leaves the list empty and the
                    // adapter unset.
                    if (success.equals("1")) {
                        gateways.addAll(dataArrayList);
                        paymentAdapter = new PaymentMethodAdapter(PaymentMethodActivity.this, gateways);
                        paymentList.setAdapter(paymentAdapter);
                    } else {
                        Toast.makeText(PaymentMethodActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onStart() {
                    // onStart shows the spinner, and onResult hides it on both success and
                    // failure.
                    progressBar.setVisibility(View.VISIBLE);
                }
            }, functions.buildRequest("https://musicapp.example/online_mp3_app/api/v1/payment_settings", 0, "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", null))
                    .loadGateways("https://musicapp.example/online_mp3_app/api/v1/payment_settings");
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_gateway);

        // The plan must arrive as a serializable "item" extra; without it getTitle below throws.
        subsItem = (DownloadItem) getIntent().getSerializableExtra("item");
        functions = new SongActions(this);
        prefs = new PrefsStore(this);

        paymentList = findViewById(R.id.rv_payment);
        payButton = findViewById(R.id.btn_payment);
        progressBar = findViewById(R.id.pb_payment);
        planTitleView = findViewById(R.id.tv_subs_plan_title);
        planAmountView = findViewById(R.id.tv_subs_plan_amount);
        planDurationView = findViewById(R.id.tv_subs_plan_duration);
        closeButton = findViewById(R.id.iv_payment_close);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        paymentList.setLayoutManager(layoutManager);

        planTitleView.setText(subsItem.getTitle());
        // Amount and currency are joined by a space, so path "10" and thumbnail "USD" display "10
        // USD".
        planAmountView.setText(subsItem.getPath().concat(" ").concat(subsItem.getThumbnail()));
        planDurationView.setText(subsItem.getUrl());

        closeButton.setOnClickListener(this::closeActivity);
        payButton.setOnClickListener(this::startSelectedGateway);
        // Called last, after every view is found, because the loader callbacks use progressBar and
        // paymentList.
        loadPaymentSettings();
    }
}
