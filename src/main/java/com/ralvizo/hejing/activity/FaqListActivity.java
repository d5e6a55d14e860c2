/*
 * Shows the list of common questions. onCreate binds an adapter to the shared faqs list and makes
 * one paged GET request. The response adds items to that list, refreshes the adapter and advances
 * the paging state. Tapping a row opens WebViewActivity with that item's content.
 */
package com.ralvizo.hejing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.google.gson.GsonBuilder;
import com.ralvizo.hejing.R;
import com.ralvizo.hejing.net.ApiClient;
import com.ralvizo.hejing.net.ResultCallback;
import com.ralvizo.hejing.adapter.FaqListAdapter;
import com.ralvizo.hejing.ble.ErrorMessages;
import com.ralvizo.hejing.entity.Constant;
import com.ralvizo.hejing.entity.Faq;
import com.ralvizo.hejing.entity.ListReponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常见问题界面
 */
public class FaqListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @BindView(R.id.listview)
    ListView listView;
    private ArrayList<Faq> faqs;
    private FaqListAdapter adapter;
    /**
     * The paging state is sent as query parameters and updated after each successful response;
     * limit stays at 20 items per request.
     */
    private int cursor;
    private int limit = 20;
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_list);
        setTitleText("常见问题");
        faqs = new ArrayList<>();
        adapter = new FaqListAdapter(this,faqs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadFaqs();
    }

    private void loadFaqs() {
        ApiClient client = ApiClient.forActivity(this);
        StringBuilder sb = new StringBuilder(Constant.GET_FAQ);
        // The first request appends "cursor=0&limit=20&page=0&", with a trailing ampersand.
        sb.append("cursor="+cursor).append("&limit="+limit).append("&page="+page).append("&");
        client.get(sb.toString(), new ResultCallback() {
            @Override
            public void onError(int code) {
                showToast(ErrorMessages.messages.get(code));
            }

            @Override
            public void onResult(String str) {
                // The body is parsed twice: Gson reads it into ListReponse only to get the cursor,
                // and org.json reads the items.
                ListReponse response = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping()
                        .create().fromJson(str, ListReponse.class);
                try {
                    JSONObject object = new JSONObject(str);
                    // If "result" is missing or null, the list is unchanged. Items that lack
                    // fields get the opt defaults, 0 or "".
                    if(!object.isNull("result")) {
                        JSONArray array = object.getJSONArray("result");
                        for (int i =0 ; i<array.length() ; i++){
                            JSONObject obj = array.getJSONObject(i);
                            Faq faq = new Faq();
                            faq.setId(obj.optInt("id"));
                            faq.setTitle(obj.optString("title"));
                            faq.setContent(obj.optString("content"));
                            faqs.add(faq);
                        }
                    }
                } catch (JSONException e) {
                    // A parse error stops adding items but keeps the ones already added, and the
                    // adapter is still refreshed below.
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                page ++;
                cursor = response.getCursor();
            }
        }, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this,WebViewActivity.class);
        intent.putExtra("data",faqs.get(position).getContent());
        startActivity(intent);
    }
}
