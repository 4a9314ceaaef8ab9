/*
 * Shows the replies to a question as list rows, each with an avatar, a name or alias, a voice-clip
 * button, like and flower counters, an adopt control and a privacy switch. getView binds each row
 * and attaches click handlers. Like, flower, adopt and privacy actions hand the reply item to a
 * DelegateAgent, which runs the matching listener on a logic thread. That listener calls
 * HttpInterfaceUri and then broadcasts on BRExt.gMainCircleAction. Voice playback keeps one
 * MediaPlayer, playFlag and playingHolder for the whole adapter. While a clip plays, a click on
 * any row's voice button stops it instead of starting another.
 */
package com.calleren.myapp.widget.adapter;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.platform.codes.PlatformManager;
import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.DateTimerUtil;
import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_MarkList;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appDb.DB_QuoraList;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.widget.layout.ProgressView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class ReplyListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Held by reference, not copied; SetItems swaps in the caller's list the same way.
     */
    private ArrayList<DB_QuoraList.QuoraReplyItem> adapterArrayList;
    private int resource;
    /**
     * Compared with the logged-in user's id to decide whether the adopt button is offered on
     * replies that are not yet adopted.
     */
    private String creatorId;

    public ReplyListAdapter(Context context, ArrayList<DB_QuoraList.QuoraReplyItem> arrayList, String creatorId) {
        this.context = context;
        this.adapterArrayList = arrayList;
        this.creatorId = creatorId;
        this.resource = R.layout.widgetview_adapter_quora_reply_item;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public void SetItems(final ArrayList<DB_QuoraList.QuoraReplyItem> items) {
        adapterArrayList = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Relies on adapterArrayList being non-null, as passed to the constructor or to SetItems.
        return adapterArrayList.size();
    }

    @Override
    public DB_QuoraList.QuoraReplyItem getItem(int position) {
        if(getCount()>0 && position>=0 && position<adapterArrayList.size()) {
            return adapterArrayList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shared field that getView overwrites on each call; it holds only the alias of the row being
     * bound.
     */
    String mMark = "";
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DB_QuoraList.QuoraReplyItem item = getItem(position);
        // For a position with no item, the recycled view is handed back unchanged.
        if(item==null) return convertView;

        View currentView;
        ViewHolder viewHolder;
        if (convertView == null) {
            currentView = layoutInflater.inflate(resource, null, false);
            viewHolder = new ViewHolder(currentView);
            currentView.setTag(viewHolder);
        } else {
            currentView = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The same 50 px rounded corners feed both the request options and the CenterCrop
        // transform chain, and images are decoded at 250x250.
        RoundedCorners roundedCorners = new RoundedCorners(50);
        RequestOptions requestOptions = RequestOptions.bitmapTransform(roundedCorners).override(250, 250);
        Glide.with(context)
                .load(item.userAvatar == null || item.userAvatar.isEmpty() ? null : PlatformManager.ServerUrl("http://calleren.example:8078/uploads/")+item.userAvatar)
                .fallback(R.drawable.user_header_default)
                .apply(requestOptions)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .transform(new MultiTransformation<>(new CenterCrop(), roundedCorners))
                .into(viewHolder.avatar);
        viewHolder.avatar.setOnClickListener(v -> {
            // Replies with a userId of 0 or less do not open a user detail page.
            if (item.userId > 0) {
                Intent intent = ViewIntent.View_UserDetail(item.userId, item.userName);
                ViewInstance.StartActivity(ViewType.VShowUserDetail, context, intent);
            }
        });
        mMark = DB_MarkList.getMarkByYlId(item.userId);
        // An empty alias means none is set, so the reply's user name is shown instead.
        if(!Objects.equals(mMark,"")){
            viewHolder.name.setText(mMark);//设置别名
        }else{
            viewHolder.name.setText(item.userName);
        }
        viewHolder.lasting.setText(item.lasting+"''");
        viewHolder.tvZan.setText("("+item.zan+")");
        viewHolder.tvFlower.setText("("+item.flower+")");
        // An adoption value of 2 shows the adopted icon; the adopt button stays INVISIBLE, keeping
        // its space, and is made unclickable.
        if(item.adoption == 2){
            viewHolder.ivAdopt.setVisibility(View.VISIBLE);
            viewHolder.adopt.setVisibility(View.INVISIBLE);
            viewHolder.adopt.setClickable(false);
        }else{
            viewHolder.ivAdopt.setVisibility(View.GONE);
            // For replies that are not adopted, only the question's creator gets a visible,
            // clickable adopt button.
            if(creatorId.equals(LoginUserSession.getUserId())){
                viewHolder.adopt.setVisibility(View.VISIBLE);
                viewHolder.adopt.setClickable(true);
            }else{
                viewHolder.adopt.setVisibility(View.INVISIBLE);
                viewHolder.adopt.setClickable(false);
            }
        }
        viewHolder.swPrivacy.setChecked(Objects.equals(item.privacy, "1"));
        // item.privacy is updated before the request is queued, so privacyListener sends the
        // switch's new state.
        viewHolder.swPrivacy.setOnClickListener((v) -> {
            if (((Switch)v).isChecked()) {
                item.privacy = "1";
            } else {
                item.privacy = "0";
            }
            DelegateAgent delegateAgent=new DelegateAgent();
            delegateAgent.SetListener_Logic_Thread(privacyListener);
            delegateAgent.SetLogic_EventArges(new EventArges(item));
            delegateAgent.executeEvent_Logic_Thread();
        });
        // userId is an int, so it is turned into a string before being compared with the session
        // id; the switch is shown only on the user's own replies.
        if(String.valueOf(item.userId).equals(LoginUserSession.getUserId())){
            viewHolder.swPrivacy.setVisibility(View.VISIBLE);
        }else{
            viewHolder.swPrivacy.setVisibility(View.INVISIBLE);
        }
        // Formats the stored database time relative to the current moment.
        viewHolder.time.setText(DateTimerUtil.FormatTimeDial(DateTimerUtil.GetDataBaseDataTime(item.time),new Date()));
        viewHolder.zan.setOnClickListener((v) -> {
            DelegateAgent delegateAgent=new DelegateAgent();
            delegateAgent.SetListener_Logic_Thread(sendZanListener);
            delegateAgent.SetLogic_EventArges(new EventArges(item));
            delegateAgent.executeEvent_Logic_Thread();
        });
        viewHolder.flower.setOnClickListener((v) -> {
            // A balance below 0.1, or one that cannot be parsed (which becomes 0.0), shows a
            // low-balance tip and sends no request; for example "0.05" stops here.
            float money = StringUtil.StringToFloat(DB_MyUsers.getBalance(1),0.0f);
            if(money < 0.1){
                AppTool.showTip(context, "余额不足，请充值后再重试或者选择其他手信");
                return;
            }
            DelegateAgent delegateAgent=new DelegateAgent();
            delegateAgent.SetListener_Logic_Thread(sendFlowerListener);
            delegateAgent.SetLogic_EventArges(new EventArges(item));
            delegateAgent.executeEvent_Logic_Thread();
        });
        viewHolder.adopt.setOnClickListener((v) -> {
            DelegateAgent delegateAgent=new DelegateAgent();
            delegateAgent.SetListener_Logic_Thread(adoptListener);
            delegateAgent.SetLogic_EventArges(new EventArges(item));
            delegateAgent.executeEvent_Logic_Thread();
        });

        // Worked example: lasting 75 gives minute 1 and second 15, shown as 1'15''; lasting 45
        // gives 45''.
        int minute = item.lasting / 60;
        int second = item.lasting % 60;
        if(minute > 0){
            viewHolder.lasting.setText(minute+"'"+second+"''");
        }else{
            viewHolder.lasting.setText(second+"''");
        }
        // The button's width follows its text. At one minute or more there are 22 characters;
        // below that there are 4 plus lasting*24/60, so 30 seconds gives 4+12=16.
        if(minute>=1){
            viewHolder.content.setText("tttttttttttttttttttttt");
        }else{
            StringBuilder tttt = new StringBuilder("tttt");
            for (int i = 0; i < item.lasting*24/60; i++) {
                tttt.append("t");
            }
            viewHolder.content.setText(tttt.toString());
        }
        
        // A single LayoutParams object, WRAP_CONTENT wide and 32dp tall, is shared by the voice
        // button and its progress overlay so that both get the same size.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f, context.getResources().getDisplayMetrics()));/* 设置约束后要设置layout_constraintXxx，防止无约束 */
        viewHolder.content.setLayoutParams(layoutParams);
        viewHolder.pvContent.setLayoutParams(layoutParams);
        int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, context.getResources().getDisplayMetrics());/* 设置约束dp转px */
        int start = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, context.getResources().getDisplayMetrics());/* 设置约束dp转px */
        // The current constraints are cloned from the container, and the voice button is then
        // pinned 16dp below the parent's top and 5dp from its start edge.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(viewHolder.container);
        constraintSet.connect(viewHolder.content.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, top);
        constraintSet.connect(viewHolder.content.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START,start);
        constraintSet.applyTo(viewHolder.container);

        // The row's holder is stored on the button so the click handler can reach that row's views
        // even after recycling.
        viewHolder.content.setTag(viewHolder);
        viewHolder.content.setOnClickListener((v) -> {
            ViewHolder ify = (ViewHolder)v.getTag();
            // When nothing is playing, any earlier player is released before a new one is created
            // for this clip.
            if(!playFlag) {//未播放
                if(mediaPlayer != null){
                    mediaPlayer.release();
                }
                //新建MediaPlayer对象
                mediaPlayer = new MediaPlayer();
                // 设置播放的音频流类型
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置类型为音乐类型

                try {
                    // The clip URL is the server upload base plus the reply content, with "opus"
                    // replaced by "ogg".
                    mediaPlayer.setDataSource(PlatformManager.ServerUrl("http://calleren.example:8078/uploads/")+item.content.replace("opus","ogg"));
                    // 以异步的方式加载当前数据源，数据源加载完成后，会回调OnPreparedListener
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    Log.e("mediaplayer", e.toString());
                    mediaPlayer.release();
                    return ;
                }
                // Once the clip is ready it starts, the row becomes playingHolder, and the
                // progress view runs over the button's width for lasting*1000 ms.
                mediaPlayer.setOnPreparedListener(mp -> {
                    Log.d("mediaplayer", "Voice异步文件准备完成");
                    mp.start();
                    playFlag = true;
                    playingHolder = ify;
                    ify.content.setBackgroundColor(Color.TRANSPARENT);
                    ify.pvContent.setVisibility(View.VISIBLE);
                    ify.pvContent.setColor(0xFF33B5E5);
                    ify.pvContent.setProgress(ify.content.getWidth());
                    ify.pvContent.setDuration(item.lasting*1000L);
                    ify.pvContent.startAnim();
                    // Both end and cancel put back the button background and hide the progress
                    // view; the stop branch below triggers this by cancelling the animator.
                    ify.pvContent.getAnimator().addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            //取消选中效果，暂停时有效果，释放时也需要
                            ify.content.setBackgroundColor(0xFF33B5E5);//取消选中效果
                            ify.pvContent.setVisibility(View.INVISIBLE);
                        }
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            ify.content.setBackgroundColor(0xFF33B5E5);//取消选中效果
                            ify.pvContent.setVisibility(View.INVISIBLE);
                        }
                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                });
                // Natural completion releases the player and clears playFlag; the row's highlight
                // is reset by the animator's end callback rather than here.
                mediaPlayer.setOnCompletionListener(mp -> {
                    if(mediaPlayer != null){
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                    }
                    mediaPlayer = null;
                    playFlag = false;
                });
                // Returning false means the error is not handled here, so MediaPlayer then also
                // calls the completion listener.
                mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                    if(mediaPlayer != null){
                        mediaPlayer.reset();
                        mediaPlayer.release();
                    }
                    mediaPlayer = null;
                    playFlag = false;
                    return false;
                });
            }else{
                // Only a player that is still playing is stopped and released, but playFlag is
                // cleared and the playing row's animation is cancelled either way.
                if(mediaPlayer != null && mediaPlayer.isPlaying()){//正在播放中，就要暂停
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                playFlag = false;
                playingHolder.pvContent.getAnimator().cancel();
            }
        });
        return currentView;
    }

    /**
     * Looks up every row view once at inflation so that rebinding avoids repeated findViewById
     * calls.
     */
    private static class ViewHolder {
        public ImageView avatar;
        public TextView name;
        public Button content;
        public ProgressView pvContent;
        public TextView time;
        public TextView lasting;
        public TextView zan;
        public TextView tvZan;
        public ImageView flower;
        public TextView tvFlower;
        public Button adopt;
        public ImageView ivAdopt;
        public ImageView notice;
        public Switch swPrivacy;
        public ConstraintLayout container;

        ViewHolder(View view) {
            avatar = view.findViewById(R.id.iv_reply_avatar);
            name = view.findViewById(R.id.tv_reply_name);
            content = view.findViewById(R.id.bt_reply_content);
            pvContent = view.findViewById(R.id.pv_reply_content);
            time = view.findViewById(R.id.tv_reply_time);
            lasting = view.findViewById(R.id.tv_reply_lasting);
            zan = view.findViewById(R.id.tv_reply_zan);
            tvZan = view.findViewById(R.id.tv_reply_zan_num);
            flower = view.findViewById(R.id.iv_reply_flower);
            tvFlower = view.findViewById(R.id.tv_reply_flower_num);
            adopt = view.findViewById(R.id.bt_reply_caina);
            ivAdopt = view.findViewById(R.id.iv_reply_caina);
            swPrivacy = view.findViewById(R.id.sw_reply_privacy);
            container = view.findViewById(R.id.cl_container);
        }
    }
    /*----播放-停止声音开始*/
    private MediaPlayer mediaPlayer = null;
    private Boolean playFlag = false;
    private ViewHolder playingHolder = null;
    /*----播放-停止声音结束*/
    CallBackListener sendZanListener = (arges)->{
        if(arges.IsUiDelegateCallBack == false){
            DB_QuoraList.QuoraReplyItem replyItem = (DB_QuoraList.QuoraReplyItem)arges.getSender();
            HttpInterfaceUri.zanQuoraReply(replyItem.quoraId,replyItem.replyId);
            Intent intent = new Intent(BRExt.gMainCircleAction);
            intent.putExtra("nofince", 507);
            BRExt.SendBroadcast(AppSetting.ThisApplication,intent);
        }
    };
    CallBackListener sendFlowerListener = (arges)->{
        if(arges.IsUiDelegateCallBack == false){
            DB_QuoraList.QuoraReplyItem replyItem = (DB_QuoraList.QuoraReplyItem)arges.getSender();
            HttpInterfaceUri.sendFlowerQuoraReply(replyItem.quoraId,replyItem.replyId,1,replyItem.userId);
            // The locally stored balance drops by 0.1 and is clamped at 0; for example, 0.05 would
            // become -0.05 and is stored as 0.
            float money = StringUtil.StringToFloat(DB_MyUsers.getBalance(1),0.0f);
            money = money - 0.1f;
            if(money < 0.0f){
                money = 0;
            }
            DB_MyUsers.updateBalance(String.valueOf(money));
            Intent intent = new Intent(BRExt.gMainCircleAction);
            intent.putExtra("nofince", 507);
            BRExt.SendBroadcast(AppSetting.ThisApplication,intent);
        }
    };
    CallBackListener adoptListener = (arges)->{
        if(arges.IsUiDelegateCallBack == false){
            DB_QuoraList.QuoraReplyItem replyItem = (DB_QuoraList.QuoraReplyItem)arges.getSender();
            // The adopt request carries the reply's circle, question, reply, user and gift ids.
            HttpInterfaceUri.adoptQuoraReply(replyItem.circleId,replyItem.quoraId,replyItem.replyId,replyItem.userId,replyItem.giftId);
            Intent intent = new Intent(BRExt.gMainCircleAction);
            intent.putExtra("nofince", 507);
            BRExt.SendBroadcast(AppSetting.ThisApplication,intent);
        }
    };
    CallBackListener privacyListener = (arges)->{
        if(arges.IsUiDelegateCallBack == false){
            DB_QuoraList.QuoraReplyItem replyItem = (DB_QuoraList.QuoraReplyItem)arges.getSender();
            // Sends the privacy value that the switch handler wrote to the item just before.
            HttpInterfaceUri.modifyQuoraReply(replyItem.quoraId,replyItem.replyId,replyItem.privacy);
            Intent intent = new Intent(BRExt.gMainCircleAction);
            intent.putExtra("nofince", 507);
            BRExt.SendBroadcast(AppSetting.ThisApplication,intent);
        }
    };
}
