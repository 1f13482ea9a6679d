/*
 * Six plain modes without fields; DEFAULT comes first, with ordinal 0.
 */
package com.taldelor.api;

public enum WhineMode {
	DEFAULT, FATHER_CHRISTMAS, OPTIMUS, DOLPHINE, BABY, SUBWOOFER
}
