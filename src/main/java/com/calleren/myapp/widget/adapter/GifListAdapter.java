/*
 * Shows a flat GIF list as rows of up to three previews, mapping each row position to a slice of
 * that list. getView binds each slot's image, title and download button and blanks the unused
 * slots. Tapping an image plays the GIF in a dialog, and tapping a button starts a download. Paid
 * items first ask for confirmation and check the locally stored balance. The download request then
 * goes through DelegateAgent, and its result, the balance change and the list refresh are reported
 * by broadcasts instead of by updating this adapter.
 */
package com.calleren.myapp.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.List_HashMap;
import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appContacts.GiftManager;
import com.calleren.myapp.appDb.DB_GifList;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.widget.dialogs.DialogGifPlay;
import com.calleren.myapp.widget.dialogs.DialogSelectDialogs;

import java.util.ArrayList;

//************************************************************
//GIF列表适配器，每行显示3个
//************************************************************
public class GifListAdapter extends BaseAdapter {
    /**
     * Flat source list, read by index through getIndex and replaced as a whole by SetItems.
     */
    private List_HashMap<Long,DB_GifList.GifInfo> adapterArrayList;
    private Context context;
    private int resource;
    /**
     * Holder of the row bound most recently. Each getView call reassigns it before use.
     */
    private ViewHolder viewHolder;
    private LayoutInflater layoutInflater;

    //构造函数
    public GifListAdapter(Context context, List_HashMap<Long,DB_GifList.GifInfo> items) {
        super();
        this.context = context;
        this.adapterArrayList = items;
         resource = R.layout.widgetview_adapter_gif_item;
    }
    //设置items
    public void SetItems(List_HashMap<Long,DB_GifList.GifInfo> items){
        // Drops the previous list entirely and redraws all rows from the new one.
        this.adapterArrayList = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (adapterArrayList.isEmpty()) return 0;
        // The row count is the ceiling of size/3: 7 items give 7/3 = 2 full rows plus 1 for the
        // remainder of 1, so 3 rows.
        int left = adapterArrayList.size() % 3;
        return adapterArrayList.size() / 3 + (left > 0 ? 1 : 0);
    }//行数

    @Override
    public ArrayList<DB_GifList.GifInfo> getItem(int position) {
        if (getCount() <= 0 || position < 0) return null;
        ArrayList<DB_GifList.GifInfo> item = new ArrayList<>();
        // Rows before size/3 are full and cover flat indices position*3 to position*3+2. With 7
        // items, row 1 reads indices 3, 4 and 5.
        if (position < this.adapterArrayList.size() / 3) {
            item.add(this.adapterArrayList.getIndex(position * 3));
            item.add(this.adapterArrayList.getIndex(position * 3 + 1));
            item.add(this.adapterArrayList.getIndex(position * 3 + 2));
            return item;
        } else {

            // The last row holds only the remainder: with 7 items row 2 gets index 6 alone, and
            // with 8 it gets indices 6 and 7.
            int left = this.adapterArrayList.size() % 3;

            if (left >= 1) {
                item.add(this.adapterArrayList.getIndex(position * 3 ));
            }
            if (left == 2) {
                item.add(this.adapterArrayList.getIndex(position * 3 + 1));
            }
            return item;
        }
    }//FindByIndex

