/*
 * Shows a bottom-anchored grid of gifts with the user's balance and a recharge button, and sends
 * the tapped gift to the bound user id. A tap shows a loading toast and calls sendGift, which uses
 * m_sendLock to refuse a second send while one is running and passes the gift to m_eventListener
 * through a DelegateAgent. That listener makes the HTTP request, lowers the stored balance on
 * success and posts message code 0, 1 or 2 to m_handler, which closes the toast, shows a tip, or
 * fires the callback and closes the dialog. Click handlers are wired only after SetListener
 * receives a non-null callback.
 */
package com.calleren.myapp.widget.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.List_HashMap;
import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appContacts.GiftManager;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appUi.view.ViewConfig;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.model.GiftInfo;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.widget.adapter.DialogsGiftListAdapter;

public class DialogGift extends DialogBase
{
	/**
	 * Receives the dialog and the id of the gift once the server has accepted it, just before the
	 * dialog closes.
	 */
	public interface IDialogGiftCallBack
	{
		void CallBack(DialogGift sender, int giftID);
	}

	// UI
	private LinearLayout mLlMainPanel;
	// 礼物列表控件
	private GridView mGvListCheck;
	// 钱数标签
	private TextView mTvMoney;
	// 充值
	Button mBtRecharge;

	// 回调接口
	private IDialogGiftCallBack m_iViewCallBack = null;

	/**
	 * 列表
	 */
	DialogsGiftListAdapter m_dataListAdapter = null;
	/**
	 * Gift rows keyed by Integer; GetItem looks a row up by that key, while clicks and
	 * GetItemPostion read by position with getIndex.
	 */
	List_HashMap<Integer, GiftInfo> m_adapterArrayList = null;
	/**
	 * Loading toast shown when a gift is tapped and cancelled by handler message 0 as soon as the
	 * request returns.
	 */
	DialogToast m_doIngToast = null;
	public boolean AutoListListenerToCloseDial = true;

	// 绑定的用户id
	private long m_bindUid = 0;
	// 用户当前财富
	private String m_money = "0.0";

	/**
	 * Boxed Boolean used as the in-flight flag: true from the start of a send until the request
	 * finishes, and reset to false on each show.
	 */
	Object m_sendLock = false;

	public DialogGift(Context context)
	{
		super(context, R.style.dialogbase);

		this.m_context_s = context;
		// The layout, toast and default gift list are only set up for a non-null context; the
		// public SetListener checks the same condition before wiring.
		if (this.m_context_s != null)
		{
			// 主面板
			mLlMainPanel = (LinearLayout) LayoutInflater.from(m_context_s).inflate(
					R.layout.widgetview_dialogs_gift, null);

			// 列表
			mGvListCheck = (GridView) mLlMainPanel.findViewById(R.id.widget_view_girft_list);
			mGvListCheck.setCacheColorHint(Color.TRANSPARENT);
			// 钱数标签
			mTvMoney = (TextView) mLlMainPanel.findViewById(R.id.widget_view_girft_money);

			// 充值
			mBtRecharge = (Button) mLlMainPanel.findViewById(R.id.widget_view_girft_recharge);

			m_doIngToast = new DialogToast(m_context_s, false);
			m_doIngToast.setToastIco(SystemEnum.DialogsIco.LoadIng);

			// 载入默认礼物列表
			SetItems(GiftManager.getInstance().getDefaultGiftList());
		}
		// The window is captured after inflation and must be set before setProperty, which reads
		// its attributes.
		m_window = getWindow();
		setProperty();
	}

	public void bindUserId(long newValue)
	{
		m_bindUid = newValue;
	}

