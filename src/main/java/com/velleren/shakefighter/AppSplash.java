/*
 * Main menu activity of a hand-figure fighting game. On the first window focus in a process it
 * shows a loading popup and posts work that sets up sounds, app folders and grayscale images; a
 * message with what 1, 2 or 3 on loadingHandler ends the loading. Each menu button plays a click
 * animation: its start may swap the image and play a sound, and its end opens a screen or popup.
 * Static fields hold the activity, context, resources and one shared PopupWindow, so the static
 * helpers work only after onCreate, and each popup method dismisses the previous popup. A call to
 * finish() shows an exit dialog unless that dialog's OK set DoNotShowExitDialog.
 */
package com.velleren.shakefighter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

public class AppSplash extends Activity {
	
	private static FightScore mScore = null;
	private LinearLayout adLayout = null;
	/**
	 * Starts false and is set to true only by the exit dialog's OK. Once true, finish() closes the
	 * activity and kills the process instead of asking again.
	 */
	private static boolean DoNotShowExitDialog = false;
	/**
	 * Set in onCreate and read by every static popup, animation and loading method, so these
	 * depend on onCreate having run first.
	 */
	static Activity mActivity;
	static Context mContext;
	private static Display display;
	private static Resources mRes = null;
	private static Player mPlayer = null;

	private static int ColorDG;
	private static int ColorWh;
	
	private static ImageButton btnAppStart = null;
	private static ImageButton btnTraining = null;
	private static ImageButton btnSettings = null;
	private static ImageButton btnPlayMode = null;
	private static ImageButton btnExit = null;
	private static ImageButton btnHelp = null;
	private View myAdView = null;
	
	/**
	 * One popup slot shared by the loading, exit and settings popups. Each show method dismisses
	 * whatever is in it before building a new one, so at most one of them is open.
	 */
	private static PopupWindow myPopup = null;
	private static final int PopupDuration = 5000;
	
	private static int myWins = 0;
	private DismissPopup myDismissPopup = new DismissPopup();
	private ImageButton btnLink = null;
	private TextView txtvwLink = null;
	private AdMobListener mAdListener = null;
	
	// Set once the background loading has finished.
	static private boolean loadingDone = false;
	
	// Handler that receives the result of the loading work.
	static private Handler loadingHandler = new Handler() {
		// Messages with what 1, 2 and 3 fall into one branch and all end the loading. Any other
		// value is ignored, so the loading popup stays open.
		public void handleMessage(Message handlerMessage) {
			switch (handlerMessage.what) {
			// Ready to load main menu.
			case 1:
			case 2:
			case 3:
			{
				// Drops any loadingRunnable still queued, for example from a second focus gain
				// before completion, so the work does not run again.
				loadingHandler.removeCallbacks(loadingRunnable);
				// Once set, onWindowFocusChanged stops showing the popup and posting the work for
				// the rest of the process.
				loadingDone = true;
				
				// Dismiss loading popup
				if (myPopup != null)	myPopup.dismiss();
				if (myPopupHandler != null) {
					myPopupHandler = null;
				}
			}
			
			break; 
			}
		}
	};
	static private Runnable loadingRunnable = new Runnable() {
		// Runs on loadingHandler's looper after the 500 ms delay. Sounds are set up first, then
		// the folders, then the grayscale images. The image helper is given loadingHandler, which
		// is where the completion message is expected.
		public void run() {
			// 音效
			SoundManager mSoundMgr = SoundManager.getInstance();
			mSoundMgr.initSounds(mContext);

			// 创建开手图像文件夹
			UtilGeneralHelper.CheckAndCreateAppFolders();
			// 生成灰色图像内容文件
			UtilImageProcessHelper.prepareGrayscaleImages(mRes, loadingHandler);
		}
	};
	static private Handler myPopupHandler = new Handler();
	
