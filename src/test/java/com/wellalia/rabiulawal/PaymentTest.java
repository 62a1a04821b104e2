/*
 * Exercises the subscription flow end to end: log in, pick a plan on the plans screen, pick a
 * gateway on the payment-method screen, then tap Pay on that gateway's own screen. Before a tap,
 * each gateway SDK class's standInPay call sets the result of the next checkout; taps without it
 * take the cancel or failure path. unpaid() and paid() take the server's transaction count before
 * the tap and then check the records, the PrefsStore subscription state, the success dialog and
 * the banner count in Main. The demo user's sessions are cleared before each test, and the lapsed
 * user and plan_days changes are managed inside the one test that needs them.
 */
package com.wellalia.rabiulawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.api.DropInClient;
import com.cinetpay.androidsdk.CinetPayActivity;
import com.flutterwave.raveandroid.RaveUiManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.payu.checkoutpro.PayUCheckoutPro;
import com.razorpay.Checkout;
import com.stripe.android.paymentsheet.PaymentSheet;
import com.wellalia.rabiulawal.payment.CinetpayActivity;
import com.wellalia.rabiulawal.payment.FlutterwaveActivity;
import com.wellalia.rabiulawal.payment.PayUMoneyActivity;
import com.wellalia.rabiulawal.payment.PaypalActivity;
import com.wellalia.rabiulawal.payment.PaystackActivity;
import com.wellalia.rabiulawal.payment.RazorPayActivity;
import com.wellalia.rabiulawal.payment.StripeActivity;
import com.wellalia.utils.PrefsStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import co.paystack.android.PaystackSdk;

/** Subscription and payments: the plans, the gateways, paying with each, the history and the plan on Profile. */
public class PaymentTest extends AppTest {

    private static final String DEMO = "demo@music.test";
    /**
     * The lapsed account is added to the server's users only by
     * expiredPlanNoLongerMakesASubscriber, and only once.
     */
    private static final String LAPSED = "lapsed@music.test";

    @Before
    public void freeDevices() throws Exception {
        // every login adds a session: each test starts with the demo user signed in nowhere else
        server.user(DEMO).put("sessions", new JSONArray());
    }

