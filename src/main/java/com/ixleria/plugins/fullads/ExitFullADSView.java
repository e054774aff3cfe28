package com.ixleria.plugins.fullads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Full-screen ad container hosting ADSbannerViews (banner.setParent(this)). Message 2 on
 * myhandler closes it: it leaves its parent, or finishes the activity it fills.
 */
public class ExitFullADSView extends FrameLayout {

	public static final int MSG_CLOSE = 2;

	public Context context;

	public Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_CLOSE) {
				close();
			}
		}
	};

	public ExitFullADSView(Context context) {
		super(context);
		this.context = context;
	}

	public ExitFullADSView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private void close() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null && parent.getId() == android.R.id.content && context instanceof Activity) {
			((Activity) context).finish();
		} else if (parent != null) {
			parent.removeView(this);
		}
	}
}
