/*
 * Declares an activity that adds nothing to EntityActivity and inherits all of its behavior.
 */
package com.calleren.myapp.appUi.activity;

public class UiShowAccoutInfo extends EntityActivity {

}
