package com.pb.camera.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.pb.camera.bean.NewsBean;
import com.pb.camera.more.utils.UIUtils;
import com.pb.camera.view.NewsView;

import java.util.List;

/**
 * The followed-news list: one NewsView per entry with its picture, title and remark. The caller
 * owns the list and changes it in place before notifyDataSetChanged.
 */
public class NewsAdapter extends BaseAdapter {

    private final List<NewsBean.DataBean> mNewsList;
    private final Activity mActivity;

    public NewsAdapter(List<NewsBean.DataBean> newsList, Activity activity) {
        mNewsList = newsList;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return mNewsList == null ? 0 : mNewsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNewsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsView newsView = (NewsView) convertView;
        if (newsView == null) {
            newsView = new NewsView(mActivity);
            int padding = UIUtils.dip2px(mActivity, 10);
            newsView.setPadding(padding, padding, padding, 0);
            newsView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }
        NewsBean.DataBean news = mNewsList.get(position);
        // NewsView draws only once title and description are both set; setTitle redraws.
        newsView.setDes(news.news_remark == null ? "" : news.news_remark);
        newsView.setTitle(news.news_title == null ? "" : news.news_title);
        if (news.news_pic_url != null) {
            newsView.setImageUrlAndLoad(news.news_pic_url);
        }
        return newsView;
    }
}
