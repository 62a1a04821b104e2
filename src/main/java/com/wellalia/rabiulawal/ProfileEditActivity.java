/*
 * Lets a signed-in user edit the profile stored in PrefsStore and send the changes to the server.
 * onCreate fills the fields from the session through loadProfile. Tapping the image opens a
 * picker, and onActivityResult keeps the chosen file path in imagePath. Tapping update runs
 * validateInput and then uploadProfile, which sends the form through ProfileImageTask. On success,
 * saveProfileData writes the sent values back to the session, AppConfig.isProfileUpdated is set
 * and the screen closes.
 */
package com.wellalia.rabiulawal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.wellalia.asyncTask.ProfileImageTask;
import com.wellalia.interfaces.OctoStringListener;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SongActions;

import java.io.File;

public class ProfileEditActivity extends AppCompatActivity {
    Toolbar toolbar;
    PrefsStore session;
    SongActions appHelper;
    private EditText nameEdit, emailEdit, passwordEdit, confirmPasswordEdit, phoneEdit;
    ImageView profileImage;
    /**
     * Empty means no new image was picked, so uploadProfile sends no file. It is reset to empty
     * after a successful update.
     */
    String imagePath = "";
    /**
     * onActivityResult matches this code to know that a result came from openImagePicker.
     */
    int imageRequestCode = 1;
    ProgressDialog progressDialog;
    LinearLayout passwordLayout, confirmPasswordLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        session = new PrefsStore(this);
        appHelper = new SongActions(this);
        appHelper.setRtlDirection(getWindow());
        appHelper.setStatusBarPrimary(getWindow());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        toolbar = findViewById(R.id.toolbar_proedit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AppCompatButton updateButton = findViewById(R.id.button_prof_update);
        passwordLayout = findViewById(R.id.ll_prof_edit_pass);
        confirmPasswordLayout = findViewById(R.id.ll_prof_edit_cpass);
        profileImage = findViewById(R.id.iv_profile);
        nameEdit = findViewById(R.id.editText_profedit_name);
        emailEdit = findViewById(R.id.editText_profedit_email);
        phoneEdit = findViewById(R.id.editText_profedit_phone);
        passwordEdit = findViewById(R.id.editText_profedit_password);
        confirmPasswordEdit = findViewById(R.id.editText_profedit_cpassword);

        // Only the "Normal" login type shows the password rows and allows the email to be edited.
        // Any other type hides both password rows and locks the email field.
        if (session.getLoginType().equals("Normal")) {
            passwordLayout.setVisibility(View.VISIBLE);
            confirmPasswordLayout.setVisibility(View.VISIBLE);
            emailEdit.setEnabled(true);
        } else {
            passwordLayout.setVisibility(View.GONE);
            confirmPasswordLayout.setVisibility(View.GONE);
            emailEdit.setEnabled(false);
        }

        LinearLayout adContainer = findViewById(R.id.ll_adView);
        appHelper.createBannerAd(adContainer);

        // The fields are filled from the session before the listeners are attached, so the first
        // update sends the stored values unless the user edits them.
        loadProfile();

        updateButton.setOnClickListener(this::onUpdateClick);
        profileImage.setOnClickListener(this::onImageClick);
    }

    private void onUpdateClick(View v) {
        if (validateInput()) {
            uploadProfile();
        }
    }

    private void onImageClick(View v) {
        // The picker opens on this tap only when requestStoragePermission returns true. Otherwise
        // nothing opens.
        if (appHelper.requestStoragePermission()) {
            openImagePicker();
        }
    }

    public void loadProfile() {
        nameEdit.setText(session.getUserName());
        phoneEdit.setText(session.getMobile());
        emailEdit.setText(session.getEmail());
        // An empty stored URL leaves the layout's own image in place. Picasso is asked to load
        // only a non-empty URL.
        if (!session.getProImage().equals("")) {
            Picasso.get().load(session.getProImage()).into(profileImage);
        }
    }

