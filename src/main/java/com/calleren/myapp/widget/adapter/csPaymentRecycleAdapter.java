/*
 * Shows three payment options as three buttons inside one RecyclerView row, titled from the first
 * three list entries. selectItem holds the chosen index, 2 by default. Binding paints the chosen
 * button orange with white text and the other two light gray with black text. A click first
 * reports the index to the hosting activity picked by source, then stores the index and repaints
 * the buttons in place.
 */
package com.calleren.myapp.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calleren.myapp.R;
import com.calleren.myapp.appUi.activity.UiCloudStorage;
import com.calleren.myapp.appUi.activity.UiShareScreen;
import com.calleren.myapp.model.CloudStoragePaymentInfo;

import java.util.ArrayList;

/**
 * A raw RecyclerView.Adapter, so onBindViewHolder has to cast the holder to its own ViewHolder.
 */
public class csPaymentRecycleAdapter extends RecyclerView.Adapter {

    /**
     * The list must hold at least three entries, because binding reads indexes 0, 1 and 2 and get
     * throws on fewer.
     */
    private ArrayList<CloudStoragePaymentInfo> adapterArrayList;
    private Context context;
    /**
     * With 1 the context is cast to UiCloudStorage, and with 2 to UiShareScreen. Any other value
     * still repaints on click but sends no message.
     */
    private int source;
    /**
     * bt, bt2 and bt3 are payment options 0, 1 and 2, matching the indexes passed to sendMsg and
     * stored in selectItem.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        Button bt;
        Button bt2;
        Button bt3;

        public ViewHolder(View view){
            super(view);

            bt=view.findViewById(R.id.cs_payment_item);
            bt2=view.findViewById(R.id.button);
            bt3=view.findViewById(R.id.button2);
        }
    }

    public csPaymentRecycleAdapter(Context context,ArrayList<CloudStoragePaymentInfo> adapterArrayList,int source_){
        this.context=context;
        this.adapterArrayList=adapterArrayList;
        source=source_;
    }

    /**
     * Only 0, 1 and 2 match a case in the bind switch. Any other value leaves the buttons coloured
     * as the layout defines them.
     */
    private int selectItem = 2; //default selected payment option

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflates with the parent but without attaching, so RecyclerView adds the view itself and
        // parent-based layout params apply.
        View view= LayoutInflater.from(context).inflate(R.layout.widgetview_adapter_cloud_storage_payment_item,parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this ViewHolder type.
        ViewHolder vh=(ViewHolder)holder;
        // With getItemCount fixed at 1, position is always 0.
        if(position==0){ // the single row holds all three payment options
            vh.bt.setText(adapterArrayList.get(0).mTitle);
            vh.bt2.setText(adapterArrayList.get(1).mTitle);
            vh.bt3.setText(adapterArrayList.get(2).mTitle);
            // Colours are repainted from selectItem on each bind, so a rebound row still shows the
            // last choice.
            switch(selectItem){
                case 0:
                    vh.bt.setBackgroundColor(context.getResources().getColor(R.color.orangeLighten));
                    vh.bt.setTextColor(context.getResources().getColor(R.color.yl_white_both));
                    vh.bt2.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                    vh.bt2.setTextColor(context.getResources().getColor(R.color.yl_black_both));
                    vh.bt3.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                    vh.bt3.setTextColor(context.getResources().getColor(R.color.yl_black_both));
                    break;
                case 1:
                    vh.bt.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                    vh.bt.setTextColor(context.getResources().getColor(R.color.yl_black_both));
                    vh.bt2.setBackgroundColor(context.getResources().getColor(R.color.orangeLighten));
                    vh.bt2.setTextColor(context.getResources().getColor(R.color.yl_white_both));
                    vh.bt3.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                    vh.bt3.setTextColor(context.getResources().getColor(R.color.yl_black_both));
                    break;
                case 2:
                    vh.bt.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                    vh.bt.setTextColor(context.getResources().getColor(R.color.yl_black_both));
                    vh.bt2.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                    vh.bt2.setTextColor(context.getResources().getColor(R.color.yl_black_both));
                    vh.bt3.setBackgroundColor(context.getResources().getColor(R.color.orangeLighten));
                    vh.bt3.setTextColor(context.getResources().getColor(R.color.yl_white_both));
                    break;
            }
            // The context must really be the activity type that source implies, or the cast throws
            // ClassCastException on click.
            vh.bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(source==1){
                        UiCloudStorage uiCloudStorage=(UiCloudStorage)context;
                        uiCloudStorage.sendMsg(0);
                    } else if (source==2){
                        UiShareScreen uiShareScreen= (UiShareScreen) context;
                        uiShareScreen.sendMsg(0);
                    }
                    // The option is stored before repainting so later binds agree with what is
                    // shown. The repaint touches the views directly, without notifyItemChanged.
                    selectItem = 0;
                    vh.bt.setBackgroundColor(context.getResources().getColor(R.color.orangeLighten));
                    vh.bt.setTextColor(context.getResources().getColor(R.color.yl_white_both));
                    vh.bt2.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                    vh.bt2.setTextColor(context.getResources().getColor(R.color.yl_black_both));
                    vh.bt3.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                    vh.bt3.setTextColor(context.getResources().getColor(R.color.yl_black_both));
                }

            });
            // Same flow as the first button, for option 1.
            vh.bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(source==1){
                        UiCloudStorage uiCloudStorage=(UiCloudStorage)context;
                        uiCloudStorage.sendMsg(1);
                    } else if (source==2){
                        UiShareScreen uiShareScreen= (UiShareScreen) context;
                        uiShareScreen.sendMsg(1);
                    }
                    selectItem = 1;
                    vh.bt.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                    vh.bt.setTextColor(context.getResources().getColor(R.color.yl_black_both));
                    vh.bt2.setBackgroundColor(context.getResources().getColor(R.color.orangeLighten));
                    vh.bt2.setTextColor(context.getResources().getColor(R.color.yl_white_both));
                    vh.bt3.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                    vh.bt3.setTextColor(context.getResources().getColor(R.color.yl_black_both));
                }

            });
            // Same flow as the first button, for option 2.
            vh.bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(source==1){
                        UiCloudStorage uiCloudStorage=(UiCloudStorage)context;
                        uiCloudStorage.sendMsg(2);
                    } else if (source==2){
                        UiShareScreen uiShareScreen= (UiShareScreen) context;
                        uiShareScreen.sendMsg(2);
                    }
                    selectItem = 2;
                    vh.bt.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                    vh.bt.setTextColor(context.getResources().getColor(R.color.yl_black_both));
                    vh.bt2.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                    vh.bt2.setTextColor(context.getResources().getColor(R.color.yl_black_both));
                    vh.bt3.setBackgroundColor(context.getResources().getColor(R.color.orangeLighten));
                    vh.bt3.setTextColor(context.getResources().getColor(R.color.yl_white_both));
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Always one row, whatever the list size, since that row renders all three options.
        return 1;
    }


}
