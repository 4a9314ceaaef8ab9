/*
 * Declares an activity whose behaviour comes wholly from EntityActivity.
 */
package com.calleren.myapp.appUi.activity;

public class UiShowImage extends EntityActivity{

}
