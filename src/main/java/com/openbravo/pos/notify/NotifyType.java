/*
 * Kinds of notification, each holding the background colour that NotifyWindow paints its label
 * with.
 */
package com.openbravo.pos.notify;

import java.awt.Color;

public enum NotifyType {
	ERROR_NOTIFICATION(new Color(192, 40, 40)),
	SUCCESS_NOTIFICATION(new Color(40, 140, 60)),
	WARNING_NOTIFICATION(new Color(220, 130, 20));

	final Color color;

	NotifyType(Color color) {
		this.color = color;
	}
}
