/*
 * Carries one synthesis event: which action happened, its error code and an optional progress
 * object, all set and read through plain accessors.
 */
package com.iflytek.lab.synthesize;

public class EventSynthesize {
	private SynthesizeAction mSynthesizeAction;
	private String mErrorCode;
	private SynthesizeProgress mSynthesizeProgress;


	public SynthesizeAction getSynthesizeAction() {
		return mSynthesizeAction;
	}

	public void setSynthesizeAction(SynthesizeAction synthesizeAction) {
		this.mSynthesizeAction = synthesizeAction;
	}

	/**
	 * 访问是否成功
	 */
	public boolean isSuccess() {
		// Only the exact string "0" counts as success; a null code or any other value, "000000"
		// included, gives false.
		return "0".equals(mErrorCode);
	}

	public String getErrorCode() {
		return mErrorCode;
	}

	public void setErrorCode(String errorCode) {
		this.mErrorCode = errorCode;
	}

	/**
	 * @return the synthesizeProgress
	 */
	public SynthesizeProgress getSynthesizeProgress() {
		return mSynthesizeProgress;
	}

	/**
	 * @param synthesizeProgress
	 *            the synthesizeProgress to set
	 */
	public void setSynthesizeProgress(SynthesizeProgress synthesizeProgress) {
		this.mSynthesizeProgress = synthesizeProgress;
	}

}
