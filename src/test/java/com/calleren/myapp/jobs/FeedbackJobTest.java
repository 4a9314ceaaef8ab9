/*
 * Submits feedback text and a QQ number from the more tab and waits until the backend holds
 * exactly one feedback.
 */
package com.calleren.myapp.jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.AppJob;
import standin.backend.Store;

/** 意见反馈：填内容与 QQ，提交后服务器收到反馈 */
public class FeedbackJobTest extends AppJob {
	@Test
	public void sendFeedback() throws Exception {
		registerFromStart("13900100091", "abc123", "反馈");
		host.tap("widgettview_tabbuttombar_bottom_more").tap("意见反馈");
		host.type("user_feedback_body", "通话声音有点小").type("user_feedback_qq", "12345").tap("setting_child_ok");
		assertTrue(host.screen(), host.waitUntil(() -> Store.Feedbacks() == 1, 30000));
	}
}
