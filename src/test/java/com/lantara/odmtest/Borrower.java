/*
 * Immutable bean with an age and a score, passed as ApprovalRules' "borrower" input.
 */
package com.lantara.odmtest;

public class Borrower {
	private final int age;
	private final int score;

	public Borrower(int age, int score) {
		this.age = age;
		this.score = score;
	}

	public int getAge() {
		return age;
	}

	public int getScore() {
		return score;
	}
}
