/*
 * Binds invitation records to list rows, each wrapped in a ZQView container that caches its holder
 * in the tag. getView decides the direction by whether the current user created the record. It
 * then fills in the name, avatar and rating, a one-hour countdown with an accept button, a like
 * button, the minimum call length, a gift icon and an optional voice clip. Clicks change the
 * record in memory and hand server work to DelegateAgent with one of the four listener fields,
 * which call the server and update local tables. One MediaPlayer per adapter, tracked by playFlag
 * and playingHolder, plays one clip at a time across all rows.
 */
package com.calleren.myapp.widget.adapter;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.iwgang.countdownview.CountdownView;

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
import com.platform.codes.network.FileDownloader;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.AppUserData;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appContacts.GiftManager;
import com.calleren.myapp.appDb.DB_InvitationRecord;
import com.calleren.myapp.appDb.DB_MarkList;
import com.calleren.myapp.appDb.DB_RemoteDataBackup;
import com.calleren.myapp.appDb.DB_UserHeader;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.call.CallSwitchManager;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.MediaManager;
import com.calleren.myapp.tools.lib.OperateJson;
import com.calleren.myapp.widget.layout.ProgressView;
import com.calleren.myapp.widget.layout.ZQView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class IRListAdapter extends BaseAdapter {

    /**
     * Opaque ARGB color for the progress overlay while a clip plays, and for the voice button once
     * playback ends or is cancelled.
     */
    private static final int PLAY_COLOR = 0xFF33B5E5;

    private Context context;

    private LayoutInflater layoutInflater;

    private ArrayList<DB_InvitationRecord.IRInfo> adapterArrayList;
    /**
     * Layout inflated as each row's content; set once in the constructor.
     */
    private int resource;

    /**
     * Shared by every row and null while idle, so a click that finds it non-null while it is still
     * preparing is ignored.
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * True only from onPrepared until completion, an error or a stop click; it decides whether a
     * voice click starts or stops playback.
     */
    private Boolean playFlag = false;

    /**
     * Holder of the row whose clip last started, kept so a stop click can cancel that row's
     * progress animation even when a different row was tapped.
     */
    private viewHolder playingHolder = null;

    /**
     * Resolved once from the app's external music folder; deleting, size checks and playback all
     * join it with the record's audio file name.
     */
    private String audioFolder = AppSetting.ThisApplication.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath();

    public IRListAdapter(Context context, ArrayList<DB_InvitationRecord.IRInfo> appList) {
        this.context = context;
        this.adapterArrayList = appList;

        this.resource = R.layout.widgetview_adapter_invitation_item;

        this.layoutInflater = LayoutInflater.from(this.context);
    }

    /**
     * Keeps the caller's list object itself, so changes made through either reference show on the
     * next refresh.
     */
    public void SetItems(ArrayList<DB_InvitationRecord.IRInfo> list) {
        adapterArrayList = list;
        notifyDataSetChanged();
    }

    /**
     * Unlike the other mutators, this one does not call notifyDataSetChanged.
     */
    public void ClearItems() {
        if (adapterArrayList == null) return;
        adapterArrayList.clear();
    }

    public void RemoveItem(Long irId) {
        if (adapterArrayList == null) return;

        // Only the first record with a matching irId is removed. Breaking right after the removal
        // also stops the for-each iterator from advancing over a modified ArrayList, which would
        // throw ConcurrentModificationException.
        for (DB_InvitationRecord.IRInfo irinfo : adapterArrayList) {
            if (irinfo.irId == irId) {
                adapterArrayList.remove(irinfo);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * An index outside 0..size-1 removes nothing, yet the list is still refreshed.
     */
    public void RemoveItem(int index) {
        if (index > -1 && index < adapterArrayList.size()) {
            adapterArrayList.remove(index);
        }
        notifyDataSetChanged();
    }

    public ArrayList<DB_InvitationRecord.IRInfo> GetItems() {
        return adapterArrayList;
    }

    @Override
    public int getCount() {
        if (adapterArrayList != null) {
            return adapterArrayList.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int i) {

        // Returns null for an empty list or an out-of-range position instead of throwing.
        if (getCount() > 0
                && i >= 0 && i < adapterArrayList.size())
            return adapterArrayList.get(i);

        return null;
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id, so ids shift when rows are removed.
        return i;
    }

    /**
     * Typed form of getItem: the record at index, or null when the index is out of range.
     */
    public DB_InvitationRecord.IRInfo getItemConvert(int index) {

        Object obj = getItem(index);

        DB_InvitationRecord.IRInfo item = null;
        if (obj != null)
            item = (DB_InvitationRecord.IRInfo) obj;

        return item;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final DB_InvitationRecord.IRInfo item = getItemConvert(position);

        // A position with no record returns the given convertView unchanged, which may be null.
        if (item == null) return convertView;

        viewHolder vh;

        ZQView parentView = (ZQView) convertView;

        // A fresh row inflates the item layout, wraps it in a new ZQView and stores a holder in
        // that container's tag; a recycled row just reads the holder back.
        if (convertView == null) {

            convertView = layoutInflater.inflate(resource, null);
            parentView = new ZQView(this.context);
            parentView.setContentView(convertView);

            vh = new viewHolder(parentView);

            parentView.setTag(vh);

        } else {
            vh = (viewHolder) parentView.getTag();
        }

        // Called on every bind, for new and recycled containers alike.
        parentView.shrink();

        // Delete does local cleanup first: it removes the voice file when one exists, then the
        // local record by server id. It then sends the server delete through mDelListener, adds
        // one to invDel in the latest remote-backup record, and finally removes the row from the
        // list. The record is looked up again by the position captured at bind time.
        vh.deleteHolder.setOnClickListener(view -> {
            DB_InvitationRecord.IRInfo irinfo =  getItemConvert(position);

            if (irinfo.audioLasting > 0) {
                MediaManager.DeleteFile(audioFolder + "/" + irinfo.audio);
            }
            DB_InvitationRecord.DeleteInvitationByServerID(irinfo.serverIrId);

            DelegateAgent agentDel = new DelegateAgent();
            EventArges argses = new EventArges(irinfo);
            agentDel.SetListener_Logic_Thread(mDelListener, argses);
            agentDel.executeEvent_Logic_Thread();

            DB_RemoteDataBackup.RDBItem rdbItem = DB_RemoteDataBackup.getLastRdb();
            rdbItem.invDel+=1;
            DB_RemoteDataBackup.UpdateRdb(rdbItem.id, rdbItem);

            RemoveItem(position);
        });

        // diff drives the countdown below; a record created 20 minutes ago gives 1,200,000 ms.
        Date currentDate = new Date();
        Date dbDate = DateTimerUtil.GetDataBaseDataTime(item.createTime);
        //相差的毫秒数
        long diff = currentDate.getTime() - dbDate.getTime();

        vh.time.setText(DateTimerUtil.FormatTimeDial(dbDate, currentDate));

        String mark;

        // When the current user created the record, it is outgoing: the row is tinted, the name
        // gets "-> " and the invitee's mark, avatar, profile link and credit are shown. Otherwise
        // the creator's details are shown with "<- " on a white row.
        if (item.creatorId.equals(LoginUserSession.getUserId())) {
            vh.background.setBackgroundColor(Function.GetResourcesColor(R.color.add_new_friend_show));

            mark = DB_MarkList.getMarkByYlId(Long.valueOf(item.inviteeId));
            // A saved mark replaces the nickname; an empty mark falls back to the nickname.
            if (! Objects.equals(mark,"")) {
                vh.name.setText("-> " + mark);
            } else {
                vh.name.setText("-> " + item.inviteeNickname);
            }

            String headPic = DB_UserHeader.getUserHeaderSmallPicUrl(Long.valueOf(item.inviteeId));

            setImageView(vh.header, headPic);

            // Tapping the avatar opens the user detail screen for the other party, here the
            // invitee.
            vh.header.setOnClickListener(view -> {
                Intent intent = ViewIntent.View_UserDetail(
                        Long.parseLong(item.inviteeId)
                        , item.inviteeNickname
                );
                ViewInstance.StartActivity(ViewType.VShowUserDetail, context, intent);
            });

            vh.rating.setRating(item.inviteeCredit);
        } else {
            vh.background.setBackgroundColor(Function.GetResourcesColor(R.color.white));

            mark = DB_MarkList.getMarkByYlId(Long.valueOf(item.creatorId));
            if (! Objects.equals(mark,"")) {
                vh.name.setText("<- " + mark);
            } else {
                vh.name.setText("<- " + item.creatorNickname);
            }

            String headPic = DB_UserHeader.getUserHeaderSmallPicUrl(Long.valueOf(item.creatorId));

            setImageView(vh.header, headPic);

            vh.header.setOnClickListener(view -> {
                Intent intent = ViewIntent.View_UserDetail(
                        Long.parseLong(item.creatorId)
                        , item.creatorNickname
                );
                ViewInstance.StartActivity(ViewType.VShowUserDetail, context, intent);
            });

            vh.rating.setRating(item.creatorCredit);
        }

        // 一小时内且状态不为5时显示倒计时
        if ((diff < (3600 * 1000)) && item.status != 5) {
            // Counts down what is left of the hour: with diff at 1,200,000 ms the view starts at
            // 3,600,000 - 1,200,000 = 2,400,000 ms, i.e. 40 minutes.
            vh.expiration.start(3600 * 1000 - diff);

            // When the hour runs out, a status of 0 becomes 1 and is saved, and the list is
            // redrawn. Only the invitee side reports the end to the server, through
            // mFinishListener.
            vh.expiration.setOnCountdownEndListener(countdownView -> {
                if (item.status == 0) {
                    item.status = 1;
                    DB_InvitationRecord.UpdateInvitationStatus(item.irId, item.status);
                }
                notifyDataSetChanged();
                if (!item.creatorId.equals(LoginUserSession.getUserId())) {
                    DelegateAgent agentDel = new DelegateAgent();
                    EventArges argses = new EventArges(item);
                    agentDel.SetListener_Logic_Thread(mFinishListener, argses);
                    agentDel.executeEvent_Logic_Thread();
                }
            });

            // The creator waits, so the button shows an hourglass and ignores clicks; the invitee
            // gets an active call button.
            if (item.creatorId.equals(LoginUserSession.getUserId())) {
                vh.accept.setClickable(false);
                vh.accept.setText("⌛");
                vh.accept.setBackgroundColor(Function.GetResourcesColor(R.color.app_default_text_color));
            } else {
                vh.accept.setClickable(true);
                vh.accept.setText("聊呗\uD83D\uDCF1");
                vh.accept.setBackgroundColor(context.getResources().getColor(R.color.invitation_list_item_button));

                // Accepting sets status 2 on the in-memory record and starts the calling screen
                // toward the creator. It passes call attachment data built from the creator's
                // nickname and avatar, the source tag "invitation" and the record itself.
                vh.accept.setOnClickListener(view -> {
                    item.status = 2;
                    String att = CallSwitchManager.createCallAttData(
                            item.creatorNickname
                            , DB_UserHeader.getUserHeaderSmallPicUrl(Long.valueOf(item.creatorId))
                            , false
                            , AppUserData.getCallGif()
                    );
                    final Intent intent = ViewIntent.Activity_CallOut(Long.parseLong(item.creatorId), att);
                    intent.putExtra("source","invitation");
                    intent.putExtra("iri", item);
                    ViewInstance.StartActivity(ViewType.Calling, context, intent);
                });
            }

            vh.accept.setVisibility(View.VISIBLE);
            vh.expiration.setVisibility(View.VISIBLE);
        } else {
            // Past the hour, or with status 5, the countdown is stopped and both it and the accept
            // button are hidden.
            vh.expiration.stop();
            vh.expiration.setVisibility(View.GONE);
            vh.accept.setVisibility(View.GONE);
        }

        // A non-zero zan means the like was already sent, so the button turns gray and stops
        // taking clicks.
        if (item.zan != 0L) {
            vh.zan.setClickable(false);
            vh.zan.setBackgroundColor(Function.GetResourcesColor(R.color.light_gray));
        } else {
            vh.zan.setClickable(true);
            vh.zan.setBackgroundColor(context.getResources().getColor(R.color.invitation_list_item_button));

            // The like is set to 1 and redrawn at once, before the server call in mZanListener
            // finishes; that listener saves it locally only when the server accepts it.
            vh.zan.setOnClickListener(view -> {
                item.zan = 1L;

                notifyDataSetChanged();

                DelegateAgent agentDel = new DelegateAgent();
                EventArges argses = new EventArges(item);
                agentDel.SetListener_Logic_Thread(mZanListener, argses);
                agentDel.executeEvent_Logic_Thread();
            });
        }

        vh.message.setText(item.subject + ":    " + item.message);
        // A minTime of 0 shows the no-limit text; otherwise the minute count is shown, e.g. 5
        // gives ">5 分钟".
        if(item.minTime==0){
            vh.reqTime.setText("通话时长要求：没限制");
        }
        else
            vh.reqTime.setText("通话时长要求：>"+(item.minTime)+" 分钟");

        // giftId is narrowed to int for the GiftManager lookup; a giftId of 0 hides the icon.
        if (item.giftId != 0L) {
            vh.gift.setImageResource(
                    GiftManager.getInstance().get((int) item.giftId, true).mIconResId
            );
            vh.gift.setVisibility(View.VISIBLE);
        } else {
            vh.gift.setVisibility(View.GONE);
        }

        if (item.audioLasting > 0) {
            try {
                // A missing or unreadable file throws IOException, and a zero-byte file counts as
                // absent; both cases fetch the clip again through mDownloadListener.
                long size = Files.size(Paths.get(audioFolder + "/" + item.audio));
                if (size == 0) {
                    DelegateAgent agentDel = new DelegateAgent();
                    EventArges argses = new EventArges(item);
                    agentDel.SetListener_Logic_Thread(mDownloadListener, argses);
                    agentDel.executeEvent_Logic_Thread();
                }
            } catch (IOException e) {
                DelegateAgent agentDel = new DelegateAgent();
                EventArges argses = new EventArges(item);
                agentDel.SetListener_Logic_Thread(mDownloadListener, argses);
                agentDel.executeEvent_Logic_Thread();
            }

            vh.container.setVisibility(View.VISIBLE);

            // Splits audioLasting seconds: 75 gives minute 1 and second 15, shown as 1'15''; 45
            // gives just 45''.
            int second = item.audioLasting % 60;
            int minute = item.audioLasting / 60;
            if (minute > 0) {
                vh.audioLasting.setText(minute + "'" + second + "''");
            } else {
                vh.audioLasting.setText(second + "''");
            }

            // 按录音时长调整按钮文字长度
            if (minute >= 1) {
                vh.content.setText("tttttttttttttttttttttt");
            } else {
                // Under a minute the button widens with the clip: 30 seconds gives 30*24/60 = 12
                // extra characters, 16 in all; a minute or more uses the fixed long string.
                int cells = item.audioLasting * 24 / 60;
                StringBuilder sb = new StringBuilder("tttt");
                for (int i = 0; i < cells; i++) {
                    sb.append("t");
                }
                vh.content.setText(sb.toString());
            }

            // Converts 32 dp to pixels for the screen density. The same params object gives that
            // height to both the button and its progress overlay, with the width following the
            // content.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    32, context.getResources().getDisplayMetrics());

            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT, px);

            vh.content.setLayoutParams(params);
            vh.pvContent.setLayoutParams(params);

            // The holder is stored on the button so the click handler reads it from the clicked
            // view.
            vh.content.setTag(vh);
            /// 播放录音
            vh.content.setOnClickListener(v -> {
                final viewHolder tvh = (viewHolder) v.getTag();
                // Starts playback only when nothing is playing and no player is still preparing.
                if (!playFlag) {
                    if (mediaPlayer != null) return;
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try {
                        // Tries the local copy first. If that path fails, item.audio is tried as
                        // given, and a second failure releases the player and gives up.
                        mediaPlayer.setDataSource(audioFolder + "/" + item.audio);
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        Log.e("IRListAdapter", e.toString());
                        try {
                            mediaPlayer.setDataSource(item.audio);
                            mediaPlayer.prepareAsync();
                        } catch (IOException e1) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                            return;
                        }
                    }
                    // Once prepared, the clip starts and this row becomes playingHolder. The
                    // progress overlay then sweeps the button's width over audioLasting seconds,
                    // and ending or cancelling that animation restores the button color and hides
                    // the overlay.
                    mediaPlayer.setOnPreparedListener(mp -> {
                        Log.d("mediaplayer", "Voice异步文件准备完成");
                        mp.start();
                        playFlag = true;
                        playingHolder = tvh;
                        tvh.content.setBackgroundColor(Color.TRANSPARENT);
                        tvh.pvContent.setVisibility(View.VISIBLE);
                        tvh.pvContent.setColor(PLAY_COLOR);
                        tvh.pvContent.setProgress(tvh.content.getWidth());
                        tvh.pvContent.setDuration(item.audioLasting * 1000L);
                        tvh.pvContent.startAnim();

                        tvh.pvContent.getAnimator().addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                tvh.content.setBackgroundColor(PLAY_COLOR);
                                tvh.pvContent.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                                tvh.content.setBackgroundColor(PLAY_COLOR);
                                tvh.pvContent.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                    });

                    // On completion the player is released and cleared, so the next click builds a
                    // new one.
                    mediaPlayer.setOnCompletionListener(mp -> {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.release();
                        }
                        mediaPlayer = null;
                        playFlag = false;
                    });

                    // Clears the player after an error; returning false makes MediaPlayer also
                    // call the completion listener, which then finds the field already null.
                    mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                        if (mediaPlayer != null) {
                            mediaPlayer.reset();
                            mediaPlayer.release();
                        }
                        mediaPlayer = null;
                        playFlag = false;
                        return false;
                    });
                } else {
                    // Any voice click during playback stops it, whichever row was tapped;
                    // cancelling playingHolder's animation fires onAnimationCancel, which restores
                    // that row's look.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    playFlag = false;

                    if (playingHolder != null) playingHolder.pvContent.getAnimator().cancel();
                }
            });
        } else {
            vh.container.setVisibility(View.GONE);
        }

        return parentView;
    }

    /**
     * Loads the avatar at 160×160 with ARGB_8888 decoding, center-cropped and then rounded by
     * AppSetting.userHeaderImgRoundSize; a null URL shows user_header_default.
     */
    private void setImageView(ImageView imageView, String headPic) {

        RoundedCorners roundedCorners = new RoundedCorners(AppSetting.userHeaderImgRoundSize);
        RequestOptions options = RequestOptions.bitmapTransform(roundedCorners).override(160, 160);
        //使用Glide加载图片
        Glide.with(this.context)
                .load(headPic)
                .fallback(R.drawable.user_header_default)
                .apply(options)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .transform(new MultiTransformation(new CenterCrop(),roundedCorners)).into(imageView);
    }

    /**
     * Sends the like to the server. From the creator it targets the invitee with 1L; from the
     * invitee it targets the creator with 2L. Both pass the gift, status and server id, and the
     * local zan is saved only when both the request and the server command succeed.
     */
    CallBackListener mZanListener = args -> {
        final DB_InvitationRecord.IRInfo irinfo = (DB_InvitationRecord.IRInfo) args.getSender();

        RequestCallBackInfo cbi;
        if (irinfo.creatorId.equals(LoginUserSession.getUserId())) {
            cbi = HttpInterfaceUri.invitationZan(
                    irinfo.inviteeId
                    , 1L
                    , irinfo.giftId
                    , irinfo.status
                    , irinfo.serverIrId
            );
        } else {
            cbi = HttpInterfaceUri.invitationZan(
                    irinfo.creatorId
                    , 2L
                    , irinfo.giftId
                    , irinfo.status
                    , irinfo.serverIrId
            );
        }

        if (cbi.RequestStatus
                && cbi.checkServerCmdStatus()) {
            DB_InvitationRecord.UpdateInvitationZan(irinfo.irId, irinfo.zan);
        }
    };

    /**
     * Reports the end of the invitation period and, on success, stores the server's giftStatus for
     * the record, or 0 when the reply lacks it.
     */
    CallBackListener mFinishListener = args -> {
        final DB_InvitationRecord.IRInfo irinfo = (DB_InvitationRecord.IRInfo) args.getSender();

        RequestCallBackInfo cbi = HttpInterfaceUri.finishInvitation(irinfo);

        if (cbi.RequestStatus
                && cbi.checkServerCmdStatus()) {

            long giftstatus = OperateJson.getLong(cbi.getServerJsonInfo(), "giftStatus", 0L);

            DB_InvitationRecord.UpdateInvitationGiftStatus(irinfo.serverIrId, giftstatus);
        }
    };

    /**
     * Fetches the record from the server to learn the clip name, then downloads the clip
     * synchronously into the music folder under a new "invitation" plus timestamp ".aac" name. It
     * saves that name on the record and in the local table, then posts notifyDataSetChanged to the
     * main looper so the list redraws with the file.
     */
    CallBackListener mDownloadListener = args -> {
        final DB_InvitationRecord.IRInfo irinfo = (DB_InvitationRecord.IRInfo) args.getSender();

        RequestCallBackInfo cbi = HttpInterfaceUri.getInvitationByServerIrId(irinfo.serverIrId);
        if (cbi.RequestStatus
                && cbi.checkServerCmdStatus()) {

            String audioName = OperateJson.getString(cbi.getServerJsonInfo(), "audio");

            FileDownloader downloader = new FileDownloader(
                    PlatformManager.ServerUrl("http://media.example:8078/uploads/") + audioName
                    , null
            );

            File cacheDir = AppSetting.ThisApplication.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            audioName = "invitation" + DateTimerUtil.GetDateTimeStamp() + ".aac";
            downloader.setSavePath(cacheDir.getPath() + "/" + audioName);
            downloader.downFile_NoThread();

            irinfo.audio = audioName;
            DB_InvitationRecord.UpdateInvitationAudio(irinfo.serverIrId, audioName);

            new Handler(Looper.getMainLooper()).post(() -> {
                notifyDataSetChanged();
            });
        }
    };

    /**
     * Asks the server to delete the record for the current user. The reply is only passed to
     * checkServerCmdStatus, because the click handler has already done the local deletion.
     */
    CallBackListener mDelListener = args -> {
        final DB_InvitationRecord.IRInfo irinfo = (DB_InvitationRecord.IRInfo) args.getSender();

        RequestCallBackInfo cbi = HttpInterfaceUri.delInvitation(LoginUserSession.getUserId(), String.valueOf(irinfo.serverIrId));
        if (cbi.RequestStatus) {
            cbi.checkServerCmdStatus();
        }
    };

    /**
     * Looks up the row's views once per container; it is built from the ZQView, so the lookups
     * reach the inflated content inside it.
     */
    private static class viewHolder {
        public TextView name;
        public TextView time;
        public ImageView header;
        public ImageView gift;
        public TextView message;
        public CountdownView expiration;
        public Button accept;
        public RatingBar rating;
        public Button zan;
        public TextView reqTime;

        public ViewGroup deleteHolder;

        public ConstraintLayout container;

        public Button content;
        public ProgressView pvContent;
        public TextView audioLasting;

        /**
         * Row root whose background color marks a record as outgoing or incoming.
         */
        private final LinearLayout background;

        viewHolder(View view) {
            background = view.findViewById(R.id.invitation_adapter_info_ll);

            name = view.findViewById(R.id.invitation_item_nickname);
            time = view.findViewById(R.id.invitation_item_time);
            header = view.findViewById(R.id.invitation_item_header);
            gift = view.findViewById(R.id.invitation_item_gift_image);
            message = view.findViewById(R.id.invitation_item_message);
            expiration = view.findViewById(R.id.invitation_item_countdown);
            accept = view.findViewById(R.id.invitation_item_accept);
            rating = view.findViewById(R.id.invitation_item_ratingBar);
            zan = view.findViewById(R.id.invitation_item_zan);
            reqTime=view.findViewById(R.id.invitation_item_reqTime);

            // Delete target; its click handler is set again on every bind.
            deleteHolder = view.findViewById(R.id.holder);

            container = view.findViewById(R.id.cl_container);
            content = view.findViewById(R.id.bt_reply_content);
            pvContent = view.findViewById(R.id.pv_reply_content);
            audioLasting = view.findViewById(R.id.tv_reply_lasting);
        }
    }
}
