/*
 * Builds a vertical list of pay-mode rows from a list of PayModelInfo, one inflated row per entry
 * showing its name and icon, and reports taps through ViewCallBack. FullSettingList clears the old
 * rows, stores the list and calls addGroupView once per index. Each row's clickable layout carries
 * its index as a tag, so the click handler can look the entry up again through getItem.
 * ViewCallBack is read only when a row is tapped, so it can be set before or after the list is
 * filled.
 */
package com.calleren.myapp.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.platform.codes.events.SimpleCallBack;
import com.calleren.myapp.R;
import com.calleren.myapp.model.PayModelInfo;

import java.util.ArrayList;

public class PayTypeSelectList  extends LinearLayout {
    public  SimpleCallBack ViewCallBack=null;
    public  Context context;
    /**
     * Holds the reference passed to the last non-null FullSettingList call rather than a copy, so
     * later changes to the caller's list show up in getCount and getItem.
     */
    ArrayList<PayModelInfo> m_array_ModelList=null;
    LayoutInflater layoutInflater=null;
    public PayTypeSelectList(Context context) {
        super(context);
        this.context=context;
    }

    public PayTypeSelectList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void FullSettingList(ArrayList<PayModelInfo> array_ModelList)
    {
        this.removeAllViews();
        this.setOrientation(LinearLayout.VERTICAL);

        // With null input the rows are still removed, but m_array_ModelList keeps the earlier
        // list, so getCount and getItem keep answering from it.
        if(array_ModelList!=null){
            m_array_ModelList =array_ModelList;
            for(int i=0;i<getCount();i++){
                addGroupView(i);
            }
        }
    }

    public int getCount() {
        if(m_array_ModelList!=null){return m_array_ModelList.size();}
        return 0;
    }

    public PayModelInfo getItem(int position) {
        // Returns null for an empty list or an index outside 0..size-1; with 3 entries, position 3
        // or -1 gives null.
        if(getCount()>0 && position>=0 && position< m_array_ModelList.size()){return m_array_ModelList.get(position);}
        return null;
    }

    void addGroupView(int position){
        PayModelInfo payModelInfo=m_array_ModelList.get(position);
        // The inflater is fetched once and reused for every later row.
        if(layoutInflater==null){layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);}
        // Inflated without a parent, so the row's layout params come from the addView call below.
        View view_item = layoutInflater.inflate(R.layout.widgetview_paymodel_item_group, null, false);

        LinearLayout linearLayout_yl = view_item.findViewById(R.id.widgetview_paymodel_item_group_layout);
        TextView textView = (TextView) linearLayout_yl.findViewById(R.id.widgetview_paymodel_item_group_text);
        textView.setText(payModelInfo.getModelName());

        ImageView iv_logo1 = (ImageView) linearLayout_yl.findViewById(R.id.widgetview_paymodel_item_group_icon);
        iv_logo1.setImageResource(payModelInfo.getModelIco());

        addView(view_item, new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The index stored here is read back in onClick to find the entry that was tapped.
        linearLayout_yl.setTag(position);
        linearLayout_yl.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(ViewCallBack==null){return;}
                int _tag = (Integer)view.getTag();
                PayModelInfo listitem = null;
                listitem = getItem(_tag);
                // Passes code 1 and the entry found for the tapped row's index.
                ViewCallBack.callback(1,listitem);
            }
        });
    }

}
