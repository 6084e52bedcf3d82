/*
 * Holds one fighter's profile and that fighter's fight record, a FightHistory of FightScore
 * entries that the methods read with Player1 as this player and Player2 as an opponent. History is
 * null until loadFightHistory runs, so it must be called before the query and save methods, which
 * all iterate History.getScores(). The record is stored in the "Player_FightHistory" preferences
 * under the key "PID" plus Id, which Players.getPlayerFightHistory also reads.
 */
package com.velleren.shakefighter;

import android.content.Context;
import android.content.SharedPreferences;

class Player {
	public int Id = -1;
	public String Name = "";
	public int Rank = -1;
	public String Age = "";
	public String Occupancy = "";
	public FightHistory History = null;
	public int CheatBomb = 0;
	public String[] Items = null;
	public int HandFigure = 0;
	
	private final String FightPreferenceName = "Player_FightHistory";
	private final String FightPreferencePlayerKey = "PID";
	
	public Player(){
	}
	
	public Player(int id, String name, int rank, String age, String occupancy){
		Id = id;
		Name = name;
		Rank = rank;
		Age = age;
		Occupancy = occupancy;
	}
	
	// to determine the id of the player who can fight
	// from players' fight scores, finds the first score equal to each other
	//		-> the player2 in the score is the opponent to fight
	public int getNextFightPlayerId(){
		int ret = 0;
		
		// Returns 0 if no tie exists. Example: scores (vs 2: 3-1) and (vs 3: 0-0) give 3.
		for(FightScore fsc: History.getScores()){
			if(fsc.Player1Score == fsc.Player2Score){
				ret = fsc.Player2Id;
				break;
			}
		}
		
		return ret;
	}
	
	// to determine the id of the player who can fight
	// from players' fight scores, finds the first score equal to each other OR where player1 is behind
	public FightScore getNextFightPlayerScores(){
		FightScore ret = null;
		
		for(FightScore fsc: History.getScores()){
			// Returns null only when this player leads every opponent; list order decides among
			// several matches.
			if(fsc.Player1Score == fsc.Player2Score || fsc.Player1Score < fsc.Player2Score){
				ret = fsc;
				break;
			}
		}
		
		return ret;
	}
	
	public String getTwoPlayersScoreString(int myPlayerId, int yourPlayerId) {
		// Returned when no entry pairs these two ids in this order.
		String ret = "0 - 0";
		
		for(FightScore fsc: History.getScores()){
			if(fsc.Player1Id == myPlayerId && fsc.Player2Id == yourPlayerId){
				ret = String.valueOf(fsc.Player1Score) + " - " + String.valueOf(fsc.Player2Score);
				break;
			}
		}
		
		return ret;
	}
	
	public FightScore getFightPlayerScoresById(int playerId) {
		FightScore ret = null;
		
		for(FightScore fsc: History.getScores()){
			// Matches on the opponent side only; returns null when that opponent has no entry.
			if(fsc.Player2Id == playerId){
				ret = fsc;
				break;
			}
		}
		
		return ret;
	}
	
	public void loadFightHistory(Context context, int totalPlayerCount){
		if(History == null){
			History = new FightHistory(Id, totalPlayerCount);
		}else{
			// Clearing before replacement means a reused History keeps no stale scores if Id is
			// unchanged.
			History.getScores().clear();
			if(History.getId() != Id){
				History = new FightHistory(Id, totalPlayerCount);
			}
		}
		
		SharedPreferences sp = context.getSharedPreferences(FightPreferenceName, context.MODE_PRIVATE);
		
		String myHistory = sp.getString(FightPreferencePlayerKey + String.valueOf(Id), "");
		
		if(myHistory.length() < 1){ // no history
			// Nothing is stored, so this writes the constructor-built history, but only if it has
			// at least one score.
			saveFightHistoryAll(context, null);
			History.toString();
		}else{
			// Drops whatever the FightHistory constructor added, so only stored entries remain.
			History.getScores().clear();
			
			// each score is "p1Id,p2Id,p1Score,p2Score" separated by "-"
			String[] myHistories = myHistory.split("-");
			
			for(String s: myHistories){
				String[] myScore = s.split(",");
				// Each entry needs at least four comma fields or indexing fails; "1,2,3,1-1,3,0,0"
				// yields two scores.
				FightScore fs = new FightScore(myScore[0], myScore[1], myScore[2], myScore[3]);
				History.getScores().add(fs);
			}
			
		}
	}
	
	public void saveFightHistoryAll(Context context, String historyString){
		// With no scores nothing is written, even when historyString is given.
		if(History.getScores().size()<1){
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(FightPreferenceName, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if(historyString != null)
			editor.putString(FightPreferencePlayerKey + String.valueOf(Id), historyString);
		else{
			String myHistory = History.toString();
			editor.putString(FightPreferencePlayerKey + String.valueOf(Id), myHistory);
		}
		// commit writes synchronously, so the stored value is current once this returns.
		editor.commit();
	}
	
	
	public void saveFightHistory(Context context, int opponentId, int myScore, int opponentScore){
		for(FightScore fs: History.getScores()){
			// Only the first entry for the opponent is updated; if none exists the list is
			// unchanged but still saved.
			if(fs.Player2Id == opponentId){
				fs.Player1Score = myScore;
				fs.Player2Score = opponentScore;
				break;
			}
		}
		
		saveFightHistoryAll(context, null);
	}
}
