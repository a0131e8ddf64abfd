/*
 * Offers a search box over a fixed list of shoe words, filtering the list by substring as the user
 * types and launching ShowSearchListActivity with the chosen or typed keyword. Each text change
 * rebuilds a ListViewAdapter from the shared `lists`, and that adapter also installs the
 * item-click listener on the list view. Enter, the search button and a list tap all end in
 * validateText, which logs an analytics event, starts the result screen and finishes this one.
 */
package com.dorraro.shoes.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraro.shoes.utils.EventStat;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SearchFieldActivity extends Activity {

    /**
     * Source entries for filtering; filled once from `items` in onCreate and handed to every new
     * adapter, which copies out its matches.
     */
    private List<String> lists = new ArrayList<String>();
    private ListView listView;
    private EditText editText;
    private Button searchButton;

    /**
     * Fixed suggestion words, 47 entries, matched by plain substring in ListViewAdapter.compare.
     */
    private String[] items = new String[] { "阿迪达斯", "梦特娇", "百丽", "美国骆驼", "耐克",
            "\u9ad8\u956b", "匡威", "爵根仕", "达芙妮", "乔丹", "哥雷夫", "森达", "彪马", "奥康",
            "李宁", "他她", "安踏", "红蜻蜓", "特步", "天美意", "宝飘", "一字拖", "中筒靴",
            "人字拖", "休闲鞋", "帆布鞋", "平跟鞋", "板鞋", "正装鞋", "登山鞋", "短靴",
            "篮球鞋", "网球鞋", "训练鞋", "足球鞋", "跑步鞋", "高筒鞋", "单鞋", "跑鞋", "凉鞋",
            "拖鞋", "靴子", "男鞋", "运动鞋", "女鞋", "童鞋", "户外鞋" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, or the call
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_field_activity);

        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);

        initView();
        // No adapter is set here, so the list stays empty until the first text change fires the
        // watcher.
        fillLists(lists);

    }

    private void initView() {
        listView = (ListView) findViewById(R.id.search_field_listview);
        editText = (EditText) findViewById(R.id.search_field_edit);
        editText.setFocusableInTouchMode(true);
        editText.addTextChangedListener(watcher);
        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Checking ACTION_DOWN makes one Enter press search once rather than also on key
                // release; returning false still lets the EditText handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    validateText();
                }

                return false;
            }
        });

        searchButton = (Button) findViewById(R.id.search_field_button);

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                validateText();
            }
        });

    }

    private void fillLists(List<String> lists2) {
        for (int i = 0; i < items.length; i++) {
            lists2.add(items[i]);
        }

    }

    private void validateText() {

        // Only a completely empty field is refused; text of spaces passes on to the search.
        if (editText.getText().toString().equals("")) {
            Toast.makeText(this, "请输入搜索信息", Toast.LENGTH_SHORT).show();

        } else {
            // umeng
            HashMap<String, String> eventHashMap = new HashMap<String, String>();
            // Records the search as an analytics event through MobclickAgent before leaving the
            // screen.
            eventHashMap.put(EventStat.HOME_ENTER, EventStat.SEARCH_MODEL);
            MobclickAgent.onEvent(SearchFieldActivity.this,
                    EventStat.EVENT_ID, eventHashMap);
            // start new activity to search
            Intent showListIntent = new Intent();
            showListIntent.setClass(SearchFieldActivity.this,
                    ShowSearchListActivity.class);

            Bundle bundle = new Bundle();
            // These extras carry the search mode and the keyword to ShowSearchListActivity.
            bundle.putString("listshowtype", "text");
            bundle.putString("keyword", editText.getText().toString());
            showListIntent.putExtras(bundle);

            startActivity(showListIntent);
            // Finishing removes this screen from the back stack, so Back from the results skips
            // it.
            finish();
        }
    }

    /**
     * Initialised during construction, before onCreate, so initView can attach it.
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Reads the whole field rather than the changed span, and builds a fresh adapter on
            // every keystroke.
            String temp = editText.getText().toString();
            updateListView(temp);

        }

    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes the screen, yet the event is still passed to super for normal handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.dispatchKeyEvent(event);
    }

    private void updateListView(String search_content) {
        listView.setAdapter(new ListViewAdapter(this, lists, search_content));
    }

    /**
     * Holds the entries of `lists` that contain the current text; its `items` field hides the
     * outer array of the same name.
     */
    class ListViewAdapter extends BaseAdapter {

        private Context mContext;
        private List<String> items;

        public ListViewAdapter(Context mContext, List<String> lists2,
                               String content) {
            this.mContext = mContext;
            items = new ArrayList<String>();
            compare(lists2, content);
            // Each new adapter replaces the list view's click listener, so positions always index
            // the newest adapter's matches.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // setText fires the watcher again and builds another adapter before
                    // validateText launches the search and finishes.
                    editText.setText(items.get(position));
                    validateText();
                }

            });
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.i("getView", "getView");
            ListViewHolder holder = null;

            // Inflates and caches the TextView only for new rows; recycled rows reuse the holder
            // stored in the tag.
            if (convertView == null) {

                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.searchfield_listitem, null);
                holder = new ListViewHolder();
                holder.tv = (TextView) convertView
                        .findViewById(R.id.search_field_listitem_text);
                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }

            holder.tv.setText(items.get(position));

            return convertView;
        }

        /**
         * Case-sensitive substring test in source order; empty text matches every entry, so
         * clearing the field shows all 47 words.
         */
        private void compare(List<String> lists2, String content) {

            Iterator<String> it = lists2.iterator();
            while (it.hasNext()) {
                String compare_content = it.next();
                if (compare_content.contains(content)) {
                    items.add(compare_content);
                }
            }
        }

        class ListViewHolder {
            TextView tv;
        }

    }

}
