// 替身：libenginlib 中 DataTransCode 的 native 方法（Robolectric 影子类，在 robolectric.properties 中登记）。
// 在 Java 里做实际的工作：CustEncryptData(data,key) 由 CustCipher 完成（后台替身用同一类解密）；
// 屏幕共享的环形缓冲（按序号排序收到的帧）。EncryptData 在程序里没有调用方，不设。
package com.calleren.myapp.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

@Implements(DataTransCode.class)
public class ShadowDataTransCode {

	@Implementation
	protected String CustEncryptData(String data, String key) {
		return CustCipher.Encrypt(data, key);
	}

	// ---------------------------------------------------------------- 环形缓冲（屏幕共享）
	// 每帧前的 16 字节头（大端）：数据长度、类型（1 视频 2 音频）、序号（1..1024 循环）、模式（1 原样显示）
	static final int HeaderLength = 16;
	static final int SerialRound = 1024;
	static final int ModePlain = 1;

	static class Ring {
		final int m_size;
		int m_used = 0;
		int m_next = -1;// 下一个应取出的序号，-1 为还没有收到数据
		int m_mode = 0;
		final Map<Integer, byte[]> m_entries = new HashMap<>();

		Ring(int size) {
			m_size = size;
		}

		// 下一个取出的序号：应到的那个；缺了就取在它之后最近的一个
		int NextSerial() {
			if (m_entries.isEmpty())
				return -1;
			if (m_entries.containsKey(m_next))
				return m_next;
			int best = -1, bestDist = Integer.MAX_VALUE;
			for (int s : m_entries.keySet()) {
				int d = Math.floorMod(s - m_next, SerialRound);
				if (d < bestDist) {
					bestDist = d;
					best = s;
				}
			}
			return best;
		}
	}

	static final Map<Long, Ring> g_rings = new HashMap<>();
	static long g_lastHandle = 0;

	static Ring GetRing(long ringhand) {
		synchronized (g_rings) {
			return g_rings.get(ringhand);
		}
	}

	@Implementation
	protected long RingBufferInit(int RingSize) {
		synchronized (g_rings) {
			g_rings.put(++g_lastHandle, new Ring(RingSize));
			return g_lastHandle;
		}
	}

	@Implementation
	protected boolean RingBufferFree(long ringhand) {
		synchronized (g_rings) {
			return g_rings.remove(ringhand) != null;
		}
	}

	@Implementation
	protected boolean RingBufferReset(long ringhand) {
		Ring r = GetRing(ringhand);
		if (r == null)
			return false;
		synchronized (r) {
			r.m_entries.clear();
			r.m_used = 0;
			r.m_next = -1;
			r.m_mode = 0;
		}
		return true;
	}

	/** 帧头；发送端没有缓冲（句柄 0）也可以构造 */
	@Implementation
	protected byte[] RingBufferFormHTHeader(long ringhand, int userId, int softwndId, int v) {
		return ByteBuffer.allocate(HeaderLength).putInt(userId).putInt(softwndId).putInt(v).putInt(ModePlain).array();
	}

	/** 放入一帧（头 + 数据）；返回放入的字节数，缓冲满时丢弃返回 0，无效返回 -1 */
	@Implementation
	protected int RingBufferPut(long ringhand, byte[] data, int SetLength) {
		Ring r = GetRing(ringhand);
		if (r == null || data == null || SetLength < HeaderLength || SetLength > data.length)
			return -1;
		ByteBuffer head = ByteBuffer.wrap(data, 0, HeaderLength);
		head.getInt();
		head.getInt();
		int serial = Math.floorMod(head.getInt(), SerialRound);
		int mode = head.getInt();
		synchronized (r) {
			byte[] old = r.m_entries.get(serial);
			int used = r.m_used - (old == null ? 0 : old.length);
			if (used + SetLength > r.m_size)
				return 0;
			byte[] entry = new byte[SetLength];
			System.arraycopy(data, 0, entry, 0, SetLength);
			r.m_entries.put(serial, entry);
			r.m_used = used + SetLength;
			r.m_mode = mode;
			if (r.m_next < 0)
				r.m_next = serial;
		}
		return SetLength;
	}

	/** 下一个要取出的帧的类型；没有帧时为 0 */
	@Implementation
	protected int RingBufferGetDataType(long ringhand) {
		Ring r = GetRing(ringhand);
		if (r == null)
			return 0;
		synchronized (r) {
			int s = r.NextSerial();
			return s < 0 ? 0 : ByteBuffer.wrap(r.m_entries.get(s)).getInt(4);
		}
	}

	/** 最近收到的帧头里的模式；还没有收到时为 0 */
	@Implementation
	protected int RingBufferGetMode(long ringhand) {
		Ring r = GetRing(ringhand);
		if (r == null)
			return 0;
		synchronized (r) {
			return r.m_mode;
		}
	}

	/** 按序号取出下一帧（头 + 数据）；没有时为 null */
	@Implementation
	protected byte[] RingBufferGet(long ringhand) {
		Ring r = GetRing(ringhand);
		if (r == null)
			return null;
		synchronized (r) {
			int s = r.NextSerial();
			if (s < 0)
				return null;
			byte[] entry = r.m_entries.remove(s);
			r.m_used -= entry.length;
			r.m_next = (s + 1) % SerialRound;
			return entry;
		}
	}
}
