/*
 * Runs the app's activities and services inside Robolectric the way the system would. launch sets
 * up network, screen and audio state, then starts the launcher activity. Each action method (tap,
 * type, back, pick, wait) ends in settle. settle drains the main looper and the shadow queues of
 * started services and for-result activities, then pushes or finishes activities on m_stack. find
 * and screen both read the view tree chosen by root, and systemState keeps ActivityManager's tasks
 * and services in step with m_stack and m_services.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * 宿主：在 Robolectric 中像 Android 那样运行应用。从清单的启动 Activity 开始，跟随应用启动的
 * Activity 与 Service，把结果交回 startActivityForResult 的调用者，按 id 点击、输入、返回、等待，
 * 并把当前界面打印成 id、类名与文字的树。只做宿主的事。
 */
public class AppHost {
	final Application m_app = RuntimeEnvironment.getApplication();
	/**
	 * Activity controllers in start order, with the last one on top; m_requestCodes keeps the same
	 * index for each entry.
	 */
	final List<ActivityController<? extends Activity>> m_stack = new ArrayList<>();
	/**
	 * Request code for each stack entry, -1 for launches that expect no result; only codes of 0 or
	 * more get a result back in finishAt.
	 */
	final List<Integer> m_requestCodes = new ArrayList<>();
	/**
	 * One instance per service class; startService reuses it for repeated starts.
	 */
	final List<Service> m_services = new ArrayList<>();
	/**
	 * Pairs of requester shadow and intent for result requests that no activity in the app
	 * handles; pick answers them newest first.
	 */
	final List<Object[]> m_pending = new ArrayList<>();
	/**
	 * Shadow of the first activity ever started, used only to read the global for-result queue; it
	 * stays set after that activity finishes.
	 */
	ShadowActivity m_anyActivity;
	final ScreenDevice m_screen = new ScreenDevice();

	/** 从清单的启动 Activity 开始 */
	public AppHost launch() {
		// 系统：已连上可上网的 Wi-Fi
		ConnectivityManager cm = (ConnectivityManager) m_app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
		shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
		ScreenDevice.Install();
		// 设备的声音输出：手机自带的听筒（id 1，当前输出）与扬声器（id 2）
		AudioManager am = (AudioManager) m_app.getSystemService(Context.AUDIO_SERVICE);
		int[] outputs = {AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER};
		for (int i = 0; i < outputs.length; i++) {
			AudioDeviceInfo dev = AudioDeviceInfoBuilder.newBuilder().setType(outputs[i]).build();
			// The built device's port gets id i + 1 and the sink role by reflection, since only
			// the type is set through the builder.
			Object port = ReflectionHelpers.getField(dev, "mPort");
			ReflectionHelpers.setField(ReflectionHelpers.getField(port, "mHandle"), "mId", i + 1);
			ReflectionHelpers.setField(port, "mRole", 2);// AudioPort.ROLE_SINK
			shadowOf(am).addOutputDevice(dev, false);
			shadowOf(am).addAvailableCommunicationDevice(dev, false);
		}
		Intent intent = m_app.getPackageManager().getLaunchIntentForPackage(m_app.getPackageName());
		// -1 marks the launcher activity as expecting no result.
		start(intent, -1);
		// 网络已连接的广播：真机上它是粘性广播，注册接收者时排在启动 Activity 之后送达，这时应用已在前台
		systemState();
		m_app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		return this;
	}

	public Activity current() {
		// Null when no activity is on the stack.
		return m_stack.isEmpty() ? null : m_stack.get(m_stack.size() - 1).get();
	}

