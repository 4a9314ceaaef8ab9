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
}
