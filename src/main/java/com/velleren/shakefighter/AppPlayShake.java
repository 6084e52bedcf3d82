/*
 * Runs the rock-paper-scissors fight screen. A shake, the start button or the referee image starts
 * a turn. The local hand is read either from two camera frames (grayscale, difference, threshold
 * and corner analysis) or from three manual buttons, and the opponent's hand is drawn from the
 * clock. Control moves through message codes on TwoFrameProcessHandler, then ShowPlayResults
 * scores the turn and schedules timed reveals, and setNewScores either schedules a board reset or
 * settles the round and the match. All game and view state lives in static fields set in onCreate;
 * AppShared.gRequestMode == 100 with Referee_Result == 0 is the idle check most actions need, and
 * every popup shares one myPopup slot and turns shake detection off.
 */
package com.velleren.shakefighter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velleren.shakefighter.imageprocess.BoxBlurFilter;

import java.io.FileOutputStream;

/********************************************************************************
 * 
 * Main activity class for shake fight game, performs image processing on camera 
 * preview frames to detect HandFigures (ROCK, SCISSOR, PAPER)
 * 
 *******************************************************************************/

public class AppPlayShake extends Activity {
	/**
	 * While false, finish() shows the exit confirmation instead of closing; the popup's OK button
	 * sets it to true before calling finish() again.
	 */
	private boolean DoNotShowExitDialog = false;
	
	/**
	 * Message codes for PlayResultAnimationHandler: a referee image whose index is boxed in
	 * msg.obj, then the local and the opponent hand reveals.
	 */
	private static final int Result_Referee = 0;
	private static final int Result_MyHand = 1;
	private static final int Result_YourHand = 2;	  
	
	/**
	 * Activity, context and resources are kept in statics assigned by onCreate so the static
	 * helpers, handlers and adapters can reach views and resources; calling any of them before
	 * onCreate meets nulls.
	 */
	static Activity mActivity;
	static Context mContext;
	private static Resources mRes;
	private static Display display;
	  
	/**
	 * mPlayer is the local player and yPlayer the opponent; yPlayer is null when no opponent could
	 * be paired, and the opponent image then shows a trophy.
	 */
	private static Player mPlayer = null;
	private static Player yPlayer = null;
	/**
	 * mScore counts points inside the current round, where the first side to reach 3 takes the
	 * round; mRoundScore counts rounds taken in the match.
	 */
	private static FightScore mScore = null;
	private static FightScore mRoundScore = null;
	/**
	 * mRound is the 1-based round number; at match end setNewScores sets it to 0 when the local
	 * player took the last round and to -1 otherwise, and resetPlayground turns those values into
	 * the end banner and the finish popup.
	 */
	private static int mRound = 1;
	/**
	 * True once the banner for the current round has been shown; setNewScores clears it at each
	 * round end so the following reset shows the next banner.
	 */
	private static boolean showedRoundReferee = false;
	/**
	 * useCheatBomb runs from the bomb click until ShowPlayResults; readyForCheatBomb is set by
	 * every reset and cleared once a bomb is spent or has exploded.
	 */
	private static boolean useCheatBomb = false;
	private static boolean readyForCheatBomb = false;
	/**
	 * Opponent picked in the selection popup, or -1 to take the next one from the fight history;
	 * lastYourPlayerId remembers the last history pick so the selection list keeps that player in
	 * colour.
	 */
	private static int selectedPlayerId = -1;
	private static int lastYourPlayerId = -1;
	
	private static Preview mPreview;
	
	  // How long to show popup messages
	private static final int PopupDuration = 4000;
	/**
	 * PopupDuration (4000 ms) is the wait before the board resets after an ordinary point or
	 * round; PopupDurationShort (2000 ms) is used after a match ends and again before the finish
	 * popup appears.
	 */
	private static final int PopupDurationShort = 2000;
	private static final int myPopupDuration = 3000;
	/**
	 * Fight wins read in loadPlayers; from 19 wins on, no opponent is paired automatically.
	 */
	private static int myWins;
	
	  // Using a accelerometer sensor to detect shaking
	static AppShakeListener shaker = null;
	
	/**
	 * Its progress mirrors AppShared.FilterThreshold, the cut-off that TestFindHandFigure passes
	 * to the threshold filter.
	 */
	public static SeekBar seekThreshold = null;
	private static ImageButton btnManualStart;	 
	private static ImageView imgReady;
	private static ImageView imgStart;
	private static ImageView imgHand;
	private static ImageView imgShake;
	private static ImageView imgResult;
	static TextView txtThreshold;
	private static ImageButton btnItems;
	private static ImageButton imgPlayerItem;
	private static ImageView imgPlayerItemAnim;
	private static ImageView imgReferee;
	private static ImageButton imgMyHand;
	private static ImageButton imgYourHand;
	static Animation refereeAnimation;
	
	private static LinearLayout layoutManualHands;
	private static ImageButton btnManualRock;
	private static ImageButton btnManualScissor;
	private static ImageButton btnManualPaper;
	
	private static LinearLayout layoutThreshold;
	private static ImageButton btnPlayMode;
	
	private static TextView txtCheatBomb;
	private static ImageButton btnCheatBomb;
	static AnimationDrawable bombAnimation;
	
	private static ImageButton imgMyPlayer;
	private static ImageButton imgYourPlayer;
	private static TextView txtMyScore;
	private static TextView txtYourScore;
	private static TextView txtYourRoundScore;
	private static TextView txtMyRoundScore;
	private static TextView txtMyItemCounts;

	private static ImageView imgMyNum1;
	private static ImageView imgMyNum2;
	private static ImageView imgMyNum3;
	private static ImageView imgYourNum1;
	private static ImageView imgYourNum2;
	private static ImageView imgYourNum3;

	private static FrameLayout layoutHandPoints;
	private static ImageView imgHandPoints;
	private static ImageButton imgPlayResult;
	
	  // Ad mob listener
	private static LinearLayout adLayout;
	private static AdMobListener mAdListener;
	private View myAdView;
	private TextView txtvwLink;
	private ImageButton btnLink;
	
	AlertDialog.Builder builder = null;
	AlertDialog alertDialog = null;
	  
	/**
	 * Spends one bomb: decrements and saves the count, plays sound 6 in sound mode 1, draws the
	 * bomb in the opponent's hand slot and marks it in use. With a count of 0 nothing happens. The
	 * opponent's real HandFigure is left alone here; cheatBombExplodedRunnable replaces it later.
	 */
	private static void setCheatBombImage() {
		int bomb = mPlayer.CheatBomb;
		if (bomb > 0) {
			bomb--;
			mPlayer.CheatBomb = bomb;
			Players.saveMyPlayerCheatBomb(mContext, mPlayer.Id, mPlayer.CheatBomb);
			
	        if (AppShared.SoundMode == 1) {
	        	SoundManager.playSound(6, 1.0f);
	        }
			
			txtCheatBomb.setText(String.valueOf(mPlayer.CheatBomb));
			setYourHand(HandFigures.Figure_CheatBomb);
			useCheatBomb = true;
			readyForCheatBomb = false;
		}
	}
	/**
	 * A bomb value of 0 or more is stored and saved before the label is refreshed; passing -1, as
	 * setMyPlayerInfo does, only refreshes the label.
	 */
	private static void setCheatBombText(int bomb) {
		if (bomb >= 0) {
			mPlayer.CheatBomb = bomb;
			Players.saveMyPlayerCheatBomb(mContext, mPlayer.Id, mPlayer.CheatBomb);			
		}
		
		txtCheatBomb.setText(String.valueOf(mPlayer.CheatBomb));
	}

