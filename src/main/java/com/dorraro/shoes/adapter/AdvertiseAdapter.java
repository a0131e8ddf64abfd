package com.dorraro.shoes.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.bean.AdvertiseBean;
import com.dorraro.shoes.bean.RecordView;
import com.dorraro.shoes.utils.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Looping pager over the advertisement list. Page views are inflated up front, whole rounds of the
 * list and at least three, and every position that maps to a view reuses it.
 */
public class AdvertiseAdapter extends PagerAdapter {
    /**
     * Load state is kept as the tag of each RecordView. It becomes AlreadyLoad only after a
     * non-null bitmap arrives, so a failed load is tried again the next time the page is
     * instantiated.
     */
    private static final int UnLoad = 0;
    private static final int AlreadyLoad = 1;

    private Context context;
    private List<AdvertiseBean> mList = new ArrayList<AdvertiseBean>();
    private AsyncImageLoader loader = null;
    private ArrayList<RecordView> pageViews = new ArrayList<RecordView>();
    private ClickListener clickListener = null;
    
    private int imgHeight;
    
    public AdvertiseAdapter(Context context, List<AdvertiseBean> addList,
                            ClickListener clickListener, int imgHeight) {
        this.context = context;
        this.mList = addList;
        this.loader = new AsyncImageLoader(context);
        this.clickListener = clickListener;
        this.imgHeight = imgHeight;
        
        initView();
    }

    @Override
    public int getCount() {
        // An empty list reports no pages. Otherwise the count is Integer.MAX_VALUE so paging never
        // reaches an end. Positions are reduced modulo the list size: position 7 with 3 ads shows
        // ad 1.
        return mList.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageViews.get(position % pageViews.size()).getView());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Uses the same modulo mapping as destroyItem. pageViews holds whole rounds of mList, so
        // the view at index shows entry index % mList.size().
        final int index = position % pageViews.size();
        
        if (pageViews.get(index).getTag() == UnLoad) {
            String imgUrl = "http://img.shoeapp.example/" + mList.get(index % mList.size()).getImgUrl();
            /**
             * ImageView应该从pageView中取得，
             * 这样才是当前ImageView
             */
            final ImageView img = (ImageView) pageViews.get(index).getView()
                    .findViewById(R.id.home_img);
            // The cast means home_img must sit inside a RelativeLayout.
            setImgheightByScreen(img);

            /**
             * 图片填充ImageView
             */
            img.setScaleType(ImageView.ScaleType.FIT_XY);

            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.setOnClickListener(mList.get(index % mList.size())
                            .getAddUrl());
                }
            });

            /**
             * 加载图片，ImageCallback将图片显示到ImageView
             */
            loader.loadDrawable(imgUrl, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap bitmap, String imageUrl) {
                    if (bitmap != null) {
                        // 加载完成
                        // ImageView 必须set bitmap,否则没有图片
                        img.setImageBitmap(bitmap);
                        pageViews.get(index).setTag(AlreadyLoad);
                    }
                }
            });
        }

        // The view itself is returned as the page object, and isViewFromObject matches it by
        // identity.
        container.addView(pageViews.get(index).getView());
        return pageViews.get(index).getView();
    }

    /**
     * 根据屏幕高度设定图片的高度
     * @param img
     */
    private void setImgheightByScreen(ImageView img) {
        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) img.getLayoutParams();
        ll.height = imgHeight;
        img.setLayoutParams(ll);
    }

    /**
     * Builds one unloaded view per list entry, repeating the list until there are at least three,
     * so that the pager's current page and the pages beside it never share a view.
     */
    public void initView() {

        //清空
        this.pageViews.clear();
        int size = mList.size();
        while (size > 0 && size < 3) {
            size += mList.size();
        }
        for (int i = 0; i < size; i++) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.home_gallery_item, null);
            RecordView record = new RecordView(view, UnLoad);
            pageViews.add(record);
        }
    }

    private void addItemAll(List<AdvertiseBean> mList) {
        this.mList = mList;
    }

    class ViewHodler {
        View view;
    }

    /**
     * 监听接口
     */
    public interface ClickListener {
        void setOnClickListener(String url);
    }
}
