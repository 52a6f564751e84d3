/*
 * Where a notification window appears: the bottom-right corner of the usable screen, or centred.
 */
package com.openbravo.pos.notify;

public enum NPosition {
	BOTTOM_RIGHT, CENTER
}