    @Override
    public long getItemId(int position) {
        return position;
    }//行号

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ArrayList<DB_GifList.GifInfo> item = getItem(position);
        if (item == null) {
            // A null row, from an empty list or a negative position, returns the recycled view
            // unchanged.
            return convertView;
        }
        if(convertView==null)
        {
            // Create ViewHolder and inflate view
            if(layoutInflater==null)
                layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The "mine" view is hidden only at inflate time, and recycled views keep that state.
            convertView = layoutInflater.inflate(resource, null,false);
            viewHolder = new ViewHolder();
            //设置mine对象不可见
            convertView.findViewById(R.id.widget_view_adapter_gif_rl_mine).setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        }
        else
        {
            // On reuse, the views found during the row's earlier binding are retagged first. The
            // slot-two and slot-three views exist only if that row once had those items, which is
            // why they are checked for null.
            viewHolder=(ViewHolder)convertView.getTag();
            viewHolder.previewOneContent.setTag(item.get(0));
            viewHolder.previewOneButton.setTag(item.get(0));

            if(item.size()>1 && viewHolder.previewTwoContent!=null) {
                viewHolder.previewTwoContent.setTag(item.get(1));
                viewHolder.previewTwoButton.setTag(item.get(1));
                if (item.size() > 2 && viewHolder.previewThreeContent!=null) {
                    viewHolder.previewThreeContent.setTag(item.get(2));
                    viewHolder.previewThreeButton.setTag(item.get(2));
                }
            }
        }
        // Every slot is rebound from the start below, with views looked up and listeners set
        // again, so a recycled row never keeps another row's data.
        viewHolder.previewOneContent  = (ImageView)convertView.findViewById(R.id.previewOne);
        viewHolder.previewOneContent.setTag(item.get(0));
        // The handler reads the GIF from the view's tag instead of capturing item, so it follows
        // any retagging. A slot cleared to a null tag does nothing when tapped.
        viewHolder.previewOneContent.setOnClickListener( v->  {
           DB_GifList.GifInfo info= (DB_GifList.GifInfo  )((ImageView)v).getTag();
           if(info!=null){
             DialogGifPlay dialog=new DialogGifPlay(context,info.mUrl);
             dialog.show();
           }
        });
        viewHolder.previewOneTitle = (TextView)convertView.findViewById(R.id.previewOneTitle);
        viewHolder.previewOneButton = (Button)convertView.findViewById(R.id.buttonOne);
        viewHolder.previewOneButton.setTag(item.get(0));
        viewHolder.previewOneButton.setOnClickListener(onClickListener);

        viewHolder.previewOneTitle.setText(item.get(0).mTitle);

        String buttonText="下载";

        viewHolder.previewOneButton.setText(buttonText);
        // The download button shows only when the GIF belongs to another user and DB_GifList has
        // no record of it. Both checks run again for each slot on every bind.
        if(!item.get(0).mOwnerId.equals(LoginUserSession.getUserId())&&!DB_GifList.IsGifInDB(item.get(0).id) )
            viewHolder.previewOneButton.setVisibility(View.VISIBLE);
        else
            viewHolder.previewOneButton.setVisibility(View.GONE);

