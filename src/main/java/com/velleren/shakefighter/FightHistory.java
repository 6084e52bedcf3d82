/*
 * Keeps one player's zero-initialized score records against every other id below count, and
 * flattens them to text. The one-argument constructor leaves the list empty until initHistory
 * runs.
 */
package com.velleren.shakefighter;

import java.util.ArrayList;

class FightHistory {
	private ArrayList<FightScore> mFightScores = null;
	private int mId = -1;
	
	public FightHistory(int id) {
		mId = id;
		mFightScores = new ArrayList<FightScore>();
	}
	public FightHistory(int id, int count) {
		mId = id;
		initHistory(count);
	}

	/**
	 * Example: id 1 and count 4 give entries against ids 0, 2 and 3.
	 */
	public void initHistory(int count) {
		if (mFightScores == null)
			mFightScores = new ArrayList<FightScore>();
		else
			mFightScores.clear();
		
		for (int i = 0; i < count; ++i) {
			if (i != mId) {
				FightScore fs = new FightScore(mId, i, 0, 0);
				mFightScores.add(fs);
			}
		}
	}
	
	public ArrayList<FightScore> getScores() {
		return mFightScores;
	}
	
	public int getId() {
		return mId;
	}
	
	/**
	 * Fields are separated by commas and entries by "-", giving 1,0,0,0-1,2,0,0-1,3,0,0 for that
	 * example.
	 */
	public String toString() {
		StringBuilder ret = new StringBuilder();
		for (FightScore fs : mFightScores) {
			if (ret.length() > 0)
				ret.append("-");
			ret.append(String.valueOf(fs.Player1Id) + ",");
			ret.append(String.valueOf(fs.Player2Id) + ",");
			ret.append(String.valueOf(fs.Player1Score) + ",");
			ret.append(String.valueOf(fs.Player2Score));
		}
		
		return ret.toString();
	}
}
