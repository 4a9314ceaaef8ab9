/*
 * Binds reply items to list rows and plays each reply's voice clip. A row shows the clip length,
 * the zan and flower counts, the relative post time, a voice button whose width grows with clip
 * length, and an enter icon. Every row shares one MediaPlayer. playFlag and playingHolder record
 * whether a clip is playing and which row's progress overlay is animating, so a tap on any voice
 * button stops a running clip before another can start. The enter icon passes the row's item
 * through a DelegateAgent to getQuoraListener, which fetches the parent question, fills a
 * QuoraItem with parseGroupQuoraInfo and opens the question detail screen.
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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.platform.codes.PlatformManager;
import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.DateTimerUtil;
import com.calleren.myapp.R;
import com.calleren.myapp.appDb.DB_QuoraList;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.tools.lib.OperateJson;
import com.calleren.myapp.widget.layout.ProgressView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * The adapter keeps the caller's ArrayList reference rather than a copy, so later changes to that
 * list show up only after notifyDataSetChanged.
 */
public class UserDetailReplyListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<DB_QuoraList.QuoraReplyItem> adapterArrayList;
    private int resource;
    private LayoutInflater layoutInflater;

    public UserDetailReplyListAdapter(Context context, ArrayList<DB_QuoraList.QuoraReplyItem> adapterArrayList) {
        this.context = context;
        this.adapterArrayList = adapterArrayList;

        // Every row is inflated from this one layout, and the inflater is looked up once here
        // instead of on each getView call.
        resource = R.layout.widgetview_adapter_quora_reply_item;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 设置列表内容
     */
    public void SetItems(ArrayList<DB_QuoraList.QuoraReplyItem> adapterArrayList) {
        // This swaps the whole list reference, then makes the ListView query getCount and getView
        // again. A null list would make getCount throw.
        this.adapterArrayList = adapterArrayList;
        notifyDataSetChanged();
    }

    /**
     * 列表item数量
     */
    @Override
    public int getCount() {
        // The list has no null guard, so it must be non-null from construction on.
        return adapterArrayList.size();
    }

    @Override
    public DB_QuoraList.QuoraReplyItem getItem(int position) {
        // Returns null for an empty list or an out-of-range position, for example position 3 of a
        // three-item list. getView depends on this null to skip binding.
        if (getCount() > 0) {
            if (position < 0 || position >= adapterArrayList.size()) return  null;
            else return adapterArrayList.get(position);
        } else
            return  null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item when SetItems reorders the
        // list.
        return position;
    }

    /**
     * One player for the whole adapter, so at most one clip plays at a time across all rows.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * True from onPrepared until completion, error or a stop tap. Each voice-button tap reads it
     * to choose between stopping and starting.
     */
    private Boolean playFlag = false;//播放开关
    /**
     * Row whose progress overlay belongs to the clip now playing.
     */
    private ViewHolder playingHolder = null;

    /**
     * 渲染每个item的内容
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null item leaves the row unbound and returns convertView unchanged, which can be null.
        final DB_QuoraList.QuoraReplyItem item = getItem(position);

        // 安全检查
        if (item == null) return convertView;

        ViewHolder holder;
        // The holder is created once per inflated view and kept in its tag. Recycled views reuse
        // it, so no findViewById lookups are repeated.
        if(convertView == null) {
            convertView = layoutInflater.inflate(resource, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 数据填充
        holder.avatar.setVisibility(View.INVISIBLE);
        // Recycled rows keep whatever visibility they had before, so these views are hidden again
        // on every bind.
        holder.name.setVisibility(View.INVISIBLE);
        // Provisional text that the min/sec formatting below replaces.
        holder.lasting.setText(item.lasting + "''");
        holder.tvZan.setText("(" + item.zan + ")");
        holder.tvFlower.setText("(" + item.flower + ")");
        holder.ivAdopt.setVisibility(View.INVISIBLE);

        // 发表时间计算
        holder.time.setText(DateTimerUtil.FormatTimeDial(DateTimerUtil.GetDataBaseDataTime(item.time), new Date()));

        // The zan and flower backgrounds are reset to gray on every bind for the same recycling
        // reason.
        holder.zan.setBackgroundColor(context.getResources().getColor(R.color.gray));
        holder.flower.setBackgroundColor(context.getResources().getColor(R.color.gray));
        holder.adopt.setVisibility(View.INVISIBLE);
        holder.ivEnter.setVisibility(View.VISIBLE);
        /**
         * 进入主问题
         */
        holder.ivEnter.setOnClickListener(v -> {
            // The item captured for this bind becomes the EventArges sender, and getQuoraListener
            // casts it back to find the question id.
            DelegateAgent agent = new DelegateAgent();
            agent.SetListener_Logic_Thread(getQuoraListener);
            agent.SetLogic_EventArges(new EventArges(item));
            agent.executeEvent_Logic_Thread();
        });

        // Splits seconds into minutes and seconds. For example, 75 gives 1'15'' and 42 gives 42''.
        int min = item.lasting / 60;
        int sec = item.lasting % 60;
        if (min > 0) holder.lasting.setText(min + "'" + sec + "''");
        else holder.lasting.setText(sec + "''");

        // 语音大小
        if (min >= 1) { //超过1分钟显示全程
            // Clips of a minute or longer get a fixed 22-character filler. Text color 0 is fully
            // transparent ARGB, so the characters only set the button's width.
            holder.content.setText("tttttttttttttttttttttt");
            holder.content.setTextColor(0);
        } else {
            StringBuilder content = new StringBuilder("tttt");
            // Shorter clips get 4 characters plus lasting*24/60 with integer division. For
            // example, 30 s adds 12 for 16 characters, while 2 s adds 0 and leaves just 4.
            int space = item.lasting * 24 / 60;
            for (int j = 0; j < space; j++) {
                content.append("t");
            }
            holder.content.setText(content.toString());
            holder.content.setTextColor(0);
        }

        // The width wraps the filler text and the height is fixed at 32dp, converted to pixels for
        // this screen's density.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, context.getResources().getDisplayMetrics()));
        holder.content.setLayoutParams(layoutParams);
        // 进度条长度和按钮一样
        ConstraintLayout.LayoutParams layoutParams1 = new ConstraintLayout.LayoutParams(holder.content.getWidth(), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, context.getResources().getDisplayMetrics()));
        holder.pvContent.setLayoutParams(layoutParams);

        // These margins, 16dp top and 5dp start, are reapplied below as the content button's
        // constraints to the parent.
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        int startMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
        // The new LayoutParams set on the button carry no constraints, so its position is rebuilt.
        // The current container constraints are cloned, the button's top and start are reconnected
        // to the parent, and the result is written back.
        ConstraintSet layoutChange = new ConstraintSet();
        layoutChange.clone(holder.container);
        layoutChange.connect(holder.content.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, topMargin);
        layoutChange.connect(holder.content.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, startMargin);
        layoutChange.applyTo(holder.container);


        // 语音播放
        holder.content.setTag(holder);
        // The listener reads the holder from the button's tag rather than capturing it, so it acts
        // on the row the button belongs to when tapped.
        holder.content.setOnClickListener((View.OnClickListener) (view) -> {
            ViewHolder vh = (ViewHolder) view.getTag();

            // Stop branch: a tap on any row while a clip plays stops it. The player is torn down
            // only if it is still playing. Cancelling playingHolder's animator fires
            // onAnimationCancel, which restores that row's look.
            if (playFlag) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                playFlag = false;
                playingHolder.pvContent.getAnimator().cancel();
            } else {
                // Start branch: any leftover player is released before a new one is created.
                if (mediaPlayer != null) mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); //设置播放类型多媒体音乐
                try {
                    // The clip path is the server base plus the item's content, with every "opus"
                    // replaced by "ogg". For example, "x/a.opus" becomes "x/a.ogg".
                    String path = PlatformManager.ServerUrl("http://media.example:8078/uploads/") + item.content.replace("opus", "ogg");
                    mediaPlayer.setDataSource(path);
                    // prepareAsync returns at once. Playback and the row's UI changes wait for the
                    // prepared callback below.
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    // If the source cannot be set, the player is released and the tap ends with
                    // playFlag still false, so nothing counts as playing.
                    Log.e("UserDetailReplyListAdapter", e.toString());
                    // 音频文件加载失败 直接释放
                    mediaPlayer.release();
                    return;
                }

                // Once prepared, playback starts and this row becomes playingHolder. The overlay
                // is sized to the button's width and animated over lasting*1000 ms, for example 15
                // s gives 15000. The (long) cast makes the product long arithmetic.
                mediaPlayer.setOnPreparedListener((MediaPlayer mp) -> {
                    Log.d("mediaplayer", "Voice异步文件准备完成");
                    mp.start();
                    playFlag = true;
                    playingHolder = vh;
                    vh.content.setBackgroundColor(Color.TRANSPARENT);
                    vh.pvContent.setVisibility(View.VISIBLE);
                    vh.pvContent.setColor(0xFF33B5E5);
                    vh.pvContent.setProgress(vh.content.getWidth());
                    vh.pvContent.setDuration(item.lasting * (long) 1000);
                    vh.pvContent.startAnim();
                    // The end and cancel callbacks both restore the button colour and hide the
                    // overlay, so a natural finish and a stop tap return the row to the same idle
                    // look.
                    vh.pvContent.getAnimator().addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) { }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            vh.content.setBackgroundColor(0xFF33B5E5);
                            vh.pvContent.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            vh.content.setBackgroundColor(0xFF33B5E5);
                            vh.pvContent.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) { }
                    });
                });
                // When the clip ends, the player is freed and the flag cleared. The overlay's
                // timing comes from lasting, not from this audio event.
                mediaPlayer.setOnCompletionListener((MediaPlayer mp) -> {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                    }
                    mediaPlayer = null;
                    playFlag = false;
                });
                // On a playback error the player is reset and freed and the flag cleared, so the
                // next tap starts fresh. Returning false tells MediaPlayer the error was not
                // handled here.
                mediaPlayer.setOnErrorListener((MediaPlayer mp, int what, int extra) -> {
                    // 异常情况也要做处理
                    if (mediaPlayer != null) {
                        mediaPlayer.reset();
                        mediaPlayer.release();
                    }
                    mediaPlayer = null;
                    playFlag = false;

                    return false;
                });
            }
        });
        return convertView;
    }

    /**
     * 进入主问题回调
     */
    CallBackListener getQuoraListener = new CallBackListener() {
        // Runs the question fetch for the enter icon. Calls flagged as UI-delegate callbacks
        // return immediately, so only the other path does the work.
        @Override
        public void EventActivated(EventArges eventArges) {
            // 安全检查
            if (eventArges.IsUiDelegateCallBack)
                return;

            // The sender is the reply item placed in EventArges by the enter-icon click.
            DB_QuoraList.QuoraReplyItem replyItem = (DB_QuoraList.QuoraReplyItem) eventArges.getSender();

            // The request result is returned directly here, and its status fields are checked
            // next.
            RequestCallBackInfo requestCallBackInfo =
                    HttpInterfaceUri.getQuoraById(replyItem.quoraId);

            // The detail screen opens only when the request succeeded and the server status check
            // passes. Otherwise the tap silently does nothing.
            if (requestCallBackInfo.RequestStatus) {
                if (requestCallBackInfo.checkServerCmdStatus()) {
                    DB_QuoraList.QuoraItem tempItem = new DB_QuoraList.QuoraItem();
                    // Only the "quora" object of the server JSON is parsed, into a fresh
                    // QuoraItem.
                    parseGroupQuoraInfo(OperateJson.getJSONObject(requestCallBackInfo.getServerJsonInfo(), "quora"), tempItem);

                    // The detail screen receives the question id through ViewIntent and the parsed
                    // item as the "item" extra.
                    Intent intent = ViewIntent.View_QuoraDetail(replyItem.quoraId);
                    intent.putExtra("item", tempItem);
                    ViewInstance.StartActivity(ViewType.VQuoraDetail, context, intent);
                }
            }
        }
    };


    /**
     * 解析问题组信息
     */
    static boolean parseGroupQuoraInfo(JSONObject jsonlist, DB_QuoraList.QuoraItem tempItem) {
        // Copies each JSON field into tempItem, defaulting missing numbers to 0 and missing
        // content to "". It returns true on every path, and the caller ignores the result.
        tempItem.quoraId = OperateJson.getLong(jsonlist, "id", 0L);
        tempItem.circleId = OperateJson.getLong(jsonlist, "circleid", 0L);
        tempItem.creatorId = OperateJson.getLong(jsonlist, "creatorid", 0L);
        tempItem.content = OperateJson.getString(jsonlist, "content", "");
        tempItem.time = OperateJson.getString(jsonlist, "time");
        tempItem.status = OperateJson.getInt(jsonlist, "status", 0);
        tempItem.reply = OperateJson.getInt(jsonlist, "reply", 0);
        tempItem.giftId = OperateJson.getInt(jsonlist, "giftid", 0);
        return true;
    }


    /**
     * 列表item相关控件的缓存类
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
        public ConstraintLayout container;
        public ImageView ivEnter;
        public ImageView notice;
        /**
         * Looks up each row control once per inflated view, so getView only reads these fields.
         */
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
            container = view.findViewById(R.id.cl_container);
            ivEnter = view.findViewById(R.id.iv_reply_enter);
        }
    }
}
