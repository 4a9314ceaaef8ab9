package com.calleren.myapp.appUi.activity;

/**
 * 忘记密码
 */
public class UiForgetPwd extends EntityActivity {
}
