package com.telsanor.ifacephoto;

public final class ModelData {
	private int faceId = -1;
	private byte[] model = null;

	public ModelData() {
	}

	/**
	 * 取得人臉編號
	 * @return 人臉編號
	 */
	public final int getFaceId() {
		return this.faceId;
	}
	/**
	 * 取得模型
	 * @return 模型
	 */
	public final byte[] getModel() {
		return this.model;
	}
	/**
	 * 設定人臉編號
	 * @param faceId 人臉編號
	 */
	public final void setFaceId(int faceId) {
		this.faceId = faceId;
	}
	/**
	 * 設定模型
	 * @param model 模型
	 */
	public final void setModel(byte[] model) {
		this.model = model;
	}
}