	/**
	 * Stores the callback and wires the click handlers; passing null wires nothing.
	 */
	public void SetListener(IDialogGiftCallBack iViewCallBack)
	{
		this.m_iViewCallBack = iViewCallBack;

		if (this.m_context_s != null)
		{
			this.SetListener();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The no-title feature requested next has to come before setContentView, as Android does
		// not accept window features once content is set.
		super.onCreate(savedInstanceState);

		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 计算对话框合适高度
		int screenHeight = ViewConfig.GetScreenSize().Height;
		// 屏幕高度大于1024使用屏幕的40%为高度
		if (screenHeight > 1024)
		{
			screenHeight = (int) (screenHeight * 0.4);

		}
		else
		{
			// 否则使用屏幕高度的一半
			screenHeight = screenHeight / 2;
		}
		// Height is 40% of the screen above 1024 pixels and half otherwise, so 1280 gives 512 and
		// 800 gives 400; width comes from ViewConfig.getDialogPublicWidth.
		super.setContentView(mLlMainPanel, new ViewGroup.LayoutParams(this.getDialogWidth(), screenHeight));
	}

	int getDialogWidth()
	{
		return ViewConfig.getDialogPublicWidth();
	}

	void setMoney(String money)
	{
		m_money = money;
		// Keeps m_money as the raw string so the success path can subtract the gift price from it,
		// and shows it through a formatted resource string.
		mTvMoney.setText(Function.GetResourcesString(R.string.gift_view_money_lab, money));
	}

	/**
	 * 设置列表数据
	 * 
	 * @param adapterList
	 */
	public void SetItems(List_HashMap<Integer, GiftInfo> adapterList)
	{
		// The previous list is cleared only when it is being replaced and is not the list
		// GiftManager returns as its default, so that list keeps its rows. The first call, from
		// the constructor, finds no previous list.
		if (m_adapterArrayList != null && m_adapterArrayList != adapterList
				&& m_adapterArrayList != GiftManager.getInstance().getDefaultGiftList())
		{
			m_adapterArrayList.clear();
		}
		m_adapterArrayList = adapterList;

		// The adapter is created once and attached to the grid; later calls hand the new list to
		// the existing adapter.
		if (m_dataListAdapter == null)
		{
			m_dataListAdapter = new DialogsGiftListAdapter(m_context_s, m_adapterArrayList);
			// 设定列表的适配器
			mGvListCheck.setAdapter(m_dataListAdapter);

		}
		else
		{
			// 修改的话调用修改项目的数据的方法
			m_dataListAdapter.SetItems(m_adapterArrayList);
		}
	}

	/**
	 * 获取控件的适配器
	 */
	public DialogsGiftListAdapter getAdapter()
	{
		return m_dataListAdapter;
	}

	/**
	 * 获取控件
	 */
	public GridView getListView()
	{
		return mGvListCheck;
	}

	/**
	 * 根据唯一ID获取一个链表数据行
	 */
	public GiftInfo GetItem(int iID)
	{
		if (m_adapterArrayList != null)
		{
			return m_adapterArrayList.get(iID);
		}
		return null;
	}

	/**
	 * 根据索引获取一个链表数据行
	 */
	public GiftInfo GetItemPostion(int postion)
	{
		// Returns null for a missing list or any position outside 0 to size minus one instead of
		// throwing.
		if (m_adapterArrayList != null && postion >= 0 && postion < m_adapterArrayList.size())
		{
			return m_adapterArrayList.getIndex(postion);
		}
		return null;
	}

	@Override
	public Context getSuperContext()
	{
		return this.m_context_s;
	}

	// 事件
	// --------------------------------------------------------------------------
	/**
	 * 设置监听
	 */
	void SetListener()
	{
		// Without a callback nothing is wired, so taps on the grid and the recharge button do
		// nothing.
		if (m_iViewCallBack == null)
		{
			return;
		}

		// 充值
		mBtRecharge.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ViewInstance.StartActivity(ViewType.AMoneyRecharge, m_context_s, new Intent());
				cancel();
			}
		});

		mGvListCheck.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				try
				{
					// 获取点击项实例
					GiftInfo sender = m_adapterArrayList.getIndex(position);
					m_doIngToast.Show(0);
					sendGift(sender);
				} catch (Exception e)
				{
					AppLogs.PrintException(e);
				}
			}
		});

	}

	void sendGift(GiftInfo gift)
	{
		// Checks and sets the in-flight flag in one block, so a tap during a running send returns
		// without a second request.
		synchronized (m_sendLock)
		{
			if ((Boolean) m_sendLock)
			{
				return;
			}
			m_sendLock = true;
		}

		DelegateAgent callback = new DelegateAgent();
		// The gift travels as the EventArges sender and is read back with getSender in
		// m_eventListener.
		callback.SetListener_Logic_Thread(m_eventListener, new EventArges(gift));
		// 执行功能事件
		callback.executeEvent_Logic_Thread();
	}

	CallBackListener m_eventListener = new CallBackListener()
	{
		@Override
		public void EventActivated(EventArges e)
		{
			GiftInfo gift = (GiftInfo) e.getSender();
			// 请求数据
			RequestCallBackInfo cmd = HttpInterfaceUri.sendGift(m_bindUid, gift.id);
			// Message 0 closes the loading toast as soon as the request returns, whatever its
			// outcome.
			m_handler.sendEmptyMessage(0);
			// A failed request reports ServerCallBackInfo, a request the server rejects reports
			// its returned content; both reach the user through message 1.
			if (cmd.RequestStatus)
			{
				// 请求状态成功
				if (cmd.checkServerCmdStatus())
				{
					// 数据获取成功
					float money = StringUtil.StringToFloat(m_money, 0.0f);
					float giftPrice = StringUtil.StringToFloat(gift.mMoney, 0.0f);
					float newVal = money - giftPrice;
					if (newVal < 0)
					{
						newVal = 0;
					}
					m_money = String.valueOf(newVal);
					// The new balance is saved before message 2 shows it and closes the dialog.
					DB_MyUsers.updateBalance(m_money);
					m_handler.sendMessage(m_handler.obtainMessage(2, gift));

					// 广播通知重新加载
					Intent intent = new Intent(BRExt.gLoadReceiverAction);
					intent.putExtra("nofince", 519);
					intent.putExtra("cache", false);
					BRExt.SendBroadcast(AppSetting.ThisApplication, intent);
				}
				else
				{
					// 失败，取返回的提示
					m_handler.sendMessage(m_handler.obtainMessage(1, cmd.getServerContent()));
				}
			}
			else
			{
				// 请求错误，取错误信息
				m_handler.sendMessage(m_handler.obtainMessage(1, cmd.ServerCallBackInfo));
			}

			// Clears the in-flight flag on each path that returns normally, so the next tap can
			// send again.
			m_sendLock = false;
		}
	};

	/**
	 * 消息
	 */
	Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Runs on the looper of the thread that created the dialog, because the Handler is
			// built without a looper argument.
			switch (msg.what)
			{
				case 0:
				{
					if (m_doIngToast != null)
					{
						m_doIngToast.Cancel();
					}
					break;
				}
				case 1:
				{
					// 提示消息
					AppTool.showTip(m_context_s, msg.obj.toString());
					break;
				}
				case 2:
				{
					// 赠送成功
					GiftInfo sender = (GiftInfo) msg.obj;
					if (m_iViewCallBack != null)
					{
						m_iViewCallBack.CallBack(DialogGift.this, sender.id);
					}
					// Refreshes the label from the reduced m_money before cancel closes the
					// dialog.
					setMoney(m_money);
					// 赠送成功后 窗口关闭
					cancel();
					break;
				}
			}
		}
	};

	/**
	 * 设置窗口的属性
	 */
	public void setProperty()
	{
		WindowManager.LayoutParams attributes = m_window.getAttributes();
		// Keeps the window fully opaque and anchors it to the bottom centre of the screen.
		attributes.alpha = 1;
		// 底下
		attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		this.setProperty(attributes);
	}

	@Override
	public void show()
	{
		try
		{
			// Clears the in-flight flag and reloads the balance on each showing, so a send left
			// pending earlier cannot block this one; any failure is logged instead of thrown.
			m_sendLock = false;
			// 载入用户钱数
			String m = DB_MyUsers.getBalance(1);
			setMoney(m);
			super.show();
		} catch (Exception e)
		{
			AppLogs.PrintException(e);
		}
	}

	void onDestroy()
	{
		// 内存释放
		System.gc();
	}

	@Override
	public void cancel()
	{
		// Both cancel and dismiss request a garbage collection before closing.
		onDestroy();
		super.cancel();
	}

	@Override
	public void dismiss()
	{
		onDestroy();
		super.dismiss();
	}

}
