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
}
