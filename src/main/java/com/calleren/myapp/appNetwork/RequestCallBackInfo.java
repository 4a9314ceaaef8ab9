/*
 * Reads the server's JSON reply: its "cmd" field is the command status (-1 if it is missing or the
 * reply is not JSON) and "content" is the payload ("" by default).
 */
package com.calleren.myapp.appNetwork;

import com.platform.codes.network.HttpCallBackInfo;
import com.calleren.myapp.tools.lib.OperateJson;

import org.json.JSONObject;

/**
 * 回调信息
 */
public class RequestCallBackInfo extends HttpCallBackInfo {

    @Override
    public int getServerCmdCode() {
        JSONObject json = getServerJsonInfo();
        if (json != null) {
            return OperateJson.getInt(json, "cmd", -1);
        }
        return -1;
    }

    @Override
    public boolean checkServerCmdStatus() {
        // Only cmd 0 means success, so -1 counts as failure.
        return getServerCmdCode() == 0;
    }

    @Override
    public String getServerContent(){
        JSONObject json = getServerJsonInfo();
        if (json != null) {
            return OperateJson.getString(json, "content","");
        }
        return "";
    }

}
