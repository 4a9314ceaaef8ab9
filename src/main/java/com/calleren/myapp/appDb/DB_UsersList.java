/*
 * Serializable data holders for user list entries, with no database access. UsersListItem links a
 * user to the signature and avatar holder classes declared in DB_UserSign and DB_UserHeader.
 */
package com.calleren.myapp.appDb;

import java.io.Serializable;
import java.util.Date;

public class DB_UsersList {

    //*********************************************  按行项关联各个字段值**************************************************
    public static class UsersCircleItem implements Serializable {
        public long id;//圈友ID
        public String title;//圈子名称
        /**
         * Starts at 0 from the constructor; the comment describes it as the last time the user was
         * called.
         */
        public long calltime;//被呼最后时间

        public UsersCircleItem() {
            this.id = 0L;
            this.calltime = 0L;
        }
    }

    public static class UsersListItem implements Serializable {
        public long ylId;//愉聊ID
        public String m_userName;//用户名
        public String mUserNickname;//昵称
        public boolean m_ShieldState;//是否屏蔽用户
        public String userBirthday;//生日
        public String userAge;//年龄
        public String userConstellation;//星座
        public String userCity;//城市
        public int userSex;//0:女,1:男
        public int userType;//用户类型(0:注册用户,1:定制用户)
        /**
         * Not set by the constructor, so it stays null until filled.
         */
        public Date m_lastOnlineTime;
        /**
         * Both linked holders start null, so readers must check before use.
         */
        public DB_UserSign.UserSignInfo m_SignInfo;//签名信息
        public DB_UserHeader.UserHeaderInfo headerInfo;
        public String mCharge = "";//积分
        //两两呼我率(value/millsSecond)
        public double mAccRate;//理论2(价格最低)、阳光2(价格居中)、高峰2(最贵)
        public double mCmpRate;//理论会面2(价格最低)、阳光会面2(价格居中)、高峰会面2(最贵)
        public double mCmmRate;//理论连麦2(价格最低)、阳光连麦2(价格居中)、高峰连麦2(最贵)

        //用户属性初始化
        public UsersListItem() {
            this.ylId = 0L;
            this.m_ShieldState = false;
            this.m_SignInfo = null;
            this.headerInfo = null;
            this.mCharge = "";
            this.mAccRate = 0.00;
            this.mCmpRate = 0.00;
            this.mCmmRate = 0.00;
        }
    }

}
