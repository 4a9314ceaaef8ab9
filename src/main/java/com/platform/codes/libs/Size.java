/*
 * Mutable pair of int width and height, both 0 by default; the copy constructor duplicates another
 * Size and toString prints "width,height", e.g. "640,480".
 */
package com.platform.codes.libs;

/**
 * 尺寸对象
 * 
 */
public class Size {

	public int Width = 0;
	public int Height = 0;

	public Size() {
	}

	public Size(int _Width, int _Height) {
		this.Width = _Width;
		this.Height = _Height;
	}

	public Size(Size size) {
		this.Width = size.Width;
		this.Height = size.Height;
	}

	public void SetSize(int _Width, int _Height) {
		this.Width = _Width;
		this.Height = _Height;
	}

	@Override
	public String toString() {
		return Width + "," + Height;
	}
}
