// Stand-in for Crosswalk's XWalkView (no registry serves Crosswalk): a plain view that keeps the
// address it was asked to load; it renders and fetches nothing.
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class XWalkView extends FrameLayout {

	private String url;

	public XWalkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void load(String url, String content) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
