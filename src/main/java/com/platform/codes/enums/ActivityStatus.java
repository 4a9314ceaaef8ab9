package com.platform.codes.enums;

/**
 * Activity 与 SuperView 的生命周期状态
 */
public enum ActivityStatus {
	Create, Runing, Paused, Stoped, Finish, Killed
}
