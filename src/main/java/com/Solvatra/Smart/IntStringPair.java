/*
 * Immutable holder pairing an int with a string, both fixed at construction.
 */
package com.Solvatra.Smart;

public class IntStringPair {
	
	private int number;
	private String text;
	
	public IntStringPair(int number, String text) {
		this.number = number;
		this.text = text;
	}
	
	public int getNumber() {
		return number;
	}
	
	public String getText() {
		return text;
	}
}
