/*
 * Keeps a static roster built from parallel string-array resources and the locally chosen player,
 * MyPlayer, with its cheat-bomb count and item list saved in the "My_Player" preferences under
 * keys suffixed with the player id. Constructing Players stores the context and rebuilds the
 * roster, and the static lookups rely on that having happened since they use mPlayers and
 * mContext. It also reads any player's saved fight record from the same preferences file and keys
 * Player uses, to count wins without loading that Player.
 */
package com.velleren.shakefighter;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class Players {
	private static final String FightPreferenceName = "Player_FightHistory";
	private static final String FightPreferencePlayerKey = "PID";
	
	private static final String MyPlayerPreferenceName = "My_Player";
	private static final String MyPlayerIdPreferenceKey = "Id";
	private static final String MyPlayerBombPreferenceKey = "Bomb";
	private static final String MyPlayerItemPreferenceKey = "Item";
	
	private static ArrayList<Player> mPlayers = null;
	private static String[] playerIds;
	private static String[] playerNames;
	private static String[] playerRanks;
	private static String[] playerAges;
	private static String[] playerOccupancies;
	
	private static Context mContext = null;
	
	private static int myPlayerId = 0;
	public static Player MyPlayer = null;
	
	public Players(Context context){
		mContext = context;
		
		initPlayers();
	}
	
	private static void initPlayers(){
		Player player;
		int playerCount;
		
		// Each construction replaces every Player object, so MyPlayer is re-resolved by
		// loadMyPlayer at the end.
		if(mPlayers == null){
			mPlayers = new ArrayList<Player>();
		}else{
			mPlayers.clear();
		}
		
		playerIds = mContext.getResources().getStringArray(R.array.player_ids);
		playerNames = mContext.getResources().getStringArray(R.array.player_names);
		playerRanks = mContext.getResources().getStringArray(R.array.player_ranks);
		playerAges = mContext.getResources().getStringArray(R.array.player_ages);
		playerOccupancies = mContext.getResources().getStringArray(R.array.player_occupancies);
		
		playerCount = playerIds.length;
		
		for(int i=0; i<playerCount; i++){
			// The five arrays are matched by index; each needs at least playerIds.length entries,
			// and ids and ranks must parse as integers.
			player = new Player(Integer.parseInt(playerIds[i]), playerNames[i], Integer.parseInt(playerRanks[i]), playerAges[i], playerOccupancies[i]);
			mPlayers.add(player);
		}
		
		loadMyPlayer(mContext);
	}
	
	public static ArrayList<Player> getPlayers(){
		if(mPlayers == null){
			initPlayers();
		}
		
		return mPlayers;
	}
	
	public static Player getPlayerById(int id){
		Player ret = null;
		
		for(Player player: mPlayers){
			if(player.Id == id){
				ret = player;
				break;
			}
		}
		
		return ret;
	}
	
	public static Player getPlayerByName(String name){
		Player ret = null;
		
		for(Player player: mPlayers){
			// Reference equality lets a null name match a player whose Name is null.
			if(player.Name == name || (name != null && name.equals(player.Name))){
				ret = player;
				break;
			}
		}
		
		return ret;
	}
	
	public static void loadMyPlayer(Context context){
		SharedPreferences sp = context.getSharedPreferences(MyPlayerPreferenceName, context.MODE_PRIVATE);
		
		// With no saved id this is 0, which must match a roster id, since MyPlayer is dereferenced
		// just below.
		myPlayerId = (int) sp.getLong(MyPlayerIdPreferenceKey, 0);
		MyPlayer = getPlayerById(myPlayerId);
		
		int bomb = (int) sp.getLong(MyPlayerBombPreferenceKey + String.valueOf(myPlayerId), 10); // default value is 10
		MyPlayer.CheatBomb = bomb;
		MyPlayer.Items = getMyPlayerItems(context, myPlayerId);
	}
	
	public static void setMyPlayer(Context context, int playerId){
		myPlayerId = playerId;
		
		SharedPreferences sp = context.getSharedPreferences(MyPlayerPreferenceName, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(MyPlayerIdPreferenceKey, playerId);
		editor.commit();
		
		// Reloading makes MyPlayer, its bombs and its items switch to the new player's saved
		// values.
		loadMyPlayer(context);
	}
	
	public static int getMyPlayerCheatBomb(Context context, int playerId){
		SharedPreferences sp = context.getSharedPreferences(MyPlayerPreferenceName, context.MODE_PRIVATE);
		int bomb = (int) sp.getLong(MyPlayerBombPreferenceKey + String.valueOf(playerId), 10);
		// Writes into MyPlayer even when playerId names another player.
		MyPlayer.CheatBomb = bomb;
		return bomb;
	}
	
	public static void saveMyPlayerCheatBomb(Context context, int playerId, int bomb) {
		MyPlayer.CheatBomb = bomb;
		
		SharedPreferences sp = context.getSharedPreferences(MyPlayerPreferenceName, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(MyPlayerBombPreferenceKey + String.valueOf(playerId), bomb);
		editor.commit();
	}
	
	public static String[] getMyPlayerItems(Context context, int playerId){
		SharedPreferences sp = context.getSharedPreferences(MyPlayerPreferenceName, context.MODE_PRIVATE);
		// Unsaved players get intMyPlayerItems' default.
		String[] ret = sp.getString(MyPlayerItemPreferenceKey + String.valueOf(playerId), intMyPlayerItems()).split(",");
		return ret;
	}
	
	// default item list: 40 entries of "0"
	public static String intMyPlayerItems(){
		String ret = "";
		
		for(int i=0; i<40; i++){
			// A comma goes only before later entries, so three passes give "0,0,0".
			if(ret.length()>0){
				ret += ",";
			}
			ret += "0";
		}
		
		return ret;
	}
	
	public static void saveMyPlayerItems(Context context, int playerId, String[] items){
		MyPlayer.Items = items;
		
		SharedPreferences sp = context.getSharedPreferences(MyPlayerPreferenceName, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(MyPlayerItemPreferenceKey + String.valueOf(playerId), itemsToString(items));
		editor.commit();
	}
	
	/**
	 * Joins with commas as the inverse of the split in getMyPlayerItems; {"1","0","2"} becomes
	 * "1,0,2", and an empty array gives "".
	 */
	public static String itemsToString(String[] items){
		String ret = "";
		
		for(int i=0; i<items.length; i++){
			if(ret.length()>0){
				ret += ",";
			}
			ret += items[i];
		}
		
		return ret;
	}
	
	public static FightHistory getPlayerFightHistory(Context context, int playerId){
		FightHistory fh;
		String myHistory;
		SharedPreferences sp;
		
		sp = context.getSharedPreferences(FightPreferenceName, context.MODE_PRIVATE);
		myHistory = sp.getString(FightPreferencePlayerKey + String.valueOf(playerId), "");
		
		if(myHistory.length() < 1){ // no history
			// Unlike Player.loadFightHistory, nothing default is written when the record is
			// missing.
			return null;
		}else{
			fh = new FightHistory(playerId);
			
			// each score is "p1Id,p2Id,p1Score,p2Score" separated by "-"
			String[] myHistories = myHistory.split("-");
			
			for(String s: myHistories){
				String[] myScore = s.split(",");
				FightScore fs = new FightScore(myScore[0], myScore[1], myScore[2], myScore[3]);
				fh.getScores().add(fs);
			}
		}
		
		return fh;
	}
	
	public static int getPlayerFightWins(Context context, int playerId){
		int ret = 0;
		FightHistory fh = getPlayerFightHistory(context, playerId);
		
		if(fh != null){
			for(FightScore fs: fh.getScores()){
				// Ties and losses are not counted; scores 3-1, 0-0 and 1-2 give 1, and a missing
				// record gives 0.
				if(fs.Player1Score > fs.Player2Score){
					ret++;
				}
			}
		}
		
		return ret;
	}

}
