/*
 * Shows shoe categories as a two-level expandable list built from JSON fetched from the server.
 * onCreate sets the layout and calls dataInit, which fills the icon map, shows a progress dialog
 * and starts a background thread. That thread downloads and parses the JSON into fatherList
 * (top-level names in server order) and childMap (top-level name to its child names), then calls
 * setOperationEvent, which posts adapter and listener setup to the UI thread through handler.
 * Group clicks keep at most one group open, and child clicks open ShowSearchListActivity; any
 * failure dismisses the dialog and shows a toast.
 */
package com.dorraro.shoes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.Toast;

import com.dorraro.shoes.adapter.CategoryExpandableAdapter;
import com.dorraro.shoes.base.OptionsMenuActivity;
import com.dorraro.shoes.ui.CustomProgressDialog;
import com.dorraro.shoes.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类展示
 */
public class CategoryActivity extends OptionsMenuActivity
{
    // 父列表行标题
    private List<String> fatherList;

    // 子列表行标题
    private Map<String, List<String>> childMap;

    // 列表展示
    private ExpandableListView expandableListView;

    // 记录icon
    private final Map<String, Integer> iconResourceMap = new HashMap<String, Integer>();

    /**
     * Created with no arguments while the activity is built on the main thread, so runnables
     * posted to it run on the UI thread; the worker thread uses it for all view work.
     */
    private final Handler handler = new Handler();

