/*
 * Lays out a group's avatar images as a collage inside an 85dp square, with one RecyclerView cell
 * per tile. The array passed to the constructor holds the image addresses. getItemCount turns the
 * array's length into a cell count. onBindViewHolder uses that same length plus the cell position
 * to pick which entries to load and at what pixel size. For lengths 5, 7, 10, 11, 12 and 13 there
 * are fewer cells than images, so some cells show two images through a second ImageView, and the
 * array index runs ahead of the position by the number of earlier doubled cells; getItemCount and
 * those branches must be changed together.
 */
package com.calleren.myapp.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.calleren.myapp.R;

/**
 * Extends the raw Adapter type, so the framework passes back plain ViewHolder instances that
 * onBindViewHolder has to cast to the inner ViewHolder.
 */
public class OnlineGroupPicRecycleAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate cell layouts, as the scope for every Glide request, and to read the display
     * metrics that turn the 85dp edge into pixels on each bind.
     */
    private Context context;
    /**
     * Kept by reference, not copied. Its length alone selects the collage shape in both
     * onBindViewHolder and getItemCount, and the array itself must not be null because length is
     * read without a check. A null entry makes Glide show the default avatar set as fallback.
     */
    private String[] adapterArrayList;//头像数据源

    //创建RecycleViewHolder
    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Main image slot, filled in every branch that loads anything.
         */
        ImageView iv;
        /**
         * Second slot, shown only in cells that carry two images. Its visibility is set on each
         * loading bind because a reused holder may still show it from an earlier position.
         */
        ImageView iv2;

        public ViewHolder(View view) {
            super(view);
            // Both views are looked up once here so binding does not repeat findViewById; both ids
            // must exist in the inflated item layout.
            this.iv = view.findViewById(R.id.iv);
            this.iv2 = view.findViewById(R.id.iv2);
        }
    }

    /**
     * No validation is done; the array's length decides the collage shape from the first bind
     * onward.
     */
    public OnlineGroupPicRecycleAdapter(Context context, String[] adapterArrayList) {
        this.context = context;
        this.adapterArrayList = adapterArrayList;
    }

    //创建新View
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the item layout's own layout params apply,
        // while RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.widgetview_adapter_online_group_pic_item, parent, false);
        return new ViewHolder(view);
    }

    //绑定View，这里可以修改数据源或一些View的属性
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this ViewHolder type.
        ViewHolder holder1 = (ViewHolder) holder;
        // Edge of the whole collage square in pixels. At a display density of 2.0 it is 170px,
        // which the fractions below split into 85, 102, 68, 56, 42, 34 and 28px tiles.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85f, context.getResources().getDisplayMetrics());//Glide组件只能接受像素
        // The corner radius is a tenth of the square's edge (17px in the 170px example) and is the
        // same for every tile, whatever the tile's size.
        RoundedCorners transformations = new RoundedCorners(width / 10);// 圆角
        // Both the transformation and the options are rebuilt in every branch; the options carry
        // the tile's target pixel size through override.
        MultiTransformation<Bitmap> mBitmapTransformation;
        RequestOptions mRequestOptions;
        // Each case is one collage shape keyed on the number of images. The size is picked from
        // the position, and any cell after one that holds two images reads the array ahead of its
        // position.
        switch (adapterArrayList.length) {
            case 1:
                // A single image fills the whole square, width by width, e.g. 170 by 170px.
                mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width, width);
                // CenterCrop scales and crops to the override size before the corners are rounded,
                // so the radius applies to the final tile rather than to the source image.
                mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                // Here the array index equals the position because each cell shows one image.
                Glide.with(context).load(adapterArrayList[position]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                // Hiding iv2 matters when a reused holder last showed two images.
                holder1.iv2.setVisibility(View.GONE);
                return;
            case 2:
                // Two half-width, full-height tiles, 85 by 170px at the example density.
                mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width / 2, width);
                mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                Glide.with(context).load(adapterArrayList[position]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                holder1.iv2.setVisibility(View.GONE);
                return;
            case 3:
                // The first cell is full width and half height, 170 by 85px.
                if (position == 0) {
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width, width / 2);
                } else {
                    // The other two cells are half by half, 85 by 85px.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width / 2, width / 2);
                }
                mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                Glide.with(context).load(adapterArrayList[position]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                holder1.iv2.setVisibility(View.GONE);
                return;
            case 4:
                // Four half-by-half tiles, 85 by 85px each.
                mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width / 2, width / 2);
                mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                Glide.with(context).load(adapterArrayList[position]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                holder1.iv2.setVisibility(View.GONE);
                return;
            // Five images in four cells. The third cell carries two images, so the last cell reads
            // entry position + 1. Sizes follow a five-part split of the edge into 3/5, 2/5 and
            // 1/5.
            case 5:
                if (position == 0) {
                    // Multiplying before dividing keeps precision. For example, an edge of 174px
                    // gives 174 * 3 / 5 = 104, whereas dividing first would give 102.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 3 / 5, width * 3 / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.GONE);
                    return;
                } else if (position == 1) {
                    // A tall tile, 68 by 102px in the 170px example.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 2 / 5, width * 3 / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.GONE);
                    return;
                } else if (position == 2) {
                    // Both images of this cell use one size, 2/5 wide and 1/5 high, which is 68 by
                    // 34px.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 2 / 5, width / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    // Shown because position 2 consumes entries 2 and 3.
                    holder1.iv2.setVisibility(View.VISIBLE);
                    // Entry 3 goes to the second slot, which is why the next cell is shifted by
                    // one.
                    Glide.with(context).load(adapterArrayList[position + 1]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv2);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    return;
                } else {
                    // Only position 3 reaches here, since getItemCount returns 4 for five images.
                    // It is a wide tile, 102 by 68px.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 3 / 5, width * 2 / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    // Entry position + 1 is entry 4, the last one, because entry 3 was already
                    // shown in the previous cell.
                    Glide.with(context).load(adapterArrayList[position + 1]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.GONE);
                    return;
                }
            case 6:
                // Six tiles, each a third wide and half high, 56 by 85px at 170px; integer
                // division truncates 170 / 3 to 56.
                mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width / 3, width / 2);
                mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                Glide.with(context).load(adapterArrayList[position]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                holder1.iv2.setVisibility(View.GONE);
                return;
            // Seven images in five cells. Positions 1 and 3 carry two images each, so the index
            // offset is 0 for positions 0 and 1, 1 for positions 2 and 3, and 2 for position 4.
            case 7:
                if (position == 0) {
                    // The first cell is a 3/5 square, 102 by 102px.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 3 / 5, width * 3 / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.GONE);
                    return;
                } else if (position == 1) {
                    // This cell's first slot shows entry 1 as a 2/5 square, 68 by 68px; the second
                    // slot gets its own size below.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 2 / 5, width * 2 / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.VISIBLE);
                    // The options are replaced before the second load, so entry 2 is sized 68 by
                    // 34px instead of reusing the square size. The crop-and-round chain is shared.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 2 / 5, width / 5);
                    Glide.with(context).load(adapterArrayList[position + 1]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv2);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    return;
                } else if (position == 2) {
                    // Offset 1: position 2 shows entry 3, sized 1/5 wide by 2/5 high, 34 by 68px.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width / 5, width * 2 / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position + 1]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.GONE);
                    return;
                } else if (position == 3) {
                    // Offset 1 for the first slot and 2 for the second, so position 3 shows
                    // entries 4 and 5 at 68 by 34px each.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 2 / 5, width / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position + 1]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.VISIBLE);
                    Glide.with(context).load(adapterArrayList[position + 2]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv2);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    return;
                } else if (position == 4) {
                    // Offset 2: the last cell shows entry 6, the final image, as a 68 by 68px
                    // tile.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 2 / 5, width * 2 / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position + 2]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.GONE);
                    return;
                } else {
                    // Positions past 4 are not produced, since getItemCount returns 5 for seven
                    // images.
                    return;
                }
            case 8:
                // Eight tiles, a quarter wide and half high, 42 by 85px at 170px.
                mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width / 4, width / 2);
                mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                Glide.with(context).load(adapterArrayList[position]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                holder1.iv2.setVisibility(View.GONE);
                return;
            case 9:
                // Nine tiles, a third by a third, 56 by 56px at 170px.
                mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width / 3, width / 3);
                mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                Glide.with(context).load(adapterArrayList[position]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                holder1.iv2.setVisibility(View.GONE);
                return;
            case 10:
                // Ten images in nine cells. Only position 4 carries two images, so positions after
                // it read one entry ahead.
                if (position == 4) {
                    holder1.iv2.setVisibility(View.VISIBLE);
                    // Both images of position 4 are a third wide and a sixth high, 56 by 28px, so
                    // together they match one third-by-third cell.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width / 3, width / 6);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    Glide.with(context).load(adapterArrayList[position + 1]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv2);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    return;
                } else {
                    // All other cells are third-by-third squares; the position < 4 test below only
                    // chooses the index offset.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width / 3, width / 3);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    if (position < 4) {
                        Glide.with(context).load(adapterArrayList[position]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    } else {
                        // Positions 5 to 8 read entries 6 to 9, so the last cell shows entry 9.
                        Glide.with(context).load(adapterArrayList[position + 1]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    }
                    holder1.iv2.setVisibility(View.GONE);
                    return;
                }
            case 11:
                // Eleven images in seven cells. Positions 1, 2, 4 and 5 each carry two images, so
                // the offset across positions 0 to 6 runs 0, 0, 1, 2, 2, 3, 4 and ends on entry
                // 10.
                if (position == 0) {
                    // Position 0 shows entry 0 as a 2/5 square, 68 by 68px.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 2 / 5, width * 2 / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.GONE);
                    return;
                } else if (position == 1) {
                    // Entries 1 and 2 share the 68 by 34px size.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 2 / 5, width / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    Glide.with(context).load(adapterArrayList[position + 1]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv2);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.VISIBLE);
                    return;
                } else if (position == 2) {
                    holder1.iv2.setVisibility(View.VISIBLE);
                    // Entries 3 and 4 appear as two 1/5 squares, 34 by 34px.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width / 5, width / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position + 1]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    Glide.with(context).load(adapterArrayList[position + 2]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv2);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    return;
                } else if (position == 3) {
                    // A full-width strip one fifth high, 170 by 34px, showing entry 5.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width, width / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position + 2]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.GONE);
                    return;
                } else if (position == 4) {
                    // Entries 6 and 7 appear as 34 by 34px squares.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width / 5, width / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    holder1.iv2.setVisibility(View.VISIBLE);
                    Glide.with(context).load(adapterArrayList[position + 2]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    Glide.with(context).load(adapterArrayList[position + 3]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv2);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    return;
                } else if (position == 5) {
                    // Entries 8 and 9 at 68 by 34px.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 2 / 5, width / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    holder1.iv2.setVisibility(View.VISIBLE);
                    Glide.with(context).load(adapterArrayList[position + 3]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    Glide.with(context).load(adapterArrayList[position + 4]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv2);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    return;
                } else if (position == 6) {
                    // The last cell shows entry 10 as a 68 by 68px square.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 2 / 5, width * 2 / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position + 4]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.GONE);
                    return;
                } else {
                    // Positions past 6 are not produced, since getItemCount returns 7 for eleven
                    // images.
                    return;
                }
            case 12:
                // Twelve images in eight cells. Positions 1, 2, 5 and 6 carry two images, giving
                // offsets 0, 0, 1, 2, 2, 2, 3, 4 and ending on entry 11.
                if (position == 0) {
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 2 / 5, width * 2 / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.GONE);
                    return;
                } else if (position == 1) {
                    // Entries 1 and 2 at 68 by 34px each.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 2 / 5, width / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    Glide.with(context).load(adapterArrayList[position + 1]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv2);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.VISIBLE);
                    return;
                } else if (position == 2) {
                    // Entries 3 and 4 appear as 34px squares.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width / 5, width / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position + 1]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    Glide.with(context).load(adapterArrayList[position + 2]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv2);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.VISIBLE);
                    return;
                } else if (position == 3) {
                    // Entry 5 as a 3/5-wide strip one fifth high, 102 by 34px.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 3 / 5, width / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position + 2]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.GONE);
                    return;
                } else if (position == 4) {
                    // Entry 6 alone at 68 by 34px.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 2 / 5, width / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position + 2]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.GONE);
                    return;
                } else if (position == 5) {
                    // Entries 7 and 8 appear as 34px squares.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width / 5, width / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    holder1.iv2.setVisibility(View.VISIBLE);
                    Glide.with(context).load(adapterArrayList[position + 2]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    Glide.with(context).load(adapterArrayList[position + 3]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv2);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    return;
                } else if (position == 6) {
                    // Entries 9 and 10 at 68 by 34px.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 2 / 5, width / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position + 3]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    Glide.with(context).load(adapterArrayList[position + 4]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv2);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.VISIBLE);
                    return;
                } else if (position == 7) {
                    // Entry 11, the last, as a 68px square.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 2 / 5, width * 2 / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position + 4]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.GONE);
                    return;
                } else {
                    // Positions past 7 are not produced, since getItemCount returns 8 for twelve
                    // images.
                    return;
                }
            case 13:
                // Thirteen images in nine cells. Positions 1, 2, 6 and 7 carry two images, giving
                // offsets 0, 0, 1, 2, 2, 2, 2, 3, 4 and ending on entry 12.
                if (position == 0) {
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 2 / 5, width * 2 / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.GONE);
                    return;
                } else if (position == 1) {
                    // Entries 1 and 2 at 68 by 34px each.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 2 / 5, width / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    Glide.with(context).load(adapterArrayList[position + 1]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv2);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.VISIBLE);
                    return;
                } else if (position == 2) {
                    holder1.iv2.setVisibility(View.VISIBLE);
                    // Entries 3 and 4 appear as 34px squares.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width / 5, width / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position + 1]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    Glide.with(context).load(adapterArrayList[position + 2]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv2);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    return;
                } else if (position == 3) {
                    // Entries 5, 6 and 7 each fill a cell alone, at 68 by 34, 34 by 34 and 68 by
                    // 34px in turn.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 2 / 5, width / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position + 2]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.GONE);
                    return;
                } else if (position == 4) {
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width / 5, width / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position + 2]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.GONE);
                    return;
                } else if (position == 5) {
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 2 / 5, width / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position + 2]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.GONE);
                    return;
                } else if (position == 6) {
                    // Entries 8 and 9 appear as 34px squares.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width / 5, width / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    holder1.iv2.setVisibility(View.VISIBLE);
                    Glide.with(context).load(adapterArrayList[position + 2]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    Glide.with(context).load(adapterArrayList[position + 3]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv2);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    return;
                } else if (position == 7) {
                    // Entries 10 and 11 at 68 by 34px.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 2 / 5, width / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position + 3]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    Glide.with(context).load(adapterArrayList[position + 4]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv2);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.VISIBLE);
                    return;
                } else if (position == 8) {
                    // Entry 12, the last, as a 68px square.
                    mRequestOptions = RequestOptions.bitmapTransform(transformations).override(width * 2 / 5, width * 2 / 5);
                    mBitmapTransformation = new MultiTransformation<>(new CenterCrop(), transformations);
                    Glide.with(context).load(adapterArrayList[position + 4]).fallback(R.drawable.user_header_default).apply(mRequestOptions).format(DecodeFormat.PREFER_ARGB_8888).transform(mBitmapTransformation).into(holder1.iv);//输入地址，占位图，配置，转为ARGB格式，多重转换：裁剪到合适的大小，剪切圆角
                    holder1.iv2.setVisibility(View.GONE);
                    return;
                } else {
                    // Positions past 8 are not produced, since getItemCount returns 9 for thirteen
                    // images.
                    return;
                }
            default:
                // For zero images or more than thirteen, nothing is loaded and iv2 keeps whatever
                // visibility it had.
                return;
        }
    }

    //获取数据的数量
    @Override
    public int getItemCount() {
        // Returns the image count minus the number of cells that carry a second image. For
        // example, eleven images have four doubled cells, giving 7.
        switch (adapterArrayList.length) {
            case 10:
                // Ten images: one doubled cell, at position 4.
                return 9;
            case 11:
                // Eleven images: four doubled cells.
                return 7;
            case 12:
                // Twelve images: four doubled cells.
                return 8;
            case 13:
                // Thirteen images: four doubled cells.
                return 9;
            default:
                // Five images use one doubled cell, giving 4 cells; seven images use two, giving
                // 5.
                if (adapterArrayList.length == 5) {
                    return 4;
                } else {
                    // Every other length, including 0 and those above 13, gets one cell per image.
                    return adapterArrayList.length == 7 ? 5 : adapterArrayList.length;
                }
        }
    }
}
