/*
 * Loads categories from a URL and hands them to a ListResultCallback through the AsyncTask
 * lifecycle. The background step splits the ONLINE_MP3_APP array into category entries and status
 * entries. onPostExecute then delivers the outcome, the status, the message and the category list
 * together.
 */
package com.wellalia.asyncTask;

import android.os.AsyncTask;

import java.util.ArrayList;

import com.wellalia.interfaces.ListResultCallback;
import com.wellalia.item.CategoryItem;
import com.wellalia.utils.HttpHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListTask extends AsyncTask<String, Void, String> {
    ArrayList categories = new ArrayList();
    /**
     * These keep "0" and an empty message unless the response includes an entry with a success
     * key.
     */
    String status = "0";
    String message = "";
    ListResultCallback listener;
    RequestBody client;

    public CategoryListTask(ListResultCallback listener, RequestBody client) {
        this.listener = listener;
        this.client = client;
    }

    protected String fetchCategories(String... strings) {
        try {
            String json = HttpHelper.request(strings[0], client);
            JSONObject mainJson = new JSONObject(json);
            JSONArray jsonArray = mainJson.getJSONArray("ONLINE_MP3_APP");
            JSONObject jsonObject;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                // An element carrying success is a status record, not a category. For
                // [{category...}, {"success":"0","msg":"..."}], the list gets one item and status
                // becomes "0". Several status records overwrite each other, so the last one wins.
                if (!jsonObject.has("success")) {
                    String id = jsonObject.getString("category_id");
                    String name = jsonObject.getString("category_name");
                    String image = jsonObject.getString("category_image");
                    CategoryItem item = new CategoryItem(id, name, image);
                    categories.add(item);
                } else {
                    status = jsonObject.getString("success");
                    message = jsonObject.getString("msg");
                }
            }
            // Returns "1" whenever parsing finishes, whatever the reported status and even if the
            // list is empty.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }

    }

    protected void deliverResult(String s) {
        listener.onResult(s, status, message, categories);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        return fetchCategories(strings);
    }

    @Override
    protected void onPostExecute(String s) {
        deliverResult(s);
    }
}