    // 自定义等待框
    private CustomProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // 隐藏标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature is requested first because window features must be requested before
        // content is added.
        setContentView(R.layout.category_activity);
        super.onCreate(savedInstanceState);
        dataInit();
    }

    private void dataInit()
    {
        // 设置父列表的icon
        iconResourceMap.put("童鞋", R.drawable.list_children_shoes);
        // Keys are top-level category names (children's, outdoor, women's, men's, sport); outdoor
        // and sport use the same drawable.
        iconResourceMap.put("户外鞋", R.drawable.list_sport_shoes);
        iconResourceMap.put("女鞋", R.drawable.list_women_shoes);
        iconResourceMap.put("男鞋", R.drawable.list_men_shoes);
        iconResourceMap.put("运动鞋", R.drawable.list_sport_shoes);

        expandableListView = (ExpandableListView) this.findViewById(R.id.category_list);

        // 初始化自定义dialg
        startProgressDialog();
        // Made cancelable after show, so the user can dismiss the dialog while the request thread
        // keeps running.
        progressDialog.setCancelable(true);
        // The network request runs off the UI thread. Any failure in the request or the JSON lands
        // in the catch block, which dismisses the dialog, tells the user and leaves the list
        // without an adapter.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Endpoint that returns the category tree as JSON.
                String url = "http://api.shoeapp.example//shoeapp/phone/category.jsp";
                try
                {
                    // 获取数据
                    String resp = HttpUtil.httpContent(url, CategoryActivity.this);
                    Log.i("resp", resp);
                    JSONObject ob = new JSONObject(resp);
                    // Expected shape: a root object whose "list" holds categories, each with a
                    // "name" and its own "list" of objects with a "name"; e.g.
                    // {"list":[{"name":"A","list":[{"name":"a1"}]}]} gives fatherList [A] and
                    // childMap {A:[a1]}.
                    JSONArray rootJson = ob.getJSONArray("list");
                    // Both collections are replaced before parsing, so a JSON error midway leaves
                    // them partly filled, but no adapter is ever set from them.
                    fatherList = new ArrayList<String>();
                    childMap = new HashMap<String, List<String>>();

                    // 第一层
                    for (int i = 0; i < rootJson.length(); i++)
                    {
                        JSONObject categoryOb = rootJson.getJSONObject(i);
                        JSONArray categoryArray = categoryOb.getJSONArray("list");
                        // 第二层
                        ArrayList<String> values = new ArrayList<String>();
                        for (int j = 0; j < categoryArray.length(); j++)
                        {
                            JSONObject sonObject = categoryArray.getJSONObject(j);
                            String sonString = sonObject.getString("name");
                            values.add(sonString);
                        }
                        String key = categoryOb.getString("name");
                        // If two categories share a name, the later one's children replace the
                        // earlier ones in childMap while fatherList lists the name twice, so both
                        // groups show the later children.
                        childMap.put(key, values);
                        fatherList.add(key);
                    }
                    Log.i("arraylist", fatherList.toString());
                    // Called only once both structures are complete, since the adapter is built
                    // from them.
                    setOperationEvent();

                    // 停止自定义dialg
                    stopProgressDialog();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // 停止自定义dialg
                    stopProgressDialog();
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(CategoryActivity.this, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();

    }

    private void setOperationEvent()
    {
        // Adapter creation and listener setup must happen on the UI thread, so they are posted
        // instead of run on the worker thread.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                final CategoryExpandableAdapter adapter = new CategoryExpandableAdapter(getApplicationContext(), fatherList, childMap,
                        iconResourceMap);
                expandableListView.setAdapter(adapter);
                // 隐藏 默认的父列表 展开收缩的指示器
                expandableListView.setGroupIndicator(null);
                // 添加父条目点击事件
                expandableListView.setOnGroupClickListener(new OnGroupClickListener()
                {
                    // Both branches return true, which consumes the click so the list's own toggle
                    // does not also run; e.g. with group 0 open, clicking group 2 collapses 0 and
                    // then expands 2.
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
                    {
                        // 设置只展开一个
                        if (!expandableListView.isGroupExpanded(groupPosition))
                        {
                            int groupCount = adapter.getGroupCount();
                            for (int i = 0; i < groupCount; i++)
                            {
                                if (expandableListView.isGroupExpanded(i))
                                {
                                    expandableListView.collapseGroup(i);
                                }
                            }
                            expandableListView.expandGroup(groupPosition);
                            return true;
                        }
                        else
                        {
                            // Clicking the open group closes it, so the list can end with no group
                            // open.
                            expandableListView.collapseGroup(groupPosition);
                            return true;
                        }
                    }
                });
                // 添加子条目点击事件
                expandableListView.setOnChildClickListener(new OnChildClickListener()
                {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
                    {
                        // type is the group's name and style is the clicked child's name, both
                        // taken from the same lists the adapter was built from.
                        String type = fatherList.get(groupPosition);
                        String style = childMap.get(fatherList.get(groupPosition)).get(childPosition);
                        Intent jump_intent = new Intent();
                        jump_intent.setClass(CategoryActivity.this, ShowSearchListActivity.class);
                        Bundle bundle = new Bundle();

                        Log.i("type", type);
                        // Only children's, men's and women's groups map to a one-character type;
                        // any other group sends the literal string "null", not a null reference.
                        if (type.equals("童鞋"))
                        {
                            bundle.putString("type", "童");
                        }
                        else if (type.equals("男鞋"))
                        {
                            bundle.putString("type", "男");
                        }
                        else if (type.equals("女鞋"))
                        {
                            bundle.putString("type", "女");
                        }
                        else
                        {
                            bundle.putString("type", "null");
                        }
                        bundle.putString("listshowtype", "category");
                        bundle.putString("style", style);
                        jump_intent.putExtras(bundle);
                        CategoryActivity.this.startActivity(jump_intent);
                        return false;
                    }
                });
            }
        });
    }

    /*
     * 加载自定义dialg
     */
    private void startProgressDialog()
    {
        // The dialog is reused while it exists; stopProgressDialog sets it to null, so the next
        // start creates a fresh one.
        if (progressDialog == null)
        {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("数据获取中...");
        }
        progressDialog.show();
    }

    /*
     * 停止加载自定义dialg
     */
    private void stopProgressDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void finishActivity()
    {
        finish();
    }
}
