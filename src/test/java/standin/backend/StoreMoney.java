package standin.backend;

/** 测试用：直接读写后台替身存储里某个用户的余额、收益与云存储（计费替身永远不收款，测试只能这样给账号放钱） */
public class StoreMoney {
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

	/** 存储里记下 from 送给 to 的一份礼物（与 /Gift/Send/Info 同样记账：from 扣款记支出，to 记收入） */
	public static void Gift(String fromMobile, String toMobile, int giftId) {
		BackendStore s = BackendServer.g_store;
		s.Pay(User(fromMobile), User(toMobile), giftId, 1, s.GiftPrice(giftId));
	}

	/** 存储里记下一条投屏记录（与 /Invitation/SSRequest/Info 同样：对方 id、头像、流量、时间） */
	public static void SsLog(String mobile, String peerMobile, int credit) {
		BackendStore.User peer = User(peerMobile);
		User(mobile).m_ssLog.add(0, new Object[]{peer.m_id, peer.m_avatar, credit, BackendStore.Now()});
	}
}