    @Test
    public void plansListedAndChosenPlanShownWithTheGateways() {
        logIn();
        SubscriptionActivity plans = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        RecyclerView list = plans.findViewById(R.id.rv_subs_plan);
        // Rows appear only after the plans request answers, so all three are waited for before the
        // first tap.
        waitFor(() -> row(list, "Basic") != null && row(list, "Standard") != null && row(list, "Premium") != null);
        plans.findViewById(R.id.btn_subs_plan).performClick();
        // Pressing the button with no plan selected shows an error toast and opens nothing.
        assertEquals(plans.getString(R.string.err_select_subs_plan), ShadowToast.getTextOfLatestToast());
        tapRow(list, "Premium");
        plans.findViewById(R.id.btn_subs_plan).performClick();
        PaymentMethodActivity methods = next(plans, PaymentMethodActivity.class);
        View screen = methods.getWindow().getDecorView();
        // The payment screen repeats the chosen plan's name, its price with currency, and its
        // duration.
        assertTrue(shows(screen, "Premium") && shows(screen, "39.99 USD") && shows(screen, "1 Year"));
        RecyclerView gateways = methods.findViewById(R.id.rv_payment);
        for (String name : new String[]{"Stripe", "Razorpay", "Paypal", "PayUMoney", "Paystack", "Flutterwave", "CinetPay"}) {
            waitFor(() -> row(gateways, name) != null);
        }
        // With no gateway row selected, the pay button only shows a toast.
        methods.findViewById(R.id.btn_payment).performClick();
        assertEquals(methods.getString(R.string.err_select_payment_method), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutUserIsSentToLogIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        LoginActivity login = next(splash, LoginActivity.class);
        login.findViewById(R.id.button_skip).performClick();
        MainActivity main = next(login, MainActivity.class);
        // A guest has no plan, so the plan line on Profile stays hidden.
        View profile = profile(main);
        assertEquals(View.GONE, profile.findViewById(R.id.tv_prof_subs_plan).getVisibility());
        profile.findViewById(R.id.tv_prof_logout).performClick();
        // For a guest the logout row starts Login with from "app" instead of showing the logout
        // dialog.
        assertEquals("app", shadowOf(main).getNextStartedActivity().getStringExtra("from"));
        // a user without a plan sees the banner that a plan without ads takes away
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.ll_adView_base)).getChildCount());
    }

    @Test
    public void stripeCancelledThenPaid() {
        Activity pay = gateway("Standard", "Stripe", StripeActivity.class);
        // With no standInPay call yet, Pay ends in the cancel toast, and unpaid() checks that
        // nothing was recorded.
        unpaid(pay, toast(pay.getString(R.string.err_payment_cancel)));
        PaymentSheet.standInPay(true);
        // Stripe's record is not checked against a fixed payment id, so null skips that
        // comparison.
        paid(tapPay(pay), "Standard", "Stripe", null);
    }

    @Test
    public void razorpayCancelledThenPaid() {
        Activity pay = gateway("Standard", "Razorpay", RazorPayActivity.class);
        // The toast is the payment_failed string, then the code 0 and the description returned by
        // Razorpay.
        unpaid(pay, toast(pay.getString(R.string.payment_failed) + " 0 Payment cancelled by user"));
        Checkout.standInPay("pay_rzp_1");
        paid(tapPay(pay), "Standard", "Razorpay", "pay_rzp_1");
    }

    @Test
    public void paypalThroughBraintreeCancelledThenPaid() {
        Activity pay = gateway("Standard", "Paypal", PaypalActivity.class);
        unpaid(pay, toast("User canceled DropIn."));
        DropInClient.standInPay("nonce-1");
        paid(tapPay(pay), "Standard", "Paypal", null);
        // Besides the transaction, the checkout request sent to the server carries the DropIn
        // nonce as payment_nonce.
        assertEquals("nonce-1", last("checkout").optString("payment_nonce"));
    }

    @Test
    public void payUCancelledThenPaid() {
        Activity pay = gateway("Standard", "PayUMoney", PayUMoneyActivity.class);
        // The hash count marks the end of a cancelled checkout, since that path shows no toast.
        int hashes = server.api("get_payu_hash").size();
        // a cancelled checkout: the code shows nothing once the hash was asked for
        unpaid(pay, () -> server.api("get_payu_hash").size() > hashes);
        PayUCheckoutPro.standInPay("403993715");
        paid(tapPay(pay), "Standard", "PayUMoney", null);
    }

    @Test
    public void paystackCardCancelledThenPaid() {
        Activity pay = gateway("Standard", "Paystack", PaystackActivity.class);
        ViewGroup card = pay.findViewById(R.id.compact_credit_card_input);
        String[] typed = {"4242424242424242", "1239", "123"};
        // The three children of the compact card input are filled in order: card number, expiry,
        // CVC.
        for (int i = 0; i < typed.length; i++) ((EditText) card.getChildAt(i)).setText(typed[i]);
        unpaid(pay, toast("Transaction cancelled by user"));
        PaystackSdk.standInPay("ref_ps_1");
        paid(tapPay(pay), "Standard", "Paystack", "ref_ps_1");
    }

    @Test
    public void flutterwaveCancelledThenPaid() {
        Activity pay = gateway("Standard", "Flutterwave", FlutterwaveActivity.class);
        unpaid(pay, toast(pay.getString(R.string.err_payment_cancel)));
        RaveUiManager.standInPay("FLW-1");
        paid(tapPay(pay), "Standard", "Flutterwave", "FLW-1");
    }

    @Test
    public void cinetPayRefusedThenPaid() {
        // CinetPay differs from the other gateways: the payment-method button opens
        // CinetpayActivity, which goes straight to checkout with no Pay button of its own.
        PaymentMethodActivity methods = choosePlan("Standard");
        tapRow(methods.findViewById(R.id.rv_payment), "CinetPay");
        int before = server.recorded("transaction").size();
        methods.findViewById(R.id.btn_payment).performClick();
        CinetpayActivity refused = next(methods, CinetpayActivity.class);
        waitFor(() -> methods.getString(R.string.err_payment_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, server.recorded("transaction").size());
        // After a failed checkout, no transaction is recorded and the user is not subscribed.
        assertFalse(new PrefsStore(refused).isSubscribed());
        CinetPayActivity.standInPay("op_cp_1");
        // The supplier presses the payment-method button again and returns the new
        // CinetpayActivity, which paid() then uses for PrefsStore and for opening Main.
        paid(() -> {
            methods.findViewById(R.id.btn_payment).performClick();
            return next(methods, CinetpayActivity.class);
        }, "Standard", "CinetPay", "op_cp_1");
    }

    @Test
    public void transactionHistoryListsThePayments() {
        subscribe("Standard");
        TransactionActivity history = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        JSONObject t = last("transaction");
        // The history row is found by the latest transaction's payment id, since that text is
        // unique to one row.
        waitFor(() -> row(history.findViewById(R.id.rv_transaction), t.optString("payment_id")) != null);
        View row = row(history.findViewById(R.id.rv_transaction), t.optString("payment_id"));
        // The row shows the currency before the amount, together with the plan and gateway names.
        assertTrue(shows(row, "Standard") && shows(row, "USD 12.99") && shows(row, "Stripe"));
    }

    @Test
    public void planShownOnProfileAfterTheStartCheck() {
        // Logging out and back in makes Main run check_user_plan, whose answer fills the plan and
        // expiry lines on Profile.
        MainActivity main = logInAgain(subscribe("Basic"), DEMO, "demo1234");
        View profile = profile(main);
        JSONObject t = last("transaction");
        waitFor(() -> shows(profile, "Basic ") && shows(profile, main.getString(R.string.expires_on) + " " + t.optString("expired_on")));
        // Basic is the plan with ads, so ads stay on.
        assertTrue(new PrefsStore(main).isAdOn());
        profile.findViewById(R.id.tv_prof_subs_plan).performClick();
        next(main, SubscriptionActivity.class);
    }

    @Test
    public void onlyABetterPlanThanTheActiveOneIsOffered() {
        MainActivity main = subscribe("Standard");
        SubscriptionActivity plans = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        RecyclerView list = plans.findViewById(R.id.rv_subs_plan);
        // With Standard active, choosing it again is refused, a cheaper plan is refused with a
        // different message, and only Premium moves on to payment.
        tapRow(list, "Standard");
        plans.findViewById(R.id.btn_subs_plan).performClick();
        assertEquals(plans.getString(R.string.err_plan_already_active), ShadowToast.getTextOfLatestToast());
        tapRow(list, "Basic");
        plans.findViewById(R.id.btn_subs_plan).performClick();
        assertEquals(plans.getString(R.string.err_select_higher_plan), ShadowToast.getTextOfLatestToast());
        tapRow(list, "Premium");
        plans.findViewById(R.id.btn_subs_plan).performClick();
        next(plans, PaymentMethodActivity.class);
    }

    @Test
    public void paymentTheServerDoesNotRecordMakesNoSubscriber() {
        // the gateway reports success without a payment id: transaction_add refuses it
        Activity pay = gateway("Standard", "Razorpay", RazorPayActivity.class);
        Checkout.standInPay("");
        int asked = server.api("transaction_add").size();
        // The wait ends once transaction_add was asked and its refusal toast shown; unpaid() then
        // confirms no record was added and the user is not subscribed.
        unpaid(pay, () -> server.api("transaction_add").size() > asked && "Transaction not added".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void expiredPlanNoLongerMakesASubscriber() throws Exception {
        // a user whose only payment bought a plan that ended yesterday
        if (server.user(LAPSED) == null) {
            server.data().getJSONArray("users").put(new JSONObject().put("user_id", "90").put("name", "Lapsed User")
                    .put("email", LAPSED).put("password", "lapsed12").put("phone", "5550190").put("login_type", "Normal")
                    .put("sessions", new JSONArray()));
        }
        JSONObject basic = server.data().getJSONArray("plans").getJSONObject(0);
        MainActivity main;
        try {
            // A plan length of -1 days gives an expiry in the past, so the new transaction is
            // already lapsed when check_user_plan later runs.
            basic.put("plan_days", -1);
            main = subscribe(LAPSED, "lapsed12", "Basic");
        } finally {
            // The finally restores 30 days even if subscribing throws, so other tests buy plans of
            // the normal length.
            basic.put("plan_days", 30);
        }
        // The new start's check_user_plan finds the plan expired, so Profile hides the current
        // plan and the user is no longer a subscriber.
        MainActivity again = logInAgain(main, LAPSED, "lapsed12");
        View profile = profile(again);
        assertEquals(View.GONE, profile.findViewById(R.id.tv_prof_current_subs_plan).getVisibility());
        assertFalse(new PrefsStore(again).isSubscribed());
    }

    // ---- helpers ----

    /** Splash -> Login, signed in; the Main it asks for is not opened. */
    private static void logIn(String email, String password) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Main's intent is taken off Login's queue without building Main, so later next() calls on
        // other activities read only their own intents.
        shadowOf(logIn(next(splash, LoginActivity.class), email, password)).getNextStartedActivity();
    }

    private static LoginActivity logIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.et_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        // Login has finished once it starts any activity; the caller decides whether to open it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    private static void logIn() {
        logIn(DEMO, "demo1234");
    }

    /** Logged in, the plan chosen on the plans screen: the payment screen it opens. */
    private static PaymentMethodActivity choosePlan(String email, String password, String plan) {
        logIn(email, password);
        // The plans screen is built directly rather than reached from Main.
        SubscriptionActivity plans = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        tapRow(plans.findViewById(R.id.rv_subs_plan), plan);
        plans.findViewById(R.id.btn_subs_plan).performClick();
        return next(plans, PaymentMethodActivity.class);
    }

    private static PaymentMethodActivity choosePlan(String plan) {
        return choosePlan(DEMO, "demo1234", plan);
    }

    /**
     * Selects the gateway row, presses the payment-method button, and returns the gateway screen
     * it starts, cast to the expected type.
     */
    private static <T extends Activity> T gateway(PaymentMethodActivity methods, String gateway, Class<T> type) {
        tapRow(methods.findViewById(R.id.rv_payment), gateway);
        methods.findViewById(R.id.btn_payment).performClick();
        return next(methods, type);
    }

    private static <T extends Activity> T gateway(String plan, String gateway, Class<T> type) {
        return gateway(choosePlan(plan), gateway, type);
    }

    /** Pays for the plan with Stripe; Main, opened from the success dialog. */
    private static MainActivity subscribe(String email, String password, String plan) {
        // Always pays with Stripe, whose standInPay(true) makes the next checkout succeed.
        StripeActivity pay = gateway(choosePlan(email, password, plan), "Stripe", StripeActivity.class);
        PaymentSheet.standInPay(true);
        return paid(tapPay(pay), plan, "Stripe", null);
    }

    private static MainActivity subscribe(String plan) {
        return subscribe(DEMO, "demo1234", plan);
    }

    /** Logs out on Profile and back in, as a new start would: Main, its check_user_plan answered. */
    private static MainActivity logInAgain(MainActivity main, String email, String password) {
        profile(main).findViewById(R.id.tv_prof_logout).performClick();
        // Confirming in the logout dialog clears the uid, and the wait below relies on that.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_logout).performClick();
        waitFor(() -> new PrefsStore(main).getUid().isEmpty());
        LoginActivity login = next(main, LoginActivity.class);
        // Logging out also clears the subscription flag, so any plan shown after the new login
        // must come from check_user_plan.
        assertFalse(new PrefsStore(login).isSubscribed());
        int checks = server.api("check_user_plan").size();
        MainActivity again = next(logIn(login, email, password), MainActivity.class);
        // The count rises once the request is made, not when its answer is applied, so the wait
        // also lets 500 ms pass; for example, with 3 checks before, it waits for a fourth and for
        // half a second to go by.
        long answered = System.currentTimeMillis() + 500;
        waitFor(() -> server.api("check_user_plan").size() > checks && System.currentTimeMillis() > answered);
        return again;
    }

    /** The Profile tab of Main, as the bottom bar opens it. */
    private static View profile(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.nav_bottom_profile);
        waitFor(() -> main.findViewById(R.id.tv_prof_logout) != null);
        // The root view is the whole window, so shows() searches every visible view and not only
        // the profile layout.
        return main.findViewById(R.id.tv_prof_logout).getRootView();
    }

    private static void tapRow(RecyclerView list, String text) {
        waitFor(() -> row(list, text) != null);
        row(list, text).performClick();
        // Runs the settle step after the click so the selection can take effect.
        waitFor(() -> true);
    }

    private static View row(RecyclerView list, String text) {
        // The list is measured and laid out by hand, 1080 px wide and at most 4000 px tall,
        // because RecyclerView creates child rows only during layout; rows beyond that height are
        // never searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first row whose views show the text, or null when none does, which lets
            // callers use it as a wait condition.
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static JSONObject last(String kind) {
        List<JSONObject> all = server.recorded(kind);
        // Throws IndexOutOfBoundsException when nothing of that kind was recorded, since the index
        // becomes -1.
        return all.get(all.size() - 1);
    }

    /** Pay is tapped and the gateway does not pay: once done (the code's message), nothing recorded, no subscription. */
    private static void unpaid(Activity pay, BooleanSupplier done) {
        int before = server.recorded("transaction").size();
        // The toast is reset first, so a matching toast left over from an earlier step cannot end
        // the wait early.
        ShadowToast.reset();
        pay.findViewById(R.id.btn_pay).performClick();
        waitFor(done);
        assertEquals(before, server.recorded("transaction").size());
        assertFalse(new PrefsStore(pay).isSubscribed());
    }

    private static BooleanSupplier toast(String message) {
        return () -> message.equals(ShadowToast.getTextOfLatestToast());
    }

    private static Supplier<Activity> tapPay(Activity pay) {
        // The tap is deferred so that paid() can count transactions before it happens.
        return () -> {
            pay.findViewById(R.id.btn_pay).performClick();
            return pay;
        };
    }

    /**
     * The gateway pays: transaction_add records it, the success dialog shows the payment id and expiry, the plan is
     * saved, and its OK opens Main, with a banner only for a plan with ads.
     */
    private static MainActivity paid(Supplier<Activity> tap, String plan, String gateway, String paymentId) {
        // The count is taken before the tap, so only the transaction this payment adds satisfies
        // the wait.
        int before = server.recorded("transaction").size();
        Activity pay = tap.get();
        waitFor(() -> server.recorded("transaction").size() > before && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_success_paymentID) != null);
        JSONObject t = last("transaction");
        // Plan and gateway are compared as one string, so a mismatch in either shows both in the
        // failure message.
        assertEquals(plan + " " + gateway, t.optString("plan_name") + " " + t.optString("payment_gateway"));
        if (paymentId != null) assertEquals(paymentId, t.optString("payment_id"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(t.optString("payment_id"), text(dialog.findViewById(R.id.tv_success_paymentID)));
        assertEquals(t.optString("expired_on"), text(dialog.findViewById(R.id.tv_success_expires)));
        PrefsStore prefs = new PrefsStore(pay);
        assertTrue(prefs.isSubscribed());
        assertEquals(plan + " " + t.optString("expired_on"), prefs.getCurrentPlan() + " " + prefs.getExpireOn());
        // Basic is the only plan with ads; every other plan removes the banner from Main.
        boolean ads = plan.equals("Basic");
        assertEquals(ads, prefs.isAdOn());
        dialog.findViewById(R.id.btn_dialog_success).performClick();
        MainActivity main = next(pay, MainActivity.class);
        // After OK in the success dialog, Main's banner container holds one child for Basic and
        // none for the other plans.
        assertEquals(ads ? 1 : 0, ((ViewGroup) main.findViewById(R.id.ll_adView_base)).getChildCount());
        return main;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
