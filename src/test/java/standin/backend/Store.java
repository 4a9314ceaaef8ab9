package standin.backend;

/** 测试读写后台替身的内存数据（与替身同一个包）：给用户余额、读余额与举报等服务器端结果 */
public class Store {
	public static void setMoney(long userId, double money) {
		BackendServer.g_store.m_users.get(userId).m_money = money;
	}

	public static double money(long userId) {
		return BackendServer.g_store.m_users.get(userId).m_money;
	}

	/** 用户收到的礼物编号 */
	public static java.util.List<Integer> gifts(long userId) {
		return BackendServer.g_store.m_users.get(userId).m_gifts;
	}

	/** 举报记录的条数 */
	public static int reports() {
		return BackendServer.g_store.m_reports.size();
	}

	/** 用户手机上推送通道的令牌（登录/注册时由客户端带上；测试里代表对方的手机已绑定推送） */
	public static void setPushToken(long userId, String token) {
		BackendServer.g_store.m_users.get(userId).m_pushToken = token;
	}
}
