/*
 * Declares an activity on EntityActivity that adds no members.
 */
package com.calleren.myapp.appUi.activity;

public class UiCircleRoom extends EntityActivity {
}
