/*
 * Blends a source bitmap into a destination bitmap pixel by pixel, weighting each pixel by the
 * alpha of a mask bitmap at the same position. filter hands the stored mask to composeThroughMask,
 * which writes the blend into dst, and then returns dst. composeThroughMask works one row at a
 * time: it reads the same row of all three bitmaps into reusable buffers and writes the blended
 * row back into dst.
 */
package com.velleren.shakefighter.imageprocess;

import android.graphics.Bitmap;

public class ApplyMaskFilter extends AbstractBufferedImageOp {
	
	private Bitmap maskImage;
	private Bitmap destination;

	public ApplyMaskFilter() {		
	}
	
	public ApplyMaskFilter(Bitmap maskImage, Bitmap destination) {
		this.maskImage = maskImage;
		this.destination = destination;
	}
	
	public ApplyMaskFilter(Bitmap maskImage) {
		this.maskImage = maskImage;
	}
	
	public void setDestination(Bitmap destination) {
		this.destination = destination;
	}

	public Bitmap getDestination() {
		return destination;
	}
	
	public void setMaskImage(Bitmap maskImage) {
		this.maskImage = maskImage;
	}
	
	public Bitmap getMaskImage() {
		return maskImage;
	}

	
    /**
     * Width and height come only from src, so dst and sel must be at least as large. Each channel
     * becomes s*f + d*(1-f), truncated toward zero. For example, sr=200, dr=100 and mask alpha 128
     * give 200*0.502 + 100*0.498 = 150.2, stored as 150.
     */
    public static void composeThroughMask( Bitmap src, Bitmap dst, Bitmap sel )
    {
        int w = src.getWidth();
        int h = src.getHeight();

        int [] srcRGB = new int[w];
        int [] selRGB = new int[w];
        int [] dstRGB = new int[w];

        for ( int y = 0; y < h; y++ )
        {
            src.getPixels( srcRGB, 0, w, 0, y, w, 1 );
            dst.getPixels( dstRGB, 0, w, 0, y, w, 1 );
            sel.getPixels( selRGB, 0, w, 0, y, w, 1 );

            for ( int x = 0; x < w; x++ )
            {
                int s = srcRGB[x];
                int d = dstRGB[x];
                int m = selRGB[x];

                int sa = (s >> 24) & 0xff;
                int sr = (s >> 16) & 0xff;
                int sg = (s >>  8) & 0xff;
                int sb =  s        & 0xff;

                int da = (d >> 24) & 0xff;
                int dr = (d >> 16) & 0xff;
                int dg = (d >>  8) & 0xff;
                int db =  d        & 0xff;

                int ma = (m >> 24) & 0xff;
                
                // Mask alpha scaled to 0..1: 255 gives 1.0 (all source), 0 gives 0.0 (all
                // destination), 128 gives about 0.502.
                final float kfMergeFactor = ma / 255.0f;
                final float kfMergeFactor2 = 1 - kfMergeFactor;
                
                int nRed = (int) (sr * kfMergeFactor + dr * kfMergeFactor2);
                int nGreen = (int) (sg * kfMergeFactor + dg * kfMergeFactor2);
                int nBlue = (int) (sb * kfMergeFactor + db * kfMergeFactor2);
                int nAlpha = (int) (sa * kfMergeFactor + da * kfMergeFactor2);
                // Each channel is a weighted mix of two values in 0..255, so it stays in 0..255
                // and the shifts never spill into a neighbouring byte.
                dstRGB[x] = (nAlpha << 24) | (nRed << 16) | (nGreen << 8) | nBlue;
            }

            dst.setPixels( dstRGB, 0, w, 0, y, w, 1 );
        }
    }	
	
	/**
	 * With no mask set, dst comes back unchanged. The destination field is not read here; the
	 * caller passes dst directly.
	 */
	public Bitmap filter(Bitmap src, Bitmap dst) {
		if(maskImage != null)
			composeThroughMask(src, dst, maskImage);
		
		return dst;
	}

	public String toString() {
		return "Keying/Key...";
	}
}