	/** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appsplash);

        // These statics must be assigned before loadPlayers and before any click reaches the
        // static popup helpers.
        mContext = this;
        mActivity = this;
        display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        mRes = getResources();
    	ColorDG = mRes.getColor(R.color.dark_gray);
    	ColorWh = mRes.getColor(R.color.white);
    	
    	// Loads the saved play and sound modes into AppShared before any button reads SoundMode or
    	// PlayMode.
    	UtilGeneralHelper.loadPlayMode(mContext);
    	
        loadPlayers();
        
        btnAppStart = (ImageButton) findViewById(R.id.imgbtnStartApp);
        btnAppStart.setOnClickListener(startAppListener);
        btnTraining = (ImageButton) findViewById(R.id.imgbtnTraining);
        btnTraining.setOnClickListener(trainingListener);
        btnSettings = (ImageButton) findViewById(R.id.imgbtnSettings);
        btnSettings.setOnClickListener(settingsListener);
        btnPlayMode = (ImageButton) findViewById(R.id.btnPlayMode);
        btnPlayMode.setOnClickListener(playmodeListener);
        btnExit = (ImageButton) findViewById(R.id.btnSplashExit);
        btnExit.setOnClickListener(exitListener);
        btnHelp = (ImageButton) findViewById(R.id.btnSplashHelp);
        btnHelp.setOnClickListener(helpListener);

        // adLayout must be found before initMyAdView, which adds the inflated view to it.
        adLayout = (LinearLayout) findViewById(R.id.layoutAdSplash);
        initMyAdView();
        // The in-app link view is always added. The ad request is made only when ShowAdView is
        // set.
        if (AppShared.ShowAdView) {
        	mAdListener = new AdMobListener(this, adLayout, myAdView);
        	mAdListener.NewAdRequest();
        }
    }

    /**
	 * My Ad View
	 */
    private void initMyAdView() {
        // Inflated without a parent, so it gets no layout params from a root; fill-parent params
        // are set explicitly below.
        myAdView = getLayoutInflater().inflate(R.layout.myad, null, false);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams
            (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        myAdView.setLayoutParams(lp);
        
	   	txtvwLink = (TextView) myAdView.findViewById(R.id.textViewLinkToApps);
	   	txtvwLink.setOnClickListener(appLinkListener);
	    btnLink = (ImageButton) myAdView.findViewById(R.id.imgbtnLinkToApps);
	    btnLink.setOnClickListener(appLinkListener);
	    
	    adLayout.addView(myAdView);	
    }

	private View.OnClickListener appLinkListener = new View.OnClickListener() {

		public void onClick(View v)
		{
			// Sends a view intent with a market search URI for the publisher's apps; the text and
			// the image both use this listener.
			startActivity( new Intent(	Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:\"Sample Games\""))
			);
		} 
	};

	public void onWindowFocusChanged (boolean hasFocus) {
		// loadingDone is static, so the loading popup and work repeat only until the first
		// completion in this process, not once per activity instance. Only gaining focus counts:
		// the focusable popup itself takes the focus from the window.
		if (hasFocus && !loadingDone) {
			ShowLoadingPopup();
			// The delay lets the popup be shown before the loading work occupies the same looper.
			loadingHandler.postDelayed(loadingRunnable, 500);
		}
	}

	private static void ShowLoadingPopup() {
		if (myPopup != null)	myPopup.dismiss();
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View pv = mActivity.getWindow().getDecorView();
		// The 150 by 75 size is passed through GetDisplayPixel before use. The popup is created
		// focusable and centred on the decor view.
		int w = UtilGeneralHelper.GetDisplayPixel(mContext, 150);
		int h = UtilGeneralHelper.GetDisplayPixel(mContext, 75);
		View view = inflater.inflate(R.layout.popuploading, null, false);
		myPopup = new PopupWindow(view, w, h, true);
		myPopup.setAnimationStyle(android.R.style.Animation_Dialog);
		myPopup.showAtLocation(pv, Gravity.CENTER, 0, 0);
		
		if (myPopup != null) {
			myPopup.update();
		}
	}
	
    @Override
    public void onResume() {
    	super.onResume();

    }

    @Override
    public void onRestart() {
    	// 应用定制信息
    	UtilGeneralHelper.loadPlayMode(mContext);
    	
    	// 载入记录来改变显示的游戏记录和底色
        loadPlayers();
    	
    	super.onRestart();
    }

    @Override
    public void finish() {
    	// The try is there because finalize() declares Throwable; any failure is only printed.
    	try {
            if (DoNotShowExitDialog) {
            	// With the flag set, the activity finishes and then the whole process is killed.
            	// That also resets static state such as loadingDone for the next launch. Without
            	// the flag, every finish call, including the default back-key handling, only opens
            	// the exit dialog.
            	this.finalize();
            	super.finish();
        		android.os.Process.killProcess(android.os.Process.myPid());
            } else {
            	ShowPopup(btnExit);
            }
    	} catch (Throwable e) {
    			e.printStackTrace();
    	}
    }

