package com.openbravo.pos.forms;

import java.util.ResourceBundle;

public class AppLocal {

	// Le module Clover est activé par l'appelant, sans réglage.
	public static boolean MODULE_CLOVER = false;

	private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("pos_messages");

	public static String getIntString(String key) {
		return MESSAGES.getString(key);
	}
}
