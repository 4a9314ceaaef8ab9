/*
 * Shows a swipeable, full-screen gallery of a user's images with a "current/total" title above it.
 * In type 1 the gallery holds that user's album entries, and in type 2 it holds just their header
 * picture. onCreate reads the uid, position and type extras, then binds the views, adds listeners
 * and loads the data, in that order. The page-change listener keeps the title in step with the
 * page being shown, and onDestroy drops the image list.
 */
package com.calleren.myapp.appUi.view.publicUtil;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drake.statusbar.StatusBarKt;
import com.platform.codes.libs.List_HashMap;
import com.calleren.myapp.R;
import com.calleren.myapp.appDb.DB_UserAlbum;
import com.calleren.myapp.appDb.DB_UserHeader;
import com.calleren.myapp.appUi.activity.EntityActivity;
import com.calleren.myapp.appUi.view.BaseView;
import com.calleren.myapp.model.NetWorkImageInfoBase;
import com.calleren.myapp.widget.mygallery.PictPagerAdapter;

/**
 * 浏览多图
 */
public class View_ReadImageList extends BaseView {
    /**
     * User id from the "uid" extra, 0 when the extra is absent; it picks both the album and the
     * header picture.
     */
    private Long mYlId; //查看id
    private int mShowType = 1;
    private int mCurrentPos = 0;
    /**
     * Stays 0 when no list is built, so setShowInfo then leaves the title untouched.
     */
    private int mTotalNum;
    /*文件list*/
    List_HashMap<Long, NetWorkImageInfoBase> mImageList = null;


    ViewPager mVpGallery;

    ImageView mIvBack;

    private TextView mTvTitle;

    //定义适配器成员变量
    PictPagerAdapter mPpGalleryAdapter;

    public View_ReadImageList(EntityActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Object savedInstanceState) {
        setContentView(R.layout.ui_view_read_image_list);
        StatusBarKt.immersive(getActivity(), getResources().getColor(R.color.yl_black_both), false);
        Intent intent = getIntent();
        mYlId = intent.getLongExtra("uid", 0);
        mCurrentPos = intent.getIntExtra("position", 0);
        mShowType = intent.getIntExtra("type", 1);
        initConView();
        setListener();
        initData();
    }

    private void initConView() {
        /*返回*/
        mIvBack = (ImageView) findViewById(R.id.view_title_back_button);
        mTvTitle = (TextView) findViewById(R.id.view_title_search_text);
        mVpGallery = (ViewPager) findViewById(R.id.ui_view_read_image_gallery);

        mVpGallery.setBackgroundColor(Color.BLACK);
        //屏蔽viewView的左右2边上下边的渐变式
        mVpGallery.setVerticalFadingEdgeEnabled(false);//取消竖直方向上的边框
        mVpGallery.setHorizontalFadingEdgeEnabled(false);//取消水平方向上的边框
        //初始化适配器
        mPpGalleryAdapter = new PictPagerAdapter(getActivity());
    }

    private void initData() {
        // Only types 1 and 2 build a list; any other type leaves mImageList null, so no adapter is
        // set and the pager stays empty.
        if (mShowType == 1) {//相册多图
            mImageList = DB_UserAlbum.GetAlbumInfoListMap(mYlId).convertMap(Long.class, NetWorkImageInfoBase.class);
        } else if (mShowType == 2) {//查看头像
            // The header picture becomes a one-item list under key 0, carrying the big picture URL
            // as the image and the small one as the icon.
            NetWorkImageInfoBase infoBase = new NetWorkImageInfoBase();
            infoBase.m_id = mYlId;
            infoBase.m_imageNetWorkUrl = DB_UserHeader.getUserHeaderBigPicUrl(mYlId);
            infoBase.m_icoNetWorkUrl = DB_UserHeader.getUserHeaderSmallPicUrl(mYlId);
            mImageList = new List_HashMap<>(1);
            mImageList.add(0L, infoBase);
        }
        if (mImageList != null) {
            mTotalNum = mImageList.size();
            if (mTotalNum > 0) {
                // The title starts at "1/N" whatever the start position is; later page changes
                // rewrite it through setShowInfo.
                mTvTitle.setText("1/" + mTotalNum);
            }
            // An empty list still gets an adapter, but the title is left unset.
            mPpGalleryAdapter.setItems(mImageList);
            //给ViewPager设置适配器
            mVpGallery.setAdapter(mPpGalleryAdapter);
            //显示目标图片
            mVpGallery.setCurrentItem(mCurrentPos);
        }
    }

    /**
     * 共几张图的展示标题
     *
     * @param currentItem
     */
    private void setShowInfo(int currentItem) {
        // Stores the 0-based page and shows it 1-based, e.g. page 2 of 5 gives "3/5".
        mCurrentPos = currentItem;
        if (mTotalNum > 0) {
            mTvTitle.setText((currentItem + 1) + "/" + mTotalNum);
        }
    }

    /**
     * 给视图添加各种点击事件
     */
    View.OnClickListener ViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_title_back_button:
                    getActivity().finish();//返回
                    break;
            }
        }
    };

    /**
     * 设置返回按钮和翻页监听
     */
    private void setListener() {
        mIvBack.setOnClickListener(ViewOnClickListener);
        mVpGallery.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                setShowInfo(position);
            }
        });
    }

    @Override
    public void onDestroy() {

        // Clears and drops the list so its image entries can be collected.
        if (mImageList != null) {
            mImageList.clear();
        }
        mImageList = null;
        System.gc();

    }


}
