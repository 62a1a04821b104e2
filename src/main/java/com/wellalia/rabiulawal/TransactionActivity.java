/*
 * Shows the signed-in user's transaction list in a RecyclerView, fetched from a remote endpoint
 * through PaymentHistoryRequest. onCreate either starts fetchTransactions or, when offline, goes
 * straight to updateEmptyState with the internet error. The listener's onStart hides everything
 * but the progress bar; onResult then raises an auth dialog, appends rows and binds the adapter,
 * or records a server error. updateEmptyState alone decides between the list and an error panel,
 * using the transactions list and the errorMessage that callers set beforehand, and its retry
 * button loops back into fetchTransactions.
 */
package com.wellalia.rabiulawal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellalia.adapter.TransactionAdapter;
import com.wellalia.asyncTask.PaymentHistoryRequest;
import com.wellalia.interfaces.ListCallbackListener;
import com.wellalia.utils.SongActions;
import com.wellalia.utils.PrefsStore;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class TransactionActivity extends AppCompatActivity {

    Toolbar toolbar;

    SongActions appHelper;
    /**
     * Raw list shared by the request callback, which appends to it, and the adapter, which
     * displays it; its size decides between the list and the error panel.
     */
    ArrayList transactions = new ArrayList<>();


    RecyclerView recyclerView;
    TransactionAdapter adapter;

    /**
     * Text for the error panel, which updateEmptyState also compares with resource strings to
     * choose the error layout. Each caller therefore sets it before the list can be shown empty.
     */
    String errorMessage;
    CircularProgressBar progressBar;
    FrameLayout emptyContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transaction);

        appHelper = new SongActions(this);
        appHelper.setRtlDirection(getWindow());
        appHelper.setStatusBarPrimary(getWindow());

        toolbar = findViewById(R.id.toolbar_transaction);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.pb_transaction);
        emptyContainer = findViewById(R.id.fl_empty);
        recyclerView = findViewById(R.id.rv_transaction);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // When offline no request is made and the internet-error panel appears, but its retry
        // button still calls fetchTransactions.
        if (appHelper.isOnline()) {
            fetchTransactions();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }

        LinearLayout ll_adView = findViewById(R.id.ll_adView);
        appHelper.createBannerAd(ll_adView);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void fetchTransactions() {
        ListCallbackListener callbackListener = new ListCallbackListener() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
                emptyContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onResult(String result, String authstatus, String message, ArrayList list) {
                if (result.equals("1")) {
                    if (authstatus.equals("-1") || authstatus.equals("-2")) {
                        progressBar.setVisibility(View.GONE);
                        if (authstatus.equals("-2")) {
                            appHelper.showInvalidUserDialog(message);
                        } else {
                            appHelper.showAlert(getString(R.string.error_unauth_access), message);
                        }
                    } else {

                        transactions.addAll(list);
                        // Set before binding so that an empty list makes updateEmptyState show the
                        // no-data layout rather than a list with no rows.
                        errorMessage = getString(R.string.err_no_data_found);
                        bindAdapter();

                    }
                } else {
                    errorMessage = getString(R.string.err_server);
                    updateEmptyState();
                }

            }
        };

        // The request carries the user id stored in PrefsStore; the other arguments to
        // buildRequest are left empty.
        PaymentHistoryRequest transactionRequest = new PaymentHistoryRequest(callbackListener, appHelper.buildRequest("https://musicapp.example/online_mp3_app/api/v1/transaction_list", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", new PrefsStore(this).getUid(), "", null));
        transactionRequest.requestHistory("https://musicapp.example/online_mp3_app/api/v1/transaction_list");

    }

    private void onRetryClicked(View view) {
        fetchTransactions();
    }

    /**
     * With rows it shows the list. With none it rebuilds emptyContainer from scratch, and
     * removeAllViews keeps a second panel from stacking up after a retry. For example, an offline
     * start sets the internet message, so layout_err_internet is inflated.
     */
    public void updateEmptyState() {
        progressBar.setVisibility(View.GONE);
        if (transactions.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();

            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = null;
            if (errorMessage.equals(getString(R.string.err_no_data_found))) {
                v = li.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                v = li.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                v = li.inflate(R.layout.layout_err_server, null);
            }
            ((TextView) v.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            v.findViewById(R.id.btn_empty_try).setOnClickListener(this::onRetryClicked);

            // These two buttons belong to the shared error layouts and are hidden on this screen.
            v.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);
            v.findViewById(R.id.btn_empty_downloads).setVisibility(View.GONE);

            emptyContainer.addView(v);
        }
    }

    /**
     * Creates a fresh adapter over the shared list each time it runs, then leaves visibility to
     * updateEmptyState.
     */
    private void bindAdapter() {

        adapter = new TransactionAdapter(this, transactions);
        recyclerView.setAdapter(adapter);
        updateEmptyState();

    }

}
