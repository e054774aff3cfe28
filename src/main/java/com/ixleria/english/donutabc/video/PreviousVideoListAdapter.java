/*
 * Binds AVVideo items to PreviousVideoView rows, creating a new view only when the list has none
 * to recycle and otherwise rebinding the recycled one.
 */
package com.ixleria.english.donutabc.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixleria.english.donutabc.entity.avobject.AVVideo;

import java.util.List;

public class PreviousVideoListAdapter extends ArrayAdapter<AVVideo>{

    private Context mContext;

    public PreviousVideoListAdapter(Context context, int resource, List<AVVideo> objects) {
        super(context, resource, objects);
        mContext = context;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AVVideo item = getItem(position);

        // A recycled view is cast to PreviousVideoView, so it must come from this adapter; the
        // resource id given to super is never used for rows.
        if (convertView != null) {
            ((PreviousVideoView) convertView).setData(item);
        } else {
            PreviousVideoView videoView = new PreviousVideoView(mContext);
            videoView.setData(item);
            convertView = videoView;
        }
        return convertView;
    }
}