        // Glide loads the animated GIF with automatic disk caching and replaces any earlier
        // request aimed at the same ImageView.
        Glide.with(context).asGif().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).load(item.get(0).mUrl).into(viewHolder.previewOneContent);


        // Slots two and three are bound only as far as the row has items. The else branches blank
        // the rest so that a recycled full row shows no stale previews.
        if(item.size()>1) {
            viewHolder.previewTwoContent = (ImageView) convertView.findViewById(R.id.previewTwo);
            viewHolder.previewTwoContent.setTag(item.get(1));
            viewHolder.previewTwoContent.setOnClickListener( v->  {
                DB_GifList.GifInfo info= (DB_GifList.GifInfo  )((ImageView)v).getTag();
                if(info!=null){
                    DialogGifPlay dialog=new DialogGifPlay(context,info.mUrl);
                    dialog.show();
                }
            });
            viewHolder.previewTwoTitle = (TextView)convertView.findViewById(R.id.previewTwoTitle);
            viewHolder.previewTwoButton = (Button)convertView.findViewById(R.id.buttonTwo);
            viewHolder.previewTwoButton.setTag(item.get(1));
            viewHolder.previewTwoButton.setOnClickListener(onClickListener);

            viewHolder.previewTwoTitle.setText(item.get(1).mTitle);

            buttonText="下载";

            viewHolder.previewTwoButton.setText(buttonText);
            if(!item.get(1).mOwnerId.equals(LoginUserSession.getUserId())&&!DB_GifList.IsGifInDB(item.get(1).id) )
                viewHolder.previewTwoButton.setVisibility(View.VISIBLE);
            else
                viewHolder.previewTwoButton.setVisibility(View.GONE);
            Glide.with(context).asGif().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).load(item.get(1).mUrl).into(viewHolder.previewTwoContent);

            if(item.size()>2) {
                viewHolder.previewThreeContent = (ImageView) convertView.findViewById(R.id.previewThree);
                viewHolder.previewThreeContent.setTag(item.get(2));
                viewHolder.previewThreeContent.setOnClickListener( v->  {
                    DB_GifList.GifInfo info= (DB_GifList.GifInfo  )((ImageView)v).getTag();
                    if(info!=null){
                        DialogGifPlay dialog=new DialogGifPlay(context,info.mUrl);
                        dialog.show();
                    }
                });
                viewHolder.previewThreeTitle = (TextView)convertView.findViewById(R.id.previewThreeTitle);
                viewHolder.previewThreeButton = (Button)convertView.findViewById(R.id.buttonThree);
                viewHolder.previewThreeButton.setTag(item.get(2));
                viewHolder.previewThreeButton.setOnClickListener(onClickListener);

                viewHolder.previewThreeTitle.setText(item.get(2).mTitle);

                buttonText="下载";

                viewHolder.previewThreeButton.setText(buttonText);
                if(!item.get(2).mOwnerId.equals(LoginUserSession.getUserId())&&!DB_GifList.IsGifInDB(item.get(2).id) )
                    viewHolder.previewThreeButton.setVisibility(View.VISIBLE);
                else
                    viewHolder.previewThreeButton.setVisibility(View.GONE);

                Glide.with(context).asGif().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).load(item.get(2).mUrl).into(viewHolder.previewThreeContent);
            }
            else{
                // In a two-item row, the third slot's button is hidden and its image, title and tag are cleared.
                viewHolder.previewThreeButton = (Button)convertView.findViewById(R.id.buttonThree);
                viewHolder.previewThreeButton.setVisibility(View.GONE);
                clearSlot(convertView, R.id.previewThree, R.id.previewThreeTitle);
            }
        }
        else{
                // In a one-item row, the second and third slots' buttons are hidden and their images, titles and tags are cleared.
                viewHolder.previewTwoButton = (Button)convertView.findViewById(R.id.buttonTwo);
                viewHolder.previewTwoButton.setVisibility(View.GONE);
                clearSlot(convertView, R.id.previewTwo, R.id.previewTwoTitle);
                convertView.findViewById(R.id.buttonThree).setVisibility(View.GONE);
                clearSlot(convertView, R.id.previewThree, R.id.previewThreeTitle);
            }

        return convertView;
    }

    //清空未使用的格子
    private void clearSlot(View convertView, int contentId, int titleId) {
        ImageView content = (ImageView) convertView.findViewById(contentId);
        // Clearing the Glide request first stops a pending load from filling the slot after it is
        // blanked. The null tag makes the image click handler ignore the slot.
        Glide.with(context).clear(content);
        content.setImageDrawable(null);
        content.setTag(null);
        ((TextView) convertView.findViewById(titleId)).setText("");
    }

    /**
     * One listener serves all three buttons, and the tagged GifInfo picks the path. Items with a
     * gift id above 0 are paid and need confirmation, while all others download at once.
     */
    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DB_GifList.GifInfo info=(DB_GifList.GifInfo)v.getTag();
           if(info.mGiftId>0){
               DialogSelectDialogs dialogSelect=new DialogSelectDialogs(context);
               dialogSelect.setTag(info);
               // The prompt is filled with the owner id, the gift title from GiftManager and the
               // price.
               dialogSelect.setMessage(Function.GetResourcesString(R.string.gif_list_download_tips, info.mOwnerId,  GiftManager.getInstance().get(info.mGiftId,false).mTitle, String.valueOf(info.mPrice)));
               //选择事件后的回调事件
               dialogSelect.setButtonProperty(SystemEnum.DialogType.ok_cancel, (pick, dialog, bytes, arrayList) -> {
                   if(pick.equals(SystemEnum.DialogPick.ok)){
                       // Reads the item back from the dialog's tag, which holds the same GifInfo
                       // as info.
                       DB_GifList.GifInfo giftInfo=(DB_GifList.GifInfo) dialogSelect.getTag();
                       // The balance is the stored string parsed as a float, falling back to 0
                       // when it can't be parsed. For example, a balance of "3.5" against a price
                       // of 5 shows the tip, and nothing is downloaded.
                       float frog= StringUtil.StringToFloat(DB_MyUsers.getBalance(1),0);
                       if(frog<giftInfo.mPrice){
                           AppTool.showTip(context,"余额不足，请充值后再重试");
                           return;
                       }
                       else{
                           DelegateAgent delegateAgent=new DelegateAgent();
                           // The download is handed to DelegateAgent's logic-thread listener
                           // instead of running inside the click handler.
                           delegateAgent.SetListener_Logic_Thread(mDownloadListener,new EventArges(giftInfo));
                           delegateAgent.executeEvent_Logic_Thread();
                       }
                   }
               });
               dialogSelect.show();
           }
           else{
               DelegateAgent delegateAgent=new DelegateAgent();
               delegateAgent.SetListener_Logic_Thread(mDownloadListener,new EventArges(v.getTag()));
               delegateAgent.executeEvent_Logic_Thread();
           }
        }
    };

    /**
     * Takes the GifInfo from the event sender and calls the download endpoint. The result is
     * reported only through broadcasts to the application.
     */
    CallBackListener mDownloadListener= (eventArges) ->  {
        DB_GifList.GifInfo mTmpInfo=(DB_GifList.GifInfo) eventArges.getSender();

        RequestCallBackInfo callBackInfo = HttpInterfaceUri.downloadGif(mTmpInfo.id);
        if(callBackInfo.RequestStatus){
            if(callBackInfo.checkServerCmdStatus()){
               // A paid download deducts its price from the locally stored balance, clamped at
               // zero: a balance of 3 with a price of 5 stores "0.0". It then broadcasts code 519,
               // with cache set to false, to the balance receiver.
               if(mTmpInfo.mPrice>0){
                  float fug=StringUtil.StringToFloat(DB_MyUsers.getBalance(1),0)-mTmpInfo.mPrice;
                  DB_MyUsers.updateBalance(String.valueOf(fug<0?0:fug));
                   Intent UpdateBalanceIntent = new Intent(BRExt.gLoadReceiverAction);
                   UpdateBalanceIntent.putExtra("nofince", 519);
                   UpdateBalanceIntent.putExtra("cache",false);
                   BRExt.SendBroadcast(AppSetting.ThisApplication,UpdateBalanceIntent);
               }
                //刷新GIF列表
                Intent DiscoverIntent = new Intent(BRExt.gMainDiscoveryAction);
                DiscoverIntent.putExtra("nofince", 511);
                BRExt.SendBroadcast(AppSetting.ThisApplication,DiscoverIntent);
                //发送下载结果的消息
                DiscoverIntent.putExtra("content", callBackInfo.getServerContent());
                DiscoverIntent.putExtra("nofince", 512);
                BRExt.SendBroadcast(AppSetting.ThisApplication,DiscoverIntent);
            }
            else{
                // When the server rejects the command, only the 512 result with the server content
                // is sent, with no list refresh and no balance change.
                Intent DiscoverIntent = new Intent(BRExt.gMainDiscoveryAction);
                DiscoverIntent.putExtra("content", callBackInfo.getServerContent());
                DiscoverIntent.putExtra("nofince", 512);
                BRExt.SendBroadcast(AppSetting.ThisApplication,DiscoverIntent);
            }
        }
        else{
            // When the request itself fails, the 512 message carries ServerCallBackInfo instead of
            // the server content.
            Intent DiscoverIntent = new Intent(BRExt.gMainDiscoveryAction);
            DiscoverIntent.putExtra("content", callBackInfo.ServerCallBackInfo);
            DiscoverIntent.putExtra("nofince", 512);
            BRExt.SendBroadcast(AppSetting.ThisApplication,DiscoverIntent);
        }
    };

    /**
     * ViewHolder，记录View
     */
    private static class ViewHolder {
        /**
         * The slot-one fields are set on every bind. The slot-two and slot-three fields keep
         * whatever was bound last and stay null in a holder that has only ever shown one item.
         */
        public ImageView previewOneContent;
        public TextView previewOneTitle;
        public Button previewOneButton;
        public ImageView previewTwoContent;
        public TextView previewTwoTitle;
        public Button previewTwoButton;
        public ImageView previewThreeContent;
        public TextView previewThreeTitle;
        public Button previewThreeButton;
    }
}