	/** 启动 Activity；本应用里没有能处理它的 Activity（如图库）时返回 false */
	@SuppressWarnings("unchecked")
	boolean start(Intent intent, int requestCode) {
		// An explicit component wins. Otherwise the package manager resolves the intent, and null
		// there means no handler in the app.
		try {
			ComponentName cn = intent.getComponent();
			if (cn == null)
				cn = intent.resolveActivity(m_app.getPackageManager());
			if (cn == null)
				return false;
			// A ClassNotFoundException for the resolved name becomes an IllegalStateException.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			Activity top = current();
			// Controller and request code are pushed together so the two lists stay index-aligned.
			m_stack.add(c);
			m_requestCodes.add(requestCode);
			if (m_anyActivity == null)
				m_anyActivity = shadowOf(c.get());
			// setup runs create through resume; any activities it starts wait in the shadow queues
			// for settle.
			c.setup();
			// The covered activity is paused and stopped after the new one resumes; one that is
			// already finishing is left for settle to destroy.
			if (top != null && !top.isFinishing())
				stopActivity(m_stack.indexOf(c) - 1);
			return true;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	void stopActivity(int index) {
		try {
			// Lifecycle exceptions from app code are swallowed, so covering an activity never
			// fails the caller.
			m_stack.get(index).pause().stop();
		} catch (RuntimeException ignored) {
		}
	}

	@SuppressWarnings("unchecked")
	void startService(Intent intent) {
		try {
			// Needs an explicit component; an intent without one throws here.
			String name = intent.getComponent().getClassName();
			// A second start of a running service delivers only onStartCommand, with no new
			// create.
			for (Service s : m_services)
				if (s.getClass().getName().equals(name)) {
					s.onStartCommand(intent, 0, 0);
					return;
				}
			ServiceController<? extends Service> c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
			m_services.add(c.get());
			// The service is listed as running before onCreate, so it can find itself in
			// ActivityManager.
			systemState();
			c.create().startCommand(0, 0);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 跟随应用的动作：新启动的 Activity、Service，已结束的 Activity；并让主线程处理到期的消息 */
	public void settle() {
		// At most 50 rounds, so an app that keeps starting or finishing activities cannot hang the
		// host; the loop stops early once a round changes nothing.
		for (int round = 0; round < 50; round++) {
			// Runs the main-looper messages due now without moving the clock.
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = false;
			Intent svc;
			while ((svc = shadowOf(m_app).getNextStartedService()) != null) {
				startService(svc);
				changed = true;
			}
			// 每次启动同时记在两个全局队列里：从带请求码的队列取（经任一 Activity 的影子），另一个队列同步丢弃
			ShadowActivity.IntentForResult fr;
			while (m_anyActivity != null && (fr = m_anyActivity.getNextStartedActivityForResult()) != null) {
				shadowOf(m_app).getNextStartedActivity();
				// The requester is whatever is on top at this moment, or null when the stack is
				// empty.
				ShadowActivity requester = current() == null ? null : shadowOf(current());
				// Permission requests are granted and capture prompts answered without starting
				// anything. A failed start that expects a result is queued for pick, and a failed
				// plain start is dropped.
				if (PERMISSIONS.equals(fr.intent.getAction()))
					allowPermissions(requester, fr.intent);
				else if (ScreenDevice.IsCapturePrompt(fr.intent))
					ScreenDevice.AllowCapture(requester, fr.intent);
				else if (!start(fr.intent, fr.requestCode) && fr.requestCode >= 0)
					m_pending.add(new Object[]{requester, fr.intent});
				changed = true;
			}
			// Scanning from the top down lets finishAt remove index i without shifting entries
			// still to be checked.
			for (int i = m_stack.size() - 1; i >= 0; i--) {
				Activity a = m_stack.get(i).get();
				if (a.isFinishing()) {
					finishAt(i);
					changed = true;
				}
			}
			if (current() != null)
				m_screen.Surfaces(current().getWindow().getDecorView());
			if (!changed)
				break;
		}
		systemState();
	}

	/** 系统的记录：最上面的 Activity 与正在运行的 Service（ActivityManager 报给应用的） */
	void systemState() {
		// Reports at most one task, whose top is current(), plus every service in m_services; an
		// empty stack reports no task.
		ActivityManager am = (ActivityManager) m_app.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		if (current() != null) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = current().getComponentName();
			tasks.add(task);
		}
		shadowOf(am).setTasks(tasks);
		List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
		for (Service sv : m_services) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(sv, sv.getClass());
			services.add(info);
		}
		shadowOf(am).setServices(services);
	}

	/** 图库等别的应用的角色：把文件作为最近一个没有应用处理的选择请求的结果交回 */
	public AppHost pick(File file) {
		// Waits up to 15 s for a request, then answers the newest one; older ones stay queued. The
		// file goes back as RESULT_OK with its file URI as the data.
		if (!waitUntil(() -> !m_pending.isEmpty(), 15000))
			throw new IllegalStateException("没有等待选择的请求");
		Object[] p = m_pending.remove(m_pending.size() - 1);
		((ShadowActivity) p[0]).receiveResult((Intent) p[1], Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		settle();
		return this;
	}

	/**
	 * Action of the intent that a runtime permission request starts.
	 */
	static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

	/** 系统的权限对话框：用户点了“允许” */
	void allowPermissions(ShadowActivity sa, Intent request) {
		String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		// The names are granted before the result arrives, so a permission check made while
		// handling it sees them granted.
		shadowOf(m_app).grantPermissions(names);
		// An int array of zeros means PERMISSION_GRANTED for each name; for example, two names
		// give {0, 0}.
		Intent data = new Intent(PERMISSIONS)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]);
		sa.receiveResult(request, Activity.RESULT_OK, data);
	}

	void finishAt(int i) {
		ActivityController<? extends Activity> c = m_stack.remove(i);
		int requestCode = m_requestCodes.remove(i);
		Activity a = c.get();
		// Read after the removal: i equals the new size only if the entry was the last one.
		boolean wasTop = i == m_stack.size();
		try {
			// Teardown exceptions are swallowed, so a failing onDestroy does not stop the result
			// hand-off.
			c.pause().stop().destroy();
		} catch (RuntimeException ignored) {
		}
		// Only a top activity's finish hands a result down and brings the one below back; a
		// finished covered activity does neither.
		if (wasTop && !m_stack.isEmpty()) {
			ActivityController<? extends Activity> below = m_stack.get(m_stack.size() - 1);
			if (requestCode >= 0) {
				ShadowActivity sa = shadowOf(a);
				// The finished activity's own intent identifies which request the result answers,
				// paired with the result code and data it set.
				shadowOf(below.get()).receiveResult(a.getIntent(), sa.getResultCode(), sa.getResultIntent());
			}
			try {
				// The result is delivered before restart and resume, the order a device uses.
				below.restart().resume();
			} catch (RuntimeException ignored) {
			}
		}
	}

	/** 等待 ms 毫秒：真实时间给后台线程与网络，模拟时钟给延时消息 */
	public AppHost waitMs(long ms) {
		// The loop runs at least once, even for 0 ms.
		long end = System.currentTimeMillis() + ms;
		do {
			settle();
			// Each pass moves the simulated clock 100 ms and sleeps 20 ms of real time. So
			// waitMs(100) makes at most five passes and can advance simulated time by up to 500
			// ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is restored, and the wait still runs to its end.
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		settle();
		return this;
	}

	/** 等到条件成立，最多 ms 毫秒；返回条件最后是否成立 */
	public boolean waitUntil(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		// A condition that is already true returns at once without settling.
		while (!condition.getAsBoolean()) {
			// The deadline is checked before each 100 ms wait, so a call can overrun ms by about
			// one wait.
			if (System.currentTimeMillis() >= end)
				return false;
			waitMs(100);
		}
		return true;
	}

	/** 等到 id 出现在界面上，最多 ms 毫秒 */
	public View waitFor(String id, long ms) {
		long end = System.currentTimeMillis() + ms;
		View v;
		// On timeout the result is the last find, which is null.
		while ((v = find(id)) == null && System.currentTimeMillis() < end)
			waitMs(100);
		return v;
	}

	View root() {
		// A showing popup wins over a showing dialog, which wins over the top activity, so find
		// and screen see only the frontmost layer.
		PopupWindow w = shadowOf(m_app).getLatestPopupWindow();
		if (w != null && w.isShowing() && w.getContentView() != null)
			return w.getContentView().getRootView();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing() && d.getWindow() != null)
			return d.getWindow().getDecorView();
		Activity a = current();
		return a == null ? null : a.getWindow().getDecorView();
	}

	int idOf(String name) {
		// 0 when the app has no id of that name.
		return m_app.getResources().getIdentifier(name, "id", m_app.getPackageName());
	}

	/** 按 id 名（没有这个 id 时按显示的文字）找当前界面（弹出窗口、对话框，否则当前 Activity）上显示的视图 */
	public View find(String name) {
		View r = root();
		if (r == null)
			return null;
		int id = idOf(name);
		if (id == 0)
			id = m_app.getResources().getIdentifier(name, "id", "android");
		// A name that is a known id never falls back to text, so a hidden view with that id yields
		// null.
		return id == 0 ? findText(r, name) : findShown(r, id);
	}

	static View findText(View v, String text) {
		// A view that is not VISIBLE hides its whole subtree, so only views whose ancestors are
		// all VISIBLE are matched.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// The whole text must match, and Buttons and EditTexts count as TextViews; the walk is
		// depth-first in child order, so the first match wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findText(g.getChildAt(i), text);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	static View findShown(View v, int id) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// Same depth-first walk as findText, matching the numeric id instead.
		if (v.getId() == id)
			return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findShown(g.getChildAt(i), id);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	/** 要操作的视图：还没出现时等一会儿（机器忙时界面慢） */
	View need(String id) {
		// Waits up to 30 s and throws IllegalArgumentException naming the id if it never shows.
		View v = waitFor(id, 30000);
		if (v == null)
			throw new IllegalArgumentException("界面上没有 " + id);
		return v;
	}

	/** 点击：视图自己不处理点击时交给可点击的上层，或列表的那一项 */
	public AppHost tap(String id) {
		View v = need(id);
		// performClick is false when no listener took the click, so the tap climbs to the nearest
		// ancestor that handles it; the climb stops at the root, whose parent is not a View.
		while (!v.performClick() && v.getParent() instanceof View) {
			View parent = (View) v.getParent();
			// Inside an AdapterView the view climbed from is a row, so its position is clicked as
			// an item and the climb ends.
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				break;
			}
			v = parent;
		}
		settle();
		return this;
	}

	/** 点击列表（AdapterView 或 RecyclerView）的第 position 项 */
	public AppHost tapItem(String id, int position) {
		View v = need(id);
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			// AdapterView children start at the first visible position, so the item must be on
			// screen. Other groups such as RecyclerView use position as the child index, which
			// matches only while the list is not scrolled.
			View child = list.getChildAt(position - list.getFirstVisiblePosition());
			list.performItemClick(child, position, list.getItemIdAtPosition(position));
		} else {
			((ViewGroup) v).getChildAt(position).performClick();
		}
		settle();
		return this;
	}

