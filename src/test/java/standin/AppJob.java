package standin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.allebex.ulss.api.YLYService;
import com.calleren.myapp.appBase.AppData;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.server.ActionServerHelper;
import com.calleren.myapp.appNetwork.server.UserInfoServerHelper;
import com.calleren.myapp.appBase.LoginUserSession;
import com.platform.codes.events.EventArges;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import standin.backend.BackendServer;

/**
 * 工作测试的共用步骤：启动替身服务器，从启动 Activity 开始运行应用，经界面注册、登录。
 * 每个测试类在自己的 JVM 里运行（surefire reuseForks=false），应用的静态状态不会带到下一个类。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppJob {
	/**
	 * Set by start and read by every later step, so the other instance helpers only work after
	 * start has run.
	 */
	protected AppHost host;

	@Before
	public void startStandIns() throws Exception {
		StandIns.start(0);
	}

	/** 从清单的启动 Activity 开始，等闪屏过去 */
	protected AppHost start() {
		host = new AppHost().launch();
		// A fixed three-second pause before any view lookup, so the splash screen is gone first.
		host.waitMs(3000);
		return host;
	}

	/** 发到该手机号的最后一个验证码 */
	protected static String smsCode(String mobile) {
		String sms = BackendServer.LastSms(mobile);
		assertNotNull("没有发给 " + mobile + " 的短信", sms);
		// Keeps the first run of four to six digits after the leading non-digits, e.g. "Code
		// 482913, valid 5 min" becomes "482913". A message with no such run comes back unchanged.
		return sms.replaceAll("\\D*(\\d{4,6}).*", "$1");
	}

	/** 一张小图片，代表图库里的照片 */
	protected static File photo() throws Exception {
		// Each call makes a new temp file. Only pixel (0,0) of the 32x32 image is set, which is
		// enough for ImageIO to write a PNG.
		File f = File.createTempFile("photo", ".png");
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, 0x3366cc);
		ImageIO.write(img, "png", f);
		return f;
	}

	/** 首次启动，在介绍页点“注册”并同意隐私政策，走完注册三步，自动登录到主界面 */
	protected AppHost registerFromStart(String mobile, String pwd, String nick) throws Exception {
		start().waitFor("app_preivew_button_reg", 30000);
		// "button1" is the standard positive-button id, tapped here to accept the privacy prompt.
		host.tap("app_preivew_button_reg").tap("button1");
		host.type("view_user_reg_username", mobile).tap("reg_agree_protocol").tap("ui_register_setp_1_next").waitFor("ui_view_user_phone_val", 15000);
		host.type("ui_view_user_phone_val", smsCode(mobile)).type("view_user_reg_pwd", pwd).tap("ui_register_setp_2_next").waitFor("ui_register_input_nickname", 15000);
		host.type("ui_register_input_nickname", nick).tap("ui_register_sex_man").tap("ui_register_input_brid").tap("确定");
		// pick hands the file to the gallery chooser that the previous tap opened.
		host.tap("ui_register_input_header_layout").tap("从相册选择").waitMs(3000).pick(photo());
		host.tap("ui_register_setp_3_ok");
		boolean ok = loggedIn(60000);
		assertTrue("注册后没有登录进主界面\n" + host.screen(), ok);
		return host;
	}

	/**
	 * 等到登录完成、主界面的底栏出现。登录带回一条没看过的系统公告时，主界面出来 1.5 秒后弹出它、盖住主界面
	 * （早晚看机器快慢）：像用户那样等它出来，点“知道了”，再回到主界面
	 */
	protected boolean loggedIn(long ms) {
		// Either the bottom bar or the system-tip OK button counts, because the tip can cover the
		// main screen before the bar is found.
		boolean ok = host.waitUntil(() -> LoginUserSession.CheckUserLogin()
				&& (host.find("ui_main_buttombar") != null || host.find("widgetview_dialogs_systemtip_ok") != null), ms);
		// Taps when the app still owes a tip or one is on screen. Success still requires the
		// bottom bar to be found afterwards.
		if (ok && (AppData.checkShowSystemTip() || host.find("widgetview_dialogs_systemtip_ok") != null))
			host.tap("widgetview_dialogs_systemtip_ok");
		return ok && host.find("ui_main_buttombar") != null;
	}

	/** 首次启动，在介绍页点“登录”并同意隐私政策，输入账号密码登录 */
	protected AppHost loginFromStart(String mobile, String pwd) {
		start().waitFor("app_preivew_button_login", 30000);
		host.tap("app_preivew_button_login").tap("button1");
		// 像用户那样过一会儿才点登录：应用启动的通话服务（YLYService）先起来，登录要用它
		host.waitUntil(() -> {
			try {
				// getInstance can throw before the service exists, and that exception counts as
				// not ready yet.
				return YLYService.Companion.getInstance() != null;
			} catch (RuntimeException e) {
				return false;
			}
		}, 15000);
		host.type("view_user_login_username", mobile).type("view_user_login_pwd", pwd);
		host.tap("view_user_login_goto_login");
		// Returns right after tapping login without waiting for the result; callers check the
		// outcome with loggedIn.
		return host;
	}

	/** 之后经应用自己的接口发出的请求以这个已注册的用户身份（令牌取自后台替身）；0 为不再以任何用户身份 */
	protected static void as(long id) {
		// An id of 0 clears the session with an empty token instead of asking the backend for one.
		LoginUserSession.setTempLoginInfo(id, id == 0 ? "" : BackendServer.UserToken(id));
	}

	/** 经应用自己的接口（不经界面）注册一个带资料的账号，返回用户 id：给需要已有账号或另一个用户的工作用 */
	protected static long seedUser(String mobile, String pwd, String nick) {
		// The code is requested first so that smsCode finds an SMS for this number.
		assertTrue(HttpInterfaceUri.getUserRegisterValCode(mobile).RequestStatus);
		EventArges reg = ActionServerHelper.userRegister(mobile, pwd, smsCode(mobile), "");
		assertTrue(String.valueOf(reg.getEventAges()), (Boolean) reg.getSender());
		DB_MyUsers.MyUsersInfo info = (DB_MyUsers.MyUsersInfo) reg.getEventAges();
		info.nickName = nick;
		info.sex = 1;
		info.birthday = "2000-01-01";
		// upLoadUserInfo must go out as the new user, so the session holds its id and token only
		// for that call and is reset to 0 right after.
		LoginUserSession.setTempLoginInfo(info.userID, info.userToken);
		assertTrue((Boolean) UserInfoServerHelper.upLoadUserInfo(info).getSender());
		LoginUserSession.setTempLoginInfo(0, "");
		return info.userID;
	}
}
