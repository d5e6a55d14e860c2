/*
 * Fetches a page of messages from the server when the screen opens and appends it to the list
 * shown by MsgListAdapter. Tapping a row opens MsgDetailActivity with that message's content.
 */
package com.ralvizo.hejing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvizo.hejing.R;
import com.ralvizo.hejing.net.ApiClient;
import com.ralvizo.hejing.net.ResultCallback;
import com.ralvizo.hejing.adapter.MsgListAdapter;
import com.ralvizo.hejing.ble.ErrorMessages;
import com.ralvizo.hejing.entity.Constant;
import com.ralvizo.hejing.entity.ListReponse;
import com.ralvizo.hejing.entity.Message;

import java.util.ArrayList;
import java.util.List;

public class MsgListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @BindView(R.id.msg_list_lv)
    ListView msgListLv;
    private int pageSize = 20;
    /**
     * Cursor and page number are sent with each request. Both start at 0 and advance only after a
     * page has been parsed and appended.
     */
    private int cursor;
    private int pageNumber;         //代表请求的页数

    private ArrayList<Message> messages;
    private MsgListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_list);
        setTitleText("消息");
        messages = new ArrayList<>();
        adapter = new MsgListAdapter(this, messages);
        msgListLv.setAdapter(adapter);
        msgListLv.setOnItemClickListener(this);
        loadMessages();
    }

    private void loadMessages(){
        // The first request appends cursor=0, limit=20 and page=0 to the GET_MSG value, each
        // followed by an ampersand.
        ApiClient.forActivity(this).get(Constant.GET_MSG+"cursor="+cursor+"&limit="+pageSize+"&page="+pageNumber+"&", new ResultCallback() {
            @Override
            public void onResult(String data) {
                try{
                    Gson gson = new Gson();
                    ListReponse listReponse = gson.fromJson(data, ListReponse.class);
                    // The outer result is turned back into a string and parsed a second time as a
                    // list of Message.
                    ArrayList<Message> page = gson.fromJson(listReponse.getResult().toString(),new TypeToken<List<Message>>(){}.getType());

                    messages.addAll(page);
                    adapter.notifyDataSetChanged();
                    pageNumber++;
                    cursor = listReponse.getCursor();
                }catch (Exception e){
                    e.printStackTrace();
                    showToast(ErrorMessages.messages.get(ErrorMessages.BAD_ANSWER));
                }
            }

            @Override
            public void onError(int errorCode) {
                // The error code selects the toast text from ErrorMessages.
                showToast(ErrorMessages.messages.get(errorCode));
            }
        }, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes messages directly, the same list the adapter was given.
        Message message = messages.get(position);
        Intent intent = new Intent(this, MsgDetailActivity.class);
        intent.putExtra("content", message.getMessageContent());
        startActivity(intent);
    }
}
