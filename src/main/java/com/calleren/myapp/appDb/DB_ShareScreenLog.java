/*
 * Holds a serializable log record with avatar, date, counterpart and credit.
 */
package com.calleren.myapp.appDb;

import java.io.Serializable;

public class DB_ShareScreenLog {
	public static class SSLogItem implements Serializable {
		public String avatar;
		public String date;
		public int counterpart = 0; // 交易对象者
		public int credit;
	}
}
