/*
 * Holds a process-wide course catalogue of levels and, per level, their unit lists, which
 * initFromDB reads into two parallel lists where unitList.get(i) belongs to levelList.get(i).
 * initFromJson rebuilds the level, unit and step tables from the course directory JSON loaded from
 * assets. It uses the static unitDBControl assigned in the constructor, so getCourseManager must
 * have run before initFromJson. The remaining methods pass single units through to the database
 * controls or check per-unit completion counts.
 */
package com.ixleria.english.donutabc.ui.vip;

import android.content.Context;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.UnitDBControl101;
import com.ixleria.english.donutabc.db.model.CourseModel;
import com.ixleria.english.donutabc.db.model.LevelGroupDBModel;
import com.ixleria.english.donutabc.db.model.UnitStepDBModel;
import com.ixleria.english.donutabc.db.model.UnitUIModel;
import com.ixleria.english.donutabc.entity.avobject.AVChildCourse;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseManager101 {

	public static CourseManager101 _instance = null;
	/**
	 * Creates the instance on the first call and returns the same one afterwards; the constructor
	 * also assigns the static unitDBControl.
	 */
	public static CourseManager101 getCourseManager() {
		if (_instance == null) {
			_instance = new CourseManager101();
		}
		return _instance;
	}

	// 打开数据库操作实例
	public static UnitDBControl101 unitDBControl;
	private List<LevelGroupDBModel> levelList;
	/**
	 * Created once in the constructor and cleared, not replaced, by initFromDB, so a list returned
	 * by getUnitList sees later reloads, whereas levelList is replaced with a new list on each
	 * reload.
	 */
	private List<List<UnitUIModel>> unitList;

	public CourseManager101() {
		unitDBControl = UnitDBControl101.getInstanc();
		unitList = new ArrayList<List<UnitUIModel>>();
	}

	/**
	 * 从数据库读取级别列表及各级别的单元列表
	 */
	public void initFromDB() {
		// A null result from the database leaves levelList empty instead of crashing; unitList may
		// already hold lists for levels read before the failure. Each call reads the lists afresh
		// (every HomeActivity40 calls it on the shared manager).
		unitList.clear();
		try{
		levelList = unitDBControl.findAllLevelGrup();		
		// Each level's units are looked up by its level number, not its index, and appended in the
		// same order as levelList.
		for (int i=0;i<levelList.size();i++) {
			
			LevelGroupDBModel level = levelList.get(i);
			List<UnitUIModel> childunitlist = unitDBControl.findUnitByLevelId(level.getLevel());
			unitList.add(childunitlist);
			
		}
		}
		catch(NullPointerException e){
			e.printStackTrace();
			levelList = new ArrayList<LevelGroupDBModel>();
			
		}
		
	}

	/**
	 * Background work is synchronizationCourse; onPreExecute is overridden with nothing and onPost
	 * only prints any exception.
	 */
	public class SynchronizTask extends NetAsyncTask {
		protected SynchronizTask(Context mContext, boolean isShowProgressDialog) {
			super(mContext, isShowProgressDialog);
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void doInBack() throws Exception {
			synchronizationCourse();
		}
		
		@Override
		protected void onPost(Exception e) {
			if(e!=null){
				e.printStackTrace();
			}
		}
	}
	
	public void synchronizationCourse(){
		
	}
	
	/**
	 * 商品购买回调监听器
	 */
	public interface BuyCourseListener101 {
		public void buyCallBck(AVChildCourse course);
	}


	public static void initFromJson(){
		// Rows are collected in temporary lists first and written only after parsing, so the
		// database is not touched until the directory has been walked or parsing stops.
		List<LevelGroupDBModel> templevelList = new ArrayList<LevelGroupDBModel>();
		List<List<UnitUIModel>> tempunitList = new ArrayList<List<UnitUIModel>>();
		List<UnitStepDBModel> tempItemList = new ArrayList<UnitStepDBModel>();
		try{
			//1.遍历所有课本
			CourseModel.getinstance().LoadingCourseDirectoryFramAssets(App.ctx);
			JSONArray groupJSONArray = CourseModel.getinstance().getAllCourseDirectory();							
			for(int i=0;i<groupJSONArray.length();i++){

					//2.课本级别数据
					LevelGroupDBModel group = new LevelGroupDBModel();					
					JSONObject groupone = groupJSONArray.getJSONObject(i);
					// Level and unit numbers are 1-based positions in the JSON arrays, not values
					// from the JSON: the second unit of the third course gets level 3, unit 2, and
					// each of its steps carries the same pair.
					group.setLevel(i+1);
					group.setTitle(groupone.getString("name"));
					group.setDecribe(groupone.getString("describe"));
					group.setBgid(groupone.getInt("background"));
					group.setHeadid(groupone.getInt("icon"));
					templevelList.add(group);
					//3.遍历当前课程的Unit
					JSONArray levelJSONArray = groupone.getJSONArray("level");
					ArrayList<UnitUIModel> levelTemp = new ArrayList<UnitUIModel>();
					
					for(int j=0;j<levelJSONArray.length();j++){
						//4.Unit级别数据
						UnitUIModel level = new UnitUIModel();	
						Debug.printline(i+"_"+j);
						int levelvalue = i+1;
						int unitvalue = j+1;
						level.setLevel(levelvalue);
						level.setUnit(unitvalue);
						JSONObject levelone = levelJSONArray.getJSONObject(j);
						level.setUnitNameEN(levelone.getString("name_en"));
						level.setUnitNameCH(levelone.getString("name_ch"));
						level.setBgid(levelone.getInt("background"));
						level.setIcon(levelone.getString("icon"));
						level.setPic(levelone.getString("pic"));
						level.setDescribe(levelone.getString("describe"));
						level.setTip(levelone.getString("tip"));
						
						levelTemp.add(level);
						
						
						
						//5.遍历Step级别数据
						JSONArray steparr = levelone.getJSONArray("step");
						// The step count is stored on the unit, while the steps themselves go to a
						// separate flat list keyed by level and unit.
						level.setSetpNumber(steparr.length());
						
						
						for(int k=0;k<steparr.length();k++){
							//6.Step类别数据
							UnitStepDBModel unitItem = new UnitStepDBModel();
							unitItem.setLevel(levelvalue);
							unitItem.setUnit(unitvalue);
							
							JSONObject studyjson = steparr.getJSONObject(k);
							unitItem.setType(studyjson.getInt("type"));
							unitItem.setStep(studyjson.getInt("step"));
							
							//加入里边列表
							tempItemList.add(unitItem);
						}/*end Step*/
					} /*end Unit*/
					
					tempunitList.add(levelTemp);
					
			}/*end Cours*/
			

		}
		
		catch (JSONException e) {
			// A JSONException ends parsing, but the database block below still runs, so the tables
			// are rewritten with only the entries parsed before the failure.
			e.printStackTrace();
		}
        try {
     	   //注意，此处没有更新进度信息
            unitDBControl.removeAllLevel();
            unitDBControl.removeAllUnit();          
            unitDBControl.removeAllUnitItem();
            unitDBControl.saveAllLevel(templevelList);
            unitDBControl.saveAllUnit(tempunitList);
            unitDBControl.saveAllUnitItem(tempItemList);
        } catch (DbException e) {
            e.printStackTrace();
        }

	}

	public List<LevelGroupDBModel> getLevelList() {
		return levelList;
	}

	public List<List<UnitUIModel>> getUnitList() {
		return unitList;
	}
	
	/*
	 * 外部访问接口
	 */
	public void updateUnitDBModel(UnitUIModel unitDBmodel) throws DbException{
		unitDBControl.update(unitDBmodel);
	}

	public UnitUIModel getUnitDBModelByLevelAndUnit(int level,int unit) throws NullPointerException{
		
		return unitDBControl.findUnitByLevelAndUnit(level, unit);
		
	}
	
	/**
	 * Checks units 1 to 5 only and returns true as soon as one has a completion count of 0: with
	 * counts 2, 1, 0, 4, 3 it returns true at unit 3, and it returns false only when all five are
	 * non-zero.
	 */
	public boolean cheackAllUnitComplety(int level){
		//分单元检查该级别是否可以进行测试
		ChildUnitDBControl childUnitDBControl = ChildUnitDBControl.getInstanc();
		for (int i = 1; i <= 5; i++) {
			int progress = childUnitDBControl.getCompleteNumByLevelAndUnit(level, i);
			if(progress ==0){
				return true;
			}
			
		}
		return false;
	}

}
