/*
 * Looks up and caches four child views of one chapter row: each getter calls findViewById on the
 * row view only while its field is still null, then returns the stored reference. The base view
 * must be the inflated row holding these ids; an id not found leaves the field null, so the lookup
 * repeats on the next call.
 */
package com.ixleria.english.donutabc.video;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixleria.english.donutabc.R;

public class ChapterItemViewCache {
	private View baseView;

	private TextView itemNameView;
	private TextView itemFileSizeView;
	private TextView itemDownLoadedView;
	private Button itemDeleteBtn;

	public ChapterItemViewCache(View baseView) {
		this.baseView = baseView;
	}

	public TextView getItemNameView() {
		if (itemNameView == null) {
			itemNameView = (TextView) baseView
					.findViewById(R.id.chapter_txt_tv);
		}
		return itemNameView;
	}

	public TextView getItemFileSizeView() {
		if (itemFileSizeView == null) {
			itemFileSizeView = (TextView) baseView
					.findViewById(R.id.chapter_txt_filesize_view);
		}
		return itemFileSizeView;
	}

	public TextView getItemDownLoadedView() {
		if (itemDownLoadedView == null) {
			itemDownLoadedView = (TextView) baseView
					.findViewById(R.id.chapter_txt_downloaded_view);
		}
		return itemDownLoadedView;
	}

	public Button getItemDeleteBtn() {
		if (itemDeleteBtn == null) {
			itemDeleteBtn = (Button) baseView
					.findViewById(R.id.delete_btn);
		}
		return itemDeleteBtn;
	}
}
