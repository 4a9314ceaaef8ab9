// 替身：代替 app 后台（api.example 与 *.example:8078/uploads）的内存数据，只在本次运行中有效。
// 数据只来自请求；开局只放新服务器本来就有的东西：礼物价目、充值商品、云存储/共享流量套餐、几个圈子、一条系统公告、默认头像和默认 GIF 文件。
package standin.backend;

import standin.callsvc.CallServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

class BackendStore {
	static final long g_day = 24L * 3600 * 1000;

	static class User {
		long m_id;
		String m_mobile, m_pwd, m_token, m_recCode, m_pushToken = "";
		String m_nick = "", m_birthday = "", m_city = "", m_sign = "", m_avatar = "", m_bigAvatar = "", m_charge = "0";
		int m_sex;
		long m_referrer, m_lastActive, m_csExpire, m_rdbTime;
		String m_rdbFile = "";
		double m_money, m_cash;
		int m_ssCredit, m_ssGiftCredit;
		List<Photo> m_photos = new ArrayList<>();
		List<Integer> m_gifts = new ArrayList<>();
		List<Flow> m_income = new ArrayList<>(), m_spent = new ArrayList<>();
		List<String[]> m_withdraws = new ArrayList<>();
		List<Object[]> m_ssLog = new ArrayList<>();
	}

	static class Photo {
		long m_id;
		String m_file;
	}

	/** 一笔收入或支出：via 1礼物 2邀请 3GIF 4推荐 5悬赏 6云存储 7屏幕共享 */
	static class Flow {
		int m_giftId, m_via;
		long m_peer;
		double m_price;
		String m_time;
	}

	static class Circle {
		long m_id;
		String m_title, m_desc;
	}

	static class Quora {
		long m_id, m_circleId, m_creatorId;
		String m_content, m_time;
		int m_status, m_giftId;
		List<Reply> m_replies = new ArrayList<>();
	}

	static class Reply {
		long m_id, m_quoraId, m_replierId;
		String m_file, m_time, m_privacy = "0";
		int m_adoption, m_flower, m_lasting;
		Set<Long> m_zans = new HashSet<>();
	}

	static class Gif {
		long m_id, m_ownerId;
		String m_title, m_file, m_time;
		int m_giftId, m_status, m_download;
		double m_price, m_profit;
	}

	static class Invitation {
		long m_id, m_creatorId, m_inviteeId, m_creatorZan, m_inviteeZan;
		int m_giftId, m_minTime, m_audioLasting, m_status, m_giftStatus;
		String m_subject, m_message, m_audio = "", m_createTime, m_startTime = "", m_stopTime = "";
		Set<Long> m_hiddenFor = new HashSet<>();
	}

	static class Order {
		String m_no, m_type;
		long m_userId, m_goodsId;
		double m_money;
		boolean m_paid;
		String m_time;
	}

	static class Goods {
		long m_id;
		String m_money, m_title, m_intro;
	}

	static class Tip {
		long m_id;
		String m_title, m_message, m_btn, m_target;
	}

	final Map<Long, User> m_users = new LinkedHashMap<>();
	final Map<String, String[]> m_smsCodes = new LinkedHashMap<>();// 手机号 -> {验证码, 过期毫秒}
	final Map<String, String> m_smsLast = new LinkedHashMap<>();// 手机号 -> 最后一条短信
	final Map<String, byte[]> m_files = new LinkedHashMap<>();
	String m_apkVersion = "", m_apkFile = "";// 发布的新版本安装包（版本号、上传目录里的文件名），没有时为空
	final Map<Long, Circle> m_circles = new LinkedHashMap<>();
	final Map<Long, Quora> m_quoras = new LinkedHashMap<>();
	final Map<Long, Gif> m_gifs = new LinkedHashMap<>();
	final Map<Long, Invitation> m_invitations = new LinkedHashMap<>();
	final Map<String, Order> m_orders = new LinkedHashMap<>();
	final List<String[]> m_feedbacks = new ArrayList<>(), m_reports = new ArrayList<>(), m_debugs = new ArrayList<>();
	final List<Long> m_matchQueue = new ArrayList<>();
	final Map<Integer, Double> m_giftPrices = new LinkedHashMap<>();
	final List<Goods> m_goods = new ArrayList<>();
	final List<Tip> m_tips = new ArrayList<>();
	long m_seq = 1000;
	long m_nextUserId = 100001;
	final long m_startTime = System.currentTimeMillis() / 1000 * 1000;

	// 云存储套餐（paymentid 1..3）：天数、价格；屏幕共享流量套餐：MB、价格
	static final int[] g_csDays = {30, 180, 365};
	static final double[] g_csPrice = {6, 30, 50};
	static final int[] g_ssMb = {100, 1024, 10240};
	static final double[] g_ssPrice = {0.5, 5, 45};

