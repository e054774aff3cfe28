/*
 * Shows a paged list of themes that loads more when the user pulls from the bottom of the list.
 * onCreate injects views, sets the header and builds the adapter over groupList, then requests the
 * first page through ThemeService.getTheme with an offset equal to the number of themes already
 * loaded. Results come back asynchronously as ThemeEvent objects on the main thread: type 1
 * appends a page and type 2 only stops the refresh indicator. Each row shows the theme's number
 * and title on a rotating colour above a nested grid of four fixed tiles, built by ThemeListHolder
 * and ThemeGridViewAdapter.
 */
package com.ixleria.english.donutabc.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.service.ThemeService;
import com.ixleria.english.donutabc.service.event.ThemeEvent;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.view.ClickImageView;
import com.ixleria.english.donutabc.ui.view.HeaderLayout;
import com.ixleria.english.donutabc.ui.vip.MyGridView;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class MoreThemeActivity extends BaseActivity {

  /**
   * Static entry point that opens this screen from the given context.
   */
  public static void goMoreThemeActivity(Context context){
    Intent intent = new Intent(context,MoreThemeActivity.class);
    context.startActivity(intent);
  }
  private LayoutInflater inflater;
  protected HeaderLayout headerLayout;
  /**
   * Both the adapter's backing list and the source of the paging offset; it is created in
   * initPullToRefresh, so rows and offsets start from empty.
   */
  private List<AVTheme> groupList;

  @ViewInject(R.id.moretheme_list)
  PullToRefreshListView listView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_moretheme);
    // Injection fills listView from its annotation, so it must run before initPullToRefresh
    // touches listView.
    ViewUtils.inject(this);
    inflater=LayoutInflater.from(this);
    headerLayout = (HeaderLayout) findViewById(R.id.headerLayout);
    initHeader("更多主题");
    // initPullToRefresh runs before getData, so groupList exists and the first request uses offset
    // 0.
    initPullToRefresh();
    getData();
  }

  private void initPullToRefresh(){
    groupList = new ArrayList<AVTheme>();
    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Without a network the toast is shown and the indicator is stopped right away, so it does
        // not keep spinning while no request is pending.
        if (NetWorkUtils.theNetIsOK(App.ctx)) {
          getData();
        } else {
          Utils.toast("拉取评论失败！确保网络连接正常再试一次");
          listView.onRefreshComplete();
        }
      }
    });

    // The adapter wraps groupList itself, so adding to groupList and then calling
    // notifyDataSetChanged is enough to show new rows.
    mListAdapter  = new ThemeListAdapter(App.ctx, R.layout.moretheme_expandablelistview_child_item, groupList);
    // Only a pull at the end of the list triggers onRefresh, so refreshing works as "load more",
    // not as a reload.
    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    ListView actualListView = listView.getRefreshableView();
    registerForContextMenu(actualListView);
    actualListView.setAdapter(mListAdapter);

  }
  private void initHeader(String title) {
    headerLayout.showTitle(title);
    headerLayout.showLeftImageButton(R.drawable.icon_back1, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  /**
   * The offset is the count already shown: after two full pages of 10, skip is 20 and the next
   * request asks for the following 10.
   */
  public void getData(){
    int skip = 0;
    if(groupList!=null) {
      skip = groupList.size();
    }
    ThemeService.getTheme(10,skip);
  }

  public void onEventMainThread(ThemeEvent event) {
    // Events are handled only while this screen is in the foreground, matched by its full class
    // name; other events are dropped, including the ones that stop the indicator.
    if(AppUtils.isForeground(App.ctx ,"com.ixleria.english.donutabc.ui.home.MoreThemeActivity")){
      int type = event.getType();
      switch(type){
        // Type 1 carries a page of themes, type 2 only ends the refresh, and other types are
        // ignored.
        case 1:
          List<AVTheme> adsList = event.getList();
          onThemeEvent(adsList);
          break;
        case 2:
          listView.onRefreshComplete();
          break;
        default:
          break;
      }
    }
  }

  ThemeListAdapter mListAdapter;
  /**
   * The refresh indicator is stopped whenever a page arrives. A non-empty page adds its
   * themes and refreshes the list.
   */
  private void onThemeEvent(List<AVTheme> list){
    if(list.size()>0)
    {
      groupList.addAll(list);
      mListAdapter.notifyDataSetChanged();
      listView.onRefreshComplete();
    }else{
      listView.onRefreshComplete();
    }
  }
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Holds one tile of a theme's grid; order is the tile code from 1 to 4, and a click only logs
   * that code.
   */
  class ThemeGridViewHolder{
    public AVTheme avTheme;
    public int order;
    @ViewInject(R.id.morethme_chiid_gridview_item)
    ClickImageView clickView;

    @OnClick(R.id.morethme_chiid_gridview_item)
    public void onClick(View v){
       Debug.printlili("order:"+order);
    }
  }

  /**
   * Feeds the grid for one theme; list holds tile codes rather than data objects, and avTheme is
   * passed on to every tile holder.
   */
  class ThemeGridViewAdapter extends BaseAdapter{
    private List list;
    AVTheme avTheme;
    public ThemeGridViewAdapter(AVTheme avTheme, List<Integer> childdata) {
      this.avTheme = avTheme;
      list = childdata;
    }

    @Override
    public int getCount() {
      return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
      return list.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

     if(list!=null && list.size()>0) {
       // The code picks the tile image: 1 video, 2 audio, 3 audio test, 4 game. Any other value
       // leaves whatever image the recycled view already had.
       int i = (Integer) list.get(position);
       ThemeGridViewHolder holder;
       if (convertView == null) {
         convertView = inflater.inflate(R.layout.moretheme_child_gridview_item, null);
         holder = new ThemeGridViewHolder();
         ViewUtils.inject(holder, convertView);
         convertView.setTag(holder);
       } else {
         holder = (ThemeGridViewHolder) convertView.getTag();
       }
       // Both fields are set again on every bind because a recycled view may still carry the
       // holder of a different tile.
       holder.avTheme = avTheme;
       holder.order = i;

       if(i==1){
         holder.clickView.setImageResource(R.drawable.moretheme_item_video);
       }else if(i==2){
         holder.clickView.setImageResource(R.drawable.moretheme_item_audio);
       }else if(i==3){
         holder.clickView.setImageResource(R.drawable.moretheme_item_audiotest);
       }else if(i==4){
         holder.clickView.setImageResource(R.drawable.moretheme_item_game);
       }
     }
      return convertView;
    }
  }




  class ThemeListHolder {
    AVTheme avTheme;
    @ViewInject(R.id.moretheme_group_item_name)
    TextView groupName;
    @ViewInject(R.id.moretheme_gridview_layout)
    MyGridView groupItemGridView;

    /**
     * A new grid adapter with codes 1, 2, 3, 4 in that order is built on every bind, so each theme
     * shows the same four tiles.
     */
    public void setData(AVTheme avTheme){
      this.avTheme = avTheme;
      List<Integer> childdata = new ArrayList<Integer>();
      childdata.add( 1);
      childdata.add( 2);
      childdata.add( 3);
      childdata.add( 4);
      ThemeGridViewAdapter gridViewAdapter = new ThemeGridViewAdapter(avTheme,childdata);
      groupItemGridView.setAdapter(gridViewAdapter);
    }
  }

  class ThemeListAdapter extends ArrayAdapter<AVTheme> {
    public ThemeListAdapter(Context context, int resource, List<AVTheme> objects) {
      super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Fills one theme row, reusing the recycled view's holder when one exists.
      AVTheme avTheme = getItem(position);
      ThemeListHolder holder;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.moretheme_expandablelistview_child_item, null);
        holder = new ThemeListHolder();
        ViewUtils.inject(holder, convertView);
        convertView.setTag(holder);
      } else {
        holder = (ThemeListHolder) convertView.getTag();
      }
      String title = avTheme.getString("title");
      String order = avTheme.getString("order");
      // The row label puts order before title; for example, order "3" and title "Animals" give "第
      // 3 期 Animals".
      String titletemple = "第 %1$s 期 %2$s";
      holder.groupName.setText(String.format(titletemple, order,title));
      // cycle through the header colours by row position
      holder.groupName.setBackgroundColor(myColors[position % myColors.length]);
      holder.setData(avTheme);
      return convertView;
    }

  }

  /**
   * Seven header colours; row 9 uses index 9 % 7 = 2, the third colour, and row 7 starts the cycle
   * again.
   */
  private int[] myColors = {
          Color.parseColor("#fe5933"),
          Color.parseColor("#ff9600"),
          Color.parseColor("#ffd800"),
          Color.parseColor("#cddb00"),
          Color.parseColor("#69b84f"),
          Color.parseColor("#01babc"),
          Color.parseColor("#569cf6")};
}
