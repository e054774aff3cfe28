/*
 * Gives tab fragments a ctx and a headerLayout, plus spinner and toast helpers. ctx is first the
 * attached context and is set again to the host activity once that activity is created.
 */
package com.ixleria.english.donutabc.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.ui.view.HeaderLayout;

/**
 * Base of the tab fragments: ctx, the title bar (R.id.headerLayout in the fragment's layout),
 * a spinner dialog and toasts. The fragments that listen to EventBus register themselves.
 */
public class BaseFragment extends Fragment {

    protected Context ctx;
    protected HeaderLayout headerLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ctx = getActivity();
        // getView is null for a fragment without a view, and headerLayout then stays null. It is
        // also null when the layout has no R.id.headerLayout.
        View root = getView();
        if (root != null) {
            headerLayout = (HeaderLayout) root.findViewById(R.id.headerLayout);
        }
    }

    public ProgressDialog showSpinnerDialog(String text) {
        // Built on getActivity(), so it must only be called while the fragment is attached.
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(text);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    public void toast(String text) {
        // Uses ctx, which is null before onAttach.
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }
}
