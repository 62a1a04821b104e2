/*
 * Lets a user ask the server to send a password reset for an email address. The send button first
 * checks connectivity, then checks that the trimmed email is not empty, and only then calls
 * forgotPassword; if either check fails, a toast is shown instead. forgotPassword builds the
 * request through appHelper and runs ResponseStatusTask, whose listener shows the progress dialog
 * on start and dismisses it on result.
 */
package com.wellalia.rabiulawal;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.wellalia.asyncTask.ResponseStatusTask;
import com.wellalia.interfaces.TripleStatusListener;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SongActions;

public class ForgotPasswordActivity extends AppCompatActivity {

    Toolbar toolbar;
    SongActions appHelper;
    PrefsStore session;
    Button send;
    EditText email;
    ProgressDialog progressDialog;

    /**
     * buildRequest takes positional arguments; only the email slot is filled here, with 0, empty
     * strings and null elsewhere. The same endpoint is passed both to buildRequest and to execute.
     */
    private void forgotPassword() {
        ResponseStatusTask task = new ResponseStatusTask(new TripleStatusListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String success, String status, String message) {
                progressDialog.dismiss();
                // Only a success value of "1" shows the server's message; any other value shows
                // the generic server error, and the status value is not used.
                if (success.equals("1")) {
                    Toast.makeText(ForgotPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                }
            }
        }, appHelper.buildRequest("https://musicapp.example/online_mp3_app/api/v1/forgot_password", 0, "", "",
                "", "", "", "", "", "", "", email.getText().toString(),
                "", "", "", "", "", null));
        task.execute("https://musicapp.example/online_mp3_app/api/v1/forgot_password");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpass);
        toolbar = findViewById(R.id.toolbar_forgostpass);
        appHelper = new SongActions(ForgotPasswordActivity.this);

        appHelper.setRtlDirection(getWindow());
        appHelper.setStatusBarPrimary(getWindow());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created once and reused for every request; it is shown and dismissed by the task
        // listener.
        progressDialog = new ProgressDialog(ForgotPasswordActivity.this);
        progressDialog.setMessage(getString(R.string.loading));

        TextView tv = findViewById(R.id.tv);
        send = findViewById(R.id.button_forgot_send);
        email = findViewById(R.id.et_forgot_email);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        session = new PrefsStore(ForgotPasswordActivity.this);
        send.setTypeface(send.getTypeface(), Typeface.BOLD);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (appHelper.isOnline()) {
                    // The trim is used only for this check; forgotPassword sends the untrimmed
                    // text.
                    if (!email.getText().toString().trim().isEmpty()) {
                        forgotPassword();
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
