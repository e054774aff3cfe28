/*
 * Binds two parallel lists to rows of a RecyclerView, with each title's text shown next to an
 * image whose background reflects the selection flag at the same index. Clicks on a row are
 * forwarded with the row's view and bound position to a listener registered through
 * setOnItemClickLitener.
 */
package com.ixleria.english.donutabc.reading;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;

import java.util.ArrayList;

class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.ViewHolder> {
	/**
	 * Private so the adapter cannot be built without its data lists.
	 */
	private TitleAdapter(){

	}
	private Activity activity;
	private ArrayList<String> titles;
	private ArrayList<Boolean> selectStates;
	/**
	 * selectStates must be non-null and at least as long as titles, because the row count comes
	 * from titles alone.
	 */
	public TitleAdapter(Activity activity, ArrayList<String> titles,ArrayList<Boolean> selectStates) {
		this.activity = activity;
		this.titles = titles;
		this.selectStates = selectStates;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(activity).inflate(R.layout.allpicturebook_title_item, parent,false);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.image = (ImageView) view.findViewById(R.id.image);
		viewHolder.text = (TextView) view.findViewById(R.id.text);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		holder.text.setText(titles.get(position));
		if(selectStates.get(position)){
			holder.image.setBackgroundResource(R.drawable.my_head_btn_select);
		}else{
			holder.image.setBackgroundResource(R.drawable.my_head_btn_unselect);
		}
		// Rows bound before a listener is registered get no click handler until they are bound
		// again.
		if (mOnItemClickLitener != null)
		{
			holder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				@Instrumented
                public void onClick(View view) {
					VdsAgent.onClick(this, view);
					// position is the value captured at bind time, so it stays stale if items move
					// without being rebound.
					mOnItemClickLitener.onItemClick(holder.itemView,position);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// A null titles list gives an empty list instead of throwing.
		return titles == null ? 0 : titles.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		ImageView image;
		TextView text;
		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	private OnItemClickLitener mOnItemClickLitener;

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
	{
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public interface OnItemClickLitener
	{
		void onItemClick(View view, int position);
	}
}
