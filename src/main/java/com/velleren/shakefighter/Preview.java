/*
 * Drives the device camera behind a preview surface and turns its preview frames into motion
 * detection, two-frame background and foreground captures, and saved JPEG files. A frame is
 * requested by installing mCameraPreviewCallback, which posts the frame to DetectionHandler or
 * TwoFramesHandler according to AppShared.gRequestMode. Those handlers decode, compare or save the
 * frame and then request the next one, so each step of a flow re-arms the callback itself. State
 * is shared through static fields here and in AppShared, chiefly mCamera, gRequestMode and
 * gDataProcessing, which marks a frame in processing. The surface callbacks open, size and release
 * the camera, and surfaceChanged sets the preview size that every decode uses.
 */
package com.velleren.shakefighter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * The camera, holder and contexts are static, so a second Preview instance overwrites them rather
 * than keeping its own.
 */
class Preview extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Milliseconds that RunPhotoSave gives autofocus before DismissAutofocus takes the picture
	 * anyway.
	 */
	private static final int AutofocusDuration = 3000;
    public static SurfaceHolder mHolder;
    /**
     * Null while no camera is open; the frame handlers test it before touching the camera.
     */
    public static Camera mCamera;	
    public static Context mContext=null;
    public static Context ParentContext=null;
    private static int PHOTO_WIDTH;
    private static int PHOTO_HEIGHT;
    /**
     * False only on SDK 3 or lower, where the callback is installed with setPreviewCallback and
     * onPreviewFrame removes it by hand after the first frame.
     */
    private static boolean useOneShotPreviewCallback;
    private static Handler RequestHandler;
    private static int BG=0;
    private static int FG=1;
    /**
     * Phase for mode 101: BG means the next frame becomes the background and FG the foreground;
     * TwoFramesHandler flips it after each frame.
     */
    private static int TWOFRAME_MODE=BG;
    /**
     * Message codes: 102 waits for TimeFrameSaveStart, 201 captures background frames, 301 captures
     * one foreground frame and stops, and 101 alternates background and foreground. 401 and 402
     * report to RequestHandler.
     */
    public static final Handler TwoFramesHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {	
			// Frames that arrive after surfaceDestroyed has cleared mCamera are ignored, which
			// ends the request chain.
			if(mCamera!=null) {				
				long ts=System.currentTimeMillis();
				switch(msg.what) {
				case 102:
					ts=System.currentTimeMillis();
					// Frames are requested repeatedly and discarded until TimeFrameSaveStart is
					// reached.
					if(ts>=AppShared.TimeFrameSaveStart)					
						RequestForTwoFrames(201, RequestHandler);			
					else RequestForTwoFrames(102, RequestHandler);			
    				break;	
				case 201:				
					AppShared.gDataProcessing=true;
    				AppShared.gPreviewBgData=(byte[])msg.obj;
					
					// The int buffer is created on first use and reused for every later background
					// frame.
					if(AppShared.gPreviewBgInt==null)					
				         AppShared.gPreviewBgInt= new int[AppShared.gPreviewWidth * AppShared.gPreviewHeight];
				    
					// Decodes the YUV frame into ints, then builds a full RGB_565 bitmap and an
					// unfiltered copy shrunk by ScaleDown; a 640x480 preview with ScaleDown 4
					// gives a 160x120 small bitmap.
					UtilGeneralHelper.decodeYUV(AppShared.gPreviewBgInt, AppShared.gPreviewBgData, AppShared.gPreviewWidth, AppShared.gPreviewHeight);					
					AppShared.BgFull = Bitmap.createBitmap(AppShared.gPreviewBgInt, AppShared.gPreviewWidth, AppShared.gPreviewHeight, Bitmap.Config.RGB_565);	
					AppShared.BgSmall = Bitmap.createScaledBitmap(AppShared.BgFull, AppShared.gPreviewWidth/AppShared.ScaleDown, AppShared.gPreviewHeight/AppShared.ScaleDown, false);
	
					// 401 tells the requester that new BgFull and BgSmall bitmaps are ready.
					RequestHandler.sendEmptyMessage(401);
					
					ts=System.currentTimeMillis();				
					// Background frames keep replacing BgFull for 1000 ms after TimeFrameSaveStart.
					// After that, one foreground frame is requested.
					if(ts<AppShared.TimeFrameSaveStart + 1000) 
     				  RequestForTwoFrames(201, RequestHandler);	
					else 
					  RequestForTwoFrames(301, RequestHandler);				    	    	
    				break;	
    			// Last step of the 102, 201, 301 sequence: it decodes the foreground the same way,
    			// clears gDataProcessing and requests no further frame.
    			case 301:
    				AppShared.gDataProcessing=true;
    				AppShared.gPreviewFgData=(byte[])msg.obj;    			
    				
    				if(AppShared.gPreviewFgInt==null)					
   				         AppShared.gPreviewFgInt= new int[AppShared.gPreviewWidth * AppShared.gPreviewHeight];
    				    					
    				UtilGeneralHelper.decodeYUV(AppShared.gPreviewFgInt, AppShared.gPreviewFgData, AppShared.gPreviewWidth, AppShared.gPreviewHeight);
					AppShared.FgFull = Bitmap.createBitmap(AppShared.gPreviewFgInt, AppShared.gPreviewWidth, AppShared.gPreviewHeight, Bitmap.Config.RGB_565);	
					AppShared.FgSmall = Bitmap.createScaledBitmap(AppShared.FgFull, AppShared.gPreviewWidth/AppShared.ScaleDown, AppShared.gPreviewHeight/AppShared.ScaleDown, false);
					  
					AppShared.gDataProcessing=false;
					// 402 tells the requester that FgFull and FgSmall are ready.
					RequestHandler.sendEmptyMessage(402);
    				break;    			
    			// Each 101 frame requests the next 101 frame, so the alternation continues for as
    			// long as mCamera is set.
    			case 101:				  
				  AppShared.gDataProcessing=true;
				  AppShared.gPreviewBgData=(byte[])msg.obj;
			      if(TWOFRAME_MODE==BG) {										  
					 if(AppShared.gPreviewBgInt==null)					
				         AppShared.gPreviewBgInt= new int[AppShared.gPreviewWidth * AppShared.gPreviewHeight];
				    
					 UtilGeneralHelper.decodeYUV(AppShared.gPreviewBgInt, AppShared.gPreviewBgData, AppShared.gPreviewWidth, AppShared.gPreviewHeight);					
					 AppShared.BgFull = Bitmap.createBitmap(AppShared.gPreviewBgInt, AppShared.gPreviewWidth, AppShared.gPreviewHeight, Bitmap.Config.RGB_565);	
					 AppShared.BgSmall = Bitmap.createScaledBitmap(AppShared.BgFull, AppShared.gPreviewWidth/AppShared.ScaleDown, AppShared.gPreviewHeight/AppShared.ScaleDown, false);
	
					 RequestHandler.sendEmptyMessage(401);
					 RequestForTwoFrames(101, RequestHandler);
					 // The flip happens before the requested frame can arrive, because
					 // RequestForTwoFrames only posts a delayed request on this same thread.
					 TWOFRAME_MODE=FG;		    		
			      }		
			      else {
			         AppShared.gPreviewFgData=(byte[])msg.obj;
			         
			         if(AppShared.gPreviewFgInt==null)					
				         AppShared.gPreviewFgInt= new int[AppShared.gPreviewWidth * AppShared.gPreviewHeight];
    				    					
    				 UtilGeneralHelper.decodeYUV(AppShared.gPreviewFgInt, AppShared.gPreviewFgData, AppShared.gPreviewWidth, AppShared.gPreviewHeight);
					 AppShared.FgFull = Bitmap.createBitmap(AppShared.gPreviewFgInt, AppShared.gPreviewWidth, AppShared.gPreviewHeight, Bitmap.Config.RGB_565);	
					 AppShared.FgSmall = Bitmap.createScaledBitmap(AppShared.FgFull, AppShared.gPreviewWidth/AppShared.ScaleDown, AppShared.gPreviewHeight/AppShared.ScaleDown, false);
					  
					 AppShared.gDataProcessing=false;
					 RequestHandler.sendEmptyMessage(402);
					 RequestForTwoFrames(101, RequestHandler);
					 TWOFRAME_MODE=BG;	    		
			      }	
			      break;
				}//End of switch
			}//End of "if(mCamera!=null)"
		}
	};

  /**
   * Delivers one requested preview frame. Because the callback is one-shot on newer SDKs and
   * cleared here on older ones, every flow has to request again to get another frame.
   */
  static Camera.PreviewCallback mCameraPreviewCallback = new Camera.PreviewCallback() {
    	  public void onPreviewFrame(byte[] data, Camera camera) {    	  
    	    if(mCamera!=null) {        	     
    	      if (!useOneShotPreviewCallback) {
    	         mCamera.setPreviewCallback(null);
    	      }
    	
    	      // The frame's message code is gRequestMode as it stands when the frame arrives, so
    	      // the handler dispatches on the request that is current at delivery, not on the
    	      // request that was current when the callback was set. Motion detection (10) has its
    	      // own handler.
    	      Message message= (AppShared.gRequestMode==10 ? DetectionHandler : TwoFramesHandler).obtainMessage(AppShared.gRequestMode, data);
    	      message.sendToTarget();
    	    
        	 //switch the flash back to auto once the frame has been delivered
        	 if(ParentContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {        		
    			Camera.Parameters parameters = mCamera.getParameters();
    			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
    			mCamera.setParameters(parameters);
    		 }
    	   }//End of "if(mCamera!=null)"	   	   	  
    	  }//End of method-"onPreviewFrame"
    };
    
    /**
     * Entry point of the motion-detection loop: message 11 starts it, and each detection frame
     * then arrives as message 10.
     */
    public static final Handler DetectionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 11:
				AppShared.gRequestMode=10;
				RequestFrameDetection();
				break;
			case 10://To detect pixel changes
				// A frame that arrives while gDataProcessing is set is dropped, and no new frame
				// is requested from here.
				if(!AppShared.gDataProcessing) {
			        AppShared.gDataProcessing=true;		    		
				    AppShared.gPreviewData=(byte[])msg.obj;
				    // The new Handler uses this thread's looper, so the comparison runs here after
				    // NewDetectionDelay ms, which spaces comparisons apart.
				    Handler h = new Handler();
				    h.postDelayed(new RunFramePixelDetection(), AppShared.NewDetectionDelay);
				}
				break;				
			}
		}
    };
    
    /**
     * Receives the DetectPixelChanges result: 1 means enough pixels changed, and 0 means they did
     * not.
     */
    public static final Handler DetectionResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				// ImageMode 1 takes a full camera picture and ImageMode 2 saves the current
				// preview frame. For any other ImageMode nothing is requested, and gDataProcessing
				// stays set.
				if(AppShared.ImageMode==1) {
					AppShared.gRequestMode=4;				   
				   	SaveNewPhoto();
				}
				else if(AppShared.ImageMode==2) {
				   AppShared.gRequestMode=2;
				   FrameSaveHandler.sendEmptyMessage(2);
				}				
				break;
			// No motion: the processing flag is cleared and the next detection frame is requested.
			case 0:
				AppShared.gDataProcessing=false;
			    AppShared.gRequestMode=10;		   
				RequestFrameDetection();
				break;
			}
		}
    };
    
    /**
     * Keeps the context for the feature checks and broadcasts, and registers this view for the
     * surface lifecycle callbacks.
     */
    Preview(Context context) {
        super(context);

        ParentContext=context;
        if(ParentContext==null) ParentContext=(Context)getParent();
             
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder=getHolder();
        mHolder.addCallback(this);
        // Push buffers are the surface type that the legacy camera preview needs on old SDKs;
        // newer SDKs set this automatically.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        // Build.VERSION.SDK holds the API level as a string, so it is parsed before the
        // comparison.
        if(Integer.parseInt(Build.VERSION.SDK) <= 3) {
	    	 useOneShotPreviewCallback=false;
	    }
	    else {
	    	 useOneShotPreviewCallback=true;
	    }
    }
    
    /**
     * Arms the preview callback for one detection frame unless detection is stopped or
     * ProcessingStatus is 0. In that case it sets DetectMode to 1 instead, so later saves go into
     * dated folders rather than the burst folder.
     */
    public static void RequestFrameDetection() {  
    	if(!AppShared.StopDetectionProcess && AppShared.ProcessingStatus!=0) {    		
    	   if(mCamera!=null) {
             if(useOneShotPreviewCallback) {
    	        mCamera.setOneShotPreviewCallback(mCameraPreviewCallback);
             }        	 
             else {
    	        mCamera.setPreviewCallback(mCameraPreviewCallback);               	 
             }           
    	   }
    	}
    	else {
    	   AppShared.DetectMode=1;
    	}
    }
    
    /**
     * Message 2 marks processing and posts RunFrameDataSave to this looper, so the save starts
     * only after the current message has finished.
     */
    public static final Handler FrameSaveHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 2:
				AppShared.gDataProcessing=true;		    		
				Handler h = new Handler();
				h.post(new RunFrameDataSave());	
				break;
			}
		}
    };
        
    /**
     * Stores the requester and mode, then schedules RunFgFrameRequest after a delay chosen by
     * mode: BgFrameDelay for 201, FgFrameDelay for 301, and FrameDelay for 102 and 101. Any other
     * code sets gRequestMode but schedules nothing. The requester is held in a static field, so a
     * later call redirects 401 and 402 for all pending frames.
     */
    public static void RequestForTwoFrames(int msg, Handler requestHandler) {  
    	if(mCamera!=null) {
    	  RequestHandler=requestHandler;	
    	  AppShared.gRequestMode=msg;
    	  
  		  if(AppShared.gRequestMode==201) {  			  
  		    Handler h = new Handler();
  		    h.postDelayed(new RunFgFrameRequest(), AppShared.BgFrameDelay);
  		  }
  		  else if(AppShared.gRequestMode==301) {     			
     			Handler h = new Handler();
     		    h.postDelayed(new RunFgFrameRequest(), AppShared.FgFrameDelay);
    	  }
  		  else if(AppShared.gRequestMode==102) {	   				
    			Handler h = new Handler();
     		    h.postDelayed(new RunFgFrameRequest(), AppShared.FrameDelay);  			
      	  }
  		  else if(AppShared.gRequestMode==101) {   				
  		    Handler h = new Handler();
  		    h.postDelayed(new RunFgFrameRequest(), AppShared.FrameDelay);  			
    	  }
   	   }//End of "if(mCamera!=null)"
    }   
    
    /**
     * Opens the default camera and binds it to the surface. If the device has no camera or binding
     * throws IOException, any opened camera is stopped and released and mCamera is left null.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {    
    	PackageManager pm = ParentContext.getPackageManager();
    	boolean error=false;    	
     
    	try {
    		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
    		
      		   // The Surface has been created, acquire the camera and tell it where
      	       // to draw.
    		   mCamera=Camera.open();
      	       mCamera.setPreviewDisplay(holder);			
    		}
    		else {
   			   error=true;
    		}
   		}
    	catch (IOException exception) {
    		error=true;
   	    }
   		finally { 
   			if(error) {	   			   		
  		   	   if(mCamera!=null) {
  		   		  mCamera.stopPreview();
  		          mCamera.release();
  		       }
  		       mCamera=null; 
   			}
   		}
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return, so stop the preview.
        // Because the CameraDevice object is not a shared resource, it's very
        // important to release it when the activity is paused.
        try {
           if(mCamera!=null) {           	
           	  // The callback is removed first so that no frames reach the handlers while the
           	  // camera is being torn down.
           	  mCamera.setPreviewCallback(null);
              mCamera.stopPreview();
           }
        }
        catch (Exception exception) {
            exception.printStackTrace();
   	    }
        finally {
  		  // Release runs in finally so the camera is freed even if stopping the preview throws; a
  		  // null mCamera then makes pending frame requests skip their work.
  		  if(mCamera!=null) {
  		     mCamera.release();
            }
  		  mCamera=null;
        }
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
      //Now that the size is known, set up the camera parameters and begin
      //the preview.
      try {     	 
    	 // If surfaceCreated left mCamera null, this call throws, the catch below ends the method,
    	 // and no preview starts.
    	 Camera.Parameters parameters = mCamera.getParameters();
                
        if (parameters != null) {
		   List<Camera.Size> sizes = null;
		   Camera.Size previewSize = null;
		   
	       sizes= parameters.getSupportedPreviewSizes();
	        
	       if (sizes != null) {
	          
	           // Example: an 800x480 surface has a ratio of 1.667, so between 640x480 and 800x480
	           // only the second is within 0.05 of it and is chosen.
	           previewSize= getOptimalPreviewSize(sizes, w, h);
		   	   
		   	   parameters.setPreviewSize(previewSize.width, previewSize.height);
			   
			   //Set preview width and height
			   AppShared.gPreviewWidth=previewSize.width;
			   AppShared.gPreviewHeight=previewSize.height;
			   
			   // The detection buffer takes the chosen preview size, because DetectPixelChanges
			   // indexes its rows by gPreviewWidth.
			   AppShared.gPreviewDataInt= new int[previewSize.width * previewSize.height];
			
			   //Scaling for the small bitmaps
			   if(previewSize.width<=320) {
			      AppShared.ScaleDown=4;
			   }
			   else {
			      AppShared.ScaleDown=4;
			   }
		    }
	     
	       //Check and save picture sizes
		   sizes= parameters.getSupportedPictureSizes();
		   if (sizes != null) {
		       Camera.Size maxPicSize = null;
		       Camera.Size picSize = null;
		       // Keeps the widest size; because the test uses >=, a later size of equal width
		       // replaces an earlier one.
		       for (Camera.Size size: sizes) {
		          if(maxPicSize==null) {
		             maxPicSize = size;
		          }
		          if(size.width>=maxPicSize.width) {
		    	    maxPicSize = size; 
		          }
		       }
				   
		       // LargeSize prefers width 2048 and then 1600; SmallSize prefers 1280, then 1024,
		       // then the widest size. Example: sizes 2592x1944, 1600x1200 and 1280x960 give
		       // LargeSize 1600x1200 and SmallSize 1280x960.
		       int width=2048;
		       picSize=getMatchedSize(sizes, width);
		       if(picSize==null) {
		    	   width=1600;
		    	   picSize=getMatchedSize(sizes, width);
		       }
		       AppShared.LargeSize=picSize;
				   
		       width=1280;
		       picSize=getMatchedSize(sizes, width);
		       if(picSize==null) {
		    	   width=1024;
			       picSize=getMatchedSize(sizes, width);
		       }
		       // With none of the four widths the largest picture size is used.
		       if(picSize==null) picSize=maxPicSize;
		       AppShared.SmallSize=picSize;
				   
		       // With no 2048 or 1600 match, LargeSize takes SmallSize, so both are non-null
		       // whenever the list has entries.
		       if(AppShared.LargeSize==null) AppShared.LargeSize=picSize; 
		   		   		   
		       // ImagesizeMode 3 selects the small size for pictures; every other mode uses the
		       // large one.
		       if(AppShared.ImagesizeMode==3) {
		          parameters.setPictureSize(AppShared.SmallSize.width, AppShared.SmallSize.height);    
		       } 
		       else {
			      parameters.setPictureSize(AppShared.LargeSize.width, AppShared.LargeSize.height);
		       }
		   }//End of "setting picture size"				
		
		   mCamera.setParameters(parameters);
        }
		mCamera.startPreview();
    				          
	   //Check and update image buffer size
	   if(AppShared.gPreviewWidth==0||AppShared.gPreviewHeight==0) {
		  AppShared.gPreviewWidth=getWidth();
		  AppShared.gPreviewHeight=getHeight();
	   }
				   
	   if(AppShared.gPreviewDataInt==null) {
		  AppShared.gPreviewDataInt= new int[getWidth() * getHeight()];
	   }
	   
	   PHOTO_WIDTH=AppShared.gPreviewWidth*2;
       PHOTO_HEIGHT=AppShared.gPreviewHeight*2;
      }
      catch (Exception exception) {
        exception.printStackTrace();        
  	  }      
    }
    
	/**
	 * Returns the last size whose width equals the requested width exactly, or null when none
	 * matches, which includes an empty list.
	 */
	private Camera.Size getMatchedSize(List<Camera.Size> sizes, int width) {
		Camera.Size matchedSize=null;
		
	    try {
		   boolean Found=false;
		   
		   for (Camera.Size size: sizes) {
			  if(matchedSize==null) matchedSize = size;
			  if(size.width==width) {
				 Found=true;				 
				 matchedSize=size;
			  }			    	  
		   }				   
		   
		   //No size with the requested width
		   if(!Found) matchedSize=null;
	    }
	    catch (Exception exception) {
	        exception.printStackTrace();        
	    }
	    
		return matchedSize;
	}

	/**
	 * Result sent to DetectionResultHandler: 1 for motion and 0 otherwise.
	 */
	public static int FrameDetectionResult=0;
	/**
	 * Minimum change on the 0 to 255 scale of one colour channel for a pixel to count as changed.
	 */
	public static int pixelThreshold=25;
    public static int totalThresholdPct=30;
    /**
     * Number of changed pixels needed to report motion. At its initial 0, any comparison after the
     * first reports 1, because the count is at least 1.
     */
    public static int totalThreshold=0;   
	
	/**
	 * Compares the detection area of the newest frame with the copy kept from the previous frame.
	 * The first call only stores the area and reports 0. Later calls count the changed pixels,
	 * refresh the stored copy pixel by pixel, and send the result to DetectionResultHandler.
	 */
	public static void DetectPixelChanges() {
        int pCol, pRow, pix;
        int cPix, pPix;
        int totalPixelsChanged=0;
        
        try {
            UtilGeneralHelper.decodeYUV(AppShared.gPreviewDataInt, AppShared.gPreviewData, AppShared.gPreviewWidth, AppShared.gPreviewHeight);
                
            if(AppShared.gPreviewDataIntPrevious==null) {                	                 	                			
            	AppShared.gPreviewDataIntPrevious=new int[AppShared.DetectionArea.width() * AppShared.DetectionArea.height()];  
            	
            	pix=0;
            	for(pRow=AppShared.DetectionArea.top; pRow<AppShared.DetectionArea.bottom; pRow++){
            	   for(pCol=AppShared.DetectionArea.left; pCol<AppShared.DetectionArea.right; pCol++){
            		  // Frame pixels are row-major, so row 10, column 5 of a 640-wide preview is
            		  // index 6405; the stored copy is packed to the width of the area.
            		  AppShared.gPreviewDataIntPrevious[pix]=AppShared.gPreviewDataInt[(pRow * AppShared.gPreviewWidth) + pCol];
            		  pix++;
            	    }//End of loop for for"pCol"
            	}//End of loop for "pRow"                    
            	
            	FrameDetectionResult=0;
                    
            }else {                    	
            	pix=0;
            	for(pRow=AppShared.DetectionArea.top; pRow<AppShared.DetectionArea.bottom; pRow++){
            	   for(pCol=AppShared.DetectionArea.left; pCol<AppShared.DetectionArea.right; pCol++){
            		  pPix=AppShared.gPreviewDataIntPrevious[pix];            		
            		  cPix=AppShared.gPreviewDataInt[(pRow * AppShared.gPreviewWidth) + pCol]; //current pixel                        		                		    
            		  
            		  // A pixel counts when any one channel moves by pixelThreshold or more: at a
            		  // threshold of 25, red going from 100 to 130 counts, while a shift of 20 in
            		  // every channel does not. The non-short-circuit | evaluates all three tests
            		  // but gives the same result.
            		  if(Math.abs(Color.red(cPix)-Color.red(pPix))>=pixelThreshold | Math.abs(Color.green(cPix)-Color.green(pPix))>=pixelThreshold | Math.abs(Color.blue(cPix)-Color.blue(pPix))>=pixelThreshold) totalPixelsChanged++;                        		                        		    	
                      //Update pixel data for next time comparsion                        		    	 
            		  AppShared.gPreviewDataIntPrevious[pix]=AppShared.gPreviewDataInt[(pRow * AppShared.gPreviewWidth) + pCol];   
                      pix++;                        		                        	
                    }//End of loop for for"pCol"
                 }//End of loop for "pRow"                    
                    
                 // The count is raised to at least 1 so that the division below never divides by
                 // zero.
                 if(totalPixelsChanged==0) totalPixelsChanged=1;
                    
                 if(totalPixelsChanged>=totalThreshold)
                    FrameDetectionResult=1;
                 else FrameDetectionResult=0;
                 
                 int pct=100 / (AppShared.gPreviewDataIntPrevious.length/totalPixelsChanged);
            }
               
            DetectionResultHandler.sendEmptyMessage(FrameDetectionResult);
        }
        catch (Exception exception) {
            exception.printStackTrace();        
     	}
	}
	
	/**
	 * Among sizes whose aspect ratio is within 0.05 of the surface's, picks the one closest in
	 * height; if none qualifies, it picks the closest height overall. Because the comparison is
	 * strict, ties keep the earlier size.
	 */
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {   
		final double ASPECT_TOLERANCE = 0.05;   
        double targetRatio = (double) w / h;   
        if (sizes == null) return null;   
        
        Camera.Size optimalSize = null;   
        double minDiff = Double.MAX_VALUE;   
        
        try {
        	int targetHeight = h;   
        
        	// Try to find an size match aspect ratio and size  
        	for (Camera.Size size : sizes) {   
        		double ratio = (double) size.width / size.height;   
        		if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;   
        		if (Math.abs(size.height - targetHeight) < minDiff) {   
        			optimalSize = size;   
        			minDiff = Math.abs(size.height - targetHeight);   
        		}   
        	}   
        	//Cannot find the one match the aspect ratio, ignore the requirement   
        	if (optimalSize == null) {   
        		minDiff = Double.MAX_VALUE;   
        		for (Camera.Size size : sizes) {   
        			if (Math.abs(size.height - targetHeight) < minDiff) {   
        				optimalSize = size;   
        				minDiff = Math.abs(size.height - targetHeight);   
        			}   
        		}   
        	}   
        }
		catch (Exception exception) {
            exception.printStackTrace();        
 		}
        
        return optimalSize;   
    }
	
    /**
     * Empty callbacks passed to takePicture for the shutter and raw stages; only jpegCallback acts
     * on the result.
     */
    private static Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
      public void onShutter() {
      }
    };
    
    static Camera.PictureCallback rawCallback=new Camera.PictureCallback() { 
    	public void onPictureTaken(byte[] data, Camera camera) { 
    	} 
    }; 

    /**
     * Decodes the JPEG into NewPhotoImage, then writes it on a worker thread so that file I/O
     * stays off the callback's thread.
     */
    private static Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
    	public void onPictureTaken(byte[] data, Camera camera) {
    	    try {
    	    	// The previous image is recycled first to free its pixels before another full-size
    	    	// decode.
    	    	if(NewPhotoImage!=null) {			
    			   if(!NewPhotoImage.isRecycled()) {
    				   NewPhotoImage.recycle();					
    			   }  
    			   NewPhotoImage=null;
    		       System.gc(); 
    	        }    	
    	    	
    	        NewPhotoImage = BitmapFactory.decodeByteArray(data, 0, data.length, null);
    	        
    		    // Because it is created here, this handler runs on the callback's thread, so the
    		    // flag reset and the next detection request happen there after the worker
    		    // finishes.
    		    final Handler saveHandler = new Handler(){ 
		   		   public void handleMessage(Message msg){ 
		   			   AppShared.gDataProcessing=false;
 		   			   
  				       // Detection resumes only when DetectMode is 10 and detection is not
  				       // stopped; otherwise only the flag is cleared and the chain ends.
  				       if(AppShared.DetectMode==10) {
  				    	   if(!AppShared.StopDetectionProcess) {				    		
  				    		   AppShared.gRequestMode=10;
  					           RequestFrameDetection();
  				    	   }
  				       }
    		     	}   		   			   		   
    		     };  
    		     
    		     final Thread t = new Thread() {    
    		    	 public void run(){    
    		    		 SavePhoto();//To save image
    		    		 saveHandler.sendEmptyMessage(0);
    		    	 }     
    		     };    
    		 	
    		t.start();  
    	   } 
    	   catch (Exception e) {
    			e.printStackTrace();
    	   }
        }
    };
    
    /**
     * Resets SaveResult and posts RunPhotoSave, which takes the picture; jpegCallback and
     * SavePhoto write the file later.
     */
    public static void SaveNewPhoto() {		
    	try {    		
		  SaveResult=false;
		  myPhotoSaveHandler.post(myPhotoSaveRun);
    	}
    	catch (Exception e) {
      		   e.printStackTrace();
    	}
    }
    
	/**
	 * A single stream shared by SavePhoto and SaveBurstFrame; each one clears it in its finally
	 * block.
	 */
	private static FileOutputStream out = null;
	static Boolean SaveResult = false;
	static Bitmap NewPhotoImage=null;
    private static RunPhotoSave myPhotoSaveRun = new RunPhotoSave();
    private static Handler myPhotoSaveHandler = new Handler();
    private static DismissAutofocus myDismissAutofocus = new DismissAutofocus();
    private static Handler myAutofocusHandler = new Handler();
    /**
     * True from the start of autofocus until the picture is taken; DismissAutofocus acts only
     * while it is set.
     */
    private static boolean AutofocusInAction = false;
    private static int numberOfPhotosLeft = 2;

    /**
     * Restarts the preview, then either starts autofocus with a timeout or takes the picture at
     * once. With mCamera null it only clears NewPhotoImage.
     */
    private static class RunPhotoSave implements Runnable
      {
    	public void run()
    	{
    		if (numberOfPhotosLeft >= 1) {
    			if (mCamera != null) {
    				mCamera.startPreview();
    				
    				if (AppShared.AutofocusMode == 1) {
    					AutofocusInAction = true;
    					mCamera.autoFocus(autoFocusCallback);
    					//take the picture anyway if autofocus does not finish in time
    					myAutofocusHandler.postDelayed(myDismissAutofocus, AutofocusDuration);
    				}
    				else {
    					mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
    					AutofocusInAction = false;
    				}
    			}
    			else {
    				NewPhotoImage = null;
    			}
    		}
    	}

      }
    
    /**
     * Takes the picture whether or not focus succeeded, cancelling a failed focus first. Clearing
     * AutofocusInAction turns the still-pending DismissAutofocus into a no-op.
     */
    private static Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
   	@Override
   	public void onAutoFocus(boolean success, Camera camera) {
        if (!success) {
        	mCamera.cancelAutoFocus();
   		}
        try {
        	mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
        } catch (Exception e) {
        	e.printStackTrace();
        	// No picture comes, so detection goes on with the next frame.
        	DetectionResultHandler.sendEmptyMessage(0);
        }
        AutofocusInAction = false;
   	}
}; 
      
    /**
     * Runs AutofocusDuration ms after autofocus starts; if onAutoFocus has not run yet, it cancels
     * focusing and takes the picture itself.
     */
    private static class DismissAutofocus implements Runnable {
        public void run() {
        	if (AutofocusInAction == true) {
        		mCamera.cancelAutoFocus();
            	mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
            	AutofocusInAction = false;
    		}
        }
     }
    
    /**
     * Writes NewPhotoImage as a JPEG at quality 95 and announces it with a NEW_PICTURE broadcast.
     * It returns early when no card is available or the dated folder cannot be made. The finally
     * block still closes the stream, recycles the image and restarts the preview.
     */
    static void SavePhoto() {
	    try {    		  
     	  	if(!UtilGeneralHelper.CheckSDCardIsAvailable()) return;
	 	  	String ImagePath="";
    		boolean success=false;
	        String TodayFolder="";
	        String FileName="";
				
			//First check Root Folder
			Date dt=new Date();//DT=DateTime
				
			// FrameNumber is raised before naming, so starting from FrameNumber 0 the first
			// burst-style file is 1.jpg.
			AppShared.FrameNumber=AppShared.FrameNumber+1;
				
			if(AppShared.DetectMode==1) {
			   // DetectMode 1 files go into a per-day folder named by the date. The file name is
			   // the date and a 12-hour time with an AM/PM marker, with spaces turned into dashes.
			   TodayFolder = DateFormat.format("yyyy-MM-dd", dt).toString();			
			   
			   success=UtilGeneralHelper.CheckAndCreateSubFolder(AppShared.RootFolder, TodayFolder);
		
			   //If error, exit
			   if(!success) return;
			   	      
	  		   dt=new Date(System.currentTimeMillis());
			   FileName = DateFormat.format("yyyy-MM-dd-hh-mm-ss-aa", dt).toString().replace(" ", "-")+".jpg";
			   ImagePath=AppShared.RootFolder+TodayFolder+"/"+FileName;
			}
			else {   
			  // Other modes write RootFolder, then record, CurrentBurstFolder and N.jpg.
			  // RootFolder is joined with no separator, so it must already end in one.
			  ImagePath=AppShared.RootFolder+"record"+"/"+AppShared.CurrentBurstFolder+"/"+String.valueOf(AppShared.FrameNumber)+".jpg";
			}	
	   	 
	    	if(out!=null) out=null;
			out = new FileOutputStream(ImagePath);
			
		    if(NewPhotoImage!=null) {				
			  success=NewPhotoImage.compress( Bitmap.CompressFormat.JPEG, 95, out);
			  AppShared.gLastPhotoPath=ImagePath;
		    }				
					      
			//Update media library on Android
		    if(success) {				     				     
				   Uri uri = Uri.fromFile(new File(ImagePath));
				   // The broadcast tells listening apps that a new picture exists at this file
				   // URI.
				   ParentContext.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
			}		    		           
	        
	        SaveResult=success;
	     } 
	     catch (Exception e) {
				e.printStackTrace();
	     }
	     finally {      	     	
 		    if (out != null) {
 		      try {
 		    	out.flush();
 		        out.close();
 			  } 
 		      catch (IOException e) {
				e.printStackTrace();
 			  }				
 	    	}
		 	out=null;		 	
		 	    		
		 	if(NewPhotoImage!=null) {
		 	   if(!NewPhotoImage.isRecycled())
		 		  NewPhotoImage.recycle();
		 	}
		 	NewPhotoImage=null;
		 	
		 	if(mCamera!=null) {
		 		//After the photo, restart the live preview
				mCamera.startPreview();
		 	}
		 				 
		 	System.gc();    		     
	    }
	}

   public static void SaveFrameForTwoFrames() {
   }
    
    /**
     * Uses the same naming and announcement as SavePhoto, but the image is the last preview frame
     * in gPreviewData, decoded at preview size, instead of a camera picture. Unlike SavePhoto, it
     * leaves the preview running and catches only FileNotFoundException.
     */
    static void SaveBurstFrame() {		    	
      try {
        String ImagePath="";
        Boolean success=false;
        String TodayFolder="";
        String FileName="";
			
		//First check Root Folder
		Date dt=new Date();//DT=DateTime
			
		AppShared.FrameNumber=AppShared.FrameNumber+1;
			
		if(AppShared.DetectMode==1) {
		   TodayFolder = DateFormat.format("yyyy-MM-dd", dt).toString();			
		   
		   success=UtilGeneralHelper.CheckAndCreateSubFolder(AppShared.RootFolder, TodayFolder);
		
    	   //If there is folder malfunction, exit now
	       if(!success) return;
		   	      
  		   dt=new Date(System.currentTimeMillis());
		   FileName = DateFormat.format("yyyy-MM-dd-hh-mm-ss-aa", dt).toString().replace(" ", "-")+".jpg";
		   ImagePath=AppShared.RootFolder+TodayFolder+"/"+FileName;
		}
		else {	   
		 ImagePath=AppShared.RootFolder+"record"+"/"+AppShared.CurrentBurstFolder+"/"+String.valueOf(AppShared.FrameNumber)+".jpg";
		}			
   	 
    	if(out!=null) out=null;
		out = new FileOutputStream(ImagePath);				      				
     
		// The full-size buffer is allocated once and reused for every burst frame.
		if(AppShared.gPreviewDataIntFull==null)					
	         AppShared.gPreviewDataIntFull= new int[AppShared.gPreviewWidth * AppShared.gPreviewHeight];
		    
	   UtilGeneralHelper.decodeYUV(AppShared.gPreviewDataIntFull, AppShared.gPreviewData, AppShared.gPreviewWidth, AppShared.gPreviewHeight);
	   NewFrameImage = Bitmap.createBitmap(AppShared.gPreviewDataIntFull, AppShared.gPreviewWidth, AppShared.gPreviewHeight, Bitmap.Config.RGB_565);
    	  
	   if(NewFrameImage!=null) {				
	      success=NewFrameImage.compress( Bitmap.CompressFormat.JPEG, 95, out);	      
	      AppShared.gLastPhotoPath=ImagePath;	      
	   }				
				      
		//Update media library on Android
	    if(success) {				     				     
			   Uri uri = Uri.fromFile(new File(ImagePath));
			   ParentContext.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
		}		    		       
	    
	    SaveResult=success;
      }
      catch (FileNotFoundException e) {
    	  e.printStackTrace();
      }
      finally {
    	  if (out != null) {
    		  try {
    			  out.flush();
    			  out.close();
    		  }
    		  catch (IOException e) {
    			  e.printStackTrace();
    		  }
    		  out=null;
    	  }
    	  
    	  if(NewFrameImage!=null) {
    		  if(!NewFrameImage.isRecycled())
    			  NewFrameImage.recycle();
    		  NewFrameImage=null;
    	  }
    	  
    	  System.gc();
      }
    }   

   private static Bitmap NewFrameImage=null;
	    
   /**
    * Saves the current preview frame on a worker thread, then, back on this thread, clears
    * gDataProcessing and in DetectMode 10 requests the next detection frame. Without frame data or
    * a camera, it resumes detection at once.
    */
   static class RunFrameDataSave implements Runnable {
	   private RunFrameDataSave() {
	   }
	   
    	public void run() {
    	    SaveResult = false;
    	    
    	  	//saving to a memory card
    	   if(AppShared.gPreviewData!=null && mCamera != null) {
    	    final Handler saveHandler = new Handler(){ 
 		       public void handleMessage(Message msg){ 	        		   			   		   			              
                  AppShared.gDataProcessing=false;
                  
    			  if(AppShared.DetectMode==10) {
    			     AppShared.gRequestMode=10;
   				     RequestFrameDetection();
    			  }
    		   }
 		     };  
 		     
 		     final Thread t = new Thread() {    
 		    	 public void run(){    
 		    	    SaveBurstFrame();
	    		  	
	    		    saveHandler.sendEmptyMessage(0);
 		    	 }     
 		     };    
 		     
 		     t.start();  
    	   }
    	   else {	        	 
    		   AppShared.gDataProcessing=false;    		   
    		   AppShared.gRequestMode=10;
   			   RequestFrameDetection();
    	   }
    	}
    };
    
    /**
     * Turns the flash on where the device has one, then arms the preview callback; onPreviewFrame
     * sets the flash back to auto once the frame arrives.
     */
    private static class RunFgFrameRequest implements Runnable {
    	public void run() {
    		if(mCamera!=null) {      
        	   if(ParentContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
         	      Camera.Parameters parameters = mCamera.getParameters();
        	   	  parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        	   	  mCamera.setParameters(parameters);
        	    }             
        
        	    if(useOneShotPreviewCallback) {
        	       mCamera.setOneShotPreviewCallback(mCameraPreviewCallback);
        	    }
        	    else {
        	       mCamera.setPreviewCallback(mCameraPreviewCallback);
        	    }     
    	    }//End of "if(mCamera!=null)"
    	}
    };
    
    /**
     * Runs the comparison on the stored frame; if the frame or the camera is missing, it clears
     * the flag and asks for a new detection frame.
     */
    private static class RunFramePixelDetection implements Runnable {
    	public void run() {
    		if(AppShared.gPreviewData!=null && mCamera!=null) {    			
    			DetectPixelChanges();
    		}
    		else {	        	 
    		   AppShared.gDataProcessing=false;
    		   AppShared.gRequestMode=10;
    		   RequestFrameDetection();
    	    }
        }
    };
}