    private static void showHandClickAnimation(final ImageButton target) {
		// Routing is done by comparing the target's id with the static buttons. Only start,
		// training and settings change their image and sound when the animation starts. Example:
		// tapping training shows the scissor figure and, when SoundMode is 1, plays sound 5; when
		// the animation ends, AppTraining is started.
		Animation handAnimation = AnimationUtils.loadAnimation(mContext, R.anim.splash_button_click);
		
		// Set animation listener to change images involved in the animation and act on the pressed button at the end
		handAnimation.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation) {
				if (target.getId() == btnAppStart.getId()) {
					target.setImageResource(AppShared.AppHandFigureImage[HandFigures.Figure_Rock]);
					// Play the button's sound
					if (AppShared.SoundMode == 1) {
						SoundManager.playSound(2, 1);
					}
				}
				else if (target.getId() == btnTraining.getId()) {
					target.setImageResource(AppShared.AppHandFigureImage[HandFigures.Figure_Scissor]);
					// Play the button's sound
					if (AppShared.SoundMode == 1) {
						SoundManager.playSound(5, 1);
					}
				}
				else if (target.getId() == btnSettings.getId()) {
					target.setImageResource(AppShared.AppHandFigureImage[HandFigures.Figure_Paper]);
					// Play the button's sound
					if (AppShared.SoundMode == 1) {
						SoundManager.playSound(3, 1);
					}
				}
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				if (target.getId() == btnAppStart.getId()) {
					Intent myIntent = new Intent(mContext, AppPlayShake.class);
					mActivity.startActivity(myIntent);
				}
				else if (target.getId() == btnTraining.getId()) {
					Intent myIntent = new Intent(mContext, AppTraining.class);
					mActivity.startActivity(myIntent);
				}
				else if (target.getId() == btnSettings.getId()) {
					Intent myIntent = new Intent(mContext, AppPlayerSettings.class);
					mActivity.startActivity(myIntent);
				}
				else if (target.getId() == btnExit.getId()) {
					ShowPopup(target);
				}
				else if (target.getId() == btnHelp.getId()) {
            		// Inside this anonymous listener, this.getClass().getName() is the listener
            		// class's name, not AppSplash's.
            		UtilGeneralHelper.ShowHelp(mActivity, display,
            				mRes.getString(R.string.str_help_title),
            				this.getClass().getName(),
            				ColorWh, ColorDG);
				}
				else if (target.getId() == btnPlayMode.getId()) {
					ShowSettingsPopup();
				}
			}
		});

		target.startAnimation(handAnimation);
    }
    
	/**
	 * All six listeners are identical; the action for each button is chosen later from the view id
	 * in showHandClickAnimation.
	 */
	private View.OnClickListener helpListener = new View.OnClickListener() {
		public void onClick(View v) {
			showHandClickAnimation((ImageButton) v);
		}
	};
	
	private View.OnClickListener exitListener = new View.OnClickListener() {
		public void onClick(View v) {
			showHandClickAnimation((ImageButton) v);
		}
	};
	
	private View.OnClickListener startAppListener = new View.OnClickListener() {
		public void onClick(View v) {
			showHandClickAnimation((ImageButton) v);
		}
	};
	
	private View.OnClickListener trainingListener = new View.OnClickListener() {
		public void onClick(View v) {
			showHandClickAnimation((ImageButton) v);
		}
	};
	
	private View.OnClickListener settingsListener = new View.OnClickListener() {
		public void onClick(View v) {
			showHandClickAnimation((ImageButton) v);
		}
	};

	private View.OnClickListener playmodeListener = new View.OnClickListener() {
		public void onClick(View v) {
			showHandClickAnimation((ImageButton) v);
		}
	};

	/**
	 * Only the exit button gets content. For any other view, the previous popup is dismissed and
	 * nothing new is shown.
	 */
	private static void ShowPopup(View v) {
		if (myPopup != null)	myPopup.dismiss();
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View pv = mActivity.getWindow().getDecorView();
		
		if (v.getId() == btnExit.getId()) {
		    // ### showing a dialog
			int w = UtilGeneralHelper.GetDisplayPixel(mContext, 250);
			int h = UtilGeneralHelper.GetDisplayPixel(mContext, 175);
			View view = inflater.inflate(R.layout.popupdialog, null, false);
			myPopup = new PopupWindow(view, w, h, true);
			myPopup.setAnimationStyle(android.R.style.Animation_Dialog);
			myPopup.showAtLocation(pv, Gravity.CENTER, 0, 0);

			TextView txtMsg = (TextView) view.findViewById(R.id.txtDialogTitle);
			txtMsg.setText(R.string.str_exit_title);
			txtMsg = (TextView) view.findViewById(R.id.txtDialogContents);
			txtMsg.setText(R.string.info_exitapp_warning);
			
			ImageButton btn = (ImageButton) view.findViewById(R.id.imgbtnExitDialog);
			// The close icon and Cancel share dismissPopupListener, which closes the dialog and
			// leaves the flag false.
			btn.setOnClickListener(dismissPopupListener);
			
			btn = (ImageButton) view.findViewById(R.id.btnDialogOK);
			btn.setOnClickListener(new View.OnClickListener() {
    			    		 
				public void onClick(View v)
				{
					// The flag must be set before mActivity.finish(); otherwise the overridden
					// finish would reopen this dialog.
					AppSplash.DoNotShowExitDialog = true;
					if (myPopup != null) {
						myPopup.dismiss();
					}
					mActivity.finish();
				}
			});

			btn = (ImageButton) view.findViewById(R.id.btnDialogCancel);
			btn.setOnClickListener(dismissPopupListener);
		}
		
		if (myPopup != null) {
			myPopup.update();
		}
	}
	
	private static View.OnClickListener dismissPopupListener = new View.OnClickListener() {
    		 
		public void onClick(View v)
		{
			if (myPopup != null) {
				myPopup.dismiss();
			}
			if (myPopupHandler != null) {
				myPopupHandler = null;
			}

		}
	};

	private static void ShowSettingsPopup() {
		// Builds a 130 by 160 mode popup. The empty background drawable together with
		// outside-touchable lets a tap outside close it.
		if (myPopup != null)	myPopup.dismiss();
		
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View pv = mActivity.getWindow().getDecorView();
		
	    int w = UtilGeneralHelper.GetDisplayPixel(mContext, 130);
		int h = UtilGeneralHelper.GetDisplayPixel(mContext, 160);
		View view = inflater.inflate(R.layout.popupsettings, null, false);
		myPopup = new PopupWindow(view, w, h, true);
		myPopup.setBackgroundDrawable(new BitmapDrawable());
		myPopup.setOutsideTouchable(true);
		myPopup.setAnimationStyle(android.R.style.Animation_Dialog);
		myPopup.showAtLocation(pv, Gravity.CENTER, 0, 0);

		// Reloads the saved modes so the icons set below match what is persisted.
		UtilGeneralHelper.loadPlayMode(mContext);
		final ImageButton btnAR = (ImageButton) view.findViewById(R.id.btnARMode);
		final ImageButton btnClassic = (ImageButton) view.findViewById(R.id.btnClassicMode);
		final ImageButton btnSound = (ImageButton) view.findViewById(R.id.btnSoundMode);
		
		if (btnAR == null) {
			Toast.makeText(mContext, "null", Toast.LENGTH_SHORT).show();
		}
		else {
			// set image states
		    if (AppShared.PlayMode == 1) {
		    	btnAR.setImageResource(R.drawable.mode_ar);
		    }
		    else {
		    	btnAR.setImageResource(R.drawable.mode_ar_gray);
		    }

		    if (AppShared.SoundMode == 2) {
		    	btnSound.setImageResource(R.drawable.sound_off);
		    }
		    else {
		    	btnSound.setImageResource(R.drawable.sound_on);
		    }

		    // set click listeners
		    btnAR.setOnClickListener(new View.OnClickListener() {

			    		 
				public void onClick(View v)
				{
					// Toggles between 1 and 2. Any value other than 1 becomes 1, for example 0
					// goes to 1.
					if (AppShared.PlayMode == 1) {
						AppShared.PlayMode = 2;
						btnAR.setImageResource(R.drawable.mode_ar_gray);															
					}
					else {
						AppShared.PlayMode = 1;
						btnAR.setImageResource(R.drawable.mode_ar);															
					}
					
					// Saves the new modes and reloads them at once, so AppShared holds what was
					// persisted.
					UtilGeneralHelper.savePlayMode(mContext);
					UtilGeneralHelper.loadPlayMode(mContext);
				}
			});
		
			btnSound.setOnClickListener(new View.OnClickListener() {
				
				
				public void onClick(View v)
				{
					// Any value other than 2 becomes 2, which turns sound off. That matches the
					// check in showHandClickAnimation, where sound plays only when SoundMode is 1.
					if (AppShared.SoundMode == 2) {
						AppShared.SoundMode = 1;
						btnSound.setImageResource(R.drawable.sound_on);
					}
					else {
						AppShared.SoundMode = 2;
						btnSound.setImageResource(R.drawable.sound_off);
					}
					
					UtilGeneralHelper.savePlayMode(mContext);
					UtilGeneralHelper.loadPlayMode(mContext);
				}
			});
	    }
		
		if (myPopup != null) {
			myPopup.update();
		}
	}
	
	/**
	 * Does the same work as dismissPopupListener, but as a Runnable that can be posted to a
	 * handler.
	 */
	class DismissPopup implements Runnable {
		public void run() {
			if (myPopup != null) {
				myPopup.dismiss();
			}
			if (myPopupHandler != null) {
				myPopupHandler = null;
			}
		}
	}
	
	/*
	 * Load the players and the own player's fight history and wins.
	 */
	private static void loadPlayers() {
		// Load players info. if not already loaded.
		if (AppShared.AppPlayers == null) {
			AppShared.AppPlayers = new Players(mContext);
		}

		mPlayer = Players.getPlayerById(Players.MyPlayer.Id);
		mPlayer.HandFigure = HandFigures.Figure_None;
		mPlayer.loadFightHistory(mContext, Players.getPlayers().size());
		
		myWins = Players.getPlayerFightWins(mContext, Players.MyPlayer.Id);
		
		return;
	}
}
