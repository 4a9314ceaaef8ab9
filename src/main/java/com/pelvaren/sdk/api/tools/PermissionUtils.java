/*
 * Runtime permission helpers for API level 23 and later. requestPermission checks each permission
 * against the application context from ULSService, asks the activity only for those where
 * shouldShowRequestPermissionRationale is false, and sums up the outcome as an int. The two check
 * methods each test a single permission.
 */
package com.pelvaren.sdk.api.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.pelvaren.sdk.api.ULSService;

import java.util.ArrayList;
import java.util.List;

@TargetApi(23)
public class PermissionUtils {
    public static final String PERMISSION_RECORD_AUDIO = "android.permission.RECORD_AUDIO";

    public static final String[] getPermissionList() {
        return new String[]{PERMISSION_RECORD_AUDIO};
    }

    public static int requestPermission(Activity act, int request_code) {
        return requestPermission(act, request_code, null);
    }

    /**
     * Returns 0 when every permission is already granted, 1 when a request went out and no missing
     * permission needs a rationale, and -1 when any missing permission needs one, whether or not a
     * request was also sent. A null or empty list falls back to getPermissionList. For example,
     * with only RECORD_AUDIO missing and no rationale needed, it is requested and the result is 1.
     * Permissions that need a rationale are left out of the request.
     */
    @TargetApi(23)
    public static int requestPermission(Activity act,
                                        int request_code,
                                        String[] _list) {
        boolean userCheck = false;
        String[] list = _list;
        if (list == null || list.length <= 0) {
            list = PermissionUtils.getPermissionList();
        }
        List<String> request_list = new ArrayList<>(list.length);
        for (String per : list) {
            Context ctx = ULSService.getApplicationContext();
            if (ctx.checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
                if (!act.shouldShowRequestPermissionRationale(per)) {
                    request_list.add(per);
                } else {
                    userCheck = true;
                }
            }
        }
        if (request_list.size() > 0) {
            String[] reqeustList = new String[request_list.size()];
            for (int i = 0; i < request_list.size(); i++) {
                reqeustList[i] = request_list.get(i);
            }
            request_list.clear();
            // The user's answer arrives later through the activity's permission-result callback
            // carrying request_code; the return value only reports what was sent.
            act.requestPermissions(reqeustList, request_code);
            if (userCheck) {
                return -1;
            } else {
                return 1;
            }
        } else {
            if (userCheck) {
                return -1;
            }
        }
        // 0 all permission acc
        return 0;
    }

    @TargetApi(23)
    public static boolean checkPermission(String pre) {
        Context ctx = ULSService.getApplicationContext();
        return ctx.checkSelfPermission(pre) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(23)
    public static boolean checkUserRefuse(Activity act, String pre) {
        return act.checkSelfPermission(pre) != PackageManager.PERMISSION_GRANTED &&
                act.shouldShowRequestPermissionRationale(pre);
    }
}
