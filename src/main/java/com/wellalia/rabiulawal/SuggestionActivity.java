/*
 * Collects a song suggestion (title, description and an image picked from storage) and uploads it.
 * Tapping the image area asks for storage permission and, if it is granted, opens a chooser.
 * onActivityResult then stores the resolved file path and shows a preview bitmap. Submit validates
 * the three inputs in order and requires a login before uploadSuggestion sends them through
 * StatusRequest; a status of "1" clears the form and shows a success dialog.
 */
package com.wellalia.rabiulawal;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.wellalia.asyncTask.StatusRequest;
import com.wellalia.interfaces.TripleStatusListener;
import com.wellalia.utils.SongActions;
import com.wellalia.utils.PrefsStore;

import java.io.File;
import java.io.IOException;

public class SuggestionActivity extends AppCompatActivity {
    LinearLayout imageContainer;
    ImageView songImage;
    Button submitButton;
    TextView titleInput;
    TextView descriptionInput;
    /**
     * Used only for the preview; the upload sends the file at imagePath, not this bitmap.
     */
    Bitmap selectedBitmap;
    /**
     * Starts empty, and submit refuses to upload while it is null or empty. A successful upload
     * resets it.
     */
    String imagePath = "";
    /**
     * Matched in onActivityResult to recognise the chooser's result.
     */
    private int pickImageRequestCode = 1;
    Toolbar toolbar;
    SongActions appHelper;
    ProgressDialog progressDialog;

    private void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(
                Intent.createChooser(intent, getResources().getString(R.string.select_image)), pickImageRequestCode);
    }

    private void showUploadSuccess(String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SuggestionActivity.this);
        alertDialog.setTitle(getString(R.string.upload_success));
        alertDialog.setMessage(msg);
        // The OK button does nothing itself; the dialog closes when it is clicked.
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and results without a URI.
        if (requestCode == pickImageRequestCode && resultCode == RESULT_OK && null != data
                && null != data.getData()) {
            Uri imageUri = data.getData();
            // The path is stored before decoding, so if the bitmap load throws, a path is still
            // kept for upload while the preview stays unchanged.
            imagePath = appHelper.getPathFromUri(imageUri);
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                selectedBitmap = bitmap;
                songImage.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        appHelper = new SongActions(this);
        appHelper.setRtlDirection(getWindow());
        appHelper.setStatusBarPrimary(getWindow());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        toolbar = findViewById(R.id.toolbar_sugg);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageContainer = findViewById(R.id.ll_sugg);
        submitButton = findViewById(R.id.button_sugg_submit);
        songImage = findViewById(R.id.iv_sugg_song);
        descriptionInput = findViewById(R.id.et_sugg_desc);
        titleInput = findViewById(R.id.et_sugg_title);

        imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker only when requestStoragePermission returns true; otherwise this
                // tap does nothing further.
                if (appHelper.requestStoragePermission()) {
                    openImagePicker();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in the order title, description, image, and only the first missing
                // one is reported.
                if (titleInput.getText().toString().equals("")) {
                    Toast.makeText(SuggestionActivity.this, getString(R.string.enter_song_title), Toast.LENGTH_SHORT).show();
                } else if (descriptionInput.getText().toString().equals("")) {
                    Toast.makeText(SuggestionActivity.this, getString(R.string.enter_song_desc), Toast.LENGTH_SHORT).show();
                } else if (imagePath == null || imagePath.equals("")) {
                    Toast.makeText(SuggestionActivity.this, getString(R.string.select_song_image), Toast.LENGTH_SHORT).show();
                } else {
                    PrefsStore pref = new PrefsStore(SuggestionActivity.this);
                    // A user who is not logged in gets the login prompt instead of an upload, and
                    // the inputs are kept.
                    if (pref.isLoggedIn()) {
                        uploadSuggestion();
                    } else {
                        appHelper.showLoginOrSheet();
                    }
                }
            }
        });
        // Banner ad placed in the layout's ad container.
        LinearLayout ll_adView = findViewById(R.id.ll_adView);
        appHelper.createBannerAd(ll_adView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Makes the toolbar's up arrow act like Back.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the title, the stored uid, the description and the image file at imagePath; the switch
     * below reads the listener's second argument as the status.
     */
    public void uploadSuggestion() {
        PrefsStore pref = new PrefsStore(SuggestionActivity.this);
        if (appHelper.isOnline()) {
            new StatusRequest(new TripleStatusListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String success, String status, String message) {
                    // Dismissed before the switch, so the spinner closes on every result.
                    progressDialog.dismiss();
                    // Status "1" resets every input and puts the placeholder image back, ready for
                    // another suggestion; "-1" shows an unauthorised-access alert; anything else
                    // shows a server-error toast.
                    switch (status) {
                        case "1":
                            imagePath = "";
                            selectedBitmap = null;
                            titleInput.setText("");
                            descriptionInput.setText("");
                            songImage.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_song));
                            showUploadSuccess(message);
                            break;
                        case "-1":
                            appHelper.showAlert(getString(R.string.error_unauth_access), message);
                            break;
                        default:
                            Toast.makeText(SuggestionActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }, appHelper.buildRequest("https://musicapp.example/online_mp3_app/api/v1/user_suggestions", 0, "", "", "", "", "", "", "", "", "", "", "", titleInput.getText().toString(), "", pref.getUid(), descriptionInput.getText().toString(), new File(imagePath))).requestStatus("https://musicapp.example/online_mp3_app/api/v1/user_suggestions");
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

}
