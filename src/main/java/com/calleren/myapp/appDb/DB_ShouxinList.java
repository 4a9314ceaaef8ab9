/*
 * Defines a serializable gift record whose id, price, payment mode and user id start at zero.
 */
package com.calleren.myapp.appDb;

import java.io.Serializable;

public class DB_ShouxinList{
	
	public static class GiftItem implements Serializable
	{	
		public long id = 0;
		public Float price = (float)0.0; // 价格
		public String name;
		public String time;
		public int via = 0; // 支付方式
		public int userId = 0;
	}

}
