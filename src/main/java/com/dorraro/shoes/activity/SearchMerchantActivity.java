/*
 * Searches shops by keyword and the user's location, listing results 20 per page with a "get more"
 * footer. A search click resets paging and runs getResult on a worker thread; footer clicks fetch
 * the next page and append it. Both paths call getDataFromServer with the current `from`, change
 * `applicationList` only inside Handler posts, and then advance `from` by `perpage`. The same
 * `applicationList` backs the adapter, so later appends show after notifyDataSetChanged, and a
 * tapped row opens MerchantRelatedActivity for that shop.
 */
package com.dorraro.shoes.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraro.shoes.adapter.MerchantListItemAdapter;
import com.dorraro.shoes.bean.Shop;
import com.dorraro.shoes.bean.User;
import com.dorraro.shoes.ui.CustomProgressDialog;
import com.dorraro.shoes.utils.DistanceHelper;
import com.dorraro.shoes.utils.HttpUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMerchantActivity extends Activity {
    private EditText searchText;
    private ImageButton searchButton;
    private ListView searchListView;
    private CustomProgressDialog progressDialog;
    private MerchantListItemAdapter adapter;
    private TextView nodatatTextView;
    private LinearLayout footerLayout;
    /**
     * True while a "get more" load runs; it blocks repeat footer clicks and row clicks until the
     * load ends.
     */
    private boolean clicked = false;
    /**
     * Offset of the next page to request; 0 for a new search and grows by `perpage` after each
     * fetch.
     */
    private int from = 0;
    private int perpage = 20;
    private LinearLayout loadingLayout;
    private TextView getMoreTextView;//加载更多
    private final Handler handler = new Handler();
    /**
     * Backs the adapter directly; it is only changed inside posted runnables on the UI thread.
     */
    private List<Shop> applicationList = new ArrayList<Shop>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.search_merchant_activity);
        super.onCreate(savedInstanceState);
        searchText = (EditText) findViewById(R.id.search_merchant_word);
        searchButton = (ImageButton) findViewById(R.id.search_merchant_btn);
        searchListView = (ListView) findViewById(R.id.search_merchant_listview);
        nodatatTextView = (TextView) findViewById(R.id.nodata_related);
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nodatatTextView.setVisibility(View.GONE);
                // The catch swallows failures such as no focused view, where getCurrentFocus
                // returns null.
                if (imm.isActive()) {
                    try {
                        imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {

                    }
                }
                if (searchText.getText().toString().equals("")) {
                    Toast.makeText(SearchMerchantActivity.this, "请输入搜索信息", Toast.LENGTH_SHORT).show();
                } else {
                    // Restarts paging, without the earlier search's footer, so a new search
                    // begins at the first page.
                    searchListView.removeFooterView(footerLayout);
                    from = 0;
                    startProgressDialog();
                    progressDialog.setCancelable(true);
                    getResult();
                }
            }
        });

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Row taps are ignored while more results load, since the list may be changing.
                if (!clicked) {
                    Shop shop = applicationList.get(position);
                    int uuid = shop.getId();

                    Bundle bundle = new Bundle();
                    // The shop id goes as a string under "uuid" with its coordinates; type 1 tells
                    // MerchantRelatedActivity how it was opened.
                    bundle.putString("uuid", String.valueOf(uuid));
                    bundle.putDouble("lat", shop.getLat());
                    bundle.putDouble("lon", shop.getLon());
                    bundle.putInt("type", 1);
                    Intent intent = new Intent();
                    intent.setClass(SearchMerchantActivity.this, MerchantRelatedActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            }
        });

        // Inflated once and reused; added after a full first page and removed when paging ends or
        // a new search starts.
        footerLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.getmore_footer, null);
        loadingLayout = (LinearLayout) footerLayout.findViewById(R.id.data_loading_layout);
        getMoreTextView = (TextView) footerLayout.findViewById(R.id.getmore_textview);
        getMoreTextView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);

        getMoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clicked) {
                    clicked = true;
                    getMoreTextView.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Fetches the page at the current `from`, which the previous fetch
                            // already advanced.
                            final List<Shop> tempList = getDataFromServer();
                            if (tempList != null && tempList.size() > 0) {
                                // The list behind the adapter grows on the UI thread, and the
                                // adapter is told.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        applicationList.addAll(tempList);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                                // `from` advances only when rows came back, so a failed or empty
                                // load can be retried at the same offset.
                                from = from + perpage;
                                updateListView(tempList.size());
                            } else {
                                // Null or empty result: size 0 is below `perpage`, so
                                // updateListView removes the footer.
                                updateListView(0);
                            }
                            // Reset on the worker thread after the posts are queued, re-enabling
                            // footer and row clicks.
                            clicked = false;
                        }
                    }).start();

                }
            }
        });

    }

    private void getResult() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Shop> tempList = getDataFromServer();
                    // A failed request gives null, and the catch below tells the user.
                    if (tempList == null) {
                        // Turning null into an exception sends failed requests to the same toast
                        // as other errors.
                        throw new IOException("shop search failed");
                    }
                    // The list behind the adapter changes on the UI thread, and the adapter is
                    // told.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing before adding replaces the previous search's shops rather
                            // than appending to them.
                            applicationList.clear();
                            applicationList.addAll(tempList);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    // After the first page `from` is 20, the offset the footer's next fetch will
                    // send.
                    from = from + perpage;

                    // An empty list means that no shop matched.
                    if (tempList.size() == 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                stopProgressDialog();
                                nodatatTextView.setVisibility(View.VISIBLE);
                                nodatatTextView.setText("没有搜索到您提交的店铺~");
                            }
                        });
                    } else {

                        // A full page of 20 suggests more may exist, so the footer is offered; a
                        // shorter page means no footer.
                        if (tempList.size() >= perpage) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getMoreTextView.setVisibility(View.VISIBLE);
                                    loadingLayout.setVisibility(View.GONE);
                                    searchListView.addFooterView(footerLayout);
                                }
                            });
                        }
                        // Posted after the list update; the Handler runs posts in order, so the
                        // list is filled before the new adapter is built.
                        updateView();
                    }
                } catch (Exception e) {
                    stopProgressDialog();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SearchMerchantActivity.this, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Returns null when the request fails, and an empty list when the body is "null". Shops parsed
     * before a failing row are kept.
     */
    private List<Shop> getDataFromServer() {
        String url = "http://api.shoefinder.example/shoefinder/phone/mch/search.jsp";
        List<Shop> list = new ArrayList<Shop>();
        try {
            User user = new User(SearchMerchantActivity.this);
            // Index 0 is sent as latitude and index 1 as longitude, and both feed the distance
            // calculation below.
            double[] latlon = user.getLatLon();
            Map<String, String> toDealMap = new HashMap<String, String>();
            toDealMap.put("words", searchText.getText().toString());
            toDealMap.put("lat", String.valueOf(latlon[0]));
            toDealMap.put("lon", String.valueOf(latlon[1]));
            toDealMap.put("perpage", String.valueOf(perpage));
            toDealMap.put("from", String.valueOf(from));
            toDealMap.put("user_id", new User(SearchMerchantActivity.this).getUserId());
            toDealMap.put("device_id", new User(SearchMerchantActivity.this).getDeviceId());
            Bundle bundle = HttpUtil.GetParserBundle(toDealMap, this);
            String resp = HttpUtil.httpContent(url, bundle, SearchMerchantActivity.this.getApplicationContext());

            // A literal "null" body means no match; the method then returns an empty list, not
            // null.
            if (resp.equals("null")) {
                Log.i("jsonarray:", "no results!");
            } else {
                JSONObject jo = new JSONObject(resp);
                JSONArray jsonArray = jo.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (jsonArray.get(i) == null) {
                        Log.i("jsonarray:", "no results!");
                    } else {
                        JSONObject shopItems = jsonArray.getJSONObject(i);
                        Shop shop = new Shop();
                        shop.setId(shopItems.getInt("id"));
                        shop.setAddress(shopItems.getString("address"));
                        shop.setLat(shopItems.getDouble("lat"));
                        shop.setLon(shopItems.getDouble("lon"));
                        shop.setList(null);
                        shop.setName(shopItems.getString("name"));
                        shop.setLogo(shopItems.getString("logo"));
                        shop.setNotice(shopItems.getString("notice"));
                        shop.setNum(shopItems.getInt("num"));
                        shop.setTotal(shopItems.getInt("total"));
                        shop.setOpen_time(shopItems.getString("open_time"));
                        shop.setPhone(shopItems.getString("phone"));
                        // Distance runs from the user's position to the shop's coordinates.
                        shop.setDistance(DistanceHelper.getAccurateDistance(latlon[0], latlon[1], shop.getLat(), shop.getLon()));
                        list.add(shop);
                    }
                }
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            return null;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private void updateView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopProgressDialog();
                // A new adapter for each search, bound to the shared `applicationList` so later
                // appends show after notifyDataSetChanged.
                adapter = new MerchantListItemAdapter(SearchMerchantActivity.this, applicationList, true, R.layout.merchant_intro_listitems);
                searchListView.setAdapter(adapter);
            }
        });
    }


    /**
     * Takes the size of the page just loaded and decides on the UI thread whether the footer
     * stays.
     */
    private void updateListView(final int size) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Paging stops on a short page or at offset 100: the search sets `from` to 20, and
                // four more loads take it to 100, so at most five pages, 100 shops, are shown.
                if (size < perpage || from >= 100) {
                    getMoreTextView.setVisibility(View.INVISIBLE);
                    loadingLayout.setVisibility(View.INVISIBLE);
                    searchListView.removeFooterView(footerLayout);
                } else {
                    getMoreTextView.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Reuses an existing dialog; after stopProgressDialog a new one is created with the loading
     * message.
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
            // Clearing the field makes the next search create a fresh dialog.
            progressDialog = null;
        }
    }

    /**
     * Hides the soft keyboard when leaving the screen; the catch covers a missing focused view.
     */
    @Override
    protected void onPause() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            try {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {

            }
        }
        super.onPause();
    }

}
