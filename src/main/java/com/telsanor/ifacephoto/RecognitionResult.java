package com.telsanor.ifacephoto;

/**
 * 人臉辨識結果
 */
public final class RecognitionResult {
	private Rect rect = new Rect();
	private int faceId = -1;
	private int score = 0;

	public RecognitionResult() {
	}

	/**
	 * 取得辨識出人物的編號
	 * @return 人物編號(未知時該值為-1)
	 */
	public final int getFaceId() {
		return this.faceId;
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
	 * 設定辨識出人物的編號
	 * @param faceId 人物編號(未知時該值為-1)
	 */
	final void setFaceId(int faceId) {
		this.faceId = faceId;
	}
	/**
	 * 設定圖片中人臉的位置
	 * @param rect 圖片中人臉的位置
	 */
	final void setRect(Rect rect) {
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
