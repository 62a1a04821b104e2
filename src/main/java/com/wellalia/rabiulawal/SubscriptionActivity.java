/*
 * Lists subscription plans fetched from the server and lets the user pick one to pay for. onCreate
 * wires the buttons and calls loadPlans, whose listener either appends the returned list to plans
 * and renders it, or sets errorMessage and shows the empty state. showEmptyState picks the error
 * layout by comparing errorMessage with three string resources, and its try button calls loadPlans
 * again. onSubscribeClicked reads the adapter's selected position and sends the chosen
 * DownloadItem to PaymentMethodActivity, unless that plan is the active one or costs less than the
 * current plan.
 */
package com.wellalia.rabiulawal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.wellalia.adapter.SubscriptionPlanAdapter;
import com.wellalia.asyncTask.PlanLoader;
import com.wellalia.interfaces.ListLoadListener;
import com.wellalia.item.DownloadItem;
import com.wellalia.utils.SongActions;
import com.wellalia.utils.PrefsStore;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.Serializable;
import java.util.ArrayList;

public class SubscriptionActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    SongActions appHelper;
    MaterialButton subscribeButton;
    ImageView closeButton;
    CircularProgressBar progressBar;
    FrameLayout emptyLayout;
    SubscriptionPlanAdapter adapter;
    /**
     * Raw list whose elements are cast to DownloadItem in onSubscribeClicked, where getPath() is
     * parsed as the plan amount.
     */
    ArrayList plans = new ArrayList();
    /**
     * Set before every showEmptyState call; its text selects which error layout is inflated.
     */
    String errorMessage;

    private void onCloseClicked(View view) {
        onBackPressed();
    }

    /**
     * When offline, no request is made and the internet-error state is shown at once.
     */
    private void loadPlans() {
        if (appHelper.isOnline()) {
            new PlanLoader(new ListLoadListener() {
                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }

                @Override
                public void onResult(String status, String message, String msg, ArrayList list) {
                    progressBar.setVisibility(View.GONE);
                    if (status.equals("1")) {
                        // Set even on success, so a successful but empty list shows the no-data
                        // layout.
                        errorMessage = getString(R.string.err_no_data_found);
                        // Appended to the existing list, which is empty on the first load and on
                        // any retry from the empty state.
                        plans.addAll(list);
                        renderPlans();
                    } else {
                        errorMessage = getString(R.string.err_server);
                        showEmptyState();
                    }
                }
            }, appHelper.buildRequest("https://musicapp.example/online_mp3_app/api/v1/subscription_plan", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).loadPlans("https://musicapp.example/online_mp3_app/api/v1/subscription_plan");
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    /**
     * Builds a new adapter on each call, then reuses showEmptyState to switch between the list and
     * the empty view.
     */
    private void renderPlans() {
        adapter = new SubscriptionPlanAdapter(SubscriptionActivity.this, plans);
        recyclerView.setAdapter(adapter);
        showEmptyState();
    }

    private void showEmptyState() {
        if (plans.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Cleared first, so repeated calls leave only one error view in the frame.
            emptyLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            if (errorMessage.equals(getString(R.string.err_no_data_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView tvEmptyMsg = view.findViewById(R.id.tv_empty_msg);
            tvEmptyMsg.setText(errorMessage);
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadPlans();
                }
            });
            emptyLayout.addView(view);
            // Hides the downloads and music-library buttons of the error layouts, leaving only the
            // retry button.
            view.findViewById(R.id.btn_empty_downloads).setVisibility(View.GONE);
            view.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);
        }
    }

    /**
     * Example: with a current plan amount of "4.99" and a selected plan whose getPath() is "2.99",
     * 4.99 > 2.99 and the lower-plan toast shows. Choosing "9.99" opens payment, and an equal
     * amount under a different id also passes.
     */
    private void onSubscribeClicked(View view) {
        // The adapter is null until plans load, and NO_POSITION means no plan has been selected
        // yet.
        if (adapter != null && adapter.getSelectedPosition() != RecyclerView.NO_POSITION) {
            PrefsStore preference = new PrefsStore(SubscriptionActivity.this);
            if (preference.getSubsPlanId().equals(((DownloadItem) plans.get(adapter.getSelectedPosition())).getId())) {
                Toast.makeText(SubscriptionActivity.this, getString(R.string.err_plan_already_active), Toast.LENGTH_SHORT).show();
            } else if (Double.parseDouble(preference.getSubsPlanAmount()) > Double.parseDouble(((DownloadItem) plans.get(adapter.getSelectedPosition())).getPath())) {
                Toast.makeText(SubscriptionActivity.this, getString(R.string.err_select_higher_plan), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(SubscriptionActivity.this, PaymentMethodActivity.class);
                intent.putExtra("item", (Serializable) plans.get(adapter.getSelectedPosition()));
                startActivity(intent);
            }
        } else {
            Toast.makeText(SubscriptionActivity.this, getString(R.string.err_select_subs_plan), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        appHelper = new SongActions(this);
        recyclerView = findViewById(R.id.rv_subs_plan);
        subscribeButton = findViewById(R.id.btn_subs_plan);
        emptyLayout = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_subs_plan);
        closeButton = findViewById(R.id.iv_subs_close);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        subscribeButton.setOnClickListener(this::onSubscribeClicked);
        closeButton.setOnClickListener(this::onCloseClicked);

        loadPlans();
    }

}
