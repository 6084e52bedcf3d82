/*
 * Inverts the red, green and blue channels; filterRGB keeps the pixel's alpha, while
 * filterRGBAlphaTransparent returns alpha zero.
 */
package com.velleren.shakefighter.imageprocess;

public class InvertFilter extends PointFilter {
	
	public InvertFilter() {
		canFilterIndexColorModel = true;
	}
	
	public int filterRGB(int x, int y, int rgb) {
		int a = rgb & 0xff000000;
		return (~rgb & 0x00ffffff) | a;
	}
	
	public String toString() {
		return "Colors/Invert";
	}
	
	public int filterRGBAlphaTransparent(int x, int y, int rgb) {
		return ~rgb & 0x00ffffff;
	}	
}