	private static View.OnClickListener cheatBombListener = new View.OnClickListener() {
		public void onClick(View v) {
            // A bomb needs one owned, none already in use, an idle board, the arming done by
            // resetPlayground, and at least one point scored in this round, so it can never open a
            // round.
            if (mPlayer.CheatBomb >= 1 
            		&& !useCheatBomb
            		&& AppShared.gRequestMode == 100 && Referee_Result == 0
            		&& readyForCheatBomb
            		&& (mScore.Player1Score != 0 || mScore.Player2Score != 0)) {
                setCheatBombImage();
        	}
		}
	};
	/**
	 * Fires 900 ms after the explosion starts: stops the animation, draws and shows a new random
	 * opponent hand, so on a bomb turn the opponent's hand is chosen here rather than in the 402
	 * or 500 steps.
	 */
	private static Handler cheatBombExplodedHandler = new Handler();
	private static Runnable cheatBombExplodedRunnable = new Runnable() {
	    public void run() {
	      // clear any pending callbacks of this runnable
	    	cheatBombExplodedHandler.removeCallbacks(cheatBombExplodedRunnable);
	    	  
	    	bombAnimation.stop();
	    	getNextYourHand();
	    	setYourHand();
	
	    	readyForCheatBomb = false;
	    }
	};
	/**
	 * Replaces the bomb picture with the explosion drawable and schedules
	 * cheatBombExplodedRunnable; the cast needs cheatbomb_explode to be an animation-list
	 * resource, or a ClassCastException follows.
	 */
	private static void showCheatBombExploding() {
		imgYourHand.setImageResource(R.drawable.cheatbomb_explode);
		bombAnimation = (AnimationDrawable) imgYourHand.getDrawable();
        bombAnimation.start();    
        if (AppShared.SoundMode == 1) {
        	SoundManager.playSound(1, 1.0f);
        }
        
        cheatBombExplodedHandler.postDelayed(cheatBombExplodedRunnable, 900);
	}
	/**
	 * Animates the bomb icon as a reward; at the end two bombs are added and saved, e.g. a count
	 * of 1 becomes 3. The += writes the field first, then setCheatBombText stores and persists
	 * that same value.
	 */
	private static void showCheatBombRewardAnimation() {
        ImageView imgCheatBomb = (ImageView) mActivity.findViewById(R.id.imgCheatBomg);
        Animation cheatBombAnimation = AnimationUtils.loadAnimation(mContext, R.anim.cheatbomb_reward);
        cheatBombAnimation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation arg0) {
			}
			public void onAnimationRepeat(Animation arg0) {
			}
			public void onAnimationEnd(Animation arg0) {
				setCheatBombText(mPlayer.CheatBomb += 2);
			}
        });
        imgCheatBomb.startAnimation(cheatBombAnimation);
	}
	/**
	 * At the animation start the item box opens and sound 7 plays; at the end the item count label
	 * is refreshed and the local player image bounces.
	 */
	private static void showItemAcquiredAnimation() {
        ImageView imgItem = (ImageView) mActivity.findViewById(R.id.imgPlayerItemAnim);
        Animation itemAnimation = AnimationUtils.loadAnimation(mContext, R.anim.item_acquired);
        itemAnimation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation arg0) {
				imgPlayerItem.setImageResource(R.drawable.box_open);
		        if (AppShared.SoundMode == 1) {
		        	SoundManager.playSound(7, 1.0f);
		        }
			}
			public void onAnimationRepeat(Animation arg0) {
			}
			public void onAnimationEnd(Animation arg0) {
				setMyItemCount();
				showHandClickAnimation(imgMyPlayer);
			}
        });
        imgItem.startAnimation(itemAnimation);
	}

	/**
	 * The buttons are enabled by message 401. A click sets the local hand from the clicked button
	 * and bounces it; the bounce end greys and disables all three buttons, so one pick is taken
	 * per turn. An unrecognised view resets the hand to none.
	 */
	private static View.OnClickListener manualHandClickListener = new View.OnClickListener() {
		public void onClick(View v) {
	        if (AppShared.SoundMode == 1) {
	        	SoundManager.playSound(3, 1.0f);
	        }

	        if (v.getId() == btnManualRock.getId()) {
	    		mPlayer.HandFigure = HandFigures.Figure_Rock;
				showHandClickAnimation(btnManualRock);
	    	} else if (v.getId() == btnManualScissor.getId()) {
	    		mPlayer.HandFigure = HandFigures.Figure_Scissor;
				showHandClickAnimation(btnManualScissor);
	    	} else if (v.getId() == btnManualPaper.getId()) {
	    		mPlayer.HandFigure = HandFigures.Figure_Paper;
				showHandClickAnimation(btnManualPaper);
	    	} else {
	    		mPlayer.HandFigure = HandFigures.Figure_None;
	    	}
	      
			// Cancels any scheduled board reset and nulls the handler, which also makes
			// resetPlaygroundForReady do nothing until setNewScores creates a new one.
			if (myDismissResultHandler != null) {
				myDismissResultHandler.removeCallbacks(myDismissResults);
				myDismissResultHandler = null;
			}
		}
	};

	/**
	 * Applies the stored AppShared.PlayMode without changing it: mode 2 hides the threshold bar
	 * and releases the camera; any other mode shows the bar and attaches a preview if none exists.
	 */
	private void loadPlayMode() {
		if (AppShared.PlayMode == 2) {
			layoutThreshold.setVisibility(View.INVISIBLE);
			
			SetCameraPreviewStatus(false);
		} else {
			layoutThreshold.setVisibility(View.VISIBLE);
			
			SetCameraPreviewStatus(true);
		}
	}
	/**
	 * Flips between mode 1 (camera) and mode 2 (manual), swaps the mode button icon, applies the
	 * camera change and persists the new mode.
	 */
	private void toggleForPlayMode() {
		if (AppShared.PlayMode == 1) {
			AppShared.PlayMode = 2;
			btnPlayMode.setImageResource(R.drawable.ic_menu_block);
			layoutThreshold.setVisibility(View.INVISIBLE);
			
			SetCameraPreviewStatus(false);
			UtilGeneralHelper.savePlayMode(mContext);
		} else {
			AppShared.PlayMode = 1;
			btnPlayMode.setImageResource(R.drawable.ic_lock_silent_mode_vibrate);
			layoutThreshold.setVisibility(View.VISIBLE);
			
			SetCameraPreviewStatus(true);
			UtilGeneralHelper.savePlayMode(mContext);
		}
	}

	/**
	 * true enables the three manual hand buttons with coloured images; false disables them and
	 * shows the grey variants from AppShared.AppHandFigureImage.
	 */
	private static void toggleHandFigureColors(boolean color) {
		if (color) {
			
			btnManualRock.setClickable(true);
			btnManualScissor.setClickable(true);
			btnManualPaper.setClickable(true);
			btnManualRock.setImageResource(AppShared.AppHandFigureImage[HandFigures.Figure_Rock]);
			btnManualScissor.setImageResource(AppShared.AppHandFigureImage[HandFigures.Figure_Scissor]);
			btnManualPaper.setImageResource(AppShared.AppHandFigureImage[HandFigures.Figure_Paper]);
			
		} else {
			btnManualRock.setClickable(false);
			btnManualScissor.setClickable(false);
			btnManualPaper.setClickable(false);
			btnManualRock.setImageResource(AppShared.AppHandFigureImage[HandFigures.Figure_Rock_Gray]);
			btnManualScissor.setImageResource(AppShared.AppHandFigureImage[HandFigures.Figure_Scissor_Gray]);
			btnManualPaper.setImageResource(AppShared.AppHandFigureImage[HandFigures.Figure_Paper_Gray]);

		}
	}

	/**
	 * Disabling clears the preview callback before stopping and releasing the shared
	 * Preview.mCamera, so no frame callback runs against a released camera, then nulls it and
	 * removes the view. Enabling creates a Preview only when none exists. Errors are printed and
	 * the state stays as far as it got.
	 */
	private void SetCameraPreviewStatus(boolean enable) {
		try {
			if (enable) {
				if (mPreview == null) {
					mPreview = new Preview(this);
					LinearLayout layout = (LinearLayout) findViewById(R.id.layoutCameraPlayShake);
					layout.addView(mPreview);
				}
			} else {
				if (mPreview != null) {
					if (Preview.mCamera != null) {					
						Preview.mCamera.setPreviewCallback(null);
						Preview.mCamera.stopPreview();
						Preview.mCamera.release();
						Preview.mCamera = null;
					}
					
					try {
						LinearLayout layout = (LinearLayout) findViewById(R.id.layoutCameraPlayShake);
						layout.removeView(mPreview);
					} catch (Exception ex) {
					}
					
					mPreview = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bounces a button and, when the bounce ends, greys out the manual hand buttons; it is used
	 * both for hand picks and for the player image after an item is won.
	 */
	private static void showHandClickAnimation(ImageButton target) {
		Animation handAnimation = AnimationUtils.loadAnimation(mContext, R.anim.handfigure_click);
		handAnimation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation arg0) {
			}
			public void onAnimationRepeat(Animation arg0) {
			}
			public void onAnimationEnd(Animation arg0) {
				toggleHandFigureColors(false);
			}
		});
		target.startAnimation(handAnimation);
	}

	/**
	 * Sets AppRefereeImage[referee] on target, or on imgReferee when target is null, at the
	 * animation start. The single shared refereeAnimation is reused, so each call replaces the
	 * listener of any earlier run. Indices 10 to 16 are the round banners for rounds 1 to 7; when
	 * one of them finishes, the ad area is shown again.
	 */
	private static void showRefereeAnimation(ImageView target, final int referee) {
		refereeAnimation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation arg0) {
				if (target == null) {
					imgReferee.setImageResource(AppShared.AppRefereeImage[referee]);
				} else {
					target.setImageResource(AppShared.AppRefereeImage[referee]);
				}
			}
			public void onAnimationRepeat(Animation arg0) {
			}
			public void onAnimationEnd(Animation arg0) {
				if (referee == 10 || referee == 11 
						|| referee == 12 || referee == 13
						|| referee == 14 || referee == 15
						|| referee == 16) {
					toggleAdView(true);
				}
			}
		});
		
		if (target == null) {
			imgReferee.startAnimation(refereeAnimation);
		} else {
			target.startAnimation(refereeAnimation);
		}
	}

	/**
	 * The figure image is set at the animation start, so the new figure appears together with the
	 * motion.
	 */
	private static void showHandFigureAnimation(ImageView target, final int handFigure) {
		Animation handAnimation = AnimationUtils.loadAnimation(mContext, R.anim.playerhandfigure_show);
		handAnimation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation arg0) {
				target.setImageResource(AppShared.AppHandFigureImage[handFigure]);
			}
			public void onAnimationRepeat(Animation arg0) {
			}
			public void onAnimationEnd(Animation arg0) {
			}
		});
		target.startAnimation(handAnimation);		
	}

	/**
	 * Starts a turn only when request mode is 100: hides the ad area, stops shake detection until
	 * resetPlayground turns it back on, rings the bell, greys the manual buttons and clears both
	 * hands. The opponent's hand is kept when a bomb is in use, so the bomb picture stays.
	 */
	public static void StartFrameProcess() {
		try {
            if (AppShared.gRequestMode == 100) {
            	toggleAdView(false);
    			AppShakeListener.ToggleSensorManager(false);
    			PlayRoundBell();
        		layoutHandPoints.setVisibility(View.INVISIBLE);
        		toggleHandFigureColors(false);
        		
        		mPlayer.HandFigure = HandFigures.Figure_None;
        		setMyHand();        		
        		if (!useCheatBomb) {
        			yPlayer.HandFigure = HandFigures.Figure_None;
        			setYourHand();
        		}
        		
            	// Frames are requested only once a point has been scored or the round banner has
            	// been shown. Otherwise the round banner, whose pending reset was cancelled, is
            	// shown now.
            	if (mScore.Player1Score != 0 || mScore.Player2Score != 0 || showedRoundReferee) {
            		ShowPlayStep(2, 2);
            		
            		// TimeFrameSaveStart lies TotalTwoFrameTime seconds after the start; a value
            		// of 2, for example, puts it 2000 ms later.
            		AppShared.TimeTwoFramesStart = System.currentTimeMillis();
                	AppShared.TimeFrameSaveStart = AppShared.TimeTwoFramesStart + (AppShared.TotalTwoFrameTime * 1000);
            		// Mode 1 asks the preview for two frames tagged 102, reporting to
            		// TwoFrameProcessHandler; mode 2 has no camera and moves to message 401 after
            		// one second.
            		if (AppShared.PlayMode == 1) {
                		Preview.RequestForTwoFrames(102, TwoFrameProcessHandler);
            		} else {
            			TwoFrameProcessHandler.sendEmptyMessageDelayed(401, 1000);
            		}
            		
            		ShowPlayStep(3, 3);
            		// The explosion runs alongside the frame capture; its runnable chooses the
            		// opponent's hand 900 ms later.
            		if (useCheatBomb) {
            			showCheatBombExploding();
            		}
            	} else {
            		resetPlayground();
            	}
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the captured background and foreground frames into a hand figure. If a hand was
	 * already picked by button, analysis is skipped and 500 follows after one second. Otherwise
	 * both frames are scaled down by AppShared.ScaleDown (640x480 by 4 gives 160x120), converted
	 * to grayscale, subtracted and thresholded at FilterThreshold; corners are found on the result
	 * using the average centre colour of the small foreground, and HandFigures grids and analyses
	 * them, reporting through TwoFrameProcessHandler.
	 */
	public static void TestFindHandFigure() {
		if (mPlayer.HandFigure != HandFigures.Figure_None) {
			TwoFrameProcessHandler.sendEmptyMessageDelayed(500, 1000);
		} else {
			try {
				AppShared.BgSmall = Bitmap.createScaledBitmap(AppShared.BgFull, AppShared.BgFull.getWidth() / AppShared.ScaleDown, 
														AppShared.BgFull.getHeight() / AppShared.ScaleDown, false);
				AppShared.BgSmallG = Bitmap.createBitmap(AppShared.BgSmall.getWidth(), AppShared.BgSmall.getHeight(), Config.RGB_565);
				AppShared.BgSmallG = UtilImageProcessHelper.getGrayscaleFiltered(AppShared.BgSmall, AppShared.BgSmallG);
				
				AppShared.FgSmall = Bitmap.createScaledBitmap(AppShared.FgFull, AppShared.FgFull.getWidth() / AppShared.ScaleDown, 
													AppShared.FgFull.getHeight() / AppShared.ScaleDown, false);
				AppShared.FgSmallG = Bitmap.createBitmap(AppShared.FgSmall.getWidth(), AppShared.FgSmall.getHeight(), Config.RGB_565);
				AppShared.FgSmallG = UtilImageProcessHelper.getGrayscaleFiltered(AppShared.FgSmall, AppShared.FgSmallG);
				AppShared.CornerDraw = UtilImageProcessHelper.getTwoFrameDifferenceFiltered(AppShared.FgSmallG, AppShared.BgSmallG);
				AppShared.CornerDrawTh = Bitmap.createBitmap(AppShared.CornerDraw.getWidth(), AppShared.CornerDraw.getHeight(), Config.ARGB_8888);
				AppShared.CornerDrawTh = UtilImageProcessHelper.getThresholdFiltered(AppShared.CornerDraw, AppShared.CornerDrawTh, 
												AppShared.FilterThreshold);
				
				int averageCenterColor = UtilImageProcessHelper.getAverageCenterColor(AppShared.FgSmall);
				// CornerDraw becomes a same-size copy of the full foreground frame;
				// ShowPlayResults shows it in the hand points view.
				AppShared.CornerDraw = Bitmap.createScaledBitmap(AppShared.FgFull, AppShared.FgFull.getWidth(), 
									AppShared.FgFull.getHeight(), false);
				HandFigures.HandCorners = UtilImageProcessHelper.getSusanCornerDetectored(AppShared.CornerDrawTh, averageCenterColor, 
									false, Color.RED, 1);
				HandFigures.initGridValues(AppShared.CornerDrawTh);
				HandFigures.loadGridPoints(null);
				HandFigures.analyzePoints(TwoFrameProcessHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Moves a turn along by message code and records each code in AppShared.ProcessingStatus. 401
	 * marks capture and enables the manual buttons, scheduling 402 after 2 s in mode 2. 402 in
	 * mode 1 without a bomb draws the opponent hand and analyses frames; otherwise 500 follows
	 * after 2 s. 500 and 510 grey the buttons and show results, but only 500 draws an opponent
	 * hand, and only in mode 2 without a bomb.
	 */
	public static final Handler TwoFrameProcessHandler = new Handler() {
		public void handleMessage(Message msg) {
			AppShared.ProcessingStatus = msg.what;
			switch (msg.what) {				
				case 401:
					// showing captured frame image 
					if (AppShared.PlayMode == 1) {
						AppShared.CornerDraw = Bitmap.createScaledBitmap(AppShared.BgFull, AppShared.BgFull.getWidth(), 
													AppShared.BgFull.getHeight(), false);
					} else {
						TwoFrameProcessHandler.sendEmptyMessageDelayed(402, 2000);
					}
	            	ShowPlayStep(4, 4);
	            	toggleHandFigureColors(true);
					break;
					
				case 402:
					if (AppShared.PlayMode == 1 && !useCheatBomb) {					
						getNextYourHand();
						TestFindHandFigure();
					} else {
						TwoFrameProcessHandler.sendEmptyMessageDelayed(500, 2000);
					}
            		// Request mode returns to 100 at this stage, which the idle checks elsewhere
            		// require.
            		AppShared.gRequestMode = 100;
	            	ShowPlayStep(4, 5);
					break;
					
				case 500:
	            	toggleHandFigureColors(false);
					if (AppShared.PlayMode == 2 && !useCheatBomb) {					
						getNextYourHand();
					}
					ShowPlayResults(imgMyHand);
	            	ShowPlayStep(5, 1);
					break;
					
				case 510:
					toggleHandFigureColors(false);
					ShowPlayResults(imgMyHand);
	            	ShowPlayStep(5, 1);
					break;
			}
		}
	};

	/**
	 * Plays sound 5 at normal rate on a round's first turn, when both scores are 0, and at rate
	 * 1.35 on later turns unless a bomb is in use; it is silent unless sound mode is 1.
	 */
	private static void PlayRoundBell() {
        if (AppShared.SoundMode == 1) {
			if (mScore.Player1Score == 0 && mScore.Player2Score == 0) {
				SoundManager.playSound(5, 1.0f);
			} else if (!useCheatBomb) {
				SoundManager.playSound(5, 1.35f);
			}
        }
	}
	
	//
	// Play results
	//
							
	private static int Referee_Result = 0;	
	/**
	 * Referee_Result holds the referee image index of the current turn: 0 idle, 4 no local hand, 5
	 * tie, 6 a point for the local player, 7 a point for the opponent. Any nonzero value blocks
	 * new turns, popups and the menu until resetPlayground sets it back to 0. The two runnables
	 * are single instances so removeCallbacks can cancel them.
	 */
	private static PlayResultReferee refereeResultRunnable = new PlayResultReferee();
	private static PlayResultScore scoreResultRunnable = new PlayResultScore();

	/**
	 * Reveals the parts of a result in the order ShowPlayResults schedules them; both hand reveals
	 * play sound 4 in sound mode 1.
	 */
	public static final Handler PlayResultAnimationHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {				
				case Result_Referee:
					int referee = (Integer) msg.obj;
					setReferee(referee);
					break;
					
				case Result_MyHand:
			        if (AppShared.SoundMode == 1) {
			        	SoundManager.playSound(4, 1.0f);
			        }
					setMyHand();
					break;
					
				case Result_YourHand:
			        if (AppShared.SoundMode == 1) {
			        	SoundManager.playSound(4, 1.0f);
			        }
			        setYourHand();
					break;
			}
		}
	};

	 //==================================================================
	 //
	 // Play sequence
	 //
	private static void ShowPlayResults(ImageView target) {
		// Scores a turn and ends any bomb turn. In camera mode an unset local hand takes the
		// detected HandFigures.Figure. Equal hands tie (5), a missing local hand gives 4, and
		// otherwise rock beats scissor, scissor beats paper and paper beats rock: e.g. paper
		// against rock gives 6 and Player1Score 1 becomes 2. A pairing not listed keeps the
		// previous result and scores.
		useCheatBomb = false;
		imgHandPoints.setImageBitmap(AppShared.CornerDraw);
		layoutHandPoints.setVisibility(View.VISIBLE);
		
		if (mPlayer.HandFigure == HandFigures.Figure_None && AppShared.PlayMode == 1) {
			mPlayer.HandFigure = HandFigures.Figure;
		}
		if (mPlayer.HandFigure == yPlayer.HandFigure) {
			Referee_Result = 5;
		} else if (mPlayer.HandFigure == HandFigures.Figure_None) {
			Referee_Result = 4;
		} else {			
			switch (mPlayer.HandFigure) {
				case HandFigures.Figure_Rock:
					if (yPlayer.HandFigure == HandFigures.Figure_Scissor) {
						Referee_Result = 6;
						mScore.Player1Score++;
					} else if (yPlayer.HandFigure == HandFigures.Figure_Paper) {
						Referee_Result = 7;
						mScore.Player2Score++;
					}
					break;
					
				case HandFigures.Figure_Scissor:
					if (yPlayer.HandFigure == HandFigures.Figure_Paper) {
						Referee_Result = 6;
						mScore.Player1Score++;
					} else if (yPlayer.HandFigure == HandFigures.Figure_Rock) {
						Referee_Result = 7;
						mScore.Player2Score++;
					}
					break;
					
				case HandFigures.Figure_Paper:
					if (yPlayer.HandFigure == HandFigures.Figure_Rock) {
						Referee_Result = 6;
						mScore.Player1Score++;
					} else if (yPlayer.HandFigure == HandFigures.Figure_Scissor) {
						Referee_Result = 7;
						mScore.Player2Score++;
					}
			        break;
			}
		}
		
		// Reveals left from an earlier result are cancelled so two results never interleave; then
		// the opponent hand shows at once, the local hand at 800 ms, the referee at 1400 ms and
		// the scores at 1800 ms.
		PlayResultAnimationHandler.removeCallbacks(refereeResultRunnable);
		PlayResultAnimationHandler.removeCallbacks(scoreResultRunnable);
		PlayResultAnimationHandler.removeMessages(Result_YourHand);
		PlayResultAnimationHandler.removeMessages(Result_MyHand);
		
		  // scheduled messages
		PlayResultAnimationHandler.sendEmptyMessageDelayed(Result_YourHand, 0);			
		PlayResultAnimationHandler.sendEmptyMessageDelayed(Result_MyHand, 800);
		imgReferee.setImageBitmap(null);
		btnManualStart.setImageBitmap(null);
		
		PlayResultAnimationHandler.postDelayed(refereeResultRunnable, 1400);
		PlayResultAnimationHandler.postDelayed(scoreResultRunnable, 1800);
	}

	/**
	 * Lights at most two of the five step images: slot n (1 ready, 2 start, 3 hand, 4 shake, 5
	 * result) gets AppPlayStepImage[n] and the rest keep image 0. The same step passed twice
	 * lights one slot, as in (3, 3); values outside 1 to 5 light nothing.
	 */
	private static void ShowPlayStep(int primaryStep, int secondaryStep) {
		ClearPlayStepImages();
		
		if (primaryStep == 1) {
			imgReady.setBackgroundResource(AppShared.AppPlayStepImage[primaryStep]);
		} else if (primaryStep == 2) {
			imgStart.setBackgroundResource(AppShared.AppPlayStepImage[primaryStep]);
		} else if (primaryStep == 3) {
			imgHand.setBackgroundResource(AppShared.AppPlayStepImage[primaryStep]);
		} else if (primaryStep == 4) {
			imgShake.setBackgroundResource(AppShared.AppPlayStepImage[primaryStep]);
		} else if (primaryStep == 5) {
			imgResult.setBackgroundResource(AppShared.AppPlayStepImage[primaryStep]);
		}
		
		if (secondaryStep == 1) {
			imgReady.setBackgroundResource(AppShared.AppPlayStepImage[secondaryStep]);
		} else if (secondaryStep == 2) {
			imgStart.setBackgroundResource(AppShared.AppPlayStepImage[secondaryStep]);
		} else if (secondaryStep == 3) {
			imgHand.setBackgroundResource(AppShared.AppPlayStepImage[secondaryStep]);
		} else if (secondaryStep == 4) {
			imgShake.setBackgroundResource(AppShared.AppPlayStepImage[secondaryStep]);
		} else if (secondaryStep == 5) {
			imgResult.setBackgroundResource(AppShared.AppPlayStepImage[secondaryStep]);
		}
	}
	private static void ClearPlayStepImages() {
		// Image 0 is the unlit state for every slot.
		imgReady.setBackgroundResource(AppShared.AppPlayStepImage[0]);
		imgStart.setBackgroundResource(AppShared.AppPlayStepImage[0]);
		imgHand.setBackgroundResource(AppShared.AppPlayStepImage[0]);
		imgShake.setBackgroundResource(AppShared.AppPlayStepImage[0]);
		imgResult.setBackgroundResource(AppShared.AppPlayStepImage[0]);
	}
		
	/**
	 * Runs after a result delay: resets the board for the next turn and refreshes the item box for
	 * the round now held in mRound.
	 */
	private static class DismissShakeResult implements Runnable {
		public void run() {
			resetPlaygroundForReady();
			setPlayerItemImage();
		}
	}
	/**
	 * myDismissResultHandler doubles as a marker: non-null means a reset may be pending, null
	 * means it was cancelled or has already run.
	 */
	private static DismissShakeResult myDismissResults = new DismissShakeResult();
	private static Handler myDismissResultHandler = new Handler();

	private static Handler handlerPlayFinished = new Handler();
	/**
	 * Posted by resetPlayground at match end; shows the finish popup for the ending mRound (0 or
	 * -1) and then puts mRound back to 1.
	 */
	private static Runnable runnablePlayFinished = new Runnable() {
	    public void run() {
			ShowPlayFinishedPopup(mActivity, mRound);
			mRound = 1;
	    }
	};
	
	/**
	 * Clears the marker and resets only when it was still set, so a reset cancelled by nulling the
	 * handler does nothing.
	 */
	private static void resetPlaygroundForReady() {
		if (myDismissResultHandler != null) {
			myDismissResultHandler = null;
			resetPlayground();
		}
	}
	/**
	 * Returns the board to the ready state. If the round's banner is unseen, it shows the banner
	 * for mRound 1 to 7 (referee 10 to 16) or, after a match, the end banner (8 for mRound 0, 9
	 * for -1) with its sound and the finish popup 2 s later. This happens only while myWins is at
	 * most 19 or an opponent was chosen, and the point markers are redrawn. Otherwise the referee
	 * shows image 0. Both paths set Referee_Result to 0, which reopens turns.
	 */
	private static void resetPlayground() {
		try {
			ClearPlayStepImages();
			imgReady.setBackgroundResource(AppShared.AppPlayStepImage[1]);
			imgReferee.setImageBitmap(null);
			btnManualStart.setImageBitmap(null);
			if (!showedRoundReferee) {
				if (myWins <= 19 || selectedPlayerId >= 0) {
					if (mRound == 1) {
						setReferee(10);
						showedRoundReferee = true;
					} else if (mRound == 2) {
						setReferee(11);
						showedRoundReferee = true;
					} else if (mRound == 3) {
						setReferee(12);
						showedRoundReferee = true;
					} else if (mRound == 4) {
						setReferee(13);
						showedRoundReferee = true;
					} else if (mRound == 5) {
						setReferee(14);
						showedRoundReferee = true;
					} else if (mRound == 6) {
						setReferee(15);
						showedRoundReferee = true;
					} else if (mRound == 7) {
						setReferee(16);
						showedRoundReferee = true;
					} else if (mRound == 0) {
						setReferee(8);
						showedRoundReferee = false;
						if (handlerPlayFinished == null) {
							handlerPlayFinished = new Handler();
						}
						handlerPlayFinished.postDelayed(runnablePlayFinished, PopupDurationShort);
				        if (AppShared.SoundMode == 1) {
				        	SoundManager.playSound(9, 1.0f);
				        }
					} else if (mRound == -1) {
						setReferee(9);
						showedRoundReferee = false;
						if (handlerPlayFinished == null) {
							handlerPlayFinished = new Handler();
						}
						handlerPlayFinished.postDelayed(runnablePlayFinished, PopupDurationShort);
				        if (AppShared.SoundMode == 1) {
				        	SoundManager.playSound(10, 1.0f);
				        }
					}
				}
				Referee_Result = 0;
				setNumScoresByScore();
			} else {
				Referee_Result = 0;
			
				setReferee(Referee_Result);
			}
			// Hands are cleared (the bomb picture stays while a bomb is in use), the bomb is armed
			// for the new turn and shake detection comes back on.
			mPlayer.HandFigure = HandFigures.Figure_None;
			setMyHand();
			if (!useCheatBomb) {
				yPlayer.HandFigure = HandFigures.Figure_None;
				setYourHand();	
			}
			readyForCheatBomb = true;
			useCheatBomb = false;
			ShowPlayStep(1, 1);
			imgHandPoints.setImageBitmap(null);
			AppShakeListener.ToggleSensorManager(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Blanks the step, referee and start images and shows the grey item box; loadPlayers uses it
	 * when no opponent can be paired.
	 */
	static void clearPlayground(){
		try {
			ClearPlayStepImages();
			imgReferee.setImageBitmap(null);
			btnManualStart.setImageBitmap(null);
			
			imgPlayerItem.setImageResource(R.drawable.box_closed_gray);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static class PlayResultReferee implements Runnable {
		/**
		 * Shows the current referee result; a turn with no local hand (4) also plays sound 8,
		 * while indices 8 and 9 play the match-end sounds.
		 */
		public void run() {
			setReferee(Referee_Result);
	        if (AppShared.SoundMode == 1) {
				if (Referee_Result == 4) {
					SoundManager.playSound(8, 1.0f);
				} else if (Referee_Result == 8) {
					SoundManager.playSound(9, 1.0f);
				} else if (Referee_Result == 9) {
					SoundManager.playSound(10, 1.0f);
				}
	        }
		}
	}
	private static class PlayResultScore implements Runnable {
		/**
		 * Updating the scores also settles the round and the match and schedules the next reset.
		 */
		public void run() {
			setNewScores();
		}
	}
	
	//
	// Play Buttons
	//
	private static Bitmap PlayerGray = null;
	private static Bitmap Player = null;
	private static Bitmap ItemBitmap = null;
	private static Drawable referee;
    
	/**
	 * An item counts as acquired when its entry in mPlayer.Items is the string "1"; itemId must be
	 * a valid index.
	 */
	private static boolean itemAlreadyAcquired(int itemId) {
		boolean ret = false;
		
		if (mPlayer.Items[itemId].equals("1")) {
			ret = true;
		}
		
		return ret;
	}
    /**
     * Marks the item tied to this opponent and round as acquired and saves all items; the
     * animation plays only the first time. When the pair has no item, nothing happens.
     */
    private static void savePlayerItemAcquired(int yourPlayerId, int roundNumber) {
    	int itemId = findPlayerItemId(yourPlayerId, roundNumber);

    	if (itemId >= 0) {
    		if (!itemAlreadyAcquired(itemId)) {
	    		showItemAcquiredAnimation();
    		}
    		mPlayer.Items[itemId] = "1";
    		Players.saveMyPlayerItems(mContext, mPlayer.Id, mPlayer.Items);
    	}
    }
	/**
	 * PlayerItemsPosition holds one point per item. This returns the index of the first point
	 * whose x equals the opponent id and whose y equals the round, or -1; if entry 4 were (2, 3),
	 * opponent 2 in round 3 would give 4.
	 */
	private static int findPlayerItemId(int yourPlayerId, int roundNumber) {
		int ret = -1;
		Point itemLoc;
		
		for (int i = 0; i < AppShared.PlayerItemsPosition.length; i++) {
			  // item position: x = player id, y = round number
			itemLoc = AppShared.PlayerItemsPosition[i];
			
			if (itemLoc.x == yourPlayerId && itemLoc.y == roundNumber) {
				ret = i;
				break;
			}
		}
		
		return ret;
	}
	/**
	 * True when the item at position belongs to playerId by its x coordinate, whatever its round.
	 */
	private static boolean isPlayersItem(int playerId, int position) {
		boolean ret = false;
		Point itemLoc;
		
		itemLoc = AppShared.PlayerItemsPosition[position];
		if (itemLoc.x == playerId) {
			ret = true;
		}
		
		return ret;
	}
	/**
	 * Counts items marked "1" and adds 2: three acquired items give 5, and a missing player or
	 * item list gives 2.
	 */
	private static int findMyItemCount(int playerId) {
		int ret = 0;
		
		if (mPlayer != null && mPlayer.Items != null) {
			for (int i = 0; i < mPlayer.Items.length; i++) {
				if (mPlayer.Items[i].equals("1")) {
					ret++;
				}
			}
		}
		
		ret += 2;
		
		return ret;
	}
	
	/**
	 * Loads the local player, their fight history and win count, then pairs an opponent. Below 19
	 * wins, the opponent is the chosen id, or the next one from the history when the id is
	 * negative, and scores and item box reset only if a score record was found. From 19 wins on,
	 * an opponent is paired only when one was chosen; otherwise the board is cleared, shaking
	 * stops and a trophy shows. All views must already be bound.
	 */
	private static void loadPlayers(int selectedPlayerId) {
		if (AppShared.AppPlayers == null) {
			AppShared.AppPlayers = new Players(mContext);
		}
		mRound = 1;			
		mPlayer = Players.getPlayerById(Players.MyPlayer.Id);
		mPlayer.HandFigure = HandFigures.Figure_None;
		setMyPlayerInfo(mPlayer.Id);
		mPlayer.loadFightHistory(mContext, Players.getPlayers().size());
		myWins = Players.getPlayerFightWins(mContext, Players.MyPlayer.Id); 
		
		showedRoundReferee = false;
		if (myWins < 19) {    	
	    	if (selectedPlayerId < 0) {
	    		findNextYourPlayer();
	    	} else {
	    		selectNewPlayer(selectedPlayerId);
	    	}
	    	if (mScore != null) {
		    	initScores();
		    	initRoundScores();
		    	setPlayerItemImage();
	    	}
		} else {
			if (selectedPlayerId > -1) {	    	
	    		selectNewPlayer(selectedPlayerId);
		    	initScores();
		    	initRoundScores();
		    	setPlayerItemImage();
			} else {
				clearPlayground();
				AppShakeListener.ToggleSensorManager(false);
				imgYourPlayer.setImageResource(R.drawable.trophy_100);
			}
		}
	}
	/**
	 * Shows the item at stake for this opponent and round: a grey closed box when there is none,
	 * an open box with a greyed item when it is already won, or a closed box with the item in
	 * colour.
	 */
	private static void setPlayerItemImage() {
		if (yPlayer == null) {
			imgPlayerItem.setImageResource(R.drawable.box_closed_gray);
		} else {
			int itemId = findPlayerItemId(yPlayer.Id, mRound);
			if (itemId < 0) {
				imgPlayerItem.setImageResource(R.drawable.box_closed_gray);
				imgPlayerItemAnim.setImageBitmap(null);
			} else {
				ItemBitmap = BitmapFactory.decodeResource(mRes, AppShared.PlayerItemsImage[itemId]);
        		if (itemAlreadyAcquired(itemId)) {
					Bitmap gray = UtilImageProcessHelper.getGrayscaleFilteredAlphaTransparent(ItemBitmap, null);
					imgPlayerItem.setImageResource(R.drawable.box_open);
					imgPlayerItemAnim.setImageBitmap(gray);
				} else {
					imgPlayerItem.setImageResource(R.drawable.box_closed);
					imgPlayerItemAnim.setImageBitmap(ItemBitmap);
				}
			}
		}
	}
	/**
	 * Shows the local player's picture, hand, bomb count (label only) and item count; it does
	 * nothing before mPlayer is loaded.
	 */
	private static void setMyPlayerInfo(int playerId) {
		if (mPlayer != null) {
			imgMyPlayer.setImageResource(AppShared.AppPlayersImage[playerId]);
			setMyHand();
			setCheatBombText(-1);
			setMyItemCount();
		}
	}
	private static void setMyItemCount() {
		txtMyItemCounts.setText(String.valueOf(findMyItemCount(mPlayer.Id)));		
	}
	private static void setMyHand() {
		showHandFigureAnimation(imgMyHand, mPlayer.HandFigure);
	}
	private static void setMyHand(int handFigure) {
		showHandFigureAnimation(imgMyHand, handFigure);
	}
	/**
	 * Both overloads make the hand points area visible before starting the referee animation.
	 */
	private static void setReferee(int referee) {
		layoutHandPoints.setVisibility(View.VISIBLE);
		showRefereeAnimation(null, referee);
	}
	private static void setReferee(ImageView target, int referee) {
		layoutHandPoints.setVisibility(View.VISIBLE);
		showRefereeAnimation(target, referee);
	}
	/**
	 * Takes the next fight from the local player's history; its Player2Id becomes the opponent,
	 * whose hand is cleared and whose id is kept in lastYourPlayerId. When no next fight is
	 * returned, mScore and yPlayer stay null.
	 */
	private static void findNextYourPlayer() {
		mScore = null;
		mScore = mPlayer.getNextFightPlayerScores();
		if (mScore != null) {
	    	yPlayer = Players.getPlayerById(mScore.Player2Id);
	    	yPlayer.HandFigure = HandFigures.Figure_None;
	    	setYourPlayerInfo(yPlayer.Id);
	    	lastYourPlayerId = yPlayer.Id;
		} else {
			yPlayer = null;
		}
	}	
	/**
	 * A null yPlayer shows the trophy image in place of an opponent.
	 */
	private static void setYourPlayerInfo(int playerId) {
		if (yPlayer != null) {
			imgYourPlayer.setImageResource(AppShared.AppPlayersImage[playerId]);
			setYourHand();
		} else {
			imgYourPlayer.setImageResource(R.drawable.trophy_100);
		}
	}
	private static void setYourHand() {
		showHandFigureAnimation(imgYourHand, yPlayer.HandFigure);
	}
	private static void setYourHand(int handFigure) {
		showHandFigureAnimation(imgYourHand, handFigure);
	}
	private static void getNextYourHand() {
		yPlayer.HandFigure = generateYourHand();
	}
	/**
	 * Returns 1, 2 or 3 from the clock: at a millisecond count of 1000, 1000 % 3 = 1, which gives
	 * 2.
	 */
	private static int generateYourHand() {
		return ((int)(System.currentTimeMillis() % 3)) + 1;
	}
	/**
	 * Images 4, 5 and 6 are the three empty point markers on each side.
	 */
	private static void initNumScores() {
		setNumScore(imgMyNum1, 4);
		setNumScore(imgMyNum2, 5);
		setNumScore(imgMyNum3, 6);				
		setNumScore(imgYourNum1, 4);
		setNumScore(imgYourNum2, 5);
		setNumScore(imgYourNum3, 6);		
	}
	private static void setNumScore(ImageView target, int handNum) {
		target.setImageResource(AppShared.AppHandNumberImage[handNum]);
	}
	/**
	 * Fills markers from the left: a score of n uses images 1 to n for the first n markers and the
	 * empty 4 to 6 for the rest, so 2 gives 1, 2, 6. A score above 3 leaves the markers unchanged.
	 */
	private static void setNumScoresByScore() {
		if (mScore.Player1Score == 0) {
			setNumScore(imgMyNum1, 4);
			setNumScore(imgMyNum2, 5);
			setNumScore(imgMyNum3, 6);			
		} else if (mScore.Player1Score == 1) {
			setNumScore(imgMyNum1, 1);
			setNumScore(imgMyNum2, 5);
			setNumScore(imgMyNum3, 6);			
		} else if (mScore.Player1Score == 2) {
			setNumScore(imgMyNum1, 1);
			setNumScore(imgMyNum2, 2);
			setNumScore(imgMyNum3, 6);			
		} else if (mScore.Player1Score == 3) {
			setNumScore(imgMyNum1, 1);
			setNumScore(imgMyNum2, 2);
			setNumScore(imgMyNum3, 3);			
		} 		

		if (mScore.Player2Score == 0) {
			setNumScore(imgYourNum1, 4);
			setNumScore(imgYourNum2, 5);
			setNumScore(imgYourNum3, 6);			
		} else if (mScore.Player2Score == 1) {
			setNumScore(imgYourNum1, 1);
			setNumScore(imgYourNum2, 5);
			setNumScore(imgYourNum3, 6);			
		} else if (mScore.Player2Score == 2) {
			setNumScore(imgYourNum1, 1);
			setNumScore(imgYourNum2, 2);
			setNumScore(imgYourNum3, 6);			
		} else if (mScore.Player2Score == 3) {
			setNumScore(imgYourNum1, 1);
			setNumScore(imgYourNum2, 2);
			setNumScore(imgYourNum3, 3);			
		} 		
	}
	/**
	 * Zeroes and redraws the point score; through setNewScores this also schedules a board reset.
	 */
	private static void initScores() {
		if (mScore != null) {
			mScore.Player1Score = 0;
			mScore.Player2Score = 0;		
			initNumScores();
			setNewScores();
		}
	}
	/**
	 * Shows the point scores and settles the round. While both sides are below 3, it schedules a
	 * reset after 4 s. When a side reaches 3, that side takes the round, the banner flag is
	 * cleared and mRound advances; a local 3-0 also earns two bombs, and any local round win
	 * claims the round's item.
	 */
	private static void setNewScores() {
		txtMyScore.setText(String.valueOf(mScore.Player1Score));
		txtYourScore.setText(String.valueOf(mScore.Player2Score));
	
		if (mRoundScore == null) {
			initRoundScores();
		}
		
		setNumScoresByScore();
	
		if (mScore.Player1Score != 3 && mScore.Player2Score != 3) {
			if (myDismissResultHandler == null) {
				myDismissResultHandler = new Handler();
			}
			if (myDismissResults == null) {
				myDismissResults = new DismissShakeResult();
			}
			myDismissResultHandler.postDelayed(myDismissResults, PopupDuration);
			
		} else {
			// Match length follows the opponent id: below 5 best of 3, 5 to 14 best of 5, above 14
			// best of 7. The match ends once all rounds are played or one side holds a majority;
			// against id 3 a 2-0 lead ends it after round 2.
			int tRound = 3;
			boolean playDone = false;
			
			showedRoundReferee = false;
			if (mScore.Player1Score == 3) {
				mRoundScore.Player1Score++;
				if (mScore.Player2Score == 0) {
					showCheatBombRewardAnimation();
				}
				savePlayerItemAcquired(yPlayer.Id, mRound);
			} else if (mScore.Player2Score == 3) {
				mRoundScore.Player2Score++;
			}
			mRound++;

			if (yPlayer.Id < 5) {
				tRound = 3;
				if (mRoundScore.Player1Score + mRoundScore.Player2Score == 3) {
					playDone = true;
				}
				if (mRoundScore.Player1Score == 2 || mRoundScore.Player2Score == 2) {
					playDone = true;
				}
			} else if (yPlayer.Id >= 5 && yPlayer.Id <= 14) {
				tRound = 5;
				if (mRoundScore.Player1Score + mRoundScore.Player2Score == 5) {
					playDone = true;
				}
				if (mRoundScore.Player1Score == 3 || mRoundScore.Player2Score == 3) {
					playDone = true;
				}
			} else if (yPlayer.Id > 14) {
				tRound = 7;
				if (mRoundScore.Player1Score + mRoundScore.Player2Score == 7) {
					playDone = true;
				}
				if (mRoundScore.Player1Score == 4 || mRoundScore.Player2Score == 4) {
					playDone = true;
				}
			}
		
			// At match end the round totals are shown and the history is saved only when the local
			// player took the last round. mRound becomes 0 or -1, so the reset 2 s later shows the
			// end banner and the popup. The chosen opponent is forgotten.
			if (mRound > tRound || playDone) {
				selectedPlayerId = -1;
				if (mRoundScore != null) {
					txtMyRoundScore.setText(String.valueOf(mRoundScore.Player1Score));
					txtYourRoundScore.setText(String.valueOf(mRoundScore.Player2Score));
				}
				if (mScore.Player1Score == 3) {
					mPlayer.saveFightHistory(mContext, yPlayer.Id, mRoundScore.Player1Score, mRoundScore.Player2Score);
					mRound = 0;
				} else if (mScore.Player2Score == 3) {
					mRound = -1;
				}
				
				if (myDismissResultHandler == null) {
					myDismissResultHandler = new Handler();
				}
				if (myDismissResults == null) {
					myDismissResults = new DismissShakeResult();
				}
				myDismissResultHandler.postDelayed(myDismissResults, PopupDurationShort);
				
				return;
				
			} else {
				// For the next round, the point score is zeroed without redrawing, so the markers
				// keep the last result until the reset 4 s later shows the next banner and redraws
				// them.
				showedRoundReferee = false;
				txtMyRoundScore.setText(String.valueOf(mRoundScore.Player1Score));
				txtYourRoundScore.setText(String.valueOf(mRoundScore.Player2Score));
				
				mScore.Player1Score = 0;
				mScore.Player2Score = 0;
				
				if (myDismissResultHandler == null) {
					myDismissResultHandler = new Handler();
				}
				if (myDismissResults == null) {
					myDismissResults = new DismissShakeResult();
				}
				myDismissResultHandler.postDelayed(myDismissResults, PopupDuration);
				
			}
		}
	}
	/**
	 * Starts a match at round 1 with zeroed round totals, copying the player ids from mScore when
	 * present; the FightScore is created once and reused.
	 */
	private static void initRoundScores() {
		mRound = 1;
		if (mRoundScore == null) {
			mRoundScore = new FightScore();
		}
		if (mScore != null) {
			mRoundScore.Player1Id = mScore.Player1Id;
			mRoundScore.Player2Id = mScore.Player2Id;
		}		
		mRoundScore.Player1Score = 0;
		mRoundScore.Player2Score = 0;
		
		txtMyRoundScore.setText(String.valueOf(mRoundScore.Player1Score));
		txtYourRoundScore.setText(String.valueOf(mRoundScore.Player2Score));
	}
	//
	// Popup message
	//
	private static PopupWindow myPopup = null;
	private static Handler myPopupHandler = new Handler();
	/**
	 * Shows the end-of-match popup with shaking stopped until a button is pressed. After a lost
	 * match (roundNumber -1) Go is disabled, leaving only Replay. Go pairs the next opponent from
	 * the history, and Replay restarts against the same one. Both paths end in initScores, whose
	 * reset 4 s later shows the round 1 banner.
	 */
	private static void ShowPlayFinishedPopup(Activity activity, int roundNumber) {
		if (myDismissPopup == null) {
			myDismissPopup = new DismissPopup();
		}
		if (myPopup != null) {
			myPopup.dismiss(); //if happen to have more than one popup message
		}
		
		if (mRoundScore != null) {
			txtMyRoundScore.setText(String.valueOf(mRoundScore.Player1Score));
			txtYourRoundScore.setText(String.valueOf(mRoundScore.Player2Score));
		}
		AppShakeListener.ToggleSensorManager(false);
		
		LayoutInflater inflater = activity.getLayoutInflater();

		View pv = activity.getWindow().getDecorView();
		int w = UtilGeneralHelper.GetDisplayPixel(mContext, 200);
		int h = UtilGeneralHelper.GetDisplayPixel(mContext, 100);
    	
		View view = inflater.inflate(R.layout.popupplayfinished, null, false);
    	myPopup = new PopupWindow(view, w, h, true);
    	myPopup.setAnimationStyle(android.R.style.Animation_Dialog);
    	myPopup.showAtLocation(pv, Gravity.CENTER, 0, 0);
    	
		ImageButton btnGo = (ImageButton)view.findViewById(R.id.btnGo);
		ImageButton btnReplay = (ImageButton)view.findViewById(R.id.btnReplay);
		if (roundNumber == -1) {
			btnGo.setEnabled(false);
		}
		btnGo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	layoutHandPoints.setVisibility(View.INVISIBLE);
				selectedPlayerId = -1;
				loadPlayers(selectedPlayerId);
				if (myPopup != null) {
					myPopup.dismiss();
				}
				if (myPopupHandler != null) {
					myPopupHandler.removeCallbacks(myDismissPopup);
					myPopupHandler = null;
				}
				AppShakeListener.ToggleSensorManager(true);
			}
		});
		btnReplay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	layoutHandPoints.setVisibility(View.INVISIBLE);
				// Round totals are reset before initScores because setNewScores reads mRoundScore.
				initRoundScores();
				initScores();
				
				if (myPopup != null) {
					myPopup.dismiss();
				}
				if (myPopupHandler != null) {
					myPopupHandler.removeCallbacks(myDismissPopup);
					myPopupHandler = null;
				}
				AppShakeListener.ToggleSensorManager(true);
			}
		});
		
		if (myPopup != null) {
			myPopup.update();
		}
	}
	
	private static DismissPopup myDismissPopup = null;
	/**
	 * Closes the current popup and clears myPopupHandler.
	 */
	private static class DismissPopup implements Runnable {
		public void run() {
			if (myPopup != null) {
				myPopup.dismiss();
			}
			if (myPopupHandler != null) {
				myPopupHandler = null;
			}
			if (mScore.Player1Score == 0 && mScore.Player2Score == 0) {
				
			} else {
				
			}
		}
	}
	/**
	 * Close action shared by popups: dismisses, cancels any pending DismissPopup, clears its
	 * handler and turns shake detection back on.
	 */
	private static View.OnClickListener dismissPopupListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (myPopup != null) {
				myPopup.dismiss();
			}
			if (myPopupHandler != null) {
				myPopupHandler.removeCallbacks(myDismissPopup);
				myPopupHandler = null;
			}
			AppShakeListener.ToggleSensorManager(true);
		}
	};
	/**
	 * Asks before leaving. OK sets DoNotShowExitDialog and clears the chosen opponent, so the next
	 * finish() goes to the splash screen; the close and cancel buttons only dismiss.
	 */
	private void ShowExitPopup() {
		if (myPopup != null) {
			myPopup.dismiss(); //if happen to have more than one popup message
		}
		AppShakeListener.ToggleSensorManager(false);
		
		LayoutInflater inflater = getLayoutInflater();

		View pv = getWindow().getDecorView();
    	int w = UtilGeneralHelper.GetDisplayPixel(this, 250);
    	int h = UtilGeneralHelper.GetDisplayPixel(this, 165);
    	
		View view = inflater.inflate(R.layout.popupdialog, null, false);
    	myPopup = new PopupWindow(view, w, h, true);
    	myPopup.setAnimationStyle(android.R.style.Animation_Dialog);
    	myPopup.showAtLocation(pv, Gravity.CENTER, 0, 0);

		TextView txtTitle = (TextView)view.findViewById(R.id.txtDialogTitle);
		txtTitle.setText(R.string.str_exit_title);
		
		TextView txtContent = (TextView)view.findViewById(R.id.txtDialogContents);
		txtContent.setText(R.string.info_exitgame_warning);
		
		ImageButton btnExit = (ImageButton)view.findViewById(R.id.imgbtnExitDialog);
		btnExit.setOnClickListener(dismissPopupListener);
		
		ImageButton btnOK = (ImageButton)view.findViewById(R.id.btnDialogOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DoNotShowExitDialog = true;
				selectedPlayerId = -1;
				
				if (myPopup != null) {
					myPopup.dismiss();
				}
				finish();
			}
		});
				
		ImageButton btnCancel = (ImageButton)view.findViewById(R.id.btnDialogCancel);
		btnCancel.setOnClickListener(dismissPopupListener);
		
		if (myPopup != null) {
			myPopup.update();
		}
	}
    /**
     * Grid adapter with one cell per player image. The local player is grey. An opponent with a
     * record the local player has not beaten (local score not above theirs) who is not the next
     * opponent is grey and unclickable with tag "0"; the others show in colour with tag "1".
     * Positions without a record get no new image.
     */
    private static class PlayersImageAdapter extends BaseAdapter {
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
            String fileName;
            if (convertView == null) {
                imageView = new ImageView(mContext);
                int w = UtilGeneralHelper.GetDisplayPixel(mContext, 75);
                int h = UtilGeneralHelper.GetDisplayPixel(mContext, 75);                
                imageView.setLayoutParams(new GridView.LayoutParams(w, h));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setPadding(5, 5, 5, 5);
                imageView.setBackgroundColor(mRes.getColor(R.color.bwee));
            } else {
                imageView = (ImageView) convertView;
            }

            Bitmap gray = null;
            // Grey images are cached as PNG files under RootFolder/temp, so later calls decode the
            // file instead of filtering again.
            fileName = AppShared.RootFolder + "/" + "temp" + "/player_g_" + String.valueOf(position) + ".png";
            ItemBitmap = BitmapFactory.decodeResource(mRes, AppShared.AppPlayersImage[position]);            
            if (position == mPlayer.Id) {
            	gray = UtilImageProcessHelper.getGrayscaleFiltered(ItemBitmap, null);
            	imageView.setImageBitmap(gray);
            	imageView.setTag("0");
            } else {
            	FightScore fs = mPlayer.getFightPlayerScoresById(position);
            	int nextPlayerId = mPlayer.getNextFightPlayerId();
            	if (fs != null) {
	            	if (fs.Player1Score <= fs.Player2Score 
	            			&& position != nextPlayerId) {
		            	if (UtilGeneralHelper.FileOrFolderExists(fileName)) {
		            		gray = BitmapFactory.decodeFile(fileName);
		            	} else {
		            		gray = UtilImageProcessHelper.getGrayscaleFilteredAlphaTransparent(ItemBitmap, null);
			                // A failed cache write is printed and the in-memory grey image is
			                // still shown.
			                try {
			                    FileOutputStream out = new FileOutputStream(fileName);
			                    gray.compress(Bitmap.CompressFormat.PNG, 100, out);
			                    out.flush();
			                    out.close();                    
			                } catch (Exception e) {
			                    e.printStackTrace();
			                }
		            	}
	            		
		            	imageView.setImageBitmap(gray);
		            	imageView.setTag("0");
		            	imageView.setClickable(false); // to prevent Click() event
	            	} else {
	            		imageView.setImageBitmap(ItemBitmap);
	            		imageView.setTag("1");
	            	}
            	}
            }

            return imageView;
        }    
    }

    /**
     * Adapter for the opponent selection grid; it inflates a new row for every position, showing
     * the head-to-head score text. The local player stays in colour but is tagged "0". An opponent
     * is greyed and tagged "0" when not yet beaten and not the current, chosen or last history
     * opponent. Otherwise the tag is "1", the only tag the selection click accepts.
     */
    private static class PlayersListAdapter extends BaseAdapter {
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
            FightScore fs;
            String fileName;
            TextView txtPlayerWins;
            String wins = "0 - 0";
            
            LinearLayout v = (LinearLayout)mActivity.getLayoutInflater().inflate(R.layout.popupplayersadapter, null);
            
            txtPlayerWins = (TextView)v.findViewById(R.id.txtPlayerWins);
        	if (AppShared.AppPlayers != null) {
        		wins = mPlayer.getTwoPlayersScoreString(mPlayer.Id, position);
        	}
        	txtPlayerWins.setText(String.valueOf(wins));
            
		    ImageView imgPlayer = (ImageView)v.findViewById(R.id.imgPlayer);
		    imgPlayer.setBackgroundColor(mRes.getColor(R.color.bwee));
        	
            Bitmap gray = null;
            fileName = AppShared.RootFolder + "/" + "temp" + "/player_g_" + String.valueOf(position) + ".png";
            ItemBitmap = BitmapFactory.decodeResource(mRes, AppShared.AppPlayersImage[position]);            
            if (position == mPlayer.Id) {
            	imgPlayer.setImageBitmap(ItemBitmap);
            	v.setTag("0");
            } else {
            	fs = mPlayer.getFightPlayerScoresById(position);            	
            	if (fs != null) {
	            	if (fs.Player1Score <= fs.Player2Score
	            			&& (yPlayer == null || position != yPlayer.Id) 
	            			&& position != selectedPlayerId 
	            			&& position != lastYourPlayerId) {
		            	if (UtilGeneralHelper.FileOrFolderExists(fileName)) {
		            		gray = BitmapFactory.decodeFile(fileName);
		            	} else {
		            		gray = UtilImageProcessHelper.getGrayscaleFilteredAlphaTransparent(ItemBitmap, null);		            		
			                try {
			                    FileOutputStream out = new FileOutputStream(fileName);
			                    gray.compress(Bitmap.CompressFormat.PNG, 100, out);
			                    out.flush();
			                    out.close();                    
			                } catch (Exception e) {
			                    e.printStackTrace();
			                }
		            	}
		            	
		            	imgPlayer.setImageBitmap(gray);
		            	v.setTag("0");
		            	imgPlayer.setClickable(false); // to prevent Click() event
	            	} else {
	            		imgPlayer.setImageBitmap(ItemBitmap);
	            		v.setTag("1");
	            	}
            	}
            }
            
            v.invalidate();
            return v;
        }
    }

    /**
     * Adapter for the items grid. Every cell reports disabled, so the grid shows items but never
     * selects them. An item is in colour when acquired or when it belongs to the local player.
     * Otherwise a cached grey file is used if present, or else a grey copy blurred with
     * BoxBlurFilter(4.0f, 4.0f, 1) is built in memory.
     */
    private static class ItemsImageAdapter extends BaseAdapter {
        private Context mContext;

        public ItemsImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return AppShared.PlayerItemsImage.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }
        public boolean areAllItemsEnabled() { 
        	return false; 
        }
        public boolean isEnabled(int position) { 
        	return false; 
        }
        
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView newImage;
			
            if (convertView == null) {
            	newImage = new ImageView(mContext);
                int w = UtilGeneralHelper.GetDisplayPixel(mContext, 100);
                int h = UtilGeneralHelper.GetDisplayPixel(mContext, 75);            	
                newImage.setLayoutParams(new GridView.LayoutParams(w, h));
                newImage.setScaleType(ImageView.ScaleType.FIT_XY);
                newImage.setPadding(5, 5, 5, 5);
                newImage.setBackgroundColor(mRes.getColor(R.color.bwee));
            } else {
            	newImage = (ImageView) convertView;
            }
                        
            Bitmap gray = null;
            String fileName = null;
            
            if (mPlayer.Items != null) {
            	String item = mPlayer.Items[position];
            	fileName = AppShared.RootFolder + "/" + "temp" + "/item_g_" + String.valueOf(position) + ".png";
            	if (item.equals("1") || isPlayersItem(mPlayer.Id, position)) {
            		newImage.setImageResource(AppShared.PlayerItemsImage[position]);
            	} else {
            		if (UtilGeneralHelper.FileOrFolderExists(fileName)) {
            			gray = BitmapFactory.decodeFile(fileName);
            		} else {	                	
	                	ItemBitmap = BitmapFactory.decodeResource(mRes, AppShared.PlayerItemsImage[position]);            
		            	gray = UtilImageProcessHelper.getGrayscaleFilteredAlphaTransparent(ItemBitmap, null);
		            	BoxBlurFilter bbf2 = new BoxBlurFilter(4.0f, 4.0f, 1);
		            	gray = bbf2.filter(gray, gray);
            		}
                	newImage.setImageBitmap(gray);                
            	}
            }
                        
            return newImage;
        }
    }
	/**
	 * Opens the items grid in the shared popup slot, with shaking stopped until it is closed.
	 */
	private static void ShowItemsPopup() {
		if (myPopup != null) {
			myPopup.dismiss(); //if happen to have more than one popup message
		}
		AppShakeListener.ToggleSensorManager(false);
		
		LayoutInflater inflater = mActivity.getLayoutInflater();

		View pv = mActivity.getWindow().getDecorView();
    	int w = UtilGeneralHelper.GetDisplayPixel(mContext, 420);
    	int h = UtilGeneralHelper.GetDisplayPixel(mContext, 300);
		
		View view = inflater.inflate(R.layout.popupitems, null, false);
    	myPopup = new PopupWindow(view, w, h, true);
    	myPopup.setAnimationStyle(android.R.style.Animation_Dialog);
    	myPopup.showAtLocation(pv, Gravity.CENTER, 0, 0);
    	
    	GridView gridview = (GridView)view.findViewById(R.id.gridItemsList);
    	gridview.setAdapter(new ItemsImageAdapter(mContext));
    	gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
    	
        ImageButton btnExit = (ImageButton)view.findViewById(R.id.btnExitItems);
        btnExit.setOnClickListener(dismissPopupListener);
		
		if (myPopup != null) {
			myPopup.update();
		}
	}
	/**
	 * Opens the opponent grid with shaking stopped.
	 */
	private static void ShowSelectYourPlayerPopup() {
		if (myPopup != null) {
			myPopup.dismiss(); //if happen to have more than one popup message
		}
		AppShakeListener.ToggleSensorManager(false);
		
		LayoutInflater inflater = mActivity.getLayoutInflater();

		View pv = mActivity.getWindow().getDecorView();
    	int w = UtilGeneralHelper.GetDisplayPixel(mContext, 420);
    	int h = UtilGeneralHelper.GetDisplayPixel(mContext, 300);
		
		View view = inflater.inflate(R.layout.popupselectplayer, null, false);
    	myPopup = new PopupWindow(view, w, h, true);
    	myPopup.setAnimationStyle(android.R.style.Animation_Dialog);
    	myPopup.showAtLocation(pv, Gravity.CENTER, 0, 0);
    	
    	GridView gridview = (GridView)view.findViewById(R.id.gridPlayersList);
    	gridview.setAdapter(new PlayersListAdapter(mContext));
    	gridview.setSelector(new ColorDrawable(Color.TRANSPARENT)); // prevent background switching
        
    	gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Only a cell tagged "1" is accepted: that player becomes the chosen opponent,
				// players and scores reload, the popup closes and shaking resumes.
				if ("1".equals(v.getTag())) {
			    	layoutHandPoints.setVisibility(View.INVISIBLE);
					selectedPlayerId = position;
					loadPlayers(selectedPlayerId);
					myPopup.dismiss();
					AppShakeListener.ToggleSensorManager(true);
				}
			}
    	});

        ImageButton btnExit = (ImageButton)view.findViewById(R.id.btnExitScores);
        btnExit.setOnClickListener(dismissPopupListener);
		
		if (myPopup != null) {
			myPopup.update();
		}
	}
	/**
	 * Makes playerId the opponent and takes mScore from the local player's record against them;
	 * when getPlayerById returns null, yPlayer is null and mScore is left as it was.
	 */
	private static void selectNewPlayer(int playerId) {
		try {
			yPlayer = Players.getPlayerById(playerId);
			if (yPlayer != null) {
				mScore = mPlayer.getFightPlayerScoresById(yPlayer.Id);
				yPlayer.HandFigure = HandFigures.Figure_None;
				setYourPlayerInfo(yPlayer.Id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Settings popup with camera-mode and sound toggles; each toggle saves and reapplies the play
	 * mode, so switching to mode 2 releases the camera at once.
	 */
	private void ShowSettingsPopup() {
		if (myPopup != null) {
			myPopup.dismiss(); //if happen to have more than one popup message
		}
		AppShakeListener.ToggleSensorManager(false);
		
		LayoutInflater inflater = getLayoutInflater();

		View pv = getWindow().getDecorView();
    	int w = UtilGeneralHelper.GetDisplayPixel(this, 130);
    	int h = UtilGeneralHelper.GetDisplayPixel(this, 160);
		
		View view = inflater.inflate(R.layout.popupsettings, null, false);
    	myPopup = new PopupWindow(view, w, h, true);
		myPopup.setBackgroundDrawable(new BitmapDrawable()); //for outside touch
		myPopup.setOutsideTouchable(true);
    	myPopup.setAnimationStyle(android.R.style.Animation_Dialog);
    	myPopup.showAtLocation(pv, Gravity.CENTER, 0, 0);
    	
        ImageButton btnAR = (ImageButton)view.findViewById(R.id.btnARMode);
        ImageButton btnESL = (ImageButton)view.findViewById(R.id.btnClassicMode);
        ImageButton btnSound = (ImageButton)view.findViewById(R.id.btnSoundMode);
        if (btnAR != null) {
        	if (AppShared.PlayMode == 1) {
        		btnAR.setImageResource(R.drawable.mode_ar);
        	} else {
        		btnAR.setImageResource(R.drawable.mode_ar_gray);
        	}
        	
        	if (AppShared.SoundMode == 2) {
        		btnSound.setImageResource(R.drawable.sound_off);
        	} else {
        		btnSound.setImageResource(R.drawable.sound_on);
        	}
        	
        	btnAR.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				if (AppShared.PlayMode == 1) {
    					AppShared.PlayMode = 2;
    					btnAR.setImageResource(R.drawable.mode_ar_gray);
    				} else {
    					AppShared.PlayMode = 1;
    					btnAR.setImageResource(R.drawable.mode_ar);
    				}
    				UtilGeneralHelper.savePlayMode(mContext);
    				loadPlayMode();
    			}
        	});
        	
        	btnSound.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				if (AppShared.SoundMode == 2) {
    					AppShared.SoundMode = 1;
    					btnSound.setImageResource(R.drawable.sound_on);
    				} else {
    					AppShared.SoundMode = 2;
    					btnSound.setImageResource(R.drawable.sound_off);
    				}
    				UtilGeneralHelper.savePlayMode(mContext);
    				loadPlayMode();
    			}
        	});
        }
        
		if (myPopup != null) {
			myPopup.update();
		}
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Statics are assigned first because every static helper reads them. Views are bound
        // before loadPlayers and loadPlayMode, which write to them. refereeAnimation is loaded
        // after loadPlayers, which only schedules the first referee update.
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.appplayshake);
        
        display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mRes = this.getResources();
	    mContext = this;
	    mActivity = this;
	    
	    AppShared.gContext = this;
		AppShared.gResources = this.getResources();
	    
        mPreview = new Preview(this);
        LinearLayout layout = (LinearLayout) findViewById(R.id.layoutCameraPlayShake);
        layout.addView(mPreview);

        UtilGeneralHelper.loadPlayMode(mContext);

        shaker = new AppShakeListener(this);
        // A shake starts a turn only in camera mode and only when idle; any pending reset is
        // cancelled first so it cannot clear the board during the turn.
        shaker.setOnShakeListener(new AppShakeListener.OnShakeListener() {
          public void onShake() 
          {
				if (AppShared.gRequestMode == 100 && Referee_Result == 0) {
					  // cancel the pending result reset
					if (myDismissResultHandler != null) {
						myDismissResultHandler.removeCallbacks(myDismissResults);
						myDismissResultHandler = null;
					}
  	            	
					if (AppShared.PlayMode == 1) {
						StartFrameProcess();
					}
				}
          }
        });
        
		// Hand animation, referee result, scores
		btnManualStart = (ImageButton)findViewById(R.id.btnManualPlay);
		// The start button starts a turn in either mode under the same idle check; the referee
		// image below does the same.
		btnManualStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AppShared.gRequestMode == 100 && Referee_Result == 0) {
					if (myDismissResultHandler != null) {
						myDismissResultHandler.removeCallbacks(myDismissResults);
						myDismissResultHandler = null;
					}
					StartFrameProcess();
				}
			}
		});
		
		imgReady = (ImageView)findViewById(R.id.imgReadyPlay);
        imgStart = (ImageView)findViewById(R.id.imgStartPlay);
        imgHand = (ImageView)findViewById(R.id.imgHandPlay);
        imgShake = (ImageView)findViewById(R.id.imgShakePlay);
        imgResult = (ImageView)findViewById(R.id.imgResultPlay);
        layoutHandPoints = (FrameLayout)findViewById(R.id.layoutHandPoints);
        imgHandPoints = (ImageView)findViewById(R.id.imgHandPoints);	
        imgReferee = (ImageView)findViewById(R.id.imgReferee);
        imgReferee.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AppShared.gRequestMode == 100 && Referee_Result == 0) {
					if (myDismissResultHandler != null) {
						myDismissResultHandler.removeCallbacks(myDismissResults);
						myDismissResultHandler = null;
					}
					StartFrameProcess();
				}
			}
		});
        
        btnItems = (ImageButton)findViewById(R.id.btnItems);
        btnItems.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (AppShared.gRequestMode == 100 && Referee_Result == 0) {
					ShowItemsPopup();
				}
			}
		});
        imgPlayerItem = (ImageButton)findViewById(R.id.imgPlayerItem);
        imgPlayerItemAnim = (ImageView)findViewById(R.id.imgPlayerItemAnim);
        imgPlayerItem.setClickable(false);
        imgPlayerItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

			}
		});
        
		txtThreshold = (TextView)this.findViewById(R.id.txtThreshold);
		seekThreshold = (SeekBar)this.findViewById(R.id.seekBarThreshold);
        seekThreshold.setProgress(AppShared.FilterThreshold);
        // Moving the bar sets the threshold live. Releasing it below 10 snaps it to 10, which
        // calls onProgressChanged again and stores 10.
        seekThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				AppShared.FilterThreshold = progress;
				txtThreshold.setText(String.valueOf(AppShared.FilterThreshold));
			}
			
			public void onStartTrackingTouch(SeekBar seekbar) {
			}
			
			public void onStopTrackingTouch(SeekBar seekbar) {
				if (seekbar.getProgress() < 10) {
					seekbar.setProgress(10);
				}
			}
		});
        txtThreshold.setText(String.valueOf(AppShared.FilterThreshold));
		
        imgMyPlayer = (ImageButton)findViewById(R.id.imgMyPlayer);
        imgMyHand = (ImageButton)findViewById(R.id.imgMyHand);
        txtMyScore = (TextView)findViewById(R.id.txtMyScrore);
        imgYourPlayer = (ImageButton)findViewById(R.id.imgYourPlayer);
        imgYourHand = (ImageButton)findViewById(R.id.imgYourHand);		
        txtYourScore = (TextView)findViewById(R.id.txtYourScore);
        txtMyRoundScore = (TextView)findViewById(R.id.txtMyRoundScore);
        txtYourRoundScore = (TextView)findViewById(R.id.txtYourRoundScore);
        txtMyItemCounts = (TextView)findViewById(R.id.txtItemsCount);
        
        imgMyPlayer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (AppShared.gRequestMode == 100 && Referee_Result == 0) {
					ShowItemsPopup();
				}
			}
		});
        imgYourPlayer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (AppShared.gRequestMode == 100 && Referee_Result == 0) {
					ShowSelectYourPlayerPopup();
				}
			}
		});

		txtCheatBomb = (TextView)findViewById(R.id.txtCheatBomb);
        btnCheatBomb = (ImageButton)findViewById(R.id.btnCheatBomb);
        btnCheatBomb.setOnClickListener(cheatBombListener);

        imgMyNum1 = (ImageView)findViewById(R.id.imgMyNum1);
        imgMyNum2 = (ImageView)findViewById(R.id.imgMyNum2);
        imgMyNum3 = (ImageView)findViewById(R.id.imgMyNum3);
        imgYourNum1 = (ImageView)findViewById(R.id.imgYourNum1);
        imgYourNum2 = (ImageView)findViewById(R.id.imgYourNum2);
        imgYourNum3 = (ImageView)findViewById(R.id.imgYourNum3);
        initNumScores();
		
		layoutManualHands = (LinearLayout)findViewById(R.id.layoutManualHands);
		btnManualRock = (ImageButton)findViewById(R.id.btnManualRock);
        btnManualScissor = (ImageButton)findViewById(R.id.btnManualScissor);
        btnManualPaper = (ImageButton)findViewById(R.id.btnManualPaper);
        btnManualRock.setOnClickListener(manualHandClickListener);
        btnManualScissor.setOnClickListener(manualHandClickListener);
        btnManualPaper.setOnClickListener(manualHandClickListener);
        toggleHandFigureColors(false);
        
        layoutThreshold = (LinearLayout)findViewById(R.id.layoutThreshold);
        btnPlayMode = (ImageButton)findViewById(R.id.btnPlayMode);
        btnPlayMode.setOnClickListener(playmodeListener);
        
        imgReferee.setImageBitmap(null);
        btnManualStart.setImageBitmap(null);
       
        // Players are loaded once every view is bound; loadPlayMode then keeps or drops the
        // preview created above.
        loadPlayers(selectedPlayerId);
        loadPlayMode();
        refereeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.referee_show);
        
		// Ad mob listener
		adLayout = (LinearLayout)findViewById(R.id.layoutAdPlayShake);
	    initMyAdView();
        if (AppShared.ShowAdView) {
        	mAdListener = new AdMobListener(this, adLayout, myAdView);
        	mAdListener.NewAdRequest();
        }
    }

	/**
	 * Builds the local ad view, whose link text and button both open a store page, and adds it to
	 * the ad area.
	 */
	private void initMyAdView() {
		ViewGroup.LayoutParams lp;
		myAdView = getLayoutInflater().inflate(R.layout.myad, null, false);
		lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		myAdView.setLayoutParams(lp);
		
		txtvwLink = (TextView)myAdView.findViewById(R.id.textViewLinkToApps);
		txtvwLink.setOnClickListener(appLinkListener);
		btnLink = (ImageButton)myAdView.findViewById(R.id.imgbtnLinkToApps);
		btnLink.setOnClickListener(appLinkListener);
		
		adLayout.addView(myAdView);
	}
	/**
	 * Animates the ad area in or out only when its visibility changes. Showing it also requests a
	 * new ad when ads are enabled, which relies on mAdListener from onCreate.
	 */
	private static void toggleAdView(boolean show) {
		if (show) {
			if (adLayout.getVisibility() != LinearLayout.VISIBLE) {
				adLayout.setVisibility(LinearLayout.VISIBLE);
				if (AppShared.ShowAdView) {
					mAdListener.NewAdRequest();
				}
	            Animation adAnimation = AnimationUtils.loadAnimation(mContext, R.anim.adview_show);
	            adAnimation.setAnimationListener(new AnimationListener() {
					public void onAnimationStart(Animation animation) {

					}
					public void onAnimationRepeat(Animation animation) {

					}
					public void onAnimationEnd(Animation animation) {
						adLayout.setVisibility(LinearLayout.VISIBLE);
					}
	            });
	            adLayout.startAnimation(adAnimation);	
			}
		} else {
			if (adLayout.getVisibility() != LinearLayout.INVISIBLE) {
	            Animation adAnimation = AnimationUtils.loadAnimation(mContext, R.anim.adview_hide);
	            adAnimation.setAnimationListener(new AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}
					public void onAnimationRepeat(Animation animation) {
					}
					public void onAnimationEnd(Animation animation) {
						adLayout.setVisibility(LinearLayout.INVISIBLE);
					}
	            });
	            adLayout.startAnimation(adAnimation);	
			}
		}
	}

	/**
	 * Opens a store page with a VIEW intent; a flag in AppShared picks which of two addresses is
	 * used.
	 */
	private View.OnClickListener appLinkListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (AppShared.ShowAdViewForAmazon) {
				startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.velleren.shakefighter&showAll=1")));
			} else {
				startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pub:\"Example Games\"")));
			}
		}
	};
	private View.OnClickListener playmodeListener = new View.OnClickListener() {
		public void onClick(View v) {
	        toggleForPlayMode();
		}
	};	

	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Stops shaking and releases the camera while the screen is hidden.
	 */
	@Override
	public void onStop() {
	   AppShakeListener.ToggleSensorManager(false);
	
	   SetCameraPreviewStatus(false);
	   
	   super.onStop();
	}
	
	@Override
	public void onResume() {
	   super.onResume();
	}
	
	/**
	 * Restores a hidden screen: a new ad, shaking on, players and play mode reloaded (recreating
	 * the preview in camera mode), the board reset and request mode 100. A chosen opponent is
	 * kept.
	 */
	@Override
	public void onRestart() {
        if (AppShared.ShowAdView) {
        	mAdListener.NewAdRequest();
        }
        
		AppShakeListener.ToggleSensorManager(true);
		txtThreshold.setText(String.valueOf(AppShared.FilterThreshold));
		
		try {
	        loadPlayers(selectedPlayerId);
	        loadPlayMode();
	        resetPlayground();
			
			layoutHandPoints.setVisibility(View.VISIBLE);
			toggleHandFigureColors(false);
			AppShared.gRequestMode = 100;
	    } catch (Exception e) {
	      e.printStackTrace();
	    }		   
		
	   super.onRestart();
	}
	
	/**
	 * Until OK in the exit popup sets DoNotShowExitDialog, finish shows that popup instead of
	 * closing; afterwards it opens the splash screen and closes this one.
	 */
	@Override
	public void finish() {
	    try {
			if (DoNotShowExitDialog) {
		        Intent myIntent = new Intent(getApplicationContext(), AppSplash.class);
		        startActivity(myIntent);

		        finalize();
		        super.finish();
			} else {
				ShowExitPopup();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}		

    /**
     * The game menu is inflated only when the board is idle at the time the menu is built.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		if (AppShared.gRequestMode == 100 && Referee_Result == 0) {
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.game_menu, menu);
		}
        
        return true;
    }
    /**
     * While a turn or a result is in progress, menu choices are ignored and true is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ret = true;
    	
		if (AppShared.gRequestMode == 100 && Referee_Result == 0) {
	    	switch (item.getItemId()) { 
			    case R.id.menu_help:
			    	UtilGeneralHelper.ShowHelp(this, display, mRes.getString(R.string.str_help_title), getClass().getName(), -1, Color.BLACK);
			        break;
			    case R.id.menu_playmode:
			    	ShowSettingsPopup();
		            break;
			    case R.id.menu_exit:
			    	ShowExitPopup();
		            break;        
			    default:
			        ret = super.onOptionsItemSelected(item);
			}
		}
		        
        return ret;
    }
    
}
