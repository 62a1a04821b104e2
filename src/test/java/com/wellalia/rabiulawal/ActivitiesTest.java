/*
 * Opens each screen under Robolectric with the extras it reads and records every throwable, so one
 * run reports all failing screens instead of stopping at the first. Two playlists are added to
 * PlaylistDatabase first, so the playlist screens get real ids and items. A PlayerService is
 * created before the equaliser opens. gateway() gives every payment screen the same plan item and
 * gateway name. Each open() runs the full activity setup and then calls waitFor for 300 ms of
 * wall-clock time before moving to the next intent.
 */
package com.wellalia.rabiulawal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wellalia.item.ContentItem;
import com.wellalia.item.DownloadItem;
import com.wellalia.item.PlaylistItem;
import com.wellalia.item.ServerPlaylistItem;
import com.wellalia.utils.PlaylistDatabase;
import com.wellalia.rabiulawal.payment.CinetpayActivity;
import com.wellalia.rabiulawal.payment.FlutterwaveActivity;
import com.wellalia.rabiulawal.payment.PayUMoneyActivity;
import com.wellalia.rabiulawal.payment.PaypalActivity;
import com.wellalia.rabiulawal.payment.PaystackActivity;
import com.wellalia.rabiulawal.payment.RazorPayActivity;
import com.wellalia.rabiulawal.payment.StripeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Every activity of the manifest opens from the intent its starter builds. */
public class ActivitiesTest extends AppTest {

    /**
     * The application Robolectric built for this test; every intent targets it and the database is
     * opened on it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One line per screen that threw, as "package-relative class name: throwable"; the final
     * assertion passes only if this stays empty.
     */
    private final List<String> crashes = new ArrayList<>();

    /**
     * The intent's component holds the class name, and open() reads that name back to rebuild the
     * activity.
     */
    private Intent intent(Class<? extends Activity> type) {
        return new Intent(context, type);
    }

    /** The plan item and gateway name PaymentMethodActivity hands to every gateway screen. */
    private Intent gateway(Class<? extends Activity> type, String name) {
        // Every gateway screen gets the same plan item, so the key extras each call adds are the
        // only difference between them.
        return intent(type).putExtra("planGateway", name)
                .putExtra("itemSubs", new DownloadItem("1", "Basic", "4.99", "1 Month", 1, true, false, "USD"));
    }

    /**
     * Builds the activity from the intent's own component, so the intent alone decides which
     * screen runs.
     */
    private void open(Intent intent) {
        try {
            // setup() runs create, start, resume and visible. Catching Throwable rather than
            // Exception also records errors such as a failed class initialiser. The waitFor
            // condition only becomes true 300 ms of wall-clock time after setup.
            Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            long end = System.currentTimeMillis() + 300;
            waitFor(() -> System.currentTimeMillis() > end);
        } catch (Throwable e) {
            e.printStackTrace();
            // The stack trace goes to the console for detail, and only the short line goes into
            // the final assertion message.
            crashes.add(intent.getComponent().getShortClassName() + ": " + e);
        }
    }

    @Test
    public void everyActivityOpensFromItsIntent() {
        PlaylistDatabase db = new PlaylistDatabase(context);
        // The boolean passed to addPlaylist separates the two playlists; the test uses the first
        // element of each returned list as the item it passes on.
        PlaylistItem online = (PlaylistItem) db.addPlaylist("Mine", true).get(0);
        PlaylistItem offline = (PlaylistItem) db.addPlaylist("Offline", false).get(0);
        // The offline playlist's id is the "pid" that both Add2OfflinePlaylistActivity and
        // SelectSongActivity receive.
        String playlistId = offline.getId();
        open(intent(SplashActivity.class));
        open(intent(MainActivity.class));
        open(intent(LoginActivity.class).putExtra("from", ""));
        open(intent(RegisterActivity.class));
        open(intent(ForgotPasswordActivity.class));
        open(intent(AboutActivity.class));
        open(intent(LoggedDevicesActivity.class).putExtra("isFromApp", true));
        open(intent(ProfileEditActivity.class));
        open(intent(SubscriptionActivity.class));
        open(intent(PaymentMethodActivity.class).putExtra("item", new DownloadItem("2", "Standard", "12.99", "3 Months", 2, false, true, "USD")));
        open(intent(TransactionActivity.class));
        open(intent(SuggestionActivity.class));
        open(intent(ReportActivity.class));
        open(intent(WebViewActivity.class).putExtra("item", new ContentItem("2", "Privacy Policy", "<p>We keep only what the app needs to run.</p>")));
        open(intent(DownloadActivity.class));
        open(intent(OfflineMusicActivity.class));
        open(intent(Add2OfflinePlaylistActivity.class).putExtra("pid", playlistId));
        // The "type" values come from the app's string resources rather than literals, so they are
        // the same texts the app itself uses.
        open(intent(SelectSongActivity.class).putExtra("pid", playlistId).putExtra("type", context.getString(R.string.songs)));
        open(intent(SongByMyPlaylistActivity.class).putExtra("item", online));
        open(intent(SongByServerPlaylistActivity.class).putExtra("item", new ServerPlaylistItem("1", "Morning Mix", "null", "4")));
        open(intent(SongByCatActivity.class).putExtra("type", context.getString(R.string.artist)).putExtra("id", "1").putExtra("name", "Aria Vale"));
        open(intent(SongByOfflineActivity.class).putExtra("type", context.getString(R.string.albums)).putExtra("id", "1").putExtra("name", "Morning Light"));
        open(intent(SongByOFFPlaylistActivity.class).putExtra("item", offline));
        // The service is created but never destroyed, so it stays for the rest of this test.
        Robolectric.buildService(PlayerService.class).create(); // BaseActivity opens the equaliser only while a player exists
        open(intent(EquilizerActivity.class));
        // From here on, each gateway call adds only the key extras that screen reads on top of the
        // shared plan item and name.
        open(gateway(StripeActivity.class, "Stripe").putExtra("stripePublisherKey", "pk_test_standin"));
        open(gateway(RazorPayActivity.class, "Razorpay").putExtra("razorPayKey", "rzp_test_standin"));
        open(gateway(PaystackActivity.class, "Paystack").putExtra("payStackPublicKey", "pk_test_paystack_standin"));
        open(gateway(FlutterwaveActivity.class, "Flutterwave").putExtra("flutterwavePublicKey", "FLWPUBK_TEST-standin")
                .putExtra("flutterwaveEncryptKey", "FLWSECK_TESTstandin"));
        open(gateway(PayUMoneyActivity.class, "PayUMoney").putExtra("payUMoneyMerchantId", "8000001")
                .putExtra("payUMoneyMerchantKey", "payu-demo-key").putExtra("isSandbox", true));
        open(gateway(PaypalActivity.class, "Paypal").putExtra("isSandbox", true));
        open(gateway(CinetpayActivity.class, "CinetPay").putExtra("api_key", "cinetpay-demo-key").putExtra("site_id", "100001")
                .putExtra("transaction_id", "1700000000000").putExtra("amount", "4.99").putExtra("currency", "USD")
                .putExtra("description", "Basic").putExtra("channels", "MOBILE_MONEY"));
        // Comparing the joined list with an empty string makes a failure message name every
        // crashed screen at once, rather than reporting a bare count.
        assertEquals("", String.join("\n", crashes));
    }
}
