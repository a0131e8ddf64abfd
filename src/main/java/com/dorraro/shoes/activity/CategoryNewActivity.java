/*
 * Shows shoe categories as a three-level tree inside a flat ListView. A background thread fetches
 * the category JSON and builds MultiTreeNode objects linked by random UUID ids, where each node's
 * parent field holds its parent's id and top-level nodes hold "ROOT". treeNodes keeps every node
 * at all levels, while rootTreeNodes starts with only the level-0 nodes and is the list handed to
 * the adapter. Clicking a node that has children inserts or removes rows in rootTreeNodes and
 * notifies the adapter; clicking a leaf opens ShowSearchListActivity with the category type and
 * style. onStart records an analytics event each time the screen starts.
 */
package com.dorraro.shoes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorraro.shoes.adapter.CategoryTreeViewAdapter;
import com.dorraro.shoes.base.OptionsMenuActivity;
import com.dorraro.shoes.bean.MultiTreeNode;
import com.dorraro.shoes.ui.CustomProgressDialog;
import com.dorraro.shoes.utils.EventStat;
import com.dorraro.shoes.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryNewActivity extends OptionsMenuActivity
{
    /**
     * Created on the UI thread by adapterHandler; the click listener calls notifyDataSetChanged on
     * it after each change to rootTreeNodes.
     */
    private CategoryTreeViewAdapter categoryTreeViewAdapter;

    private ListView listView;

    // 自定义进度条
    private CustomProgressDialog progressDialog = null;

    // 根节点展开记录
    private ArrayList<MultiTreeNode> rootTreeNodes;
    // 根据根节点 获取所有子节点
    private ArrayList<MultiTreeNode> treeNodes;

    private final Map<String, Integer> iconResourceMap = new HashMap<String, Integer>();

    /**
     * Bound to the main thread's looper because the activity is built there; the worker thread
     * posts the adapter setup and the error toast through it.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // 隐藏标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.category_new_activity);
        super.onCreate(savedInstanceState);
        listView = (ListView) this.findViewById(R.id.category_list_view);
        // The position indexes rootTreeNodes, the list given to the adapter; until the worker
        // thread sets the adapter, the list has no rows to click.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // 是否有子节点
                if (rootTreeNodes.get(position).isMhasChild())
                {
                    // Collapsing removes every following row deeper than the clicked node,
                    // stopping at the first row at the same or a lower level; e.g. with [A0, B1,
                    // C2, D1, E0], clicking A removes B, C and D and stops at E.
                    if (rootTreeNodes.get(position).isExpanded())
                    {
                        rootTreeNodes.get(position).setExpanded(false);
                        MultiTreeNode multiTree = rootTreeNodes.get(position);
                        ArrayList<MultiTreeNode> temp = new ArrayList<MultiTreeNode>();
                        // 伸展状态
                        for (int i = position + 1; i < rootTreeNodes.size(); i++)
                        {
                            int level = multiTree.getLevel();
                            int nextLevel = rootTreeNodes.get(i).getLevel();
                            if (level < nextLevel)
                            {
                                temp.add(rootTreeNodes.get(i));
                            }
                            else
                            {
                                break;
                            }
                        }
                        rootTreeNodes.removeAll(temp);
                        categoryTreeViewAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        // Expanding inserts only the direct children, in treeNodes order, at
                        // position+1, position+2 and so on; each is reset to collapsed, so
                        // grandchildren stay hidden until their own parent is clicked.
                        rootTreeNodes.get(position).setExpanded(true);
                        // 合拢状态
                        int level = rootTreeNodes.get(position).getLevel();
                        int nextLevel = level + 1;
                        int j = 1;
                        for (MultiTreeNode multiTree : treeNodes)
                        {
                            // Children are found by comparing their parent field with the clicked
                            // node's UUID id; level-0 nodes hold "ROOT" and never match a node id.
                            if (multiTree.getParent().equals(rootTreeNodes.get(position).getId()))
                            {
                                multiTree.setLevel(nextLevel);
                                multiTree.setExpanded(false);
                                rootTreeNodes.add(position + j, multiTree);
                                j++;
                            }
                        }
                        // 收缩同级别的列表
                        ArrayList<MultiTreeNode> temp = new ArrayList<MultiTreeNode>();
                        // Other expanded nodes on the clicked node's level are collapsed as well,
                        // so only one branch per level stays open; their descendant rows are
                        // gathered first and removed after the scan so indices stay valid while it
                        // runs.
                        for (int i = 0; i < rootTreeNodes.size(); i++)
                        {
                            // The clicked node itself is skipped so the rows just inserted under
                            // it are kept.
                            if (i == position)
                            {
                            }
                            else
                            {
                                if (rootTreeNodes.get(position).getLevel() == rootTreeNodes.get(i).getLevel()
                                        && rootTreeNodes.get(i).isExpanded())
                                {
                                    rootTreeNodes.get(i).setExpanded(false);
                                    MultiTreeNode pdfOutlineElement = rootTreeNodes.get(i);
                                    for (int k = i + 1; k < rootTreeNodes.size(); k++)
                                    {
                                        int level1 = pdfOutlineElement.getLevel();
                                        int nextLevel1 = rootTreeNodes.get(k).getLevel();
                                        if (level1 < nextLevel1)
                                        {
                                            temp.add(rootTreeNodes.get(k));
                                        }
                                        else
                                        {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        rootTreeNodes.removeAll(temp);
                        categoryTreeViewAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    // Leaf rows are level-1 nodes whose "childs" array was empty or level-2 nodes;
                    // style is the node's title and type is the top-level category name stored
                    // when the tree was built.
                    String style = rootTreeNodes.get(position).getTitle();
                    String type = rootTreeNodes.get(position).getType();
                    Intent jump_intent = new Intent();
                    jump_intent.setClass(CategoryNewActivity.this, ShowSearchListActivity.class);
                    Bundle bundle = new Bundle();
                    Log.i("type", type);
                    Log.i("style", style);
                    // Only children's, men's and women's categories map to a one-character type;
                    // others send the literal string "null".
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
                    // 子节点第二层
                    if (rootTreeNodes.get(position).getLevel() == 2)
                    {
                        bundle.putString("style", rootTreeNodes.get(position).getParentStyle() + style);
                        Log.i("style", rootTreeNodes.get(position).getParentStyle() + style);
                    }
                    else
                    {
                        bundle.putString("style", style);
                    }
                    jump_intent.putExtras(bundle);
                    CategoryNewActivity.this.startActivity(jump_intent);
                }
            }
        });
        // 加载分类数据
        dataHandler();
    }

    /**
     * 
     * 解析json数据
     */
    private void dataHandler()
    {
        // 初始化自定义dialg
        startProgressDialog();
        // 设置父列表的icon
        iconResourceMap.put("童鞋", R.drawable.list_children_shoes);
        iconResourceMap.put("户外鞋", R.drawable.list_sport_shoes);
        iconResourceMap.put("女鞋", R.drawable.list_women_shoes);
        iconResourceMap.put("男鞋", R.drawable.list_men_shoes);
        iconResourceMap.put("运动鞋", R.drawable.list_sport_shoes);
        progressDialog.setCancelable(true);
        // Parsing runs off the UI thread; any network or JSON exception ends in the catch block,
        // which dismisses the dialog, posts a toast and leaves the list without an adapter.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String url = "http://api.shoeapp.example//shoeapp/phone/category.jsp";
                try
                {
                    String resp = HttpUtil.httpContent(url, CategoryNewActivity.this);
                    Log.i("resp", resp);
                    // Both lists are replaced before parsing, so a failure midway leaves a partial
                    // tree that is never shown.
                    rootTreeNodes = new ArrayList<MultiTreeNode>();
                    treeNodes = new ArrayList<MultiTreeNode>();
                    JSONObject ob = new JSONObject(resp);
                    JSONArray rootJson = ob.getJSONArray("list");
                    // 第一层 分类
                    for (int i = 0; i < rootJson.length(); i++)
                    {
                        JSONObject categoryOb = rootJson.getJSONObject(i);
                        JSONArray categoryArray = categoryOb.getJSONArray("list");
                        // TreeNode 第一层节点
                        UUID parent = UUID.randomUUID();
                        MultiTreeNode rootNode = new MultiTreeNode();
                        rootNode.setId(parent.toString());
                        rootNode.setMhasChild(true);
                        rootNode.setTitle(categoryOb.getString("name"));
                        rootNode.setLevel(0);
                        rootNode.setParent("ROOT");
                        rootTreeNodes.add(rootNode);
                        treeNodes.add(rootNode);
                        // 第二层节点 风格
                        for (int j = 0; j < categoryArray.length(); j++)
                        {
                            JSONObject childObject = categoryArray.getJSONObject(j);
                            // getJSONArray throws JSONException when "childs" is missing, so every
                            // second-level object needs that key; an empty array makes the node a
                            // leaf.
                            JSONArray childArray = childObject.getJSONArray("childs");

                            UUID child = UUID.randomUUID();

                            MultiTreeNode son = new MultiTreeNode();
                            son.setTitle(childObject.getString("name"));
                            son.setId(child.toString());
                            if (childArray != null && childArray.length() != 0)
                            {
                                son.setMhasChild(true);
                            }
                            else
                            {
                                son.setMhasChild(false);
                            }
                            son.setMhasParent(true);
                            son.setParent(parent.toString());
                            son.setIcon(null);
                            // Level-1 nodes also record the top-level name as their type, which a
                            // leaf click sends on.
                            son.setLevel(1);
                            // 用来标注 属于分类 （男，女）
                            son.setType(rootNode.getTitle());
                            // Added to treeNodes only, not rootTreeNodes, so level-1 rows appear
                            // only after their root is expanded.
                            treeNodes.add(son);

                            for (int k = 0; k < childArray.length(); k++)
                            {
                                JSONObject sonObject = childArray.getJSONObject(k);
                                UUID sonChild = UUID.randomUUID();
                                MultiTreeNode sonSon = new MultiTreeNode();
                                sonSon.setTitle(sonObject.getString("name"));
                                sonSon.setId(sonChild.toString());
                                sonSon.setMhasParent(true);
                                sonSon.setParent(child.toString());
                                sonSon.setIcon(null);
                                sonSon.setLevel(2);
                                // The level-1 title is kept on each level-2 node so a leaf click
                                // can build the combined style without walking parent ids.
                                sonSon.setParentStyle(son.getTitle());
                                // 用来标注 属于分类 （男，女）
                                sonSon.setType(rootNode.getTitle());
                                treeNodes.add(sonSon);
                            }
                        }
                    }
                    // Called only after the whole tree is built, because the adapter shows
                    // rootTreeNodes and expansions search treeNodes.
                    adapterHandler();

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
                            Toast.makeText(CategoryNewActivity.this, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    private void adapterHandler()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The click listener later changes this same rootTreeNodes list and then notifies
                // this adapter.
                categoryTreeViewAdapter = new CategoryTreeViewAdapter(CategoryNewActivity.this, rootTreeNodes, iconResourceMap);
                listView.setAdapter(categoryTreeViewAdapter);
            }
        });
    }

    /*
     * 加载自定义dialg
     */
    private void startProgressDialog()
    {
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
    protected void onStart()
    {
        // Each time the screen starts, including on return from the search list, an event mapping
        // HOME_ENTER to CATEGORY_MODEL is sent under EVENT_ID.
        HashMap<String, String> eventHashMap = new HashMap<String, String>();
        eventHashMap.put(EventStat.HOME_ENTER, EventStat.CATEGORY_MODEL);
        MobclickAgent.onEvent(this, EventStat.EVENT_ID, eventHashMap);
        super.onStart();
    }
}
