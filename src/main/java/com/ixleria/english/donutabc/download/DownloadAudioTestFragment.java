/*
 * Lists the downloaded audio-test files held by the download manager, with a delete button on each
 * row and a button that deletes them all. onCreateView injects the views and keeps the inflater,
 * and onActivityCreated then loads the list and attaches the adapter, because getCount reads the
 * list and getView uses that inflater. Each delete asks for confirmation, then runs in an
 * AsyncTask behind a spinner. When it finishes, resetData reloads the list, resizes the ListView
 * to the new rows and posts UpdateSDMemoryEvent so the hosting screen refreshes its storage bar.
 */
package com.ixleria.english.donutabc.download;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.service.event.UpdateSDMemoryEvent;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

public final class DownloadAudioTestFragment extends Fragment{
	@ViewInject(R.id.contener)
	private ListView contener;
	@ViewInject(R.id.delete_all)
	private Button deleteAll;
	/**
	 * Raw list of DownloadDBModel rows; getData replaces it, and the adapter reads this field
	 * directly, so a reload is seen without creating a new adapter.
	 */
	private List list;
	DownloadAudioTestListViewAdapter simpleAdapter;
	public static DownloadAudioTestFragment newInstance(String content) {
		DownloadAudioTestFragment fragment = new DownloadAudioTestFragment();
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		// Loaded before the adapter is attached, because the adapter's getCount reads this list.
		getData();		
		simpleAdapter=new DownloadAudioTestListViewAdapter();
		contener.setAdapter(simpleAdapter);
		
		// Gives the ListView a fixed height that shows every row at once, instead of letting it
		// scroll.
		setListViewHeightBasedOnChildren();

		
	}
	private void getData(){
		list = AppService.getDownloadManager().getDownloadedDbModelByClazz(DownloadManager.FILE_TYPE_AUDIOTEST);		
			
	}
	/**
	 * Order matters: reload, notify the adapter, resize to the new row count, then post the event
	 * so the storage display is read after the delete.
	 */
	public void resetData(){
		getData();
		simpleAdapter.notifyDataSetChanged();
		setListViewHeightBasedOnChildren();
		EventBus.getDefault().post(new UpdateSDMemoryEvent());
	}