	BackendStore() {
		// 礼物价目（与客户端 GiftManager 的编号、价格一致）
		double[] prices = {0.1, 0.2, 2.9, 19.9, 29.9, 5.9, 0.5, 3.9, 9.9, 99.9, 0.5, 0.1, 0.6, 0.1, 0.9, 0.3, 0.3, 0.3,
				0.3, 0.9, 0.9, 1.5, 1.0, 1.5, 1.8, 2.9, 2.6, 10.9, 59.9, 0.1, 0.1, 0.1, 0.1, 0.3, 520, 1314};
		for (int i = 0; i < prices.length; i++)
			m_giftPrices.put(i + 1, prices[i]);
		AddGoods(1, "6", "60通话币", "充值6元");
		AddGoods(2, "30", "300通话币", "充值30元");
		AddGoods(3, "98", "1000通话币", "充值98元，多送20");
		AddGoods(4, "298", "3100通话币", "充值298元，多送120");
		AddCircle("情感倾诉", "说出你的心事，有人愿意倾听");
		AddCircle("音乐达人", "唱歌、乐器、音乐推荐");
		AddCircle("游戏开黑", "找队友一起上分");
		Tip tip = new Tip();
		tip.m_id = 1;
		tip.m_title = "系统公告";
		tip.m_message = "欢迎使用！请文明聊天，遇到骚扰可在对方资料页举报。";
		tip.m_btn = "知道了";
		tip.m_target = "";
		m_tips.add(tip);
		// 默认头像 uploads/1 与客户端内置的几个默认 GIF
		m_files.put("1", Image("png", 0xFFB0B0B0));
		for (String n : new String[]{"520.gif", "get-down.gif", "missile.gif", "nutshell.gif", "Such-grace.gif"})
			m_files.put(n, Image("gif", 0xFFFF6A8A));
	}

	void AddGoods(long id, String money, String title, String intro) {
		Goods g = new Goods();
		g.m_id = id;
		g.m_money = money;
		g.m_title = title;
		g.m_intro = intro;
		m_goods.add(g);
	}

	void AddCircle(String title, String desc) {
		Circle c = new Circle();
		c.m_id = m_circles.size() + 1;
		c.m_title = title;
		c.m_desc = desc;
		m_circles.put(c.m_id, c);
	}

	static byte[] Image(String format, int argb) {
		try {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 64; x++)
				for (int y = 0; y < 64; y++)
					img.setRGB(x, y, argb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, format, out);
			return out.toByteArray();
		} catch (Exception e) {
			return new byte[0];
		}
	}

	long NextId() {
		return ++m_seq;
	}

	/** 保存上传文件，返回 uploads 下的文件名 */
	String SaveFile(String kind, String origName, byte[] data) {
		String ext = "";
		if (origName != null && origName.lastIndexOf('.') > 0)
			ext = origName.substring(origName.lastIndexOf('.')).toLowerCase();
		String name = kind + "_" + NextId() + ext;
		m_files.put(name, data);
		return name;
	}

	User UserByMobile(String mobile) {
		for (User u : m_users.values())
			if (u.m_mobile.equals(mobile))
				return u;
		return null;
	}

	boolean IsOnline(User u) {
		return CallServer.isOnline(String.valueOf(u.m_id)) || System.currentTimeMillis() - u.m_lastActive < 10 * 60 * 1000L;
	}

	int CsDays(User u) {
		long left = u.m_csExpire - System.currentTimeMillis();
		return left <= 0 ? 0 : (int) ((left + g_day - 1) / g_day);
	}

	double GiftPrice(int giftId) {
		Double p = m_giftPrices.get(giftId);
		return p == null ? 0 : p;
	}

	void AddFlow(List<Flow> list, int giftId, int via, long peer, double price) {
		Flow f = new Flow();
		f.m_giftId = giftId;
		f.m_via = via;
		f.m_peer = peer;
		f.m_price = price;
		f.m_time = Now();
		list.add(0, f);
	}

	/** 付款：from 扣款，to 记收入（to 为空时只扣款） */
	void Pay(User from, User to, int giftId, int via, double price) {
		from.m_money = Round(from.m_money - price);
		AddFlow(from.m_spent, giftId, via, to == null ? 0 : to.m_id, price);
		if (to != null) {
			to.m_cash = Round(to.m_cash + price / 2);// 收益按一半计入（与客户端收入列表减半显示一致）
			AddFlow(to.m_income, giftId, via, from.m_id, price);
		}
	}

	static double Round(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	static String MoneyText(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	static String Now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static boolean IsToday(String time) {
		return time != null && time.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
	}

	/** 由 yyyy-MM-dd 生日算年龄与星座；无法解析时为空 */
	static String[] AgeAndSign(String birthday) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(birthday);
			Calendar b = Calendar.getInstance(), now = Calendar.getInstance();
			b.setTime(d);
			int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
			if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR))
				age--;
			int m = b.get(Calendar.MONTH) + 1, day = b.get(Calendar.DAY_OF_MONTH);
			String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
			int[] starts = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
			return new String[]{String.valueOf(Math.max(age, 0)), names[day < starts[m - 1] ? m - 1 : m]};
		} catch (Exception e) {
			return new String[]{"", ""};
		}
	}
}
