/*
 * Serializable data holders for groups and their members, with no database access. GroupItem
 * carries a list of GroupMem entries.
 */
package com.calleren.myapp.appDb;

import java.io.Serializable;
import java.util.ArrayList;

public class DB_UsersGroupList {

    //*********************************************  按行项关联各个字段值**************************************************
    /**
     * 详情---圈子成员
     */
    public static class GroupMem implements Serializable {
        public long userId;//用户ID
        public String name;//昵称
        public String sign;//签名
        public String avatar;//头像
        public int sex;//0:女,1:男
    }

    /**
     * 详情---圈子列表
     */
    public static class GroupItem implements Serializable {
        public long circleId;//圈子ID
        public String title;//圈子名称
        public String description;//圈子简介
        public long userNo;//圈子成员数
        public long callNo;//圈子呼我数
        public String lastQuora;//圈子最新对答
        public long quoraNo;//对答数
        /**
         * Values per the comment: 0 normal, 1 frozen, -1 deleted; the constructor starts it at 0.
         */
        public int status;//圈子状态(0:正常,1:冻结,-1:删除)
        public int heat;//圈子热度
        /**
         * Left null by the constructor, as are title, description and lastQuora, so readers must
         * check for null.
         */
        public ArrayList<GroupMem> members;

        /**
         * Sets the same zeros Java already gives these fields; no reference field is set.
         */
        public GroupItem() {//定义变量完整的初始化
            this.circleId = 0L;
            this.userNo = 0L;
            this.callNo = 0L;
            this.quoraNo = 0L;
            this.status = 0;
            this.heat = 0;
        }
    }

}
