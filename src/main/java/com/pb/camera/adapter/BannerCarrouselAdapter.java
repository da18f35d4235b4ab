/*
 * Pages banner pictures in a ViewPager with no end. getCount reports Integer.MAX_VALUE whenever
 * there is data, and instantiateItem folds the page index back into the list with modulo. Each
 * page is a new centre-cropped ImageView whose picture is loaded through Universal Image Loader,
 * and destroyItem removes it again.
 */
package com.pb.camera.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pb.camera.bean.CarrouselBean;
import com.pb.camera.constants.MyContants;
import com.pb.camera.utils.Assert;

import java.util.List;

public class BannerCarrouselAdapter extends PagerAdapter{

    private Context mContext;
    List<CarrouselBean.DataBean> listDatas;
    private Object view;

    public BannerCarrouselAdapter(List<CarrouselBean.DataBean> listDatas, Context mContext){
        this.listDatas = listDatas;
        this.mContext = mContext;
    }

    //有数据时返回极大值，实现无限轮播
    @Override
    public int getCount() {
        int size = listDatas == null ? 0 : listDatas.size();
        return size == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = getView();
        // Page n shows item n mod size; with 3 items, page 7 shows item 1.
        if(position >= listDatas.size()){
            position = position%listDatas.size();
        }
        Assert.notNull(listDatas.get(position).rec_pic_url);
        // The image URL is the picture host (MyContants.IMAGE_SERVER) followed by rec_pic_url.
        ImageLoader.getInstance().displayImage("http://" + MyContants.IMAGE_SERVER + "/"
                +listDatas.get(position).rec_pic_url,imageView);
        // The ImageView itself is returned as the page key, which is why isViewFromObject compares
        // by identity.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Builds a fresh view for every page; pages are not recycled.
     */
    public ImageView getView(){
        ImageView imageView = new ImageView(mContext);
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