	/**
	 * Kept from onCreateView so getView can inflate rows.
	 */
	LayoutInflater inflater;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_download_audiotest, container, false);
		// Fills the @ViewInject fields and binds the @OnClick delete-all handler; contener is null
		// until this runs.
		ViewUtils.inject(this, rootView);
		this.inflater = inflater;
		
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}
	public void setListViewHeightBasedOnChildren() {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = simpleAdapter;
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        // Each row is built and measured with unspecified size limits; e.g. three rows of 60 px
        // give 180, and the extra 20 makes the height 200.
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, contener);
            listItem.measure(0, 0);  // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = contener.getLayoutParams();
        params.height = totalHeight+(20);
        // params.height最后得到整个ListView完整显示需要的高度
        contener.setLayoutParams(params);
    }
	@OnClick(R.id.delete_all)
	public void deleteAll(View v){
		if(v.getId()==R.id.delete_all){
			// Only the positive button starts the removal; cancel just closes the dialog.
			AlertDialog dialog = new AlertDialog.Builder(getActivity())  
            .setTitle("删除提示")  
             .setMessage("确定要删除全部离线语音评测")  
            .setPositiveButton("删除", new DialogInterface.OnClickListener() {  
                public void onClick(DialogInterface dialog, int whichButton) {  
                	removeAllCourse();
                	
                }  
              
            })  
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
                public void onClick(DialogInterface dialog, int whichButton) {  
                	dialog.dismiss();
                }  
            })  
            .create();
			dialog.show();
	    }
	}
	protected void removeAllCourse() {
		// The spinner is shown in onPreExecute and dismissed in onPostExecute, both on the UI
		// thread.
		final ProgressDialog dialog = new ProgressDialog(getActivity());
   		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.setMessage("删除中...");
    	 AsyncTask<Void,Void, Void>  task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// The removal runs on a background thread, so the UI thread is not blocked
					// while it works.
					AppService.getDownloadManager().removeDownloadByClass(3);
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					// A screen left before the delete ends has no window or list left to update.
					if (isAdded()) {
						dialog.dismiss();
						resetData();
					}
				}
				@Override
				protected void onPreExecute() {
					// The spinner is shown only while the activity is not finishing.
					if(!getActivity().isFinishing()) {
						dialog.show();
					}
				}
				
			};
		task.execute();
		
	}
	/**
	 * Row holder with the injected row views and the model of the entry the row currently shows;
	 * the delete handler acts on that model.
	 */
	class DownloadAudioTestListViewHolder {

		@ViewInject(R.id.delete_icon)
		Button deletBtn;
		@ViewInject(R.id.item_icon_bg)
		ImageView itemIconBg;
		@ViewInject(R.id.item_icon_fg)
		ImageView itemIconFg;
		@ViewInject(R.id.item_icon)
		ImageView itemIcon;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.item)
		RelativeLayout root;
		
		private DownloadDBModel downloadDBModel;
		public DownloadAudioTestListViewHolder (DownloadDBModel downloadDBModel){
			this.downloadDBModel    = downloadDBModel;
		}
		public void setDBModel(DownloadDBModel downloadDBModel){
			// Called when a row view is recycled, so the delete button targets the entry now shown
			// and not the one the view was created for.
			this.downloadDBModel    = downloadDBModel;
		}
		
		@OnClick({R.id.delete_icon,R.id.item})
		public void itemonClick(View v){
			// Tapping the row itself does nothing; only the delete icon opens the confirmation.
			if(v.getId()==R.id.item){
			}else if(v.getId()==R.id.delete_icon){
				AlertDialog dialog = new AlertDialog.Builder(getActivity())  
	            .setTitle("删除提示")  
	            .setMessage("确定要删除音频？")  
	            .setPositiveButton("删除", new DialogInterface.OnClickListener() {  
	                public void onClick(DialogInterface dialog, int whichButton) {  
	                	removeCourse();
	                }  
	            })  
	            .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	                public void onClick(DialogInterface dialog, int whichButton) {  
	                	dialog.dismiss();
	                }  
	            })  
	            .create();
				dialog.show();
		    }
			
		}
		public void removeCourse() {
			final ProgressDialog dialog = new ProgressDialog(getActivity());
	   		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(true);
			dialog.setMessage("删除中...");
			AsyncTask<Void,Void, Void>  task = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						
							try {
								// A DbException is printed and swallowed, and onPostExecute still
								// reloads the list, so a row that failed to delete stays visible.
								AppService.getDownloadManager().removeDownload(downloadDBModel);
							} catch (DbException e) {
								e.printStackTrace();
							}
						
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						// A screen left before the delete ends has no window or list left to update.
						if (isAdded()) {
							dialog.dismiss();
							resetData();
						}
					}
					@Override
					protected void onPreExecute() {
						if(!getActivity().isFinishing()) {
							dialog.show();
						}
					}
			};
			task.execute();
		}

	}
	/**
	 * Adapter over the fragment's list; both the item and the id of a row are its position.
	 */
	class DownloadAudioTestListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (list != null && list.size() >= 0) {
				DownloadDBModel downloadDBModel = (DownloadDBModel) list.get(position);

				DownloadAudioTestListViewHolder holder=null;

				// A new row view is inflated, injected and tagged with its holder once; recycled
				// views reuse that holder and only swap in the new model.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.fragment_download_item,null);
					holder = new DownloadAudioTestListViewHolder(downloadDBModel);
					ViewUtils.inject(holder, convertView);
					convertView.setTag(holder);
				}else{
					holder = (DownloadAudioTestListViewHolder) convertView.getTag();
					holder.setDBModel(downloadDBModel);
				}
				String name = downloadDBModel.getFileName();
				// Every row shows the same audio-test background icon; only the name changes from
				// row to row.
				Drawable drawablebg = getActivity().getResources().getDrawable(R.drawable.collect_audiotest_icon);
				holder.name.setText(name);
				holder.itemIconBg.setImageDrawable(drawablebg);
			}
			
			return convertView;
		}
		
	}
	
}
