/*
 * Shows a pull-to-refresh list of video posts fed by EventBus events, and opens an input dialog
 * for writing a post. onCreate injects the views, registers for events and binds PostsListAdapter
 * to mListItems, so every later change to that list must be followed by notifyDataSetChanged.
 * Events of type 4 append posts to the end, and events of type 5 add a block of hot posts framed
 * by two marker entries. The bus registration made in onCreate is dropped in onDestroy.
 */
package com.ixleria.english.donutabc.ui.video;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.avos.avoscloud.AVUser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVVideoPost;
import com.ixleria.english.donutabc.service.event.VideoPageEvent;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class PostsBaseActivity extends BaseActivity {

	/**
	 * 用来显示发帖这时候的收键盘页
	 */
	@ViewInject(R.id.postsview_inputbanner)
	private View bottombanner;
	/**
	 * Default bus instance; the same object is registered in onCreate and unregistered in
	 * onDestroy, so both must use this field.
	 */
	private EventBus eventBus = EventBus.getDefault();
	@ViewInject(R.id.video_post_new_list)
	private PullToRefreshListView mPullRefreshListView;
	private PostsListAdapter mAdapter;
	@ViewInject(R.id.posts_input_inputview)
	private EditText postsInputViewET;
	@ViewInject(R.id.posts_editview_root)
	private View postsInputView; //发帖输入框
	@ViewInject(R.id.posts_view_intput_btn)
	private Button inputBtn;
	@ViewInject(R.id.postsview_bottomlayout)
	private View postsInputBottom; //发帖输入底layout
	private LinkedList<AVVideoPost> mListItems;
	private LinkedList<AVVideoPost> mListItemNew;
	private Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.posts_activity);
	      // Injection must run before the bus registration and listener setup below, because the
	      // annotated view fields stay null until then.
	      ViewUtils.inject(this);
	      //注册eventbus事件
	     eventBus.register(this);
	     mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
	      
	      // Only pulling from the end of the list triggers the refresh gesture, which matches the
	      // append-at-end handling in onPostsEvent.
	      mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	      mListItems = new LinkedList<AVVideoPost>();
	      mListItemNew = new LinkedList<AVVideoPost>();
	      // The adapter keeps mListItems as its data, so items added to that list appear after
	      // notifyDataSetChanged; mListItemNew is not bound to any view.
	      mAdapter = new PostsListAdapter(this, R.layout.posts_view, mListItems);
	      ListView actualListView = mPullRefreshListView.getRefreshableView();
	      registerForContextMenu(actualListView);
	      actualListView.setAdapter(mAdapter);
	 }
	
	
	  /**
	   * EventBus calls this on the main thread by its method name; type 4 carries a page of posts,
	   * type 5 the hot posts, and other types are ignored.
	   */
	  public void onEventMainThread(VideoPageEvent event) {
		  int type = event.getType();

		  switch (type) {
		  case 4:
			  List<AVVideoPost> postsList = event.getList();
			  onPostsEvent(postsList);
			  break;
		  case 5:
			  List<AVVideoPost> postsListhot = event.getList();
			  onPostsTop5Event(postsListhot);
			  break;
		  default:
		  		break;
		  
		  }
	  }
	  
	  /**
	   * A non-empty page is appended to both lists, and an empty one shows a toast saying the end
	   * was reached. Both branches call onRefreshComplete so the pull indicator stops. The list
	   * must not be null.
	   */
	  private void onPostsEvent(List<AVVideoPost> postsList) {
		 //添加到结尾
		  if(postsList.size()>0){
			  mListItemNew.addAll(postsList);
			  mListItems.addAll(postsList);
			  mAdapter.notifyDataSetChanged();
			  mPullRefreshListView.onRefreshComplete();
		  }else{
			  Utils.toast("已拉到底啦");
			  mPullRefreshListView.onRefreshComplete();
		  }
	  }
	  
	  /**
	   * With three hot posts the list gains five entries: a marker post, the three posts, then a
	   * second marker before the newer posts. An empty list changes nothing, and then
	   * onRefreshComplete is not called here.
	   */
	  private void onPostsTop5Event(List<AVVideoPost> postsList) {
		 if(postsList.size()>0){
			 mListItems.add(new AVVideoPost("热门帖子"));
			 mListItems.addAll(postsList);
			 mListItems.add(new AVVideoPost("最新帖子"));
			 mAdapter.notifyDataSetChanged();
			 mPullRefreshListView.onRefreshComplete();
		  }
	  }

	@OnClick({R.id.posts_view_intput_btn})
	public void inputBtnClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.posts_view_intput_btn:
			// The listener receives the dialog's result as an Object and casts it to String, so
			// the dialog must pass the typed text.
			PostsInputDialog postsInputDialog = new PostsInputDialog(ctx, new PostsInputDialog.PostsDialogListener() {
				
				@Override
				public void refreshActivity(Object object) {
					String msg = (String) object;
					// Fills a new post with the text, a fixed video id of "1" and the current
					// user, then shows a spinner dialog kept in mDialog.
					AVVideoPost aPost = new AVVideoPost();
					aPost.put("context", msg);
					aPost.put("videoId", "1");
					aPost.put("userId", AVUser.getCurrentUser());
					mDialog = showSpinnerDialog("");
				}
				
			});
			postsInputDialog.show();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
	}
	
}