	public AppHost type(String id, String text) {
		View v = need(id);
		// Focus first, as a user would, then the text is set; an id that is not a TextView throws
		// ClassCastException.
		v.requestFocus();
		((TextView) v).setText(text);
		settle();
		return this;
	}

	public AppHost back() {
		// A showing dialog takes the back press first; with neither a dialog nor an activity only
		// settle runs.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			d.onBackPressed();
		} else if (current() != null) {
			Activity a = current();
			// 按下再抬起，像设备那样经窗口分发（Activity 的 onKeyDown 只开始跟踪，抬起时才返回）
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		settle();
		return this;
	}

	public String text(String id) {
		View v = find(id);
		// Null when the view is missing or is not a TextView.
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	/** 当前界面：Activity 类名，再按层次列出显示着的视图 */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		// The header lists every activity from bottom to top; for example, "== A B" has B on top.
		sb.append("==");
		for (ActivityController<? extends Activity> c : m_stack)
			sb.append(' ').append(c.get().getClass().getSimpleName());
		sb.append(m_stack.isEmpty() ? " (无界面)\n" : "\n");
		View r = root();
		if (r != null)
			dump(r, 0, sb);
		// getLatestToast keeps returning the last toast shown, so this line may describe an
		// earlier toast.
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null) {
			sb.append("提示：");
			if (toast.getView() != null)
				dump(toast.getView(), 1, sb);
			else
				sb.append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return sb.toString();
	}

