/*
 * Shows an about screen with the app name, logo, version, contact cards and an HTML description.
 * When online, onCreate requests the details through AppDetailsRequest; a successful result is
 * shown and then saved to the database. When offline, it shows the details only if
 * database.loadAbout reports success. showAbout reads from the shared static AppConfig.aboutInfo,
 * so that object must be filled before showAbout runs. The email, website and contact labels turn
 * whatever text they show into mail, browser and dial intents.
 */
package com.wellalia.rabiulawal;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;
import com.wellalia.asyncTask.AppDetailsRequest;
import com.wellalia.interfaces.TripleResultListener;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.PlaylistDatabase;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SongActions;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class AboutActivity extends AppCompatActivity {

    WebView webView;

    Toolbar toolbar;

    TextView appNameView;
    ImageView logoView;
    TextView emailView;
    TextView websiteView;
    TextView companyView;
    TextView contactView;
    TextView appVersionView;

    CardView emailCard;
    CardView websiteCard;
    CardView contactCard;
    CardView companyCard;

    SongActions appHelper;
    PlaylistDatabase database;

    String appName;
    String logoUrl;
    String aboutHtml;
    String appVersion;
    String companyName;
    String contactValue;
    String email;
    String websiteUrl;

    CircularProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        database = new PlaylistDatabase(this);
        appHelper = new SongActions(this);
        appHelper.setRtlDirection(getWindow());
        appHelper.setStatusBarPrimary(getWindow());

        toolbar = findViewById(R.id.toolbar_about);
        toolbar.setTitle(getString(R.string.about_us));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar =  findViewById(R.id.pb_about);
        webView = findViewById(R.id.webView);

        appNameView = findViewById(R.id.textView_about_appname);
        emailView = findViewById(R.id.textView_about_email);
        websiteView = findViewById(R.id.textView_about_site);
        companyView = findViewById(R.id.textView_about_company);
        contactView = findViewById(R.id.textView_about_contact);
        appVersionView = findViewById(R.id.textView_about_appversion);
        logoView = findViewById(R.id.imageView_about_logo);

        appNameView.setTypeface(appNameView.getTypeface(), Typeface.BOLD);

        emailCard = findViewById(R.id.ll_email);
        websiteCard = findViewById(R.id.ll_website);
        contactCard = findViewById(R.id.ll_contact);
        companyCard = findViewById(R.id.ll_company);

        // The boolean this returns is discarded here. The offline branch below calls loadAbout
        // again and does use its result.
        database.loadAbout();

        contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent dial = new Intent(Intent.ACTION_DIAL);
                // The number is whatever text the label holds, either from showAbout or the
                // layout's default, so blank text gives a bare "tel:" URI.
                dial.setData(Uri.parse("tel:" + contactView.getText().toString()));
                startActivity(dial);

            }
        });

        websiteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String webUrl = websiteView.getText().toString();
                String url  = (webUrl.contains("http://") || webUrl.contains("https://")) ? webUrl : "https://" + webUrl;
                Intent web = new Intent(Intent.ACTION_VIEW);
                web.setData(Uri.parse(url));
                startActivity(web);

            }
        });

        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent email = new Intent(Intent.ACTION_SENDTO);
                email.setData(Uri.parse("mailto:" + emailView.getText().toString()));
                // The mail intent starts only if some app can handle mailto; otherwise the tap
                // does nothing instead of throwing ActivityNotFoundException.
                if(email.resolveActivity(getPackageManager()) != null){
                    startActivity(email);
                }

            }
        });

        // When online, the spinner and network request take over. When offline, nothing is shown
        // unless the stored copy loads.
        if(appHelper.isOnline()){
            loadAboutFromServer();
        } else {
            if(database.loadAbout()) {
                showAbout();
            }
        }

        LinearLayout adView = findViewById(R.id.ll_adView);
        appHelper.createBannerAd(adView);

    }

    @Override
    protected void onDestroy() {
        // A close failure is only printed, so super.onDestroy still runs.
        try {
            database.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow behaves exactly like the back button.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void loadAboutFromServer(){

        // The listener's onStart shows the spinner before the request; onResult hides it whatever
        // the outcome.
        AppDetailsRequest appDetailsRequest = new AppDetailsRequest(this, new TripleResultListener() {
            @Override
            public void onResult(String success, String status, String message) {

                progressBar.setVisibility(View.GONE);
                // This runs on every result, before success is checked, so it runs after failed
                // requests too.
                new PrefsStore(AboutActivity.this).saveSocialLinks();

                // Only "1" counts as success. A status of "-1" means access was refused and
                // message is shown as the alert text; any other failure just hides the spinner.
                if(success.equals("1")){
                    if(!status.equals("-1")) {
                        // The page is filled from AppConfig.aboutInfo before saveAbout stores it.
                        showAbout();
                        database.saveAbout();
                    } else {
                        appHelper.showAlert(getString(R.string.error_unauth_access), message);
                    }
                }

            }

            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        // Nothing is shown until onResult runs; the call itself does not fill the views.
        appDetailsRequest.requestDetails();

    }

    /**
     * Fills the views from AppConfig.aboutInfo. A field that is blank or whitespace only leaves its
     * card as the layout set it; a blank logo URL hides the logo.
     */
    public void showAbout(){

        // Every field here is trimmed below, so each getter must return a non-null string or
        // showAbout throws NullPointerException.
        appName = AppConfig.aboutInfo.getName();
        logoUrl = AppConfig.aboutInfo.getLogo();
        aboutHtml = AppConfig.aboutInfo.getDescription();
        appVersion = AppConfig.aboutInfo.getVersion();
        companyName = AppConfig.aboutInfo.getAuthor();
        contactValue = AppConfig.aboutInfo.getContact();
        email = AppConfig.aboutInfo.getEmail();
        websiteUrl = AppConfig.aboutInfo.getWebsite();

        appNameView.setText(appName);

        if(!email.trim().isEmpty()) {
            emailCard.setVisibility(View.VISIBLE);
            emailView.setText(email);
        }

        if(!websiteUrl.trim().isEmpty()) {
            websiteCard.setVisibility(View.VISIBLE);
            websiteView.setText(websiteUrl);
        }

        if(!companyName.trim().isEmpty()) {
            companyCard.setVisibility(View.VISIBLE);
            companyView.setText(companyName);
        }

        if(!contactValue.trim().isEmpty()) {
            contactCard.setVisibility(View.VISIBLE);
            contactView.setText(contactValue);
        }

        // A blank version leaves the layout's own text in the version label.
        if(!appVersion.trim().isEmpty()){
            appVersionView.setText(appVersion);
        }

        if(logoUrl.trim().isEmpty()){
            logoView.setVisibility(View.GONE);
        } else {
            // Picasso loads the image asynchronously, and the logo stays visible while it
            // downloads.
            Picasso.get().load(logoUrl).into(logoView);
        }

        String mimeType = "text/html";
        String encoding = "utf-8";
        String text;
        // The text colour follows dark mode: white on dark, black otherwise. !important lets it
        // override plain colour declarations inside the description's own markup.
        if (appHelper.isDarkMode()) {
            text = "<html><head>"
                    + "<style> body{color:#fff !important;text-align:left}"
                    + "</style></head>"
                    + "<body>"
                    + aboutHtml
                    + "</body></html>";
        } else {
            text = "<html><head>"
                    + "<style> body{color:#000 !important;text-align:left}"
                    + "</style></head>"
                    + "<body>"
                    + aboutHtml
                    + "</body></html>";
        }

        // A transparent background lets the activity's themed background show behind the text in
        // both modes.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The page is loaded from the built string rather than from a URL; the history URL is
        // empty.
        webView.loadDataWithBaseURL("blarg://ignored", text, mimeType, encoding, "");

    }

}
