/*
 * Runs the app's home screen: an advertisement pager that turns by itself and is filled from a
 * remote JSON query, a nine-cell navigation grid, search entry points and two popups that start a
 * camera shot or an image pick. onCreate binds the views and builds the pager and the grid before
 * initData starts the ad request. Its result string is parsed into mList and pushed to the pager
 * adapter and the page indicator. AdMoveHandler posts a tick every five seconds while flag is
 * true, and each tick steps the pager unless a page change came since the last one. Camera and
 * album results come back through onActivityResult, which reads the static jumpType to choose the
 * next screen, and two quick back presses end the process.
 */
package com.dorraro.shoes.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraro.shoes.adapter.AdvertiseAdapter;
import com.dorraro.shoes.adapter.HomeNavigationAdapter;
import com.dorraro.shoes.base.OptionMenuNoHomeAsyncActivity;
import com.dorraro.shoes.bean.AdvertiseBean;
import com.dorraro.shoes.bean.NavigationBean;
import com.dorraro.shoes.bean.NotificationSession;
import com.dorraro.shoes.bean.User;
import com.dorraro.shoes.ui.CustomProgressDialog;
import com.dorraro.shoes.ui.FlowIndicator;
import com.dorraro.shoes.utils.EventStat;
import com.dorraro.shoes.utils.FileUtils;
import com.dorraro.shoes.utils.ScreenHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeNewActivity extends OptionMenuNoHomeAsyncActivity {

    private ViewPager mViewPager;
    private AdvertiseAdapter mAdapter;
    /**
     * Ads parsed from the response; getOnPostExecute appends to it, the pager adapter is given
     * this same list, and its size sets both the indicator count and the modulus used in
     * onPageSelected.
     */
    private ArrayList<AdvertiseBean> mList = new ArrayList<AdvertiseBean>();
    private FlowIndicator flowindicator;
    private LayoutInflater mLayoutInflater;
    private AdMoveHandler moveHandler;
    private ArrayList<NavigationBean> navigationBean = new ArrayList<NavigationBean>();
    private GridView navigationGridView;
    private HomeNavigationAdapter navigationAdapter;
    /**
     * True between onResume and onPause; AdMoveHandler.move only posts the next tick while it
     * holds, so after onPause at most the tick already queued still runs.
     */
    private boolean flag = true;
    /**
     * Cleared by onPageSelected and set back to true at the end of every tick; a tick that finds
     * it false skips its advance, so a swipe between ticks delays the next automatic step by one
     * period.
     */
    private boolean gesMove = true;
    /**
     * Last selected page position; the handler only ever adds one to it, and the indicator shows
     * it modulo the ad count.
     */
    private int selectPostion = 0;
    private static final long delayMillis = 5000;
    /**
     * What every rotation message is tagged with, so removeMessages can drop any pending tick.
     */
    private static final int SCROLL_ACTION = 0;
    private TextView searchTextView;
    private ImageButton textSearchButton;
    private ImageButton photoSearchButton;
    private PopupWindow artPopWindow;
    /**
     * Static so it outlives this instance while the process lives; the saved instance state carries
     * it over a restart of the process. It is set just before a camera launch and read in
     * onActivityResult to choose the follow-up screen.
     */
    private static String jumpType = "";
    private PopupWindow cameraPopWindow;
    /**
     * The two request codes differ so onActivityResult can tell a camera shot from an album pick;
     * both camera flows share the first code, and jumpType tells them apart.
     */
    private static final int CAMERA_PICKED_WITH_DATA = 3038;
    private static final int PHOTO_PICKED_WITH_DATA = 3028;
    /**
     * Grid icons paired by index with text; initNavige loops over this array's length and reads
     * text at the same index, so both arrays need the same length, and their order fixes the
     * positions switchFunction handles.
     */
    private static Integer[] resoures = {R.drawable.home_navigation_art_x,
            R.drawable.home_navigation_photo_x,
            R.drawable.home_navigation_tuya_x,
            R.drawable.home_navigation_category_x,
            R.drawable.home_navigation_lbs_x,
            R.drawable.home_navigation_new_x,
            R.drawable.home_navigation_brand_x,
            R.drawable.home_navigation_collect_x, R.drawable.home_navigation_more_x};
    private static String[] text = {"货号搜索", "拍照搜索", "涂鸦搜索", "分类浏览", "附近商家",
            "潮流新品", "品牌大全", "我的收藏", "更  多"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before any content is set, hence ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            jumpType = savedInstanceState.getString("jumpType");
        }
        setContentView(R.layout.home_activity);
        // Order matters: initView binds the views that initViewPager and initNavige configure, and
        // initDialog and initViewPager must run before initData starts the request, since
        // showProgress and getOnPostExecute use progressDialog and mAdapter.
        initView();
        initDialog();
        initViewPager();
        initNavige();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("jumpType", jumpType);
    }

    private void initDialog() {
        // Built once here; showProgress and disProgress use it without a null check, so this has
        // to run before either of them.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("数据获取中...");
            progressDialog.setCancelable(true);
        }
    }

    /**
     * Starts the location service unless the stored first-use value reads "false", then chooses
     * the ad query by screen width and runs it.
     */
    private void initData() {
        User user = new User(this);
        String viewTip = user.getUserFirstUse();
        if(!viewTip.equals("false")){
            Intent intent = new Intent("com.dorraro.shoes.service.LocationService");
            startService(intent);
        }

        // A width above 480 px selects the prop=2 query, otherwise prop=1: a 720 px wide screen
        // gets prop=2, a 480 px one gets prop=1.
        if (ScreenHelper.getWidth(HomeNewActivity.this) > 480) {
            asyncHandle = setAsyncTask("http://inapi.shoes.example//shop/phone/ad_andriod.jsp?prop=2",HomeNewActivity.this, false);
        } else {
            asyncHandle = setAsyncTask("http://inapi.shoes.example//shop/phone/ad_andriod.jsp?prop=1",HomeNewActivity.this, false);

        }
        asyncHandle.execute();
    }

    /**
     * Builds one NavigationBean per icon and wires taps to switchFunction, passing the tapped
     * cell's position.
     */
    private void initNavige() {
        for (int i = 0; i < resoures.length; i++) {
            NavigationBean bean = new NavigationBean(text[i], resoures[i]);
            navigationBean.add(bean);
        }
        // The grid gets half the screen height, e.g. 400 px on an 800 px tall screen, plus the
        // full width.
        int height = ScreenHelper.getHeight(this) * 10 / 20;
        int width = ScreenHelper.getWidth(this);
        navigationAdapter = new HomeNavigationAdapter(HomeNewActivity.this, navigationBean, width, height, navigationGridView);
        navigationGridView.setAdapter(navigationAdapter);
        navigationAdapter.notifyDataSetChanged();
        navigationGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> arg0,
                                    View arg1, int arg2, long arg3) {
                switchFunction(arg2);
            }
        });
    }

    /**
     * Maps a grid position to an action in the order of resoures and text: 0 and 1 open the art
     * and photo popups, 2 opens DoodleActivity with source graffiti, and 5 opens TrendWallActivity
     * with an empty bundle. The others start their activity plainly, and a position outside 0 to 8
     * does nothing.
     */
    private void switchFunction(int position) {
        switch (position) {
            case 0:
                popWindow(0);
                break;
            case 1:
                popWindow(1);
                break;
            case 2:
                Intent graintent = new Intent();
                Bundle grabundle = new Bundle();
                grabundle.putString("source", "graffiti");
                graintent.putExtras(grabundle);
                graintent.setClass(HomeNewActivity.this, DoodleActivity.class);
                startActivity(graintent);

                break;
            case 3:
                gotoActivity(CategoryNewActivity.class);
                break;
            case 4:
                gotoActivity(CaredMerchantsActivity.class);
                break;
            case 5:
                Intent intent = new Intent(HomeNewActivity.this, TrendWallActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case 6:
                gotoActivity(BrandNewActivity.class);
                break;
            case 7:
                gotoActivity(ShoeShelfListActivity.class);
                break;
            case 8:
                gotoActivity(MoreActivity.class);
                break;
        }
    }

    private void gotoActivity(Class<? extends Activity> mClass) {
        Intent intent = new Intent(HomeNewActivity.this, mClass);
        startActivity(intent);

    }

    /**
     * Binds the views from home_activity; the search hint and the text-search button both open
     * SearchFieldActivity, and the photo button opens the same popup as grid position 1.
     */
    private void initView() {
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        flowindicator = (FlowIndicator) super.findViewById(R.id.flowIndicator);
        mViewPager = (ViewPager) super.findViewById(R.id.vpager);
        navigationGridView = (GridView) super.findViewById(R.id.home_navigation_gridview);
        searchTextView = (TextView) findViewById(R.id.home_search_hint_text);
        textSearchButton = (ImageButton) findViewById(R.id.home_search_button);
        photoSearchButton = (ImageButton) findViewById(R.id.home_photo_search_button);
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchField();
            }
        });
        textSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchField();
            }
        });
        photoSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow(1);
            }
        });

    }

    private void showSearchField() {
        startActivity(new Intent(HomeNewActivity.this, SearchFieldActivity.class));

    }

    private void initViewPager() {
        // A quarter of the screen height, e.g. 200 px on an 800 px tall screen; the adapter gets
        // the same height for its pages.
        final int height = ScreenHelper.getHeight(this) * 5 / 20; // 设置viewpager的高，从而达到宽高比
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViewPager.getLayoutParams();
        params.height = height;
        mViewPager.setLayoutParams(params);
        mAdapter = new AdvertiseAdapter(this, mList, new AdvertiseAdapter.ClickListener() {
            public void setOnClickListener(String url) {
                Intent intent = new Intent();
                // An ad URL containing soxieke is replaced by a fixed relative path and opened in
                // DiscountActivity; any other URL goes unchanged to SoxiekeWebActivity. Both carry
                // from=home.
                if (url.contains("soxieke")) {
                    url = "soxieke/phone/mch/barcode.jsp";
                    intent.setClass(HomeNewActivity.this, DiscountActivity.class);
                } else {
                    intent.setClass(HomeNewActivity.this, SoxiekeWebActivity.class);
                }
                intent.putExtra("url", url);
                intent.putExtra("from", "home");
                startActivity(intent);
            }
        }, height);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int postion) {

                // The size check avoids a modulo by zero before any ad has arrived; with three
                // ads, page 7 lights indicator slot 1.
                if (mList.size() != 0) {
                    flowindicator.setSeletion(postion % mList.size());
                }
                // Stores the page so the next automatic step starts from it, and clears gesMove so
                // the coming tick does not advance on top of a fresh selection.
                selectPostion = postion;
                gesMove = false;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    /**
     * Moves the pager to selectPostion, which handleMessage has just raised by one.
     */
    private void autoMove() {
        mViewPager.setCurrentItem(selectPostion);
    }




    @Override
    protected void onPause() {
        // Stops move from re-arming, so the rotation chain ends while the screen is away.
        flag = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        // Both popups are dismissed so that coming back from the camera, the picker or search
        // shows the plain home screen.
        hidePopWindow(0);
        hidePopWindow(1);
        flag = true;
        // Created on the first resume; onCreate never builds it.
        if (moveHandler == null) {
            moveHandler = new AdMoveHandler();
        }
        // Clears any pending tick so resuming never starts a second rotation chain.
        moveHandler.removeMessages(SCROLL_ACTION);
        // With flag just set, this queues the first tick five seconds out.
        moveHandler.move();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clearing flag and the queue keeps any later tick from touching the pager after
        // destruction.
        flag = false;
        moveHandler.removeMessages(SCROLL_ACTION);
        super.onDestroy();
    }

    /**
     * Rotation loop: each tick advances the pager by one page unless a selection came since the
     * last tick, then re-arms itself through move.
     */
    class AdMoveHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Example: ticks come at 5 s and 10 s; a swipe to page 4 at 7 s sets selectPostion to
            // 4 and gesMove to false, so the 10 s tick only resets gesMove and the 15 s tick moves
            // to page 5.
            if (gesMove) {
                selectPostion++;
                autoMove();
            }
            gesMove = true;
            move();
        }

        private void move() {
            if (flag) {
                // Removing first keeps at most one tick queued, even when move is called twice in
                // a row.
                removeMessages(SCROLL_ACTION);
                sendMessageDelayed(obtainMessage(SCROLL_ACTION), delayMillis);
            }
        }

    }

    @Override
    protected HttpEntity setOnPostExecute() throws Exception {
        return null;
    }

    @Override
    protected void getOnPostExecuteError() {

    }

    /**
     * Expects a JSON object whose ads array holds entries with url and img strings; a missing key
     * makes the JSON calls throw, and the exception leaves this method. Parsed ads are appended to
     * mList, then the adapter rebuilds its views and the indicator gets one slot per ad, e.g.
     * three entries give three slots.
     */
    @Override
    protected void getOnPostExecute(String result) throws Exception {
        JSONObject jsonObject = new JSONObject(result);
        JSONArray rootJson = jsonObject.getJSONArray("ads");
        JSONObject img = null;
        AdvertiseBean date;
        for (int i = 0; i < rootJson.length(); i++) {
            img = rootJson.getJSONObject(i);
            date = new AdvertiseBean(img.getString("url"), img.getString("img"));
            mList.add(date);
        }
        mAdapter.initView();
        flowindicator.setCount(mList.size());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void showProgress() {
        progressDialog.show();

    }

    @Override
    protected void disProgress() {
        // Cancels only when the dialog is showing, so a call with the dialog already closed does
        // nothing.
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }

    }

    private AsyncHandle asyncHandle;
    private CustomProgressDialog progressDialog = null;
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long touchTime = 0;
    /**
     * Window in milliseconds within which a second back press exits.
     */
    private long waitTime = 3000;

    /**
     * A back press 3000 ms or more after the last hint shows the hint again, and a sooner one
     * exits. Example: hint at 10.0 s, a press at 11.5 s exits, a press at 14.0 s only shows the
     * hint again. Other keys and actions go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown = false;
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (KeyEvent.KEYCODE_BACK == keyCode)) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - touchTime) >= waitTime) {
                Toast.makeText(this, "再按一次返回键关闭程序", Toast.LENGTH_SHORT).show();
                touchTime = currentTime;
            } else {
                exitApp();
            }
            onKeyDown = true;
        } else {
            onKeyDown = super.onKeyDown(keyCode, event);
        }

        return onKeyDown;
    }

    /**
     * Sends the close broadcast, passes the package name and WelcomeActivity's class name to
     * User.setPackgeActivity, sets the notification session to start "false" and type "1", stops
     * the location service, then finishes and kills the process. Every step has to come before
     * killProcess, since nothing after it runs.
     */
    private void exitApp() {
        Intent closeIntent = new Intent("spartan");

        User user = new User(
                HomeNewActivity.this.getApplicationContext());
        user.setPackgeActivity("com.dorraro.shoes.activity", WelcomeActivity.class
                .getName());

        NotificationSession session = new NotificationSession(
                HomeNewActivity.this.getApplicationContext());
        session.setStart("false");
        session.setType("1");

        sendBroadcast(closeIntent);

        Intent intent = new Intent("com.dorraro.shoes.service.LocationService");
        stopService(intent);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Shows one of two full-screen popups, building it on first use and reusing it afterwards:
     * type 0 offers an art camera shot or text search, and type 1 offers the in-app camera or an
     * album pick. Any other type does nothing.
     */
    private void popWindow(int type) {
        switch (type) {
            case 0:
                if (artPopWindow == null) {
                    View view = mLayoutInflater.inflate(R.layout.home_art_search_pop, null);
                    ImageButton artcameraImageView = (ImageButton) view.findViewById(R.id.home_pop_art_camera);
                    ImageButton textImageView = (ImageButton) view.findViewById(R.id.home_pop_text);
                    ImageView cancle = (ImageView)view.findViewById(R.id.cancle_dialog);
                    cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hidePopWindow(0);
                        }
                    });
                    artcameraImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isIntentAvailable(HomeNewActivity.this, MediaStore.ACTION_IMAGE_CAPTURE)) {
                                // Set before the launch so that onActivityResult sends this shot
                                // to ArtInteractiveActivity.
                                jumpType = "art";
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // mkdir creates only the last folder level; the camera app writes
                                // to the full path given as EXTRA_OUTPUT, and onActivityResult
                                // later passes that same path on.
                                File file = new File(FileUtils.getToDealImageFolder());
                                if (!file.exists()) {
                                    file.mkdir();
                                }
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(FileUtils.getToDealImageFullPath())));
                                startActivityForResult(intent, CAMERA_PICKED_WITH_DATA);
                            } else {
                                hidePopWindow(0);
                                Toast.makeText(HomeNewActivity.this, "请检查是否存在相机！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    textImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showSearchField();
                        }
                    });
                    PopupWindow p = new PopupWindow(view, FrameLayout.LayoutParams.FILL_PARENT,
                            FrameLayout.LayoutParams.FILL_PARENT);
                    // Focusable lets the popup take key events; a background drawable is what lets
                    // a PopupWindow close on outside touches on older platform versions, and a
                    // transparent one keeps the layout's own look.
                    p.setFocusable(true);
                    p.setAnimationStyle(R.style.PopupAnimation);
                    ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
                    p.setBackgroundDrawable(dw);
                    p.showAtLocation((View) findViewById(R.id.home_activity_layout),
                            Gravity.CENTER, 0, 0);
                    artPopWindow = p;
                } else {
                    artPopWindow.showAtLocation((View) findViewById(R.id.home_activity_layout),
                            Gravity.CENTER, 0, 0);
                }
                break;
            case 1:
                if (cameraPopWindow == null) {
                    View view = mLayoutInflater.inflate(R.layout.home_photo_search_pop,
                            null);
                    ImageButton cameraImageView = (ImageButton) view.findViewById(R.id.home_pop_camera);
                    ImageButton photoImageView = (ImageButton) view.findViewById(R.id.home_pop_photograph);
                    ImageView cancle = (ImageView)view.findViewById(R.id.cancle_dialog);
                    cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hidePopWindow(1);
                        }
                    });
                    cameraImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isIntentAvailable(HomeNewActivity.this, MediaStore.ACTION_IMAGE_CAPTURE)) {

                                // Marks this shot for InteractiveActivity; CameraActivity gets its
                                // target path as the imgPath extra rather than EXTRA_OUTPUT.
                                jumpType = "camera";
                                Intent intent = new Intent(HomeNewActivity.this, CameraActivity.class);
                                File file = new File(FileUtils.getToDealImageFolder());
                                if (!file.exists()) {
                                    file.mkdir();
                                }
                                intent.putExtra("imgPath", FileUtils.getToDealImageFullPath());
                                startActivityForResult(intent, CAMERA_PICKED_WITH_DATA);
                            } else {
                                hidePopWindow(1);
                                Toast.makeText(HomeNewActivity.this, "请检查是否存在相机！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    photoImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Asks for a picker of openable images; the chosen URI comes back
                            // under PHOTO_PICKED_WITH_DATA.
                            Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            mIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            mIntent.setType("image/*");
                            startActivityForResult(mIntent, PHOTO_PICKED_WITH_DATA);
                        }
                    });
                    PopupWindow p = new PopupWindow(view, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
                    p.setFocusable(true);
                    p.setAnimationStyle(R.style.PopupAnimation);
                    ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
                    p.setBackgroundDrawable(dw);
                    p.showAtLocation((View) findViewById(R.id.home_activity_layout), Gravity.CENTER, 0, 0);
                    cameraPopWindow = p;
                } else {
                    cameraPopWindow.showAtLocation((View) findViewById(R.id.home_activity_layout), Gravity.CENTER, 0, 0);
                }

                break;
        }
    }

    /**
     * Dismisses the popup of the given type if it was ever built; for a popup never built, or any
     * other type, nothing happens.
     */
    private void hidePopWindow(int type) {
        switch (type) {
            case 0:
                if (artPopWindow != null) {
                    artPopWindow.dismiss();
                }
                break;
            case 1:
                if (cameraPopWindow != null) {
                    cameraPopWindow.dismiss();
                }
                break;
        }
    }

    /**
     * True when at least one activity can handle the bare action with the default category; both
     * camera buttons check it before launching.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled shot or pick returns to home with no action.
        // Each case logs an analytics event before it opens the next screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_PICKED_WITH_DATA:
                    HashMap<String,String> eventMap2 = new HashMap<String,String>();
                    eventMap2.put(EventStat.HOME_ENTER, EventStat.ART_MODEL);
                    MobclickAgent.onEvent(this, EventStat.EVENT_ID, eventMap2);
                    Intent camerashoes = new Intent();
                    Bundle camerabundle = new Bundle();
                    camerabundle.putString("source", "photograph");
                    camerabundle.putString("path", FileUtils.getToDealImageFullPath());
                    camerashoes.putExtras(camerabundle);
                    // Any jumpType other than art, such as camera, leads to InteractiveActivity.
                    if (!jumpType.equals("art")) {
                        camerashoes.setClass(this, InteractiveActivity.class);
                    } else {
                        camerashoes.setClass(this, ArtInteractiveActivity.class);
                    }
                    startActivity(camerashoes);
                    break;
                case PHOTO_PICKED_WITH_DATA:
                    HashMap<String,String> eventMap1 = new HashMap<String,String>();
                    eventMap1.put(EventStat.HOME_ENTER, EventStat.PHOTO_SEARCH);
                    MobclickAgent.onEvent(this, EventStat.EVENT_ID, eventMap1);
                    Uri uri = data.getData();
                    // The picked URI is turned into a file path; a null path shows a failure toast
                    // and stops here.
                    String path = getRealPathFromURI(uri);
                    if (path == null) {
                        Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Intent shoes = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("source", "album");
                    bundle.putString("path", path);
                    shoes.putExtras(bundle);
                    shoes.setClass(this, InteractiveActivity.class);
                    startActivity(shoes);
                    break;
            }
        }
    }

    /**
     * Reads the file path from the DATA column of the first row, or null where the provider gives
     * none. managedQuery ties the cursor's lifecycle to this activity.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0 || !cursor.moveToFirst()) {
            return null;
        }
        return cursor.getString(column_index);
    }

}
