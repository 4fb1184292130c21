package com.telsanor.ifacephoto;

/**
 * 生成模型的結果
 */
public final class GenerateModelResult {
	private Rect rect = new Rect();
	private byte[] model = null;
	private int score = 0;

	public GenerateModelResult() {
	}

	/**
	 * 取得生成模型的結果
	 * @return 模型(失敗時該值為null)
	 */
	public final byte[] getModel() {
		return this.model;
	}
	/**
	 * 取得圖片中人臉的位置
	 * @return 圖片中人臉的位置
	 */
	public final Rect getRect() {
		return this.rect;
	}
	/**
	 * 取得圖片中人臉的分數
	 * @return 圖片中人臉的分數
	 */
	public final int getScore() {
		return this.score;
	}
	/**
	 * 設定生成模型的結果
	 * @param model 模型(失敗時該值為null)
	 */
	final void setModel(byte[] model) {
		this.model = model;
	}
	/**
	 * 設定圖片中人臉的位置
	 * @param rect 圖片中人臉的位置
	 */
	public final void setRect(Rect rect) {
		this.rect = rect;
	}
	/**
	 * 設定圖片中人臉的分數
	 * @param score 圖片中人臉的分數
	 */
	final void setScore(int score) {
		this.score = score;
	}
}
