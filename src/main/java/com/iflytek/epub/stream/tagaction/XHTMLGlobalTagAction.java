/*
 * Base for tag actions that apply in every read state, because isEnabled returns true for any
 * state.
 */
package com.iflytek.epub.stream.tagaction;

public abstract class XHTMLGlobalTagAction extends XHTMLTagAction {

	@Override
	public boolean isEnabled(int readState) {
		return true;
	}

}
