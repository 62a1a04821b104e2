/*
 * Shows the song at AppConfig.playPosition in AppConfig.playQueue and lets the user send a text
 * report about it. onCreate fills the views from that TrackItem and wires the submit button. A
 * click needs non-blank text and a logged-in session before submitReport posts the song id, user
 * id and text through SimpleResultTask. The screen closes only when the server reports success.
 */
package com.wellalia.rabiulawal;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.wellalia.asyncTask.SimpleResultTask;
import com.wellalia.interfaces.TripleStatusListener;
import com.wellalia.item.TrackItem;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SongActions;

public class ReportActivity extends AppCompatActivity {
    Toolbar toolbar;
    TrackItem song;
    SongActions appHelper;
    TextView songCategoryText, songNameText, viewsText, downloadsText, avgRateText;
    Button submitButton;
    EditText reportEdit;
    ImageView songImage;
    ProgressDialog progressDialog;
    RatingBar ratingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // The entry at index AppConfig.playPosition of AppConfig.playQueue must exist and be a
        // TrackItem. Otherwise get or the cast throws.
        song = (TrackItem) AppConfig.playQueue.get(AppConfig.playPosition);
        appHelper = new SongActions(this);
        appHelper.setRtlDirection(getWindow());
        appHelper.setStatusBarPrimary(getWindow());
        // The message is set, but the dialog is not made non-cancelable, unlike the other screens.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        toolbar = findViewById(R.id.toolbar_about);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        submitButton = findViewById(R.id.button_report_submit);
        reportEdit = findViewById(R.id.et_report);
        viewsText = findViewById(R.id.tv_report_song_views);
        downloadsText = findViewById(R.id.tv_report_song_downloads);
        songNameText = findViewById(R.id.tv_report_song_name);
        avgRateText = findViewById(R.id.tv_report_song_avg_rate);
        songCategoryText = findViewById(R.id.tv_report_song_cat);
        songImage = findViewById(R.id.iv_report_song);
        ratingBar = findViewById(R.id.rb_report_song);

        // getViews and getDownloads must hold numeric text, for example "1500" formats from
        // 1500.0. Otherwise parseDouble throws NumberFormatException.
        viewsText.setText(appHelper.formatCount(Double.parseDouble(song.getViews())));
        downloadsText.setText(appHelper.formatCount(Double.parseDouble(song.getDownloads())));
        songNameText.setText(song.getTitle());
        // The artwork is scaled to 300 by 300 pixels, with the placeholder shown until it loads.
        Picasso.get().load(song.getImage()).resize(300, 300).placeholder(R.drawable.placeholder_song).into(songImage);

        avgRateText.setTypeface(avgRateText.getTypeface(), Typeface.BOLD);
        // The same getAverageRate value is both the label and the rating, so it must parse as a
        // float, such as "3.5".
        avgRateText.setText(song.getAverageRate());
        ratingBar.setRating(Float.parseFloat(song.getAverageRate()));
        // The category label shows the value returned by getArtist.
        songCategoryText.setText(song.getArtist());

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only text shows a prompt. Otherwise a fresh PrefsStore is
                // asked whether the user is logged in. When not, showLoginOrSheet runs and the
                // typed text stays in place.
                if (reportEdit.getText().toString().trim().isEmpty()) {
                    Toast.makeText(ReportActivity.this, getString(R.string.enter_report), Toast.LENGTH_SHORT).show();
                } else if (new PrefsStore(ReportActivity.this).isLoggedIn()) {
                    submitReport();
                } else {
                    appHelper.showLoginOrSheet();
                }
            }
        });

        LinearLayout adContainer = findViewById(R.id.ll_adView);
        appHelper.createBannerAd(adContainer);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void submitReport() {
        if (appHelper.isOnline()) {
            TripleStatusListener callback = new TripleStatusListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String status, String result, String message) {
                    progressDialog.dismiss();
                    // Under status "1", a result other than "1" only dismisses the dialog. The
                    // screen stays open and no message is shown.
                    if (status.equals("1")) {
                        if (result.equals("1")) {
                            finish();
                            Toast.makeText(ReportActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ReportActivity.this, ReportActivity.this.getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // Sends the song id, the stored uid and the untrimmed report text. The other
            // positional arguments are empty and no file is attached.
            SimpleResultTask task = new SimpleResultTask(callback, appHelper.buildRequest("https://musicapp.example/online_mp3_app/api/v1/user_reports", 0, "", song.getId(), "", "", "", "", "", "", "", "", "", "", "", new PrefsStore(this).getUid(), reportEdit.getText().toString(), null));
            task.execute("https://musicapp.example/online_mp3_app/api/v1/user_reports");
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

}
