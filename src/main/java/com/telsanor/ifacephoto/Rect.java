package com.telsanor.ifacephoto;

/**
 * 長方形區域
 */
public final class Rect {
	private int x = 0;
	private int y = 0;
	private int width = 0;
	private int height = 0;

	public Rect() {
	}

	/**
	 * 取得長方形區域的長
	 * @return 長
	 */
	public final int getHeight() {
		return this.height;
	}
	/**
	 * 取得長方形區域的寬
	 * @return 寬
	 */
	public final int getWidth() {
		return this.width;
	}
	/**
	 * 取得長方形區域的X座標
	 * @return X座標
	 */
	public final int getX() {
		return this.x;
	}
	/**
	 * 取得長方形區域的Y座標
	 * @return Y座標
	 */
	public final int getY() {
		return this.y;
	}
	/**
	 * 設定長方形區域的長
	 * @param height 長
	 */
	final void setHeight(int height) {
		this.height = height;
	}
	/**
	 * 設定長方形區域的寬
	 * @param width 寬
	 */
	final void setWidth(int width) {
		this.width = width;
	}
	/**
	 * 設定長方形區域的X座標
	 * @param x X座標
	 */
	final void setX(int x) {
		this.x = x;
	}
	/**
	 * 設定長方形區域的Y座標
	 * @param y Y座標
	 */
	final void setY(int y) {
		this.y = y;
	}
}