    private boolean validateInput() {
        // Clears errors left on these fields by an earlier attempt. Each check below stops at the
        // first failure, focuses that field and returns false.
        nameEdit.setError(null);
        emailEdit.setError(null);
        confirmPasswordEdit.setError(null);

        if (nameEdit.getText().toString().trim().isEmpty()) {
            nameEdit.setError(getString(R.string.cannot_empty));
            nameEdit.requestFocus();
            return false;
        }
        if (emailEdit.getText().toString().trim().isEmpty()) {
            emailEdit.setError(getString(R.string.email_empty));
            emailEdit.requestFocus();
            return false;
        }
        // This check runs before the trimmed comparison below, because trimming alone would let
        // "abc " match "abc".
        if (passwordEdit.getText().toString().endsWith(" ")) {
            passwordEdit.setError(getString(R.string.pass_end_space));
            passwordEdit.requestFocus();
            return false;
        }
        // Two empty fields count as a match, so the form passes with no password entered.
        if (!passwordEdit.getText().toString().trim().equals(confirmPasswordEdit.getText().toString().trim())) {
            confirmPasswordEdit.setError(getString(R.string.pass_nomatch));
            confirmPasswordEdit.requestFocus();
            return false;
        }
        return true;
    }

    private void uploadProfile() {
        if (appHelper.isOnline()) {
            File imageFile = null;
            // A null or empty path leaves imageFile null, and the request then carries no image.
            if (imagePath != null && !imagePath.equals("")) {
                imageFile = new File(imagePath);
            }
            OctoStringListener callback = new OctoStringListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String status, String result, String message, String id, String name, String email, String phoneNumber, String imageUrl) {
                    progressDialog.dismiss();
                    // A status other than "1" shows the generic server error. Under status "1",
                    // result "1" is success, "-1" shows an alert with the unauthorized-access
                    // title, and any other result shows the server message. That message goes on
                    // the email field when it contains the quoted phrase.
                    if (status.equals("1")) {
                        switch (result) {
                            case "1":
                                // Reads the fields again and stores the server's imageUrl.
                                // imagePath is cleared so that a later update does not resend the
                                // same file. The static flag is left set for other code to read.
                                saveProfileData(imageUrl);
                                imagePath = "";
                                AppConfig.isProfileUpdated = true;
                                finish();
                                Toast.makeText(ProfileEditActivity.this, message, Toast.LENGTH_SHORT).show();
                                break;
                            case "-1":
                                appHelper.showAlert(getString(R.string.error_unauth_access), message);
                                break;
                            default:
                                if (message.contains("Email address already used")) {
                                    emailEdit.setError(message);
                                    emailEdit.requestFocus();
                                } else {
                                    Toast.makeText(ProfileEditActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    } else {
                        Toast.makeText(ProfileEditActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // buildRequest takes positional arguments. This call fills email, password, name,
            // phone, the session uid and imageFile, and leaves the rest empty. The same endpoint
            // is passed again to execute.
            ProfileImageTask task = new ProfileImageTask(callback, appHelper.buildRequest("https://musicapp.example/online_mp3_app/api/v1/profile_update", 0, "", "", "", "", "", "", "", "", "", emailEdit.getText().toString(), passwordEdit.getText().toString(), nameEdit.getText().toString(), phoneEdit.getText().toString(), session.getUid(), "", imageFile));
            task.execute("https://musicapp.example/online_mp3_app/api/v1/profile_update");
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    private void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chosen item comes back to onActivityResult under imageRequestCode.
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)), imageRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or empty data leaves imagePath and the image unchanged. The URI is
        // shown directly, while getPathFromUri supplies the file path used for the upload.
        if (requestCode == imageRequestCode && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri imageUri = data.getData();
            imagePath = appHelper.getPathFromUri(imageUri);
            profileImage.setImageURI(imageUri);
        }
    }

    /**
     * The profile image is always replaced by the server's imageUrl, even when no new image was
     * sent. A non-empty password turns remember-me off.
     */
    private void saveProfileData(String imageUrl) {
        session.setName(nameEdit.getText().toString());
        session.setEmail(emailEdit.getText().toString());
        session.setMobile(phoneEdit.getText().toString());
        session.setProImage(imageUrl);
        if (!passwordEdit.getText().toString().equals("")) {
            session.setRememberMe(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
