/*
 * An empty activity type whose behaviour all comes from EntityActivity.
 */
package com.calleren.myapp.appUi.activity;

public class UiCreateInvitation extends EntityActivity {
}
