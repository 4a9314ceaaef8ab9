package standin.backend;

/**
 * 测试用：直接读写后台替身的内存数据（与替身同一个包），按手机号找用户。计费替身永远不收款，测试只能这样给账号放钱；
 * 也读出服务器记下的结果（余额、礼物、举报、提现等）。
 */
public class Store {
	static BackendStore.User User(String mobile) {
		return BackendServer.g_store.UserByMobile(mobile);
	}

	public static void SetMoney(String mobile, double money) {
		User(mobile).m_money = money;
	}

	public static double Money(String mobile) {
		return User(mobile).m_money;
	}

	public static double Cash(String mobile) {
		return User(mobile).m_cash;
	}

	public static int Withdraws(String mobile) {
		return User(mobile).m_withdraws.size();
	}

	public static String RdbFile(String mobile) {
		return User(mobile).m_rdbFile;
	}

	public static int SsCredit(String mobile) {
		return User(mobile).m_ssCredit;
	}

	public static void SetSsCredit(String mobile, int mb) {
		User(mobile).m_ssCredit = mb;
	}

	/** 用户收到的礼物编号 */
	public static java.util.List<Integer> Gifts(String mobile) {
		return User(mobile).m_gifts;
	}

	/** 举报记录的条数 */
	public static int Reports() {
		return BackendServer.g_store.m_reports.size();
	}

	/** 用户手机上推送通道的令牌（登录/注册时由客户端带上；测试里代表对方的手机已绑定推送） */
	public static void SetPushToken(String mobile, String token) {
		User(mobile).m_pushToken = token;
	}

	/** 存储里记下 from 送给 to 的一份礼物（与 /Gift/Send/Info 同样记账：from 扣款记支出，to 记收入） */
	public static void Gift(String fromMobile, String toMobile, int giftId) {
		BackendStore s = BackendServer.g_store;
		s.Pay(User(fromMobile), User(toMobile), giftId, 1, s.GiftPrice(giftId));
	}

	/** 存储里记下 from 给 to 的一条邀约（与 /Invitation/Send/Info 同样，只是对方不在线，没有推送） */
	public static void Invitation(String fromMobile, String toMobile, String message) {
		BackendStore.Invitation iv = new BackendStore.Invitation();
		iv.m_id = BackendServer.g_store.NextId();
		iv.m_creatorId = User(fromMobile).m_id;
		iv.m_inviteeId = User(toMobile).m_id;
		iv.m_subject = "闲聊";
		iv.m_message = message;
		iv.m_createTime = BackendStore.Now();
		BackendServer.g_store.m_invitations.put(iv.m_id, iv);
	}

	/** 存储里记下一条投屏记录（与 /Invitation/SSRequest/Info 同样：对方 id、头像、流量、时间） */
	public static void SsLog(String mobile, String peerMobile, int credit) {
		BackendStore.User peer = User(peerMobile);
		User(mobile).m_ssLog.add(0, new Object[]{peer.m_id, peer.m_avatar, credit, BackendStore.Now()});
	}

	public static int Feedbacks() {
		return BackendServer.g_store.m_feedbacks.size();
	}

	public static int Photos(String mobile) {
		return User(mobile).m_photos.size();
	}

	/** 服务器相册里直接放 n 张照片（与 /Photo/Upload/Info 存下的一样） */
	public static void AddPhotos(String mobile, int n) {
		for (int i = 0; i < n; i++) {
			BackendStore.Photo p = new BackendStore.Photo();
			p.m_id = BackendServer.g_store.NextId();
			p.m_file = BackendServer.g_store.SaveFile("photo", "p" + i + ".png", new byte[]{1});
			User(mobile).m_photos.add(p);
		}
	}

	/** 在服务器上发布一个新版本安装包 */
	public static void PublishApk(String version, byte[] apk) {
		BackendServer.g_store.m_apkVersion = version;
		BackendServer.g_store.m_apkFile = BackendServer.g_store.SaveFile("apk", "calleren.apk", apk);
	}

	/** 服务器上存着的这个账号的备份包 */
	public static byte[] RdbData(String mobile) {
		return BackendServer.g_store.m_files.get(RdbFile(mobile));
	}

	/** 给账号开通 30 天云存储，并在云端放一份备份包（与 /Account/UploadRDB/Info 存下的一样） */
	public static void Backup(String mobile, byte[] rdb) {
		BackendStore.User u = User(mobile);
		u.m_csExpire = System.currentTimeMillis() + 30 * BackendStore.g_day;
		u.m_rdbFile = BackendServer.g_store.SaveFile("rdb", "rdb.zip", rdb);
		u.m_rdbTime = System.currentTimeMillis() / 1000;
	}
}