	void dump(View v, int depth, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String id = "";
		// Only positive ids are looked up; an id with no resource entry, such as a generated one,
		// is left unnamed.
		if (v.getId() > 0) {
			try {
				Resources res = v.getResources();
				id = res.getResourceEntryName(v.getId());
			} catch (Resources.NotFoundException ignored) {
			}
		}
		String text = "";
		// A checked box or switch is marked [x] before its text.
		if (v instanceof CompoundButton && ((CompoundButton) v).isChecked())
			text = "[x] ";
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// An empty EditText shows its hint in parentheses, and newlines become spaces so each
			// view stays on one line.
			if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null)
				text += "(" + ((EditText) v).getHint() + ")";
			else
				text += t.toString().replace('\n', ' ');
		}
		// Views with neither id nor text are not printed, and their children keep the same depth,
		// so indentation counts printed ancestors only. For example, an unnamed layout holding a
		// button prints the button at the layout's own depth.
		boolean show = !id.isEmpty() || !text.isEmpty();
		if (show) {
			for (int i = 0; i < depth; i++)
				sb.append("  ");
			sb.append(v.getClass().getSimpleName());
			if (!id.isEmpty())
				sb.append(" #").append(id);
			if (!text.isEmpty())
				sb.append(" \"").append(text).append('"');
			sb.append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				dump(g.getChildAt(i), show ? depth + 1 : depth, sb);
		}
	}

	/** 执行一行命令：show | type ID 文字 | tap ID或文字 | item ID 序号 | pick 文件 | back | wait [ms] */
	public String command(String line) {
		// At most three parts, so the text for type keeps its spaces.
		String[] p = line.trim().split("\\s+", 3);
		switch (p[0]) {
			case "show":
				break;
			case "type":
				// type with no text clears the field.
				type(p[1], p.length > 2 ? p[2] : "");
				break;
			case "tap":
				tap(p[1]);
				break;
			case "item":
				// A missing argument throws ArrayIndexOutOfBoundsException, and a non-number
				// throws NumberFormatException.
				tapItem(p[1], Integer.parseInt(p[2]));
				break;
			case "back":
				back();
				break;
			case "pick":
				// substring(5) drops "pick " from the trimmed line, so a path may contain spaces.
				pick(new File(line.trim().substring(5).trim()));
				break;
			case "wait":
				// wait without a number waits 1000 ms.
				waitMs(p.length > 1 ? Long.parseLong(p[1]) : 1000);
				break;
			default:
				// Unknown commands return the usage text instead of the screen.
				return "命令：show | type ID 文字 | tap ID或文字 | item ID 序号 | pick 文件 | back | wait [毫秒] | quit\n";
		}
		// Every handled command, show included, answers with the screen dump.
		return screen();
	}
}
