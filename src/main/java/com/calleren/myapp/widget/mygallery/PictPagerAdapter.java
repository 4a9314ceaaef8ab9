/*
 * Serves a ViewPager with full-screen zoomable pages of network images. instantiateItem creates a
 * SubsamplingScaleImageView for each page and has Glide load the item's full image URL, with its
 * icon URL as a thumbnail. Each Drawable Glide delivers is drawn into a Bitmap by
 * drawableToBitmap, because that view takes an ImageSource rather than a Drawable. Because
 * getItemPosition returns POSITION_NONE, a data change makes the pager rebuild all pages. A tap on
 * a page sends back navigation to the hosting Activity.
 */
package com.calleren.myapp.widget.mygallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.platform.codes.libs.List_HashMap;
import com.platform.codes.libs.Size;
import com.calleren.myapp.R;
import com.calleren.myapp.appUi.view.ViewConfig;
import com.calleren.myapp.model.NetWorkImageInfoBase;

/**
 * 描述: ViewPage 图片适配器
 */
public class PictPagerAdapter extends PagerAdapter {

    /**
     * Images in page order, and each page reads one entry by index.
     */
    List_HashMap<Long, NetWorkImageInfoBase> mAdapterArrayList;
    int mDefaultImage = R.drawable.pic_img_down_false_show;
    private Context mContext;
    Size mShowSize = new Size(ViewConfig.screenWidth, ViewConfig.screenHeight);

    public PictPagerAdapter(Context c) {
        mContext = c;
    }
    public void setItems(List_HashMap<Long, NetWorkImageInfoBase> data) {
        mAdapterArrayList = data;
    }

    @Override
    public int getCount() {
        return mAdapterArrayList.size();
    }

    public NetWorkImageInfoBase getItem(int position) {
        // Returns null for any position outside 0..count-1.
        if (getCount() <= 0 || position < 0 || position >= mAdapterArrayList.size()) {
            return null;
        }
        return mAdapterArrayList.getIndex(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so comparing identity matches a
        // key to its page.
        return view == object;
    }

    /**
     * 返回POSITION_NONE，数据刷新时重新创建所有页面
     */
    @Override

    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the view that instantiateItem added, so that view is the one removed.
        container.removeView((View) object);
    }

    /**
     * Renders any Drawable into a new Bitmap at its intrinsic size. Translucent drawables use
     * ARGB_8888 to keep alpha, and opaque ones use RGB_565, which takes 2 bytes per pixel instead
     * of 4.
     */
    public static Bitmap drawableToBitmap(Drawable drawable){
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w,h,drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565   );
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * imagePath is the main request and netWorkImageUrl is a parallel thumbnail request shown
     * until the main result arrives. fallback covers a null path and error covers a failed load.
     */
    SubsamplingScaleImageView setShowTouchImageView(String imagePath, String netWorkImageUrl) {
        final SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(mContext);
        Glide.with(mContext)
                .load(imagePath)
                .thumbnail(Glide.with(mContext).load(netWorkImageUrl))
                .fallback(mDefaultImage)
                .error(mDefaultImage)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .into(new CustomViewTarget<SubsamplingScaleImageView, Drawable>(imageView) {
                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // Runs for the thumbnail and again for the full image, and each result
                        // replaces the image the view showed before.
                        Bitmap bitmap = drawableToBitmap(resource);
                        imageView.setImage(ImageSource.bitmap(bitmap));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // If there is no error drawable, the view is left as it was.
                        if (errorDrawable != null) {
                            imageView.setImage(ImageSource.bitmap(drawableToBitmap(errorDrawable)));
                        }
                    }
                });
        return imageView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Context context = container.getContext();
        // m_imageNetWorkUrl is the full image and m_icoNetWorkUrl is its thumbnail.
        NetWorkImageInfoBase item = getItem(position);
        // 创建SubsamplingScaleImageView控件
        SubsamplingScaleImageView photoView = setShowTouchImageView(item.m_imageNetWorkUrl,item.m_icoNetWorkUrl) ;
        // 点击事件
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(context);
            }
        });
        // 添加到ViewPager容器
        container.addView(photoView);
        return photoView;
    }

    /**
     * Acts only when the context is an Activity, and skips one that is already finishing so that
     * no second back press is sent.
     */
    private void finish(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                activity.onBackPressed();
            }
        }
    }
}
