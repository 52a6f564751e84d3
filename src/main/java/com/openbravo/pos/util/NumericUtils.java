package com.openbravo.pos.util;

public class NumericUtils {

	// Arrondi à l'entier le plus proche : 0.29 * 100 = 28.999... donne 29.
	public static double round(double value) {
		return Math.round(value);
	}
}
