/*
 * Collects and checks sign-up details, then posts them to the signup endpoint through
 * ActionResultTask. The register button runs validateForm, and only a valid form reaches
 * submitRegistration. The task's callback shows a progress dialog while it runs. On success it
 * opens LoginActivity and closes this screen, and on failure it shows the server's message as a
 * field error, an alert or a toast. The sign-in text simply closes this screen.
 */
package com.wellalia.rabiulawal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.wellalia.asyncTask.ActionResultTask;
import com.wellalia.interfaces.SevenStringListener;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SongActions;

public class RegisterActivity extends AppCompatActivity {
    TextView signInText;
    Button registerButton;
    PrefsStore session;
    SongActions appHelper;
    EditText nameEdit, emailEdit, passwordEdit, confirmPasswordEdit, phoneEdit;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        session = new PrefsStore(this);
        appHelper = new SongActions(this);
        appHelper.setStatusBarTransparent(getWindow());
        appHelper.setRtlDirection(getWindow());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.registering));
        progressDialog.setCancelable(false);

        signInText = findViewById(R.id.tv_regis_signin);
        registerButton = findViewById(R.id.button_register);
        nameEdit = findViewById(R.id.et_regis_name);
        emailEdit = findViewById(R.id.et_regis_email);
        passwordEdit = findViewById(R.id.et_regis_password);
        confirmPasswordEdit = findViewById(R.id.et_regis_cpassword);
        phoneEdit = findViewById(R.id.et_regis_phone);

        signInText.setTypeface(signInText.getTypeface(), Typeface.BOLD);
        registerButton.setTypeface(registerButton.getTypeface(), Typeface.BOLD);

        registerButton.setOnClickListener(view -> {
            if (validateForm()) {
                submitRegistration();
            }
        });

        signInText.setOnClickListener(view -> finish());
    }

    /**
     * A loose check: "a@b" passes, "ab" fails for lack of "@", and "a b@c" fails because of the
     * space. A bare "@" also passes.
     */
    private boolean isValidEmail(String email) {
        return email.contains("@") && !email.contains(" ");
    }

    /**
     * Checks run top to bottom and stop at the first failure, which sets that field's error,
     * focuses it and returns false. The boxed result is unboxed where the click listener tests it.
     */
    private Boolean validateForm() {
        if (nameEdit.getText().toString().trim().isEmpty()) {
            nameEdit.setError(getResources().getString(R.string.enter_name));
            nameEdit.requestFocus();
            return false;
        }
        if (emailEdit.getText().toString().trim().isEmpty()) {
            emailEdit.setError(getResources().getString(R.string.enter_email));
            emailEdit.requestFocus();
            return false;
        }
        if (!isValidEmail(emailEdit.getText().toString())) {
            emailEdit.setError(getString(R.string.error_invalid_email));
            emailEdit.requestFocus();
            return false;
        }
        // The password must be non-empty and must not end in a space. The confirm field is then
        // compared exactly, with no trimming.
        if (passwordEdit.getText().toString().isEmpty()) {
            passwordEdit.setError(getResources().getString(R.string.enter_password));
            passwordEdit.requestFocus();
            return false;
        }
        if (passwordEdit.getText().toString().endsWith(" ")) {
            passwordEdit.setError(getResources().getString(R.string.pass_end_space));
            passwordEdit.requestFocus();
            return false;
        }
        if (confirmPasswordEdit.getText().toString().isEmpty()) {
            confirmPasswordEdit.setError(getResources().getString(R.string.enter_cpassword));
            confirmPasswordEdit.requestFocus();
            return false;
        }
        // An exact comparison, so "abc" and "abc " do not match.
        if (!passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
            confirmPasswordEdit.setError(getResources().getString(R.string.pass_nomatch));
            confirmPasswordEdit.requestFocus();
            return false;
        }
        if (phoneEdit.getText().toString().trim().isEmpty()) {
            phoneEdit.setError(getResources().getString(R.string.enter_phone));
            phoneEdit.requestFocus();
            return false;
        }
        return true;
    }

    private void submitRegistration() {
        if (appHelper.isOnline()) {
            SevenStringListener callback = new SevenStringListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String status, String result, String message, String id, String name, String email, String phoneNumber) {
                    progressDialog.dismiss();
                    // A status other than "1" shows the generic server error. Under status "1",
                    // result "1" is success, "-1" shows an alert with the unauthorized-access
                    // title, and any other result is a rejection whose message is routed below.
                    if (status.equals("1")) {
                        switch (result) {
                            case "1":
                                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                                Intent loginIntent = new Intent(RegisterActivity.this, LoginActivity.class);
                                // With CLEAR_TOP, if LoginActivity is already in the task, the
                                // activities above it are cleared and it comes to the front. The
                                // "from" extra is sent empty.
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                loginIntent.putExtra("from", "");
                                startActivity(loginIntent);
                                finish();
                                break;
                            case "-1":
                                appHelper.showAlert(getString(R.string.error_unauth_access), message);
                                break;
                            default:
                                // The server message is matched by substring, so only messages
                                // containing these phrases land on the email field. All others
                                // become a toast.
                                if (message.contains("already") || message.contains("Invalid email format")) {
                                    emailEdit.setError(message);
                                    emailEdit.requestFocus();
                                } else {
                                    Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    } else {
                        Toast.makeText(RegisterActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // Passes "Normal" as the login type, the four form values, an empty uid and no image
            // file. The other positional arguments are empty.
            ActionResultTask task = new ActionResultTask(callback, appHelper.buildRequest("https://musicapp.example/online_mp3_app/api/v1/signup", 0, "", "", "", "Normal", "", "", "", "", "", emailEdit.getText().toString(), passwordEdit.getText().toString(), nameEdit.getText().toString(), phoneEdit.getText().toString(), "", "", null));
            task.execute("https://musicapp.example/online_mp3_app/api/v1/signup");
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

}
