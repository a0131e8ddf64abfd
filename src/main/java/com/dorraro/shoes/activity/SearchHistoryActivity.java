/*
 * Loads the user's search history from the server on a worker thread and shows it in a list, with
 * a progress dialog while loading. The worker calls getHistorys, then posts either the adapter
 * setup or a "no history" toast through the UI-thread Handler, and finally dismisses the dialog.
 * The request covers a fixed range of entries, identified by device and user.
 */
package com.dorraro.shoes.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.dorraro.shoes.adapter.HistoryListItemAdapter;
import com.dorraro.shoes.base.OptionsMenuActivity;
import com.dorraro.shoes.bean.HistoryBean;
import com.dorraro.shoes.bean.User;
import com.dorraro.shoes.ui.CustomProgressDialog;
import com.dorraro.shoes.utils.HttpUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistoryActivity extends OptionsMenuActivity {
    private ListView listView;
    private List<HistoryBean> historyList;
    private HistoryListItemAdapter listAdapter;
    /**
     * Fixed request range: entries from 0 up to 100 are asked for in one call, with no paging.
     */
    private final int from = 0;
    private final int to = 100;
    /**
     * Created during construction on the main thread, so posted runnables run on the UI thread.
     */
    private final Handler handler = new Handler();
    private CustomProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shoe_shelf_itemlist_activity);
        super.onCreate(savedInstanceState);
        listView = (ListView) findViewById(R.id.shoes_list_listview);
        startProgressDialog();
        // Made cancelable after showing, so Back can dismiss the dialog while the worker keeps
        // running.
        progressDialog.setCancelable(true);

        // The network call runs off the main thread; UI changes go back through `handler`.
        new Thread(new Runnable() {

            @Override
            public void run() {
                historyList = getHistorys();

                // Null comes only from an empty response body; parse or network errors still yield
                // a list, possibly empty, which goes to updateView.
                if (historyList == null) {
                    postTip();
                } else {
                    updateView();
                }

                // Called after either branch, so the dialog closes whatever the result.
                stopProgressDialog();
            }
        }).start();

    }

    private void updateView() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                listView.setAdapter(getAdapter());
            }
        });
    }

    private void postTip() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                Toast toast = Toast.makeText(SearchHistoryActivity.this, "暂无您的搜索历史", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
                toast.show();
            }
        });
    }

    private HistoryListItemAdapter getAdapter() {

        // Built once and cached; later calls return the same adapter bound to the first
        // `historyList`.
        if (listAdapter == null) {
            listAdapter = new HistoryListItemAdapter(this, historyList);
        }

        return listAdapter;
    }


    /**
     * Sends device id, user id and the from/to range, then turns each row of the "historylist"
     * array into a HistoryBean.
     */
    private List<HistoryBean> getHistorys() {
        List<HistoryBean> list = new ArrayList<HistoryBean>();
        String url = "http://api.shoefinder.example//shoefinder/phone/history.jsp";

        HashMap<String, String> toDealMap = new HashMap<String, String>();

        User user = new User(SearchHistoryActivity.this);
        toDealMap.put("device_id", user.getDeviceId());
        toDealMap.put("user_id", user.getUserId());
        toDealMap.put("from", Integer.toString(from));
        toDealMap.put("to", Integer.toString(to));

        // The parameter map is converted by HttpUtil into the Bundle that the request sends.
        Bundle bundles = HttpUtil.GetParserBundle(toDealMap, this);

        try {
            String resp = HttpUtil.httpContent(url, bundles, this);

            // An empty body makes the method return null, which the caller turns into the tip
            // toast.
            if (resp.equals("")) {
                return null;
            } else {

                JSONObject jo = new JSONObject(resp);

                // A missing "historylist" key throws JSONException, which is caught below and
                // leaves an empty list.
                JSONArray jsonarrays = jo.getJSONArray("historylist");
                JSONObject shoesHistory;
                HistoryBean history;

                // Each row needs all five string fields; a missing one throws, ending the loop and
                // keeping rows already added.
                for (int i = 0; i < jsonarrays.length(); i++) {
                    if (jsonarrays.getJSONObject(i).equals(null)) {
                        Log.i("json array  lenth is null ", "rows  :" + i);
                    } else {
                        shoesHistory = jsonarrays.getJSONObject(i);

                        history = new HistoryBean();
                        history.setId(shoesHistory.getString("history_id"));
                        history.setImageType(shoesHistory.getString("img_type"));
                        history.setDate(shoesHistory.getString("date"));
                        history.setUrl(shoesHistory.getString("img"));
                        history.setThumb(shoesHistory.getString("thumb"));

                        list.add(history);
                    }
                }
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached after any caught exception as well, returning whatever rows were parsed so far.
        return list;
    }

    /**
     * Reuses the dialog if one exists; otherwise creates it with the loading message.
     */
    private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("数据获取中...");
        }

        progressDialog.show();

    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes the next start create a fresh dialog.
            progressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
