/*
 * Charges a plan to a card through the Paystack SDK. onCreate fills the summary views, initializes
 * PaystackSdk with the public key from the intent, and listens to the card input widget.
 * cardListener keeps cardReady and cardDetails in step with the widget, so a pay click charges
 * only after a valid card has been reported. chargeCard builds the charge from the card, the
 * stored email and the plan amount. On success it passes the Paystack reference to
 * appUtils.purchasePlan.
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

import co.paystack.android.model.Card;

import com.google.android.material.appbar.MaterialToolbar;
import com.wellalia.item.DownloadItem;
import com.wellalia.rabiulawal.R;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SongActions;
import com.tenbis.library.views.CompactCreditCardInput;

public class PaystackActivity extends AppCompatActivity {

    SongActions appUtils;
    PrefsStore userSession;
    DownloadItem plan;

    com.tenbis.library.models.CreditCard cardDetails;
    String gateway;
    String publicKey;
    /**
     * True only after the widget reports a complete valid card, and false again as soon as an
     * invalid card is typed.
     */
    boolean cardReady = false;

    TextView planName;
    TextView description;
    TextView paymentMethod;
    CompactCreditCardInput cardInput;
    Button payButton;
    ProgressDialog progressDialog;

    private void showError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    private void onPayClicked(View v) {
        // Clicks are ignored until both hold. A card stored earlier is kept after an invalid edit,
        // but cardReady being false blocks it.
        if (cardReady && cardDetails!=null) {
            chargeCard();
        }
    }

    /**
     * Copies the number, expiry and CVV from the widget's last valid card into a Paystack Card;
     * cardDetails must be non-null, which onPayClicked checks.
     */
    private Card buildCardDetails() {

        return new Card.Builder(cardDetails.getCardNumber(),
                cardDetails.getExpiryMonth(), cardDetails.getExpiryYear(), cardDetails.getCvv()).build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_paystack);

        appUtils = new SongActions(this);
        userSession = new PrefsStore(this);
        progressDialog = new ProgressDialog(this);

        Intent gotData = getIntent();

        // Plan Details
        plan = (DownloadItem) gotData.getSerializableExtra("itemSubs");
        gateway = gotData.getStringExtra("planGateway");
        publicKey = gotData.getStringExtra("payStackPublicKey");

        appUtils.setRtlDirection(getWindow());
        appUtils.setStatusBarPrimary(getWindow());

        MaterialToolbar toolbar = findViewById(R.id.toolbar_payment);
        toolbar.setTitle(getString(R.string.payment));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cardInput = findViewById(R.id.compact_credit_card_input);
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

        // Initialization comes before setPublicKey and before any chargeCard call, since both go
        // through PaystackSdk.
        co.paystack.android.PaystackSdk.initialize(this);
        co.paystack.android.PaystackSdk.setPublicKey(publicKey);

        payButton.setOnClickListener(this::onPayClicked);

        cardInput.addOnCreditCardStateChangedListener(cardListener);
    }

    /**
     * Only the invalid and fully valid callbacks change state; partial validity of the number,
     * expiry or CVV is ignored.
     */
    com.tenbis.library.listeners.OnCreditCardStateChanged cardListener = new com.tenbis.library.listeners.OnCreditCardStateChanged() {
        @Override
        public void onInvalidCardTyped() {
            cardReady = false;
        }

        @Override
        public void onCreditCardNumberValid(String cardNumber) {
        }

        @Override
        public void onCreditCardValid(com.tenbis.library.models.CreditCard card) {
            cardReady = true;
            cardDetails = card;
        }

        @Override
        public void onCreditCardTypeFound(com.tenbis.library.consts.CardType cardType) {

        }

        @Override
        public void onCreditCardExpirationDateValid(int month, int year) {
            // Do nothing
        }

        @Override
        public void onCreditCardCvvValid(String cvv) {
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void chargeCard() {
        // The loader is shown for the whole charge and dismissed by either callback below.
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();

        // The amount is getPath parsed as a decimal, times 100, then rounded to cancel floating
        // error; for example, 0.29 gives 28.999999999999996, which rounds to 29. A value that
        // doesn't parse as a number makes parseDouble throw before any charge is sent.
        co.paystack.android.model.Charge charge = new co.paystack.android.model.Charge();
        charge.setCard(buildCardDetails());
        charge.setEmail(new PrefsStore(this).getEmail());
        // Amount in the smallest currency unit
        charge.setAmount((int) Math.round(Double.parseDouble(plan.getPath()) * 100));

        // On success, the transaction reference is recorded with the plan and gateway; on error,
        // the SDK's message is shown as a toast.
        co.paystack.android.PaystackSdk.chargeCard(this, charge, new co.paystack.android.Paystack.TransactionCallback() {

            @Override
            public void onSuccess(co.paystack.android.Transaction transaction) {
                progressDialog.dismiss();
                appUtils.purchasePlan(plan, gateway, transaction.getReference());
            }

            @Override
            public void beforeValidate(co.paystack.android.Transaction transaction) {

            }

            @Override
            public void onError(Throwable error, co.paystack.android.Transaction transaction) {
                progressDialog.dismiss();
                showError(error.getMessage());
            }

        });
    }
}
