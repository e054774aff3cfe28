/*
 * Records and queries donut coin entries in a table of DonutCoinDBModel rows, using the dbutils
 * handle inherited from DBControl and one shared instance from getInstanc. Daily and weekly task
 * checks match rows by their coinInfo text and, where a period applies, by a changDate lower bound
 * set to midnight of today or of this week's Monday. addWeekTaskRecord builds the same coinInfo
 * strings as the weekly state queries and checks getWeekTaskStateOfThisWeek before saving, so
 * their string formats must stay in step. Each DbException is caught and printed, leaving null,
 * false or zero in place of a result.
 */
package com.ixleria.english.donutabc.db;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.util.Debug;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DonutCoinDBControl extends DBControl {
	/**
	 * Created on the first getInstanc call and reused by every later call; addWeekTaskRecord and
	 * getTodayLoginRewardNum also reach this class through it rather than through this.
	 */
	private static DonutCoinDBControl instance;

	public static DonutCoinDBControl getInstanc() {
		if (instance == null) {
			instance = new DonutCoinDBControl();
		}
		return instance;
	}

	private DonutCoinDBControl() {

	}

    //每日任务第一个 视频的标记
	public static int DONUT_COIN_RECORD_INDEX_VIDEO = 0;
    //每日任务第二个 练口语的标记
	public static int DONUT_COIN_RECORD_INDEX_AUDIOTEST = 1;
    //每日任务第三个 玩游戏的标记
	public static int DONUT_COIN_RECORD_INDEX_GAME = 2;
    //每日任务第四个 读故事的标记
    public static int DONUT_COIN_RECORD_INDEX_READ = 3;

	/**
	 * Returns every coin row with no ordering, or null when the query throws.
	 */
	@SuppressWarnings("unchecked")
	public List<DonutCoinDBModel> findDonutCoinDBModels() {
		List<DonutCoinDBModel> donutCoinDBModels = null;
		try {
			donutCoinDBModels = dbutils.findAll(Selector
					.from(DonutCoinDBModel.class));
		} catch (DbException e) {
			e.printStackTrace();
		} 
		return donutCoinDBModels;
	}
	
	/**
	 * Sorting changDate with the true flag puts the newest records first, so a limit of 10 gives
	 * the ten latest entries; null comes back on a DbException.
	 */
	@SuppressWarnings("unchecked")
	public List<DonutCoinDBModel> findDonutCoinDBModelsByLimit(int limit) {
		List<DonutCoinDBModel> donutCoinDBModels = null;
		try {
			donutCoinDBModels = dbutils.findAll(Selector
					.from(DonutCoinDBModel.class).orderBy("changDate",true).limit(limit)
					);
		} catch (DbException e) {
			e.printStackTrace();
		} 
		return donutCoinDBModels;
	}
	
	//得到捣蛋币记录的条数
	@SuppressWarnings("unchecked")
	public int getNumOfDonutCoin() {
		List<DonutCoinDBModel> donutCoinDBControls = null;
		try {
			donutCoinDBControls = dbutils.findAll(Selector
					.from(DonutCoinDBModel.class));
		} catch (DbException e) {
			e.printStackTrace();
		} 
		// Counts by loading every row and taking the list size; a failed or null query counts as
		// 0.
		return donutCoinDBControls == null ? 0 : donutCoinDBControls.size();
	}
	
	//根据捣蛋币类别，查询一条记录，无记录则返回null
	public DonutCoinDBModel getDonutCoinDBModelByCoinInfo(String coinInfo) {
		DonutCoinDBModel donutCoinDBModel = null;
		try {
			// Matches coinInfo only, with no date bound, so a record with this coinInfo from any
			// day is returned.
			donutCoinDBModel = dbutils.findFirst(Selector
					.from(DonutCoinDBModel.class) .where("coinInfo", "=", coinInfo));
		} catch (DbException e) {
			e.printStackTrace();
		} 
		return donutCoinDBModel;
	}
	
	//根据捣蛋币类别-- 得到当前日期的记录
	public DonutCoinDBModel getDonutCoinDBModelByCoinInfoOfToday(String coinInfo) {
		
		Date date = new Date();// 当前日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date_str = sdf.format(date);
		// Server time is only the fallback for a failed parse; the parse below replaces it with
		// midnight of the device's own date, e.g. a call at 14:30 gives 00:00 of that day.
		Date new_date = App.getInstance().getServerTime();
		try {
			new_date = sdf.parse(date_str);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		DonutCoinDBModel donutCoinDBModel = null;
		try {
			// Any record stored at or after that midnight counts as today's, including one whose
			// changDate falls on a later day.
			donutCoinDBModel = dbutils.findFirst(Selector
					.from(DonutCoinDBModel.class) .where("coinInfo", "=", coinInfo)
			                                .and(WhereBuilder.b("changDate", ">=", new_date)));
		} catch (DbException e) {
			e.printStackTrace();
		} 
		return donutCoinDBModel;
	}
	
	
	public interface AddWeekTaskRecordCallback {
		public void onSuccess();
	}
	
	//添加一条每周任务完成记录类型的捣蛋币记录
	public void addWeekTaskRecord(int index) {
		// The prefix carries the push week number, e.g. week 12 gives 第12期:, and is only used when
		// a theme is present.
		String pushWeek="第"+ App.getInstance().getPushWeek()+"期:";
		// Index i here, in week_task_nums and in the DONUT_COIN_RECORD_INDEX constants names the
		// same task; with no theme the text is the bare task name, otherwise prefix, title and
		// task joined, e.g. index 1, week 12 and title T give 第12期:T-练口语.
		String[] week_task_infos = {
				(App.getInstance().getNewEastTheme()==null?"看视频":pushWeek+App.getInstance().getNewEastTheme().getString("title")+"-看视频"),
				(App.getInstance().getNewEastTheme()==null?"练口语":pushWeek+App.getInstance().getNewEastTheme().getString("title")+"-练口语"),
				(App.getInstance().getNewEastTheme()==null?"玩游戏":pushWeek+App.getInstance().getNewEastTheme().getString("title")+"-玩游戏"),
				(App.getInstance().getNewEastTheme()==null?"读故事":pushWeek+App.getInstance().getNewEastTheme().getString("title")+"-读故事")
		};
		// Coins granted per task: 5 for the video task and 10 for each other; index must lie in
		// 0..3 or the array lookups throw.
		int[] week_task_nums = {5,10,10,10};
		
		// A task is recorded at most once per title, since the state check matches coinInfo with
		// no date bound; an index past the returned array is checked by its coinInfo directly.
		boolean[] finish_state = DonutCoinDBControl.getInstanc().getWeekTaskStateOfThisWeek();
		if(index >= finish_state.length ? getDonutCoinDBModelByCoinInfo(week_task_infos[index]) == null : !finish_state[index]) {//本周第几个任务还未完成
			// The record is dated with server time, the same clock getWeekTaskStateOfThisWeek1
			// uses for its Monday bound.
			DonutCoinDBModel donutCoinDBModel = new DonutCoinDBModel(App.getInstance().getServerTime(),week_task_nums[index],week_task_infos[index]);
			DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
			donutCoinDBControl.save(donutCoinDBModel);	
		}
	}
	
	//得到本周每周任务各个任务的完成状态值，true为完成，否则为false
	public boolean[] getWeekTaskStateOfThisWeek() {
		// Only three slots exist here, so addWeekTaskRecord checks an index of 3 (the story task)
		// on its own.
		boolean[] finish_state = {false,false,false};//视频 || 语音 ||游戏
		
		DonutCoinDBModel donutCoinDBModel1 = null;
		DonutCoinDBModel donutCoinDBModel2 = null;
		DonutCoinDBModel donutCoinDBModel3 = null;
		// If one lookup throws, it and the lookups after it leave their slots false.
		try {
			// Because coinInfo carries the push week and theme title, a new week number or theme
			// changes the strings and earlier rows stop matching; with no theme the bare names
			// match any earlier record.
			String pushWeek="第"+ App.getInstance().getPushWeek()+"期:";
			donutCoinDBModel1 = dbutils.findFirst(Selector
					.from(DonutCoinDBModel.class).where("coinInfo", "=", (App.getInstance().getNewEastTheme()==null?"看视频":pushWeek+App.getInstance().getNewEastTheme().getString("title")+"-看视频")));
			donutCoinDBModel2 = dbutils.findFirst(Selector
					.from(DonutCoinDBModel.class).where("coinInfo", "=", (App.getInstance().getNewEastTheme()==null?"练口语":pushWeek+App.getInstance().getNewEastTheme().getString("title")+"-练口语")));
			donutCoinDBModel3 = dbutils.findFirst(Selector
					.from(DonutCoinDBModel.class).where("coinInfo", "=", (App.getInstance().getNewEastTheme()==null?"玩游戏":pushWeek+App.getInstance().getNewEastTheme().getString("title")+"-玩游戏")));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(donutCoinDBModel1!=null) {
			finish_state[0] = true;
		}
		if(donutCoinDBModel2!=null) {
			finish_state[1] = true;
		}
		if(donutCoinDBModel3!=null) {
			finish_state[2] = true;
		}
		return finish_state;
	}
	
	//得到本周每周任务各个任务的完成状态值，true为完成，否则为false
	public boolean[] getWeekTaskStateOfThisWeek1() {
		boolean[] finish_state = {false,false,false,false};//视频 || 语音 ||游戏 ||故事
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		
		c.setTime(App.getInstance().getServerTime());//当前日期


        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so this maps Monday to 1 through Saturday
        // to 6 and Sunday to 0, then Sunday to 7 so it ends the week.
        int week = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (week == 0)//周日为第0天或第7天
        	week = 7;
        // Steps back week-1 days to Monday, e.g. Wednesday gives 3 and moves back 2 days, Sunday
        // gives 7 and moves back 6.
        c.add(Calendar.DATE, (week -1)*-1);//就到 周一为第一天
        
        Date date = c.getTime();// 周一的日期
		String date_str = sdf.format(date);
		// Holds the untruncated Monday time as the fallback; the parse below cuts it to 00:00 of
		// that Monday.
		Date new_date = new Date();
		new_date.setTime(c.getTimeInMillis());
		try {
			new_date = sdf.parse(date_str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		DonutCoinDBModel donutCoinDBModel1 = null;
		DonutCoinDBModel donutCoinDBModel2 = null;
		DonutCoinDBModel donutCoinDBModel3 = null;
		DonutCoinDBModel donutCoinDBModel4 = null;
		try {
			String pushWeek="第"+ App.getInstance().getPushWeek()+"期:";
			// Unlike getWeekTaskStateOfThisWeek, each lookup also requires changDate on or after
			// Monday midnight, and a fourth one checks the story task.
			donutCoinDBModel1 = dbutils.findFirst(Selector
					.from(DonutCoinDBModel.class).where("coinInfo", "=", (App.getInstance().getNewEastTheme()==null?"看视频":pushWeek+App.getInstance().getNewEastTheme().getString("title")+"-看视频"))
					.and(WhereBuilder.b("changDate", ">=", new_date)));
			donutCoinDBModel2 = dbutils.findFirst(Selector
					.from(DonutCoinDBModel.class).where("coinInfo", "=", (App.getInstance().getNewEastTheme()==null?"练口语":pushWeek+App.getInstance().getNewEastTheme().getString("title")+"-练口语"))
					.and(WhereBuilder.b("changDate", ">=", new_date)));
			donutCoinDBModel3 = dbutils.findFirst(Selector
					.from(DonutCoinDBModel.class).where("coinInfo", "=", (App.getInstance().getNewEastTheme()==null?"玩游戏":pushWeek+App.getInstance().getNewEastTheme().getString("title")+"-玩游戏"))
					.and(WhereBuilder.b("changDate", ">=", new_date)));
			donutCoinDBModel4 = dbutils.findFirst(Selector
					.from(DonutCoinDBModel.class).where("coinInfo", "=", (App.getInstance().getNewEastTheme()==null?"读故事":pushWeek+App.getInstance().getNewEastTheme().getString("title")+"-读故事"))
					.and(WhereBuilder.b("changDate", ">=", new_date)));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(donutCoinDBModel1!=null) {
			finish_state[0] = true;
		}
		if(donutCoinDBModel2!=null) {
			finish_state[1] = true;
		}
		if(donutCoinDBModel3!=null) {
			finish_state[2] = true;
		}
		if(donutCoinDBModel4!=null) {
			finish_state[3] = true;
		}
		
		// Logs each finished slot for debugging; the returned array is not changed.
		if(finish_state[0]) {
			Debug.e("0000000=true");
		}
		if(finish_state[1]) {
			Debug.e("1111111=true");
		}
		if(finish_state[2]) {
			Debug.e("2222222=true");
		}
		if(finish_state[3]) {
			Debug.e("3333333=true");
		}
		
		
		return finish_state;
	}
	
	/**
	 * Same query as findDonutCoinDBModels: all rows, or null on a DbException.
	 */
	public List<DonutCoinDBModel> getAllRecord() {
		List<DonutCoinDBModel> donutCoinDBModels = null;
		try {
			donutCoinDBModels = dbutils.findAll(Selector
					.from(DonutCoinDBModel.class)
					);
		} catch (DbException e) {
			e.printStackTrace();
		} 
		return donutCoinDBModels;
	}
	
	//根据捣蛋币类别-- 得到某天的记录
	public DonutCoinDBModel getDonutCoinDBModelByCoinInfoByDay(Date date,String coinInfo) {
		
		
		// Truncates date to midnight so the query keeps rows from that day onward.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date_str = sdf.format(date);
		Date new_date = new Date();
		try {
			new_date = sdf.parse(date_str);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		List<DonutCoinDBModel> donutCoinDBModels = null;
		try {
			donutCoinDBModels = dbutils.findAll(Selector
					.from(DonutCoinDBModel.class) .where("coinInfo", "=", coinInfo)
			                                .and(WhereBuilder.b("changDate", ">=", new_date)));
		} catch (DbException e) {
			e.printStackTrace();
		} 
		// The query has no upper bound, so this loop keeps only a row whose calendar day equals
		// date; null comes back when none matches or the query failed.
		if(donutCoinDBModels!=null) {
			for(int i=0;i<donutCoinDBModels.size();i++) {
				DonutCoinDBModel model = donutCoinDBModels.get(i);
				if(isSameDate(model.getChangDate(), date)) {
					return model;
				}
			}
			return null;
		}else {
			return null;
		}
	}
	
	//返回今天登录 增加的登录捣蛋币
	public int getTodayLoginRewardNum() {
		
		boolean[] loginFlag = {false,false,false,false};
		DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
		// Slot i is true when a 每日登录 record exists i+1 days before today's server date, e.g. slot
		// 0 is yesterday and slot 3 is four days ago.
		for(int i=0;i<4;i++) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Date dt = App.getInstance().getServerTime();//得到服务器时间 
			Calendar rightNow = Calendar.getInstance();
			rightNow.setTime(dt);
			rightNow.add(Calendar.DATE, -(i+1));//日期减一
			Date dt1 = rightNow.getTime();
			DonutCoinDBModel donutCoinDBModel = donutCoinDBControl.getDonutCoinDBModelByCoinInfoByDay(dt1, "每日登录");
			if(donutCoinDBModel!=null) {
				loginFlag[i] = true;
			}
		}
		// Grows with the run of consecutive earlier days with a login: no login yesterday gives 1,
		// yesterday and the day before but not the third day gives 3, all four days gives the cap
		// of 5; this value only reaches the log line.
		int loginCoinNum = 0;//今天应该添加的捣蛋币
		if(loginFlag[0] == false) {
			loginCoinNum = 1;
		}else if(loginFlag[1] == false) {
			loginCoinNum = 2;
		}else if(loginFlag[2] == false) {
			loginCoinNum = 3;
		}else if(loginFlag[3] == false) {
			loginCoinNum = 4;
		}else {
			loginCoinNum = 5;
		}
		Debug.printline("--每日应该添加纳币："+loginCoinNum);
		//实际固定返回3个
		return 3;
	}
	
	
	/**
	 * 判断是否是同一天
	 *
	 * @param date1
	 * @param date2
	 * @return 年、月、日三者都相同就是同一天
	 */
	private static boolean isSameDate(Date date1, Date date2) {
		// Both calendars use the default time zone and the time of day is ignored, so 23:59 and
		// 00:01 of the next day differ while 00:01 and 23:59 of one day match.
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		boolean isSameYear = cal1.get(Calendar.YEAR) == cal2
				.get(Calendar.YEAR);
		boolean isSameMonth = isSameYear
				&& cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
		boolean isSameDate = isSameMonth
				&& cal1.get(Calendar.DAY_OF_MONTH) == cal2
				.get(Calendar.DAY_OF_MONTH);

		return isSameDate;
	}
	
	/**
	 * Writes a changed, already stored row back; errors are printed, not thrown.
	 */
	public void update(DonutCoinDBModel donutCoinDBModel) {
		try {
			dbutils.update(donutCoinDBModel);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts the model as a new row; errors are printed, not thrown.
	 */
	public void save(DonutCoinDBModel donutCoinDBModel) {
		try {
			dbutils.save(donutCoinDBModel);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void saveAll(List<DonutCoinDBModel> list) {
		try {
			dbutils.saveAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes every coin row but keeps the table.
	 */
	public void deleteAll() {
		try {
			dbutils.deleteAll(DonutCoinDBModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void createNewTable() {
	     try {
			// Dropping first lets createTableIfNotExist build an empty table from the current
			// model; if the drop throws, the create is skipped and the error printed.
			dbutils.dropTable(DonutCoinDBModel.class);
			dbutils.createTableIfNotExist(DonutCoinDBModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	 
}
