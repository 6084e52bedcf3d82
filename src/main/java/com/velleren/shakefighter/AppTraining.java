/*
 * Runs the training screen. A shake, the manual button or a tap on the referee each start a
 * capture round through StartFrameProcess, which asks Preview for two frames and hands over
 * TwoFrameProcessHandler. That handler is also passed to HandFigures.analyzePoints, and its
 * messages move the step indicators and finally show the detected figure and referee image.
 * DismissShakeResult clears the result PopupDuration later. Views, the preview and image state
 * live in static fields and AppShared, so the static handler, runnable and helpers can reach them,
 * and onCreate must bind the views first. A round starts only while AppShared.gRequestMode is 100.
 */
package com.velleren.shakefighter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class AppTraining extends Activity {
	/**
	 * Delay in milliseconds that ShowTrainingResults passes to postDelayed, so a result stays
	 * visible for four seconds before DismissShakeResult clears it.
	 */
	private static final int PopupDuration = 4000;
	
    /**
     * These views are static so the static handler, runnable and helpers can use them. onCreate
     * rebinds them, and the helpers use them without null checks, so those helpers may run only
     * after onCreate.
     */
    static TextView txtThreshold;
	static AppShakeListener shaker = null;
	static SeekBar seekThreshold = null;
	private static ImageButton btnManualStart = null;
	private static Drawable referee = null;
	private static Context mContext;
	private static ImageView imgHandPoints = null;
	private static ImageButton btnHelp = null;
	private static ImageView imgReferee = null;
	private static ImageButton imgTrainResult = null;
	private static Resources mRes = null;
	private static ImageView imgReady = null;
	private static ImageView imgStart = null;
	private static ImageView imgHand = null;
	private static ImageView imgShake = null;
	private static ImageView imgResult = null;
	private static ImageView imgReady2 = null;
	private static ImageView imgStart2 = null;
	private static ImageView imgHand2 = null;
	private static ImageView imgShake2 = null;
	private static ImageView imgResult2 = null;
	private static FrameLayout layoutHandPoints = null;

	private static AdMobListener mAdListener = null;
	
	/**
	 * Created and removed by SetCameraPreviewStatus. The handler drops every message while this or
	 * Preview.mCamera is null.
	 */
	private static Preview mPreview = null;
	
    /**
     * Each message's what is stored in AppShared.ProcessingStatus before the switch, so other code
     * can see how far the round has got.
     */
    public static final Handler TwoFrameProcessHandler = new Handler() {
		
        public void handleMessage(Message msg) {
        	// After onStop has released the camera, late messages return here before
        	// ProcessingStatus is written, so they cannot touch the views of a stopped screen.
        	if (mPreview == null || Preview.mCamera == null)
        		return;
        	
        	AppShared.ProcessingStatus = msg.what; // set Processing Status
    		switch (msg.what) {
    			case 401: // Grey Scale Process completed, show process status in GUI
    				// Sets CornerDraw from BgFull at its own width and height, then marks step 4
    				// on both indicator rows.
    				AppShared.CornerDraw = Bitmap.createScaledBitmap(AppShared.BgFull, AppShared.BgFull.getWidth(), AppShared.BgFull.getHeight(), false);
    				ShowPlayStep(4, 4);
    				break;
    			case 402: // find hand figure
    				// TestFindHandFigure runs directly on the handler's thread and passes this
    				// handler to analyzePoints. gRequestMode is set back to 100 afterwards so the
    				// next shake or tap can start a new round.
    				TestFindHandFigure();
    				AppShared.gRequestMode = 100;
    				ShowPlayStep(4, 5);
    				break;
    			case 500: // both 401, 402 are successful, SHOW results in GUI
    				// Success and failure take the same display path; ShowTrainingResults chooses
    				// its images only from HandFigures.Figure.
    				ShowTrainingResults(imgTrainResult);
					ShowPlayStep(5, 1);
					break;
    			case 510: // both 401, 402 are FAILED, show FAILED results in GUI
    				ShowTrainingResults(imgTrainResult);
					ShowPlayStep(5, 1);
    				break;
    		}
        }
    };
    
	/**
	 * When opening, a Preview is created only if none exists. It is removed before it is added,
	 * because a view that already has a parent cannot be added again. When closing, the camera is
	 * released and the preview dropped, so the next open builds a fresh one. Errors are printed
	 * and ignored.
	 */
	private void SetCameraPreviewStatus(boolean newStatus) {
		try {
			if (newStatus) {
				if (mPreview == null) {
					mPreview = new Preview(this);
				}
				try {
					((LinearLayout) findViewById(R.id.layoutCameraTraining)).removeView(mPreview);
				}
				catch (Exception e) {}
				((LinearLayout) findViewById(R.id.layoutCameraTraining)).addView(mPreview);
			}
			else {
				if (mPreview != null) {
					// release the camera so it can be opened again right away
					if (Preview.mCamera != null) {
						Preview.mCamera.setPreviewCallback(null);
						// Call stopPreview() to stop updating the preview surface, then release() to free the camera for other applications.
						Preview.mCamera.stopPreview();
						Preview.mCamera.release();
						Preview.mCamera = null;
					}
					
					try {
						((LinearLayout) findViewById(R.id.layoutCameraTraining)).removeView(mPreview);
					}
					catch (Exception e) {}
					mPreview = null;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	AlertDialog.Builder builder = null;
	AlertDialog alertDialog = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // AppShared context and resources are set first for helpers that read them. Each view is
        // looked up before the helper that uses it runs: imgTrainResult before setResultHand,
        // imgReferee before setReferee. adLayout is found before initMyAdView adds to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apptraining);

        /** keep a global includes application context */
     	AppShared.gContext = this;
     	AppShared.gResources = getResources();
     	
    	/** create camera preview */
        mContext = this;
    	mPreview = new Preview(this);
        ((LinearLayout) findViewById(R.id.layoutCameraTraining)).addView(mPreview);
        
    	/** make sure resources are loaded */
    	UtilGeneralHelper.loadPlayMode(mContext);
        
        // shake listener to take two frames and analyze results
        shaker = new AppShakeListener(this);
        shaker.setOnShakeListener(new AppShakeListener.OnShakeListener() {
                  public void onShake()
                  {
    		          // App is ready to play: cancel pending result dismissal and start capturing
    				  if (AppShared.gRequestMode == 100) {
	    				  // Removing the pending dismissal keeps the previous round's timer from
	    				  // clearing the step images of the round about to start. The field is
	    				  // nulled, so ShowTrainingResults creates a new Handler when it next
	    				  // needs one.
	    				  if (AppTraining.myDismissResultHandler != null) {
	    					  AppTraining.myDismissResultHandler.removeCallbacks(myDismissResults);
	    					  AppTraining.myDismissResultHandler = null;
	    				  }
	    				  AppTraining.StartFrameProcess();
    				  }
                  }
        });
        
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE))
        	.getDefaultDisplay(); 
        this.display = display;
        
        mRes = getResources();
     	
        // link home
        btnHome = (ImageButton) findViewById(R.id.btnTrainingHome);
        btnHome.setOnClickListener(btnHomeListener);

        // manual start
        btnManualStart = (ImageButton) this.findViewById(R.id.btnManualPlay);
        // Same start logic as the shake listener and the referee tap; the three have to change
        // together.
        btnManualStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (AppShared.gRequestMode == 100) {
	    			if (myDismissResultHandler != null) {
	    				myDismissResultHandler.removeCallbacks(myDismissResults);
	    				myDismissResultHandler = null;
	    			}
	    			StartFrameProcess();
            	}
            }});

        imgReady = (ImageView) this.findViewById(R.id.imgPlayStepReady);
    	imgStart = (ImageView) this.findViewById(R.id.imgPlayStepStart);
    	imgHand = (ImageView) this.findViewById(R.id.imgPlayStepHand);
    	imgShake = (ImageView) this.findViewById(R.id.imgPlayStepShake);
    	imgResult = (ImageView) this.findViewById(R.id.imgPlayStepResult);
        imgReady2 = (ImageView) this.findViewById(R.id.imgReadyPlay);
    	imgStart2 = (ImageView) this.findViewById(R.id.imgStartPlay);
    	imgHand2 = (ImageView) this.findViewById(R.id.imgHandPlay);
    	imgShake2 = (ImageView) this.findViewById(R.id.imgShakePlay);
    	imgResult2 = (ImageView) this.findViewById(R.id.imgResultPlay);
    	
    	// Step image 1 lights the ready pair; index 0 is the cleared state that
    	// ClearPlayStepImages uses.
    	imgReady.setBackgroundResource(AppShared.AppPlayStepImage[1]);
    	imgReady2.setBackgroundResource(AppShared.AppPlayStepImage[1]);
     

    	/** get a handle to image view widget to be able to recycle player results */
    	imgTrainResult = (ImageButton) this.findViewById(R.id.imgTrainingResult);
 	    setResultHand(HandFigures.Figure_None);

 	    /** get handles of hand- figure analyze result Views*/
 	    layoutHandPoints = (FrameLayout) this.findViewById(R.id.layoutHandPoints);
 	    imgHandPoints = (ImageView) findViewById(R.id.imgHandPoints);        
 	    imgReferee = (ImageView) findViewById(R.id.imgReferee);	
        imgReferee.setOnClickListener(new View.OnClickListener() { // On image click start fight
            public void onClick(View v) {
            	if (AppShared.gRequestMode == 100) {
	    			if (myDismissResultHandler != null) {
	    				myDismissResultHandler.removeCallbacks(myDismissResults);
	    				myDismissResultHandler = null;
	    			}
	    			StartFrameProcess();
            	}
            }});
        // Referee index 0 is also restored on dismissal and in onStop; ShowTrainingResults uses
        // indices 1 to 4.
        setReferee(0);
        
        /** get handle to threshold slider widget */
        txtThreshold = (TextView) findViewById(R.id.txtThreshold);	
        seekThreshold = (SeekBar) findViewById(R.id.seekBarThreshold);	
        /** set to current threshold */
        seekThreshold.setProgress(AppShared.FilterThreshold);
        // Register a Seek Bar Listener
        seekThreshold.setOnSeekBarChangeListener( 
        		  new SeekBar.OnSeekBarChangeListener() {

        			  // A value below 10 is raised only when the finger is released. setProgress
        			  // then fires onProgressChanged, which writes 10 into FilterThreshold.
        			  // Releasing at 4, for example, briefly sets the threshold to 4 and then to
        			  // 10.
        			  public void onStopTrackingTouch(SeekBar seekBar) {
        				  if (seekBar.getProgress() < 10)
        					  seekBar.setProgress(10);
        			  }
        			  public void onStartTrackingTouch(SeekBar seekBar) { }
        			  // fromUser is ignored, so programmatic setProgress calls also update
        			  // AppShared.FilterThreshold, which TestFindHandFigure reads in the next
        			  // round. The setProgress call before registration does not reach this
        			  // listener.
        			  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        				  AppShared.FilterThreshold = progress;
        				  /** show the value */
        				  txtThreshold.setText(String.valueOf(AppShared.FilterThreshold));
        			  }
        		  }
    	);
        
        /** show the initial value of threshold */
    	txtThreshold.setText(String.valueOf(AppShared.FilterThreshold));

        /** how to play */
        btnHelp = (ImageButton) findViewById(R.id.btnHelp);
        btnHelp.setOnClickListener(
              new View.OnClickListener() {
                  public void onClick(View v) {
                	UtilGeneralHelper.ShowHelp(AppTraining.this,
               			display, mRes.getString(R.string.str_help_title), getClass().getName(), -1, Color.BLACK);
                  }
              }
         );


		/** create reuseable ad view (interstitial, banner) */
		adLayout = (LinearLayout) findViewById(R.id.layoutAdTraining);
		// The house link view is always added. mAdListener is created only when ShowAdView is set,
		// so every later use of it checks the same flag.
		initMyAdView();
		if (AppShared.ShowAdView) {
			mAdListener = new AdMobListener(this, adLayout, myAdView);
			mAdListener.NewAdRequest();
		}
		
    }


	/**
	 * The AppShared.ShowAdViewForAmazon flag chooses which of two store links opens in an
	 * ACTION_VIEW intent.
	 */
	private View.OnClickListener appLinkListener = new View.OnClickListener() {
        public void onClick(View v) {
    		if (AppShared.ShowAdViewForAmazon)
    			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.velleren.shakefighter&showAll=1")));
    		else
    			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Example Publisher\"")));
        }
      };

    /**
     * Starts AppSplash; this activity is not finished here.
     */
    private View.OnClickListener btnHomeListener = new View.OnClickListener() {
        public void onClick(View v) {
    		Intent myIntent = new Intent(getApplicationContext(), AppSplash.class);
    		AppTraining.this.startActivity(myIntent);
        }
      };
      
      
  	private Display display = null;
	private View myAdView = null;
	private TextView txtvwLink = null;
	private ImageButton btnLink = null;
	private ImageButton btnHome = null;
	private LinearLayout adLayout = null;
	/**
	 * Inflates the myad layout to fill its parent, wires both the text and the image button to
	 * appLinkListener, and appends the view to adLayout, which must already be set.
	 */
	private void initMyAdView() {
        myAdView = getLayoutInflater().inflate(R.layout.myad, null, false);
  
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        myAdView.setLayoutParams(lp);

        txtvwLink = (TextView) myAdView.findViewById(R.id.textViewLinkToApps);
        txtvwLink.setOnClickListener(appLinkListener);
        btnLink = (ImageButton) myAdView.findViewById(R.id.imgbtnLinkToApps);
        btnLink.setOnClickListener(appLinkListener);
        
        adLayout.addView(myAdView);
        
	}

	/**
	 * The null check makes a cancelled dismissal do nothing, since starting a round nulls
	 * myDismissResultHandler. Nulling it here as well makes ShowTrainingResults create a fresh
	 * Handler. The run then resets the step indicators to ready, the hand and referee images, and
	 * the hand-point overlay.
	 */
	static class DismissShakeResult implements Runnable {
		public void run() {
			if (myDismissResultHandler != null) {
    			myDismissResultHandler = null;
    			
    			/** Ads Control */
				if (AppShared.ShowAdView) {
					// AdViewShow cycles through 1 to 6 and wraps to 1 after passing 6. With an
					// interval of 6, the modulo equals 1 only at value 1, so the first dismissal
					// and every sixth one after it request an ad (dismissals 1, 7, 13 and so on).
					if (AdViewShow % AdViewInterval == 1) {
						mAdListener.NewAdRequest();
					}
					AdViewShow ++;
					if (AdViewShow > 6)
						AdViewShow = 1;
				}
				
    			/** clear previous viewed stuff */
    			ClearPlayStepImages();
            	imgReady.setBackgroundResource(AppShared.AppPlayStepImage[1]);
            	imgReady2.setBackgroundResource(AppShared.AppPlayStepImage[1]);
            	setResultHand(HandFigures.Figure_None);
            	setReferee(0);
            	imgHandPoints.setImageBitmap(null);
			}
		}
	};

	/** clears the shown shake result after a delay */
	private static DismissShakeResult myDismissResults = new DismissShakeResult();
	/**
	 * A null value acts as the marker that DismissShakeResult.run checks. It is nulled when a
	 * round starts or a dismissal runs, and recreated in ShowTrainingResults.
	 */
	private static Handler myDismissResultHandler = new Handler();
   
    
    /**
     * Turns sensors off and releases the camera so it can be opened again. It resets gRequestMode
     * to 100 and the result views so the screen comes back ready; onRestart reverses the sensor
     * and camera steps.
     */
    @Override
   public void onStop() {
    	/** stop shake sensors */
        AppShakeListener.ToggleSensorManager(false);
    	/** close camera */
    	SetCameraPreviewStatus(false);
    	/** reset gRequestMode */
    	AppShared.gRequestMode = 100;
    	/** clear previous viewed stuff */
    	setResultHand(HandFigures.Figure_None); 
    	ShowPlayStep(1, 1);
    	setReferee(0);
    	
        super.onStop();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    /**
     * SetCameraPreviewStatus(true) builds a new Preview here, because onStop dropped the old one.
     */
    @Override
    public void onRestart() {
    	
    	/** request a fresh ad */
		if (AppShared.ShowAdView) {
			mAdListener.NewAdRequest();
		}

    	
    	/** resume shake sensors */
        AppShakeListener.ToggleSensorManager(true);
    	/** show the initial value of threshold */
    	txtThreshold.setText(String.valueOf(AppShared.FilterThreshold));
    	try {
	    	/** open camera */
	    	SetCameraPreviewStatus(true);
    	} catch (Exception e) { e.printStackTrace(); }

        super.onRestart();
    }
    
    
    /**
     * super.finish() is never called, so the default back handling, which calls finish(), also
     * ends up starting AppSplash.
     */
    @Override
	public void finish() {
		// go back to the splash screen instead of finishing
    	try {
    		Intent myIntent = new Intent(getApplicationContext(), AppSplash.class);
    		this.startActivity(myIntent);
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}
	}

    /* ---------------------------------------------------------------------------------- */

	static public void StartFrameProcess() {
		// Only in mode 100: plays the start sound when SoundMode is 1, hides the previous points
		// and result, and marks step 2. It then records the start time, requests two frames with
		// code 102 and this class's handler, and marks step 3. Errors are printed and swallowed.
		try {
			if (AppShared.gRequestMode == 100) {
				if (AppShared.SoundMode == 1) {
					SoundManager.playSound(5, 1.35F);
				}
				layoutHandPoints.setVisibility(View.INVISIBLE);
		    	setResultHand(HandFigures.Figure_None);
				ShowPlayStep(2, 2);

				AppShared.TimeTwoFramesStart = System.currentTimeMillis();
				// TotalTwoFrameTime is multiplied by 1000 and added to the millisecond start; for
				// example, a start of 10000 and a value of 2 give 12000.
				AppShared.TimeFrameSaveStart = AppShared.TimeTwoFramesStart + AppShared.TotalTwoFrameTime * 1000;
   				Preview.RequestForTwoFrames(102, TwoFrameProcessHandler);
   				
				ShowPlayStep(3, 3);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** analyzes the two captured frames and detects the hand figure */
	static public void TestFindHandFigure() {
		// BgFull and FgFull must already hold the two frames. Both are downscaled and grey-scaled,
		// and their difference is thresholded with FilterThreshold. Corners are found on the
		// thresholded image using the foreground's average centre colour, then HandFigures builds
		// its grid and points and analyzes them.
		try {
			/** smaller Background for optimum performance */
    		AppShared.BgSmall = Bitmap.createScaledBitmap(AppShared.BgFull, 
    				AppShared.BgFull.getWidth() / AppShared.ScaleDown, AppShared.BgFull.getHeight() / AppShared.ScaleDown, false);
    		/** get Gray version of Background */
            AppShared.BgSmallG = Bitmap.createBitmap(AppShared.BgSmall.getWidth(), AppShared.BgSmall.getHeight(), Bitmap.Config.RGB_565);
            // The scaled sizes use integer division: a 640x480 frame with ScaleDown 4 becomes
            // 160x120. The blank RGB_565 bitmap is the filter's target and is replaced by its
            // return value.
            AppShared.BgSmallG = UtilImageProcessHelper.getGrayscaleFiltered(AppShared.BgSmall, AppShared.BgSmallG);
            
            /** smaller FrontGround for optimum performance */
    		AppShared.FgSmall = Bitmap.createScaledBitmap(AppShared.FgFull, 
    				AppShared.FgFull.getWidth() / AppShared.ScaleDown, AppShared.FgFull.getHeight() / AppShared.ScaleDown, false);
    		/** get Gray version of FrontGround */
            AppShared.FgSmallG = Bitmap.createBitmap(AppShared.FgSmall.getWidth(), AppShared.FgSmall.getHeight(), Bitmap.Config.RGB_565);
            AppShared.FgSmallG = UtilImageProcessHelper.getGrayscaleFiltered(AppShared.FgSmall, AppShared.FgSmallG);
            
            
            /** DETECT CORNERS */
            
            /** First convert down sampled images to Difference of two consecutive frames */
            AppShared.CornerDraw = UtilImageProcessHelper.getTwoFrameDifferenceFiltered(AppShared.FgSmallG, AppShared.BgSmallG);
            
    		/** Threshold the difference image */
    		AppShared.CornerDrawTh = Bitmap.createBitmap(AppShared.CornerDraw.getWidth(), AppShared.CornerDraw.getHeight(), Bitmap.Config.ARGB_8888);
    		// CornerDrawTh feeds both the corner search and initGridValues, so the slider's
    		// threshold shapes both steps.
    		AppShared.CornerDrawTh = UtilImageProcessHelper.getThresholdFiltered(AppShared.CornerDraw, AppShared.CornerDrawTh, AppShared.FilterThreshold);

    		/** set average color as a guide in image operations */
    		int centerColor = UtilImageProcessHelper.getAverageCenterColor(AppShared.FgSmall);
    		
    		/** bring back to full scale to draw on */
    		AppShared.CornerDraw = AppShared.FgFull.copy(Bitmap.Config.ARGB_8888, true);

    		/** Get corners */
    		HandFigures.HandCorners = UtilImageProcessHelper.getSusanCornerDetectored(
    				AppShared.CornerDrawTh, centerColor, false, Color.RED, 1);

            /** DETECT HAND FIGURE */
            
            /** init grid values from the threshold image */
            HandFigures.initGridValues(AppShared.CornerDrawTh);
    		/** get adjusted point objects in a structure */
    		HandFigures.loadGridPoints(null);
            /** analyze the points and report the result to the handler */
            HandFigures.analyzePoints(TwoFrameProcessHandler); // 500 Results OK, 510 problems exists

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Figure_None maps to referee 4, Rock to 1, Scissor to 2 and Paper to 3; other values leave
	 * the images unchanged. The finally block schedules the dismissal even when drawing throws.
	 */
	static private void ShowTrainingResults(ImageView viwTrainingResults) {
		try {
			/** draw the far points over the captured frame */
			HandFigures.drawFarPoints(AppShared.CornerDraw, Color.argb(60, 0x01, 0x90, 0xFF), AppShared.ScaleDown);
	           
			AppTraining.imgHandPoints.setImageBitmap(AppShared.CornerDraw);
	        layoutHandPoints.setVisibility(View.VISIBLE);
	             
			switch (HandFigures.Figure) {
				case HandFigures.Figure_None:
			    	setResultHand(HandFigures.Figure_None);
		    		setReferee(4);
			    	break;
				case HandFigures.Figure_Rock:
			    	setResultHand(HandFigures.Figure_Rock);
		    		setReferee(1);
			    	break;
				case HandFigures.Figure_Scissor:
			    	setResultHand(HandFigures.Figure_Scissor);
		    		setReferee(2);
			    	break;
				case HandFigures.Figure_Paper:
			    	setResultHand(HandFigures.Figure_Paper);
		    		setReferee(3);
			    	break;
			}
			
			viwTrainingResults.invalidate();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
        	/** make results disappear after results are shown */
			if (myDismissResultHandler == null) {
					myDismissResultHandler = new Handler();
    		}
    		if (myDismissResults == null) {
    			myDismissResults = new DismissShakeResult();
			}
			/** 4 sec */
			myDismissResultHandler.postDelayed(myDismissResults, PopupDuration);
		}
	}
	
    /** methods to change Hand figure results */
	static private void setResultHand(int resultIndex) {
		// The figure constant is used directly as an index into AppHandFigureImage.
		imgTrainResult.setImageResource(AppShared.AppHandFigureImage[resultIndex]);
    }

    /** methods to change Referee Images */
	static private void setReferee(int mode) {
		imgReferee.setImageResource(AppShared.AppRefereeImage[mode]);
    }

	static private void setReferee(ImageView imgReferee, int mode) {
		imgReferee.setImageResource(AppShared.AppRefereeImage[mode]);
    }

	/**
	 * Clears all indicators, then lights the pair for stepOne and then the pair for stepTwo, using
	 * AppPlayStepImage[step]; values outside 1 to 5 light nothing. For example, (4, 5) gives the
	 * shake pair image 4 and the result pair image 5, and (5, 1) lights result and ready together.
	 */
	static private void ShowPlayStep(int stepOne, int stepTwo) {
		ClearPlayStepImages();
        if (stepOne == 1) {
        	imgReady.setBackgroundResource(AppShared.AppPlayStepImage[stepOne]);
        	imgReady2.setBackgroundResource(AppShared.AppPlayStepImage[stepOne]);
        }
        else if (stepOne == 2) {
        	imgStart.setBackgroundResource(AppShared.AppPlayStepImage[stepOne]);
        	imgStart2.setBackgroundResource(AppShared.AppPlayStepImage[stepOne]);
        }
        else if (stepOne == 3) {
        	imgHand.setBackgroundResource(AppShared.AppPlayStepImage[stepOne]);
        	imgHand2.setBackgroundResource(AppShared.AppPlayStepImage[stepOne]);
        }
        else if (stepOne == 4) {
        	imgShake.setBackgroundResource(AppShared.AppPlayStepImage[stepOne]);
        	imgShake2.setBackgroundResource(AppShared.AppPlayStepImage[stepOne]);
        }
        else if (stepOne == 5) {
        	imgResult.setBackgroundResource(AppShared.AppPlayStepImage[stepOne]);
        	imgResult2.setBackgroundResource(AppShared.AppPlayStepImage[stepOne]);
        }


        /** second one will overwrite images in some cases */
        if (stepTwo == 1) {
        	imgReady.setBackgroundResource(AppShared.AppPlayStepImage[stepTwo]);
        	imgReady2.setBackgroundResource(AppShared.AppPlayStepImage[stepTwo]);
        }
        else if (stepTwo == 2) {
        	imgStart.setBackgroundResource(AppShared.AppPlayStepImage[stepTwo]);
        	imgStart2.setBackgroundResource(AppShared.AppPlayStepImage[stepTwo]);
        }
        else if (stepTwo == 3) {
        	imgHand.setBackgroundResource(AppShared.AppPlayStepImage[stepTwo]);
        }
        else if (stepTwo == 4) {
        	imgShake.setBackgroundResource(AppShared.AppPlayStepImage[stepTwo]);
        	imgShake2.setBackgroundResource(AppShared.AppPlayStepImage[stepTwo]);
        }
        else if (stepTwo == 5) {
        	imgResult.setBackgroundResource(AppShared.AppPlayStepImage[stepTwo]);
        	imgResult2.setBackgroundResource(AppShared.AppPlayStepImage[stepTwo]);
        }
    }

	/**
	 * Sets all ten indicators, the five step images and their second row, to index 0.
	 */
	static private void ClearPlayStepImages() {
    	imgReady.setBackgroundResource(AppShared.AppPlayStepImage[0]);
    	imgStart.setBackgroundResource(AppShared.AppPlayStepImage[0]);
    	imgHand.setBackgroundResource(AppShared.AppPlayStepImage[0]);
    	imgShake.setBackgroundResource(AppShared.AppPlayStepImage[0]);
    	imgResult.setBackgroundResource(AppShared.AppPlayStepImage[0]);
    	
    	imgReady2.setBackgroundResource(AppShared.AppPlayStepImage[0]);
    	imgStart2.setBackgroundResource(AppShared.AppPlayStepImage[0]);
    	imgHand2.setBackgroundResource(AppShared.AppPlayStepImage[0]);
    	imgShake2.setBackgroundResource(AppShared.AppPlayStepImage[0]);
    	imgResult2.setBackgroundResource(AppShared.AppPlayStepImage[0]);
	}

	/**
	 * Period and counter for the ad refresh in DismissShakeResult.run.
	 */
	private static int AdViewInterval = 6;
	private static int AdViewShow = 1; // will be set to 1 when reached interval max and initiated with 1
	
}
