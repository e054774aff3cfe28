/*
 * Dialog with no title bar, in fullscreen mode, showing the loading_dialog layout; each show()
 * then stretches its window to the display's width and height.
 */
package com.ixleria.english.donutabc.audiotest;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.ixleria.english.donutabc.R;

public class LoadingDialog extends Dialog {
    private Context context;

    public LoadingDialog(Context context) {
        super(context);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.loading_dialog);
        this.context = context;
    }

    @Override
    public void show() {
        super.show();
        windowDeplay();
    }

    private Window window;

    /**
     * Sets the window to the display size in pixels, centered, with no decor padding; lp.y is set
     * to the screen height.
     */
    private void windowDeplay() {
        WindowManager wm = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        float screenWidth = d.getWidth();
        float screenHeight = d.getHeight();
        window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = (int) (screenHeight);
        lp.width = (int) (screenWidth);
        lp.y = (int) (screenHeight);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }
}
