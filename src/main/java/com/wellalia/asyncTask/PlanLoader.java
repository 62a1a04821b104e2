/*
 * Fetches a plan list from a URL on a background task and turns each plan in the JSON reply into a
 * DownloadItem, with its expiry text stored as the label. The callback's onStart runs in onSetup
 * before the request. computeInBackground does the request and parsing and fills the shared plans
 * and success fields. onResult then hands both fields to the callback. The fields belong to the
 * loader, not to a call, so a second loadPlans on the same instance appends to the same list.
 */
package com.wellalia.asyncTask;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import com.wellalia.interfaces.ListLoadListener;
import com.wellalia.item.DownloadItem;
import com.wellalia.utils.BackgroundTask;
import com.wellalia.utils.HttpHelper;

public class PlanLoader {

    /**
     * Collects every parsed plan; nothing in the class clears it, so entries from earlier loads
     * stay in it.
     */
    ArrayList plans = new ArrayList();
    /**
     * Stays "0" if the request or JSON parsing fails before the reply's success value is read.
     */
    String success = "0";
    String message = "";
    RequestBody client;

    ListLoadListener callback;

    public PlanLoader(ListLoadListener callback, RequestBody client) {
        this.callback = callback;
        this.client = client;
    }

    /**
     * Starts the request as soon as it is called; the callback gets onStart first and onResult
     * after the background work ends.
     */
    public void loadPlans(final String url) {

        new BackgroundTask() {

            @Override
            public boolean computeInBackground() {

                try {
                    // Any network failure thrown here reaches the catch below, so the load reports
                    // false with no plans added.
                    String response = HttpHelper.request(url, client);

                    JSONObject json = new JSONObject(response);
                    // A missing "success" key throws, so the whole load counts as failed.
                    success = json.getString("success");

                    String planId;
                    String planName;
                    String planDuration;
                    String addedOn = "";
                    String planPrice;
                    String currencyCode = "";
                    int planDeviceLimit;
                    boolean isAds;
                    boolean isDownload;

                    // the plans come either as an array or as a single object
                    if (json.get("ONLINE_MP3_APP") instanceof JSONArray) {

                        JSONArray plansArray = json.getJSONArray("ONLINE_MP3_APP");

                        // When the server flag is not "1", no plans are added, but the method
                        // still returns true, so the callback gets "1" with an empty list.
                        if (success.equals("1")) {

                            for (int i = 0; i < plansArray.length(); i++) {

                                JSONObject objJson = plansArray.getJSONObject(i);

                                planId = objJson.getString("plan_id");
                                planName = objJson.getString("plan_name");
                                planDuration = objJson.getString("plan_duration");
                                planPrice = objJson.getString("plan_price");
                                // In the array form, currency_code is required: a missing key
                                // throws, the load reports false, and plans parsed from earlier
                                // entries stay in the list.
                                currencyCode = objJson.getString("currency_code");
                                planDeviceLimit = objJson.getInt("plan_device_limit");
                                // Only the integer 1 turns a flag on; 0 or any other number means
                                // off.
                                isAds = objJson.getInt("ads_on_off") == 1;
                                isDownload = objJson.getInt("download_on_off") == 1;

                                // The expiry date, or an empty string when absent, becomes the
                                // item's label; it is reset for each entry, so a missing value
                                // never carries over from the previous plan.
                                addedOn = objJson.has("expired_on") ? objJson.getString("expired_on") : "";

                                DownloadItem album = new DownloadItem(planId, planName, planPrice,
                                        planDuration, planDeviceLimit, isAds, isDownload, currencyCode);
                                album.setLabel(addedOn);
                                plans.add(album);
                            }
                        }
                    }
                    else {

                        JSONObject objJson = json.getJSONObject("ONLINE_MP3_APP");

                        if (success.equals("1")) {

                            planId = objJson.getString("plan_id");
                            planName = objJson.getString("plan_name");
                            planDuration = objJson.getString("plan_duration");
                            planPrice = objJson.getString("plan_price");
                            // Unlike the array form, a single object may omit currency_code, which
                            // then defaults to an empty string.
                            currencyCode = objJson.has("currency_code") ?
                                    objJson.getString("currency_code") : "";
                            planDeviceLimit = objJson.getInt("plan_device_limit");
                            isAds = objJson.getInt("ads_on_off") == 1;
                            isDownload = objJson.getInt("download_on_off") == 1;

                            // Without expired_on the label keeps the empty string set before the
                            // branch.
                            if (objJson.has("expired_on"))
                                addedOn = objJson.getString("expired_on");

                            DownloadItem plan = new DownloadItem(planId, planName, planPrice,
                                    planDuration, planDeviceLimit, isAds, isDownload, currencyCode);
                            plan.setLabel(addedOn);
                            plans.add(plan);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                return true;
            }

            @Override
            public void onSetup() {
                callback.onStart();
            }

            @Override
            public void onResult(Boolean result) {
                // The first argument says whether the background step ended without an exception,
                // and the second is the server's own flag. For example, a well-formed reply with
                // success "0" yields "1", "0" and an empty list.
                callback.onResult(result ? "1" : "0", success, message, plans);
            }

        }.execute();
    }
}
