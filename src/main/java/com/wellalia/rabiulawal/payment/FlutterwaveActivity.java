/*
 * Shows a plan summary and a pay button, then runs a Flutterwave Rave checkout and passes a
 * successful charge on to SongActions.purchasePlan. onCreate reads the plan, the gateway name and
 * the public and encryption keys from the intent, and fills the summary views. Tapping pay calls
 * startRavePayment, which configures RaveUiManager with the plan's amount and currency, the stored
 * user's email and name, and a reference from generateTxRef. The checkout reports back through
 * onActivityResult, where only a success response whose data.status is successful triggers the
 * purchase; other outcomes end in a toast.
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
import androidx.appcompat.widget.Toolbar;

import com.flutterwave.raveandroid.RavePayActivity;
import com.flutterwave.raveandroid.RaveUiManager;
import com.wellalia.item.DownloadItem;
import com.wellalia.rabiulawal.R;
import com.wellalia.utils.SongActions;
import com.wellalia.utils.PrefsStore;

import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FlutterwaveActivity extends AppCompatActivity {

    SongActions appHelper;
    String planGateway;
    /**
     * Keys passed to RaveUiManager; both come from the intent and are not checked here.
     */
    String publicKey, encryptKey;
    TextView planNameView, descView, paymentMethodView;
    PrefsStore sessionManager;
    Button payButton;
    ProgressDialog progressDialog;
    DownloadItem planItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment);

        appHelper = new SongActions(this);
        sessionManager = new PrefsStore(this);
        progressDialog = new ProgressDialog(this);

        Intent intent = getIntent();

        planItem = (DownloadItem) intent.getSerializableExtra("itemSubs");
        planGateway = intent.getStringExtra("planGateway");
        publicKey = intent.getStringExtra("flutterwavePublicKey");
        encryptKey = intent.getStringExtra("flutterwaveEncryptKey");

        appHelper.setRtlDirection(getWindow());
        appHelper.setStatusBarPrimary(getWindow());

        Toolbar toolbar = findViewById(R.id.toolbar_payment);
        toolbar.setTitle(getString(R.string.payment));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        payButton = findViewById(R.id.btn_pay);
        planNameView = findViewById(R.id.tv_plan_name);
        descView = findViewById(R.id.tv_desc);
        paymentMethodView = findViewById(R.id.tv_payment_method);

        // getPath is shown as the amount and getThumbnail as the currency, the same two values
        // that startRavePayment parses and sends. For example, "10" and "USD" give the pay text
        // followed by 10 USD.
        payButton.setText(getString(R.string.pay).concat(" ").concat(planItem.getPath()).concat(" ").concat(planItem.getThumbnail()));

        planNameView.setText(planItem.getTitle());
        paymentMethodView.setText("* ".concat(planGateway));

        // Builds three bullet lines: the device count from getCount, an ads or no-ads line chosen
        // by isSelected, and a download or no-download line chosen by isEnabled.
        descView.setText(getString(R.string.bullet).concat(getString(R.string.listen_on)).concat(String.valueOf(planItem.getCount())).concat(" ")
                .concat(getString(R.string.devices)).concat("\n")
                .concat(getString(R.string.bullet)).concat(getString(planItem.isSelected() ? R.string.ads : R.string.no_ads).concat("\n"))
                .concat(getString(R.string.bullet)).concat(getString(planItem.isEnabled() ? R.string.download_songs : R.string.no_download_songs))
        );
        payButton.setOnClickListener(this::onPayClicked);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * nextInt(999999) yields 0 to 999998, padded to six digits. With uid 17 and a draw of 42, the
     * reference is fW17000042. The random part is not checked for collisions.
     */
    public String generateTxRef() {
        Random rand = new Random();
        int x = rand.nextInt(999999);
        String orderIdStr = String.format(Locale.getDefault(), "%06d", x);
        String orderId = new PrefsStore(FlutterwaveActivity.this).getUid();
        return "fW" + orderId + orderIdStr;
    }

    public void startRavePayment() {
        RaveUiManager uiManager = new RaveUiManager(FlutterwaveActivity.this);
        // getPath must parse as a number because it is the charge amount, and getThumbnail is sent
        // as the currency code. The production environment is chosen with onStagingEnv(false),
        // preauthorisation is requested, and every listed payment method is accepted.
        uiManager.setAmount(Double.parseDouble(planItem.getPath()))
                .setCurrency(planItem.getThumbnail())
                .setEmail(new PrefsStore(FlutterwaveActivity.this).getEmail())
                .setfName(new PrefsStore(FlutterwaveActivity.this).getUserName())
                .setPublicKey(publicKey)
                .setEncryptionKey(encryptKey)
                .setTxRef(generateTxRef())
                .acceptAccountPayments(true)
                .shouldDisplayFee(true)
                .acceptCardPayments(true)
                .acceptMpesaPayments(true)
                .acceptAchPayments(true)
                .acceptGHMobileMoneyPayments(true)
                .acceptUgMobileMoneyPayments(true)
                .acceptZmMobileMoneyPayments(true)
                .acceptRwfMobileMoneyPayments(true)
                .acceptSaBankPayments(true)
                .acceptUkPayments(true)
                .acceptBankTransferPayments(true)
                .acceptUssdPayments(true)
                .acceptBarterPayments(true)
                .acceptFrancMobileMoneyPayments(true, "NG")
                .allowSaveCardFeature(true)
                .onStagingEnv(false)
                .isPreAuth(true)
                .showStagingLabel(true);
        // Opens the Rave checkout screen, whose outcome comes back through onActivityResult.
        uiManager.initialize();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4199: request code of the Rave payment screen
        if (requestCode == 4199 && data != null) {

            // The response extra is a JSON string; on success it must contain a data object with
            // status and flwRef.
            final String message = data.getStringExtra("response");

            if (resultCode == RavePayActivity.RESULT_SUCCESS) {

                try {

                    JSONObject jsonObject = new JSONObject(message);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");

                    // Only a status of successful leads to the purchase, and the flwRef value, not
                    // the generated tx reference, is passed as the transaction reference. Anything
                    // else shows a toast with vbvrespmessage.
                    if (jsonObject1.getString("status").equals("successful")) {

                        String txRef = jsonObject1.getString("flwRef");

                        appHelper.purchasePlan(planItem, planGateway, txRef);

                    } else {
                        showError("Failed " + jsonObject1.getString("vbvrespmessage"));
                    }

                } catch (JSONException e) {
                    // A malformed response is only logged, so the user sees neither a purchase nor
                    // an error message.
                    e.printStackTrace();
                }

            } else if (resultCode == RavePayActivity.RESULT_ERROR) {
                showError(getString(R.string.err_payment_failed));

            } else if (resultCode == RavePayActivity.RESULT_CANCELLED) {
                showError(getString(R.string.err_payment_cancel));
            }

        } else {
            // Other request codes, or a 4199 result without data, fall through to the default
            // handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    private void onPayClicked(View view) {
        startRavePayment();
    }
}
