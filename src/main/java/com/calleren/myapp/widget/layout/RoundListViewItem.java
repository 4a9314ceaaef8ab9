/*
 * One row of a RoundListView: it inflates a row layout into itself on the first fill and shows a
 * title, an optional content line, an icon and a "new" flag. It then picks a background from its
 * position and border style. Callers set the public fields first, such as IsTopChild,
 * IsButtomChild, m_roundBorder, the colours, m_menuId and ViewCallBack. After that they call one
 * of the FullSettingList overloads, which inflate through SetContentView and then apply the
 * background. setContext and setNewTipVisible are ignored until that inflation has happened. A tap
 * on the table row calls ViewCallBack with m_menuId and the clicked view.
 */
package com.calleren.myapp.widget.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.platform.codes.events.SimpleCallBack;
import com.calleren.myapp.R;

public class RoundListViewItem  extends LinearLayout {
    //当前 是否第一个列表。
    public   boolean IsTopChild = false;

    //当前 是否最后一个列表。
    public   boolean IsButtomChild = false;
    public   boolean m_roundBorder=true;
    public   int m_menuId=0;
    public Boolean isShowNew=false;
    View currentView = null;
    TableRow tableRow=null;

    public SimpleCallBack ViewCallBack=null;

    ImageView itemIcon;
    ImageView itemNewIcon;
    private ImageView bottomLineImageView;

    private TextView m_itemTitle;
    private TextView m_itemContent;
    private String	ItemLogopath;

    public ColorStateList m_titleFontColor= null;
    public ColorStateList m_contentFontColor=null;

    private Context context;
    /**
     * Reads ViewCallBack and m_menuId at click time, so values set after the fill still apply.
     */
    View.OnClickListener listener =new View.OnClickListener(){
        @Override
        public void onClick(View view)
        {
            if(ViewCallBack!=null){ViewCallBack.callback(m_menuId,view);}
        }
    };

    public RoundListViewItem(Context context) {
        super(context);
        this.context=context;
    }

    /**
     * Ignored before the layout is inflated; false uses GONE, so the flag takes no space.
     */
    public void setNewTipVisible(Boolean isvisible)
    {
        if(itemNewIcon==null){
            return;
        }
        itemNewIcon.setVisibility(isvisible==true?VISIBLE:GONE);
    }

    /**
     * Fills the row from a drawable resource id.
     */
    public void FullSettingList(String title, int resid,boolean isNew){
        isShowNew=isNew;
        SetContentView();
        m_itemTitle.setText(title);
        // Colours are applied only when set; otherwise the layout's own text colours stay.
        if(m_titleFontColor!=null){m_itemTitle.setTextColor(m_titleFontColor);}
        if(m_contentFontColor!=null){m_itemContent.setTextColor(m_contentFontColor);}

        // The icon is set and shown only for a positive id; with 0 its visibility stays as the
        // layout defines it.
        if(resid>0){
            itemIcon.setImageResource(resid);
            itemIcon.setVisibility(VISIBLE);
        }

        if(isNew){itemNewIcon.setVisibility(VISIBLE);}else{itemNewIcon.setVisibility(GONE);}
        SetItemLayoutBackGround();
    }
    /**
     * Fills the row from an image path or URL.
     */
    public void FullSettingList(String title, String logopath,boolean isNew){
        isShowNew=isNew;
        ItemLogopath=logopath;
        SetContentView();
        if(m_titleFontColor!=null){m_itemTitle.setTextColor(m_titleFontColor);}
        if(m_contentFontColor!=null){m_itemContent.setTextColor(m_contentFontColor);}
        m_itemTitle.setText(title);
        // Glide loads the image from the path into the icon. The icon is made visible whatever the
        // path is.
        Glide.with(context).load(ItemLogopath).into(itemIcon);
        itemIcon.setVisibility(VISIBLE);

        if(isNew){itemNewIcon.setVisibility(VISIBLE);}else{itemNewIcon.setVisibility(GONE);}
        SetItemLayoutBackGround();
    }
    /**
     * Null hides the content line, while an empty string shows it with no text; before inflation
     * the call is ignored.
     */
    public  void setContext(String content)
    {
        if(m_itemContent==null){return;}
        if(content==null){m_itemContent.setVisibility(GONE);}
        else {
            m_itemContent.setText(content);
            m_itemContent.setVisibility(VISIBLE);
        }
    }
    /**
     * The currentView guard makes inflation happen once, so a second fill reuses the same child
     * views instead of adding another row layout.
     */
    private void SetContentView(){
        if(currentView!=null){
            return;
        }
        LayoutInflater  layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout's children are added to this view and the returned
        // view is this layout, so the lookups below search those children.
        currentView = layoutInflater.inflate(R.layout.widgetview_round_listview_item, this, true);
        tableRow=currentView.findViewById(R.id.widgetview_round_listview_item_tablerow);
        bottomLineImageView=currentView.findViewById(R.id.widgetview_round_listview_item_bottom_line);
        m_itemTitle= currentView.findViewById(R.id.widgetview_round_listview_item_des_title);
        m_itemContent= currentView.findViewById(R.id.widgetview_round_listview_item_des_text);
        // The content line starts hidden until setContext gives it non-null text.
        m_itemContent.setVisibility(GONE);
        itemIcon = (ImageView) currentView.findViewById(R.id.widgetview_round_listview_item_icon);
        itemNewIcon = (ImageView) currentView.findViewById(R.id.widgetview_round_listview_item_new_flag);

        tableRow.setOnClickListener(listener);
    }

    /**
     * Picks the background from the position flags. A top row that is not the bottom gets the top
     * shape, a row that is both top and bottom gets the single shape, a bottom row gets the bottom
     * shape, and any other row gets the middle shape. Both styles use the same middle drawable.
     * The divider line is hidden on single and bottom rows. For example, with 3 rounded rows the
     * drawables are rounded_view_top_bg, rounded_edittext_middel_css and then
     * rounded_view_down_bg.
     */
    void SetItemLayoutBackGround(){
        if (m_roundBorder){
            if(IsTopChild){
                if(!IsButtomChild){
                    tableRow.setBackgroundResource(R.drawable.rounded_view_top_bg);
                }else{
                    tableRow.setBackgroundResource(R.drawable.rounded_edittext_bg);
                    bottomLineImageView.setVisibility(GONE);
                }
            }else if (IsButtomChild){
                tableRow.setBackgroundResource(R.drawable.rounded_view_down_bg);
                bottomLineImageView.setVisibility(GONE);
            }else{
                tableRow.setBackgroundResource(R.drawable.rounded_edittext_middel_css);
            }
        }else{
            if(IsTopChild){
                if(!IsButtomChild){
                    tableRow.setBackgroundResource(R.drawable.square_view_top_bg);
                }else{
                    tableRow.setBackgroundResource( R.drawable.square_edittext_bg);
                    bottomLineImageView.setVisibility(GONE);
                }
            }else if (IsButtomChild){
                tableRow.setBackgroundResource(R.drawable.square_view_down_bg);
                bottomLineImageView.setVisibility(GONE);
            }else{
                tableRow.setBackgroundResource(R.drawable.rounded_edittext_middel_css);
            }
        }
    }
}
