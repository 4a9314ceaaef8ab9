/*
 * Declares an activity that adds nothing to EntityActivity.
 */
package com.calleren.myapp.appUi.activity;

public class UiQuoraDetail extends EntityActivity {

}
