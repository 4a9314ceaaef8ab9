/*
 * Supplies fixed-size thumbnail cells for a list of network images kept in an ordered keyed map.
 * setItems stores the map, getCount and getItem read it by index, and getView builds a new
 * LinearLayout around an ImageView for each position. Glide loads the item's icon URL into that
 * view with center crop and rounded corners. The size and default-image setters change state that
 * is read only when the next cell is built, so cells built before the call keep the old values.
 */
package com.calleren.myapp.widget.mygallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.platform.codes.libs.List_HashMap;
import com.platform.codes.libs.Size;
import com.calleren.myapp.R;
import com.calleren.myapp.appUi.view.ViewConfig;
import com.calleren.myapp.model.NetWorkImageInfoBase;

/**
 * 描述: Gallery 适配器
 */

public class MyGalleryAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Images in display order. This is null until setItems is called, and in that case getCount
     * reports 0.
     */
    List_HashMap<Long, NetWorkImageInfoBase> mAdapterArrayList;
    int mShowSmallImagePadding = ViewConfig.GetScreenScaleSize(0);
    /**
     * Cell size in scaled pixels. It serves both as the cell's layout size and as the size Glide
     * decodes to.
     */
    Size mShowSmallImageSize = new Size(ViewConfig.GetScreenScaleSize(94), ViewConfig.GetScreenScaleSize(120));
    int mDefaultImage = R.drawable.pic_img_down_false_show;
    ImageView.ScaleType mThumbnailModel = ImageView.ScaleType.CENTER_CROP;

    public MyGalleryAdapter(Context c) {
        mContext = c;
    }

    public void setShowSmallImageDefaultResources(int drawableResId) {
        mDefaultImage = drawableResId;
    }

    /**
     * Takes unscaled values and stores them after ViewConfig.GetScreenScaleSize.
     */
    public void setShowSmallImageSize(int width, int height) {
        mShowSmallImageSize.Width = ViewConfig.GetScreenScaleSize(width);
        mShowSmallImageSize.Height = ViewConfig.GetScreenScaleSize(height);
    }

    /**
     * Keeps the caller's map by reference and notifies no observer, so a registered observer
     * reacts only when notifyDataSetChanged is called.
     */
    public void setItems(List_HashMap<Long, NetWorkImageInfoBase> data) {
        mAdapterArrayList = data;
    }

    public int getCount() {
        if (mAdapterArrayList == null) {
            return 0;
        }
        return mAdapterArrayList.size();
    }

    public NetWorkImageInfoBase getItem(int position) {
        // With null data getCount is 0, so the size call on the right is never reached. With 3
        // items, position 3 returns null.
        if (getCount() <= 0 || position < 0 || position >= mAdapterArrayList.size()) {
            return null;
        }
        return mAdapterArrayList.getIndex(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The tag records the position. Background and padding apply only when the padding is
     * positive. AbsListView.LayoutParams fixes the cell at mShowSmallImageSize, so every cell has
     * the same size.
     */
    LinearLayout setShowLayout(int position, String netWorkImageUrl) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setTag(position);
        if (mShowSmallImagePadding > 0) {
            layout.setBackgroundResource(R.drawable.view_image_itembg);
            layout.setPadding(mShowSmallImagePadding, mShowSmallImagePadding, mShowSmallImagePadding, mShowSmallImagePadding);
        }
        layout.setLayoutParams(new AbsListView.LayoutParams(mShowSmallImageSize.Width, mShowSmallImageSize.Height));

        ImageView imageView = new ImageView(mContext);
        setShowImage(imageView, netWorkImageUrl, mDefaultImage, mShowSmallImageSize);
        imageView.setScaleType(mThumbnailModel);
        layout.addView(imageView, ViewConfig.g_publicFillLayoutParms);
        return layout;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the item's icon URL (m_icoNetWorkUrl), not the full-image URL.
        LinearLayout mLayout = setShowLayout(position, getItem(position).m_icoNetWorkUrl);
        if (mLayout != null) {
            return mLayout;
        }
        return convertView;
    }

    /**
     * 加载图片并处理
     * @param imageView 图片控件
     * @param imagePath 图片地址
     */
    private void setShowImage(ImageView imageView, String imagePath, int defaultImage, Size showSize) {
        // Corner radius of 4 pixels. The same instance is reused in the transform below.
        RoundedCorners CornersBitmap = new RoundedCorners(4);
        RequestOptions mRequestOptions = RequestOptions.bitmapTransform(CornersBitmap).override(showSize.Width, showSize.Height);
        // thumbnail(0.25f) shows a quarter-resolution copy first, and fallback shows defaultImage
        // when the path is null. The transform then applies center crop before rounding, so the
        // corners are cut on the cropped image.
        Glide.with(mContext)
                .load(imagePath)
                .thumbnail(0.25f)
                .fallback(defaultImage)
                .apply(mRequestOptions)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .transform(new MultiTransformation(new CenterCrop(), CornersBitmap))
                .into(imageView);
    }

}
