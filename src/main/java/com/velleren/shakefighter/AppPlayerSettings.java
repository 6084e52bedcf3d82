/*
 * Shows a grid of fighters with their win counts and a detail panel for one of them, and lets the
 * user choose which fighter is theirs. onCreate wires the views, fills the panel with the user's
 * current player through loadPlayers, then builds the grid. Tapping a tile shows that fighter, and
 * the set button stores it as the user's player and rebuilds the grid so its badges refresh.
 * Player data lives in the static Players and AppShared state, and grid positions serve both as
 * player ids and as indices into AppShared.AppPlayersImage. The ad area starts with a fallback
 * view and is handed to AdMobListener when ads are enabled.
 */
package com.velleren.shakefighter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppPlayerSettings extends Activity {
	
	private Resources mRes;
	private View myAdView;
	private TextView txtName, txtAge, txtOccupancy, txtRank, txtvwLink;
	private ImageView imgPlayer, imgCheck; 
	private GridView gridview;
	private ImageButton btnSetPlayer, btnHome, btnLink;
	/**
	 * The fighter currently shown in the detail panel; the set button saves this one, which is not
	 * necessarily the user's own.
	 */
	private Player mPlayer = null;
	private LinearLayout adLayout;
	private AdMobListener mAdListener;
	private Display display;
	private int ColorDG, ColorWh;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.appplayersettings);
	    
	    display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    
	    mRes = getResources();
		ColorDG = mRes.getColor(R.color.dark_gray);
		ColorWh = mRes.getColor(R.color.white);
	    
	    btnHome = (ImageButton) findViewById(R.id.btnPlayerSettingsHome);
	    btnHome.setOnClickListener(btnHomeListener);
	    
	    imgPlayer = (ImageView) findViewById(R.id.imgSettingsPlayer);
	    txtName = (TextView) findViewById(R.id.txtSettingsPlayerName);
	    txtAge = (TextView) findViewById(R.id.txtSettingsPlayerAge);
    	txtRank = (TextView) findViewById(R.id.txtSettingsPlayerRank);
	    txtOccupancy = (TextView) findViewById(R.id.txtSettingsPlayerOccupancy);
	    imgCheck = (ImageView) findViewById(R.id.imgCheck);
	    
	    btnSetPlayer = (ImageButton) findViewById(R.id.btnSetPlayer);
	    btnSetPlayer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {				
				// mPlayer is whichever fighter was last shown, so this stores that choice;
				// loadPlayers then resets the panel to the saved player and a new adapter redraws
				// every tile's badges.
				Players.setMyPlayer(AppPlayerSettings.this, mPlayer.Id);
				loadPlayers();
				gridview.setAdapter(new PlayersListAdapter(AppPlayerSettings.this));
			}
	    });
	    
	    // Runs before the grid is looked up because it only touches the detail views found above.
	    loadPlayers();
	    
	    gridview = (GridView) findViewById(R.id.gridPlayersList);
	    gridview.setAdapter(new PlayersListAdapter(this));
	    // In landscape, screens wider than 480 pixels get a fixed three columns (800 gives 3),
	    // while 480 or narrower lets the grid fit as many as it can; portrait keeps the layout's
	    // own setting.
	    if(this.getResources().getConfiguration().orientation == 
	    		Configuration.ORIENTATION_LANDSCAPE) {
	    	if(display.getWidth() > 480)
	    		gridview.setNumColumns(3);
	    	else
	    		gridview.setNumColumns(GridView.AUTO_FIT);
	    }
	    
	    
	    gridview.setOnItemClickListener(new OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View v,
	                int position, long id) {
	        	// The position is passed as a player id, which relies on the grid order matching
	        	// player ids.
	        	setPlayerInfo(position);
	        }
	    });
	    
	    adLayout = (LinearLayout) findViewById(R.id.layoutAdPlayerSettings);
	    // Must run after adLayout is found, since it adds the fallback view there; that child is
	    // what AdMobListener keeps when a request fails.
	    initMyAdView();
	    // mAdListener is only created here, under the same flag that onRestart checks before using
	    // it.
	    if(AppShared.ShowAdView) {
			mAdListener = new AdMobListener(this, adLayout, myAdView);
	        mAdListener.NewAdRequest();
	    }
	    
	}
	
	private void initMyAdView()
	{
		// Inflated without a parent, so fill-parent params are set explicitly before it is added
		// to adLayout.
		myAdView = getLayoutInflater().inflate(R.layout.myad, null, false);
		LayoutParams lp = new LayoutParams(
			    LayoutParams.FILL_PARENT,
			    LayoutParams.FILL_PARENT);
			myAdView.setLayoutParams(lp);
		txtvwLink = (TextView) myAdView.findViewById(R.id.textViewLinkToApps);    
	    // The text and the image in the fallback view share one click handler.
	    txtvwLink.setOnClickListener(appLinkListener);
	    btnLink = (ImageButton) myAdView.findViewById(R.id.imgbtnLinkToApps);
	    btnLink.setOnClickListener(appLinkListener);
	    adLayout.addView(myAdView);
	    
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onRestart()
	{
		// Requests a fresh ad each time the activity returns from being stopped.
		if(AppShared.ShowAdView) {
			mAdListener.NewAdRequest();
		}
		super.onRestart();
	}
	
	/**
	 * Does not call the superclass finish; it opens the splash activity instead, and any error
	 * while starting it is only printed.
	 */
	public void finish()
	{
		try
		{
			Intent myIntent = new
					 Intent(getApplicationContext(), AppSplash.class);
			startActivity(myIntent);
			
		} catch (Throwable e) {
			
			e.printStackTrace();
		}
	}
	
	private void loadPlayers() {
		// The shared Players instance is built on first use and then kept for later calls.
		if(AppShared.AppPlayers == null) {
		 	AppShared.AppPlayers = new Players(this);
		}
	    // Shows the user's own player and makes it current, then loads its fight history, passing
	    // the total number of players.
	    setPlayerInfo(Players.MyPlayer.Id);
	    mPlayer = Players.getPlayerById(Players.MyPlayer.Id);
	    mPlayer.loadFightHistory(this, Players.getPlayers().size());
	}
	
	private void setPlayerInfo(int playerId) {
		// If no player matches, mPlayer becomes null and the panel keeps its previous content.
		mPlayer = Players.getPlayerById(playerId);
		if(mPlayer != null) {
			// playerId also indexes the image array, so it must be within its bounds.
			imgPlayer.setBackgroundResource(AppShared.AppPlayersImage[playerId]);
			txtName.setText(mPlayer.Name);
			txtAge.setText("Age: " + mPlayer.Age);
			txtOccupancy.setText(mPlayer.Occupancy);
			if(playerId == Players.MyPlayer.Id) 
				imgCheck.setVisibility(ImageView.VISIBLE);
			else
				imgCheck.setVisibility(ImageView.INVISIBLE);
		}
	}

	
	/**
	 * Image-only adapter with one tile per entry in AppShared.AppPlayersImage; getItem and
	 * getItemId return placeholders.
	 */
	public class PlayersImageAdapter extends BaseAdapter {
	        private Context mContext;

	        public PlayersImageAdapter(Context c) {
	            mContext = c;
	        }

	        public int getCount() {
	            return AppShared.AppPlayersImage.length;
	        }

	        public Object getItem(int position) {
	            return null;
	        }

	        public long getItemId(int position) {
	            return 0;
	        }

	        public View getView(int position, View convertView, ViewGroup parent) {
	            ImageView imageView;
	            // New tiles get their size and styling once; recycled ones only get a new image.
	            if (convertView == null) {  // if it's not recycled, initialize some attributes
	                imageView = new ImageView(mContext);
	                LayoutParams params = null; 
	                // Tiles are 85 pixels square on landscape screens wider than 480 and 75 on
	                // narrower landscape screens; in portrait params stays null.
	                if(AppPlayerSettings.this.getResources().getConfiguration().orientation == 
	                		Configuration.ORIENTATION_LANDSCAPE) {
	                	if(display.getWidth() > 480)
	                		params = new GridView.LayoutParams(85, 85);
	                	else
	                		params = new GridView.LayoutParams(75, 75);
	                	
	                }
	                imageView.setLayoutParams(params);
	                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	                imageView.setPadding(5, 5, 5, 5);
	                imageView.setBackgroundResource(R.drawable.btnbackgroundboardsrc);	                
	            } else {
	                imageView = (ImageView) convertView;
	            }
	            imageView.setImageResource(AppShared.AppPlayersImage[position]);
	            return imageView;
	        }
	    }
	
	/**
	 * Builds each grid tile with the fighter image, its win count and two badges; a new view is
	 * inflated on every call and convertView is ignored.
	 */
	public class PlayersListAdapter extends BaseAdapter {
        private Context mContext;

        public PlayersListAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return AppShared.AppPlayersImage.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View child;
            LayoutInflater li = getLayoutInflater();
            child = (FrameLayout) li.inflate(R.layout.appplayersadapter, null);
            
            ImageView imgPlayer = (ImageView) child.findViewById(R.id.imgPlayer);
            imgPlayer.setImageResource(AppShared.AppPlayersImage[position]);
            
            TextView txtWins = (TextView) child.findViewById(R.id.txtPlayerWins);
            // Wins stay 0 until the shared Players instance exists, so tiles drawn before then
            // show no wins.
            int wins = 0;
            if(AppShared.AppPlayers != null)
            	wins = Players.getPlayerFightWins(mContext, position);
            txtWins.setText(String.valueOf(wins));
            
            LinearLayout llMyPlayer = (LinearLayout) child.findViewById(R.id.layoutMyPlayer);
            LinearLayout llFinished = (LinearLayout) child.findViewById(R.id.layoutPlayFinished);
            // The "my player" badge marks the tile whose position equals the user's player id.
            if(Players.MyPlayer.Id == position) llMyPlayer.setVisibility(LinearLayout.VISIBLE);
            else llMyPlayer.setVisibility(LinearLayout.INVISIBLE);
            // The finished badge shows from 19 wins upward: 19 shows it, 18 hides it.
            if(wins >= 19) {
            	llFinished.setVisibility(LinearLayout.VISIBLE);
            } else {
            	llFinished.setVisibility(LinearLayout.INVISIBLE);
            }
            child.invalidate();
            return child;
        }
    }
	
	private OnClickListener appLinkListener = new OnClickListener() {
		public void onClick(View v) {
			// The flag picks which store to open: a web page listing the publisher's apps, or a
			// market search for the publisher.
			if(AppShared.ShowAdViewForAmazon) {
	            startActivity(new Intent(Intent.ACTION_VIEW, 
	            		Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.velleren.shakefighter&showAll=1")));
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse("market://search?q=pub:\"Busy WWW\"")));
			}
		}
	};
	
	private OnClickListener btnHomeListener = new OnClickListener() {
		public void onClick(View v) {
			// Opens the splash activity without finishing this one.
			Intent myIntent = new Intent(getApplicationContext(), AppSplash.class);
			startActivity(myIntent);
		}
	};	
	
}
