/*
 * Gender constants, each holding the integer code that value() returns.
 */
package com.taldelor.api;

public enum TaldelorUserGender {
	Femal(0), Male(1), NotSet(2), SEX_IGNORE(-1);

	private int _value;

	TaldelorUserGender(int value) {
		_value = value;
	}

	public int value() {
		return _value;
	}
}
