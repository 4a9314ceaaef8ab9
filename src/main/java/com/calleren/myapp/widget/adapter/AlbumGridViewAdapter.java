/*
 * Supplies the cells of a draggable album grid. Each cell is one inflated image view whose holder
 * is kept in the view's tag so recycled cells skip the lookup. An entry flagged mIsPlus gets an
 * empty, centered image, and every other entry gets its network photo loaded and center-cropped by
 * Glide. The list is passed both to DragAdapter and kept here.
 */
package com.calleren.myapp.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.calleren.myapp.R;
import com.calleren.myapp.model.DragUserAlbumInfo;

import java.util.ArrayList;

public class AlbumGridViewAdapter extends DragAdapter{
    private LayoutInflater m_Inflater;

    private ArrayList<DragUserAlbumInfo> mAlAlbum;

    public AlbumGridViewAdapter(Context context, ArrayList<DragUserAlbumInfo> list){
        super(context, list);
        m_Inflater = LayoutInflater.from(context);
        mAlAlbum = list;
    }
    @Override
    public long getItemId(int arg0) {
        // The id is only the position, so ids do not stay with an item when entries are moved.
        return arg0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        final DragUserAlbumInfo info = getItem(position);
        if(info == null)
            return null;

        final ViewHolder holder;
        if(convertView == null)
        {
            holder = new ViewHolder();
            convertView = m_Inflater.inflate(R.layout.widgetview_adpater_album_manager_item, null, false);
            holder.mIvPhoto = (ImageView) convertView.findViewById(R.id.widgetview_adpater_album_manager_item_image);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder)convertView.getTag();

        if(info.mIsPlus){
            holder.mIvPhoto.setScaleType(ImageView.ScaleType.CENTER);
            // The pending Glide request is cleared first so a photo still loading for the recycled
            // cell cannot land on the plus cell afterwards.
            Glide.with(mContext).clear(holder.mIvPhoto);

            // Resource 0 removes whatever drawable the recycled cell was showing.
            holder.mIvPhoto.setImageResource(0);

        }
        else {
            // The fallback drawable is used when the entry has a null URL.
            Glide.with(mContext)
                    .load(info.m_icoNetWorkUrl)
                    .fallback(R.drawable.album_default_image)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .centerCrop()
                    .into(holder.mIvPhoto);
        }


        return convertView;
    }

    private class ViewHolder {
        private ImageView mIvPhoto;
    }
}
