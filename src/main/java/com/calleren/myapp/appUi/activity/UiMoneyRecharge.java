/*
 * Recharge screen with no members of its own; all behavior comes from EntityActivity.
 */
package com.calleren.myapp.appUi.activity;

public class UiMoneyRecharge extends EntityActivity{

}
