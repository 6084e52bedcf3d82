/*
 * Holds two player ids (default -1) and their scores (default 0); the String constructor parses
 * each value with Integer.parseInt, which throws NumberFormatException on non-numeric text.
 */
package com.velleren.shakefighter;

class FightScore {
	public FightScore() {}
	public FightScore(int pl1Id, int pl2Id, int pl1Score, int pl2Score) {
		this.Player1Id = pl1Id;
		this.Player2Id = pl2Id;
		this.Player1Score = pl1Score;
		this.Player2Score = pl2Score;
	}
	public FightScore(String pl1Id, String pl2Id, String pl1Score, String pl2Score) {
		this.Player1Id = Integer.parseInt(pl1Id);
		this.Player2Id = Integer.parseInt(pl2Id);
		this.Player1Score = Integer.parseInt(pl1Score);
		this.Player2Score = Integer.parseInt(pl2Score);
	}
	public int Player1Id = -1;
	public int Player2Id  = -1;
	public int Player1Score  = 0;
	public int Player2Score  = 0;
}
