package com.velleren.shakefighter.imageprocess;

public class GrayscaleFilter extends PointFilter {
	
	public GrayscaleFilter() {
		canFilterIndexColorModel = true;
	}
	
	public int filterRGB(int x, int y, int rgb) {
		int a = rgb & 0xff000000;
		int r = (rgb >> 16) & 0xff;
		int g = (rgb >> 8) & 0xff;
		int b = rgb & 0xff;
		// Use TV grayscale as per CCIR 601 luma (Y) values
		int gray = (r * 77 + g * 151 + b * 28) >> 8;
		return a | (gray << 16) | (gray << 8) | gray;
	}
		
	public String toString() {
		return "Colors/Grayscale";
	}
	
	/**
	 * Alpha is carried over unchanged, as in filterRGB.
	 */
	public int filterRGBAlphaTransparent(int x, int y, int rgb) {
		int alpha = (rgb >> 24) & 0xff;
		int r = (rgb >> 16) & 0xff;
		int g = (rgb >> 8) & 0xff;
		int b = rgb & 0xff;
		// Use TV grayscale as per CCIR 601 luma (Y) values
		int gray = (r * 77 + g * 151 + b * 28) >> 8;
		return (alpha << 24) | (gray << 16) | (gray << 8) | gray;
	}
}
