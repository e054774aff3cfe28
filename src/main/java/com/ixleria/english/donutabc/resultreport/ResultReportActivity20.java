/*
 * Builds a child's learning report screen from local score records, course progress rows and the
 * signed-in account. Views are bound once in onCreate, and initData1 refills every chart and text
 * block on each onResume. Scores from a 30-day window are averaged over up to five days that have
 * any score. Those averages feed a radar chart and a line chart, each with its own label order.
 * Totals across the whole window pick the strongest and weakest modules for the summary, and
 * per-level unit counts drive the progress chart.
 */
package com.ixleria.english.donutabc.resultreport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.ChildCourseDBControl;
import com.ixleria.english.donutabc.db.ResultReportDBControl;
import com.ixleria.english.donutabc.db.model.ChildCourseDBModel;
import com.ixleria.english.donutabc.db.model.ResultReportDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.view.LearnProgressChatView;
import com.ixleria.english.donutabc.util.Debug;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shows the report and handles two buttons: back closes the screen, and the progress detail button
 * opens the detail screen.
 */
public class ResultReportActivity20 extends Activity implements View.OnClickListener{

	
	private ScrollView ads_scroll;
	
	private Button result_report_btn_back;
	private TextView result_report_bottom_text;
	
	private Button xxjd_progress_detail;
	private TextView xxjd_tip;
	private TextView xxjd_summary;
	private LearnProgressChatView xxjd_progresschat;
	private HistoryScoreRadarView radarView;
	private  HistoryScoreLineView lineView;
	
	private ImageView[] week_ivs=new ImageView[7];
	private TextView  gk_time1,gk_time2,gk_time3;
	private TextView gk_bzlx_day;
	
	/**
	 * Placeholder name used until the account lookup supplies a nickname; initData1 swaps this
	 * exact text out of the tip and summary views.
	 */
	private String child_name="宝宝";
	
	/**
	 * Module names indexed like the score columns, so getModuleScore1 pairs with index 0 and
	 * total_score[maxI] pairs with modules[maxI].
	 */
	String[] modules={"听音辨词","单词认知","互动交流","基础阅读","单词拼写","实际应用"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_report20);
		
		result_report_bottom_text=(TextView) findViewById(R.id.result_report_bottom_text);
		
		result_report_btn_back=(Button) findViewById(R.id.result_report_btn_back);
		result_report_btn_back.setOnClickListener(this);
		
		ads_scroll=(ScrollView) findViewById(R.id.ads_scroll);
		
		xxjd_progress_detail=(Button) findViewById(R.id.xxjd_progress_detail);
		xxjd_progress_detail.setOnClickListener(this);
		xxjd_tip=(TextView) findViewById(R.id.xxjd_tip);
		xxjd_summary=(TextView) findViewById(R.id.xxjd_summary);
		xxjd_progresschat=(LearnProgressChatView) findViewById(R.id.xxjd_progresschat);
		radarView=(HistoryScoreRadarView) findViewById(R.id.radarView);
		lineView=(HistoryScoreLineView) findViewById(R.id.lineView);;

	}
	
	
  /**
   * Created during construction on the main thread, so posted runnables run on the UI thread where
   * scrolling the view is allowed.
   */
  Handler handler=new Handler();
	/**
	 * Queues a jump back to the top of the scroll view instead of scrolling at once.
	 */
	public void resumeScoll(){
		handler.post(runnable);
	}
	private Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			if(ads_scroll!=null){
		      ads_scroll.scrollTo(0, 0);
			}
		}
	};
	
	
		/**
		 * Refills the whole report. It runs on every resume, so each text view is set again here
		 * rather than only once in onCreate.
		 */
		private void initData1(){
			
		
			
		 AVUser user= AVUser.getCurrentUser();
		 ResultReportDBControl resultReportDBControl=ResultReportDBControl.getInstanc();
		 if(user!=null)
		 UserService.getUserChild(user, new FindCallback<AVChild>() {
			
			@Override
			public void done(List<AVChild> avChild, AVException exception) {
			
				// Takes the first child only; an error or an empty list leaves the current name
				// and text as they are.
				if(exception==null && avChild.size()>0){
					AVChild child=avChild.get(0);
					
					child_name=child.getString("nickname");
					if(child_name==null || child_name.length()==0){
						child_name="宝宝";
					}
					
					String xxrzb_tip= xxjd_tip.getText().toString();
					xxrzb_tip=xxrzb_tip.replace("宝宝", child_name);
					xxjd_tip.setText(xxrzb_tip);
					
					String xxrzb_summary=xxjd_summary.getText().toString();
					xxrzb_summary=xxrzb_summary.replace("宝宝", child_name);
					xxjd_summary.setText(xxrzb_summary);
					
				
					
				}
			}
		});
		 if(user!=null && !user.isAnonymous()){
				Date date=user.getCreatedAt();
				// Creation date is shown as year, month and day with Chinese unit characters.
				SimpleDateFormat df=new SimpleDateFormat("yyyy年MM月dd日");
				String createDataStr=df.format(date);
				int diff = 0;
				 try {
					// Counts both the start and end days, so an account created 2.5 days ago
					// reports 3.
					diff=dateDiff(date,new Date());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				xxjd_tip.setText(child_name+"在"+createDataStr+"来到《多纳学英语》。\n至今已经在多纳的陪伴下学习了"+diff+"天");

			}else{
				xxjd_tip.setText("您尚未注册登录，无法为您储存全部学习数据。为保证您的学习记录不会丢失，建议尽快注册登录。");
			}
	
		 
		 //如果没有报告
		if(resultReportDBControl.getNumOfResultReport()==0){
			
			String report_summary="您的孩子至今尚未完成任意单元或级别的完整测试，无法为您生成英语能力指数分析报告。如希望查看该部分报告，请您引导孩子完成每个单元的测试环节（Test）或每个级别的复习单元（Review）。";
			
			result_report_bottom_text.setText(report_summary);
			
			int[] average_scores={0,0,0,0,0,0};
			String[] strings={"听音辩词","实际应用","基础阅读","互动交流","单词拼写","单词认知"};
			String[] strings2={"听音辩词","单词认知","单词拼写","互动交流","基础阅读","实际应用"};
			radarView.setStringsOfItems(strings);
			radarView.setScoresOfItems(average_scores);
			
			lineView.setStringsOfItems(strings2);
			lineView.setScoresOfItems(average_scores);
			Debug.printline(xxjd_summary.getText().toString());
			
		}
		
		
		
		
		
		ResultReportDBControl control=ResultReportDBControl.getInstanc();
		int[] a1=new int[30]; 
		int[] a2=new int[30]; 
		int[] a3=new int[30]; 
		int[] a4=new int[30]; 
		int[] a5=new int[30]; 
		int[] a6=new int[30]; 
		Date serverDate= App.getInstance().getServerTime();
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(serverDate);
		// Calendar is lenient by default, so subtracting 30 from day 10 rolls back into the
		// previous year instead of failing.
		calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR)-30);
		Date daybefor30=calendar.getTime();
		
		List<ResultReportDBModel> resultReportDBModels=control.findResultReportByDayLimit(30, daybefor30);
		
		 int i=29;
		 for(i=29;i>=0;i--){
			 Debug.printline("--<<<<<<<<<resultReportDBModel createdate"+i+"resultReportDBModels.size()"+resultReportDBModels.size());
			 
			 // Positions past the end of the returned list are padded with zeros, so later loops
			 // can read all 30 slots.
			 if(i>=resultReportDBModels.size() ){
				a1[i]=0;
				a2[i]=0;	
				a3[i]=0;	
				a4[i]=0;	
				a5[i]=0;	
				a6[i]=0;
			}else{
				 ResultReportDBModel  resultReportDBModel=resultReportDBModels.get(i);
				a1[i]=resultReportDBModel.getModuleScore1();
				a2[i]=resultReportDBModel.getModuleScore2();	
				a3[i]=resultReportDBModel.getModuleScore3();	
				a4[i]=resultReportDBModel.getModuleScore4();	
				a5[i]=resultReportDBModel.getModuleScore5();	
				a6[i]=resultReportDBModel.getModuleScore6();
				Debug.printline("resultReportDBModel createdate"+resultReportDBModel.getCreateDate());
			}
			
		}
		//各模块每天的分数，用于计算总分
		List<int[]> scores=new ArrayList<int[]>();
		scores.add(a1);
		scores.add(a2);
		scores.add(a3);
		scores.add(a4);
		scores.add(a5);
		scores.add(a6);
		
		int[] average_scores={0,0,0,0,0,0};
		int k=0;
		// Walks from index 29 down and skips rows where all six scores are zero. It stops after
		// five scored rows, so with eight scored rows at 0..7 it uses rows 7 through 3.
		for(i=29;i>=0;i--){
			if(a1[i]!=0 || a2[i]!=0 || a3[i]!=0 || a4[i]!=0 || a5[i]!=0 || a6[i]!=0){
				k++;
				average_scores[0]+=a1[i];
				average_scores[1]+=a2[i];
				average_scores[2]+=a3[i];
				average_scores[3]+=a4[i];
				average_scores[4]+=a5[i];
				average_scores[5]+=a6[i];
			}
			if(k==5){
				break;
			}
		}
			
		for(i=0;i<average_scores.length;i++){
  			if(k==0){
				average_scores[i]=0;
			}else{
				// Integer division truncates, for example sums of 83+90 over k=2 give 86. With k
				// at zero the scores are forced to zero, which avoids dividing by zero.
				average_scores[i]=average_scores[i]/k;
			}
			
		}	
		
		
		Debug.printline("");
		String[] strings={"听音辩词","实际应用","基础阅读","互动交流","单词拼写","单词认知"};
		String[] strings2={"听音辩词","单词认知","单词拼写","互动交流","基础阅读","实际应用"};
		radarView.setStringsOfItems(strings);
		// Reorders the averages to match this chart's labels: average index 5 is the application
		// module, 3 reading, 2 interaction, 4 spelling and 1 recognition.
		radarView.setScoresOfItems(new int[]{average_scores[0],average_scores[5],average_scores[3],average_scores[2],average_scores[4],average_scores[1]});
		
		lineView.setStringsOfItems(strings2);
		// Same mapping as the radar chart but in the line chart's label order, so each label still
		// shows its own module's average.
		lineView.setScoresOfItems(new int[]{average_scores[0],average_scores[1],average_scores[4],average_scores[2],average_scores[3],average_scores[5]});
		
		
		
		int[] total_score={0,0,0,0,0,0};
		// Unlike the averages, these totals cover all 30 slots, so strongest and weakest reflect
		// the whole window.
		for(i=0;i<total_score.length;i++){
			for(int j=0;j<a1.length;j++){
				total_score[i]+=scores.get(i)[j];
			}
		}
		
		//选出最好成绩和最差成绩
		int maxI=0;
		int minI=0;
		for(i=1;i<total_score.length;i++){
			// Strict comparisons keep the lower index on ties; if every total is equal, both maxI
			// and minI stay 0 and name the same module.
			if(total_score[i]>total_score[maxI]){
				maxI=i;
			}
			if(total_score[i]<total_score[minI]){
				minI=i;
			}
		}
		
		//设置文章总结
		String report_summary="      英语能力指数代表孩子在《多纳学英语》中通过综合测试所得出的各项能力指标，该数据提取自每个单元的测试环节（Test）以及每个级别的复习单元（Review）。"+
								"\n      通过测试，我们发现"+child_name+"的"+modules[maxI]+"能力较强，"+modules[minI]+"能力较弱。"+
								"针对"+child_name+"的薄弱项，建议接下来多加强"+modules[minI]+"模块的训练，以提升对应的能力。";
		// The generated summary only replaces the placeholder text when at least one record
		// exists.
		if(resultReportDBControl.getNumOfResultReport()!=0){
			result_report_bottom_text.setText(report_summary);
		}
		
		
		int[] progress={0,0,0,0,0,0};

		 int totalCompleteUnit=0;
		 int totalWord=0;
		 int totalSentence=0;
		for(i=0;i<progress.length;i++){
			ChildCourseDBControl childCourseDBControl= ChildCourseDBControl.getInstanc();
			// Levels are numbered from 1, so array slot i holds level i+1; a level with no row
			// keeps 0 progress and adds nothing to the totals.
			ChildCourseDBModel childCourseDBModel=childCourseDBControl.findChildCouseByLevel(i+1);
			if(childCourseDBModel!=null){
				// Percent of a six-unit level, truncated: 4 units gives 66.
				progress[i]=(int) ((childCourseDBModel.getCompleteUnitNum()*1.0/6.0)*100);
				totalCompleteUnit+=childCourseDBModel.getCompleteUnitNum();
				totalSentence+=childCourseDBModel.getSentenceTotalNum();
				totalWord+=childCourseDBModel.getWordTotalNum();
			}
		}
		xxjd_progresschat.setProgress(progress);
		// 36 matches the six levels times the six units per level used in the percentage above.
		xxjd_summary.setText(child_name+"一共完成了"+totalCompleteUnit+
				"个单元的学习，共包含"+totalWord+"个核心词汇，\n"+
		        totalSentence+"个核心句型，还有"+(36-totalCompleteUnit)+"个单元未学习");
		
			Debug.printline(xxjd_summary.getText().toString());
	
		
}
		
	/**
	 * 根据一个id生成一个新的BitmapDrawable
	 */
	private BitmapDrawable createNewBD (int id) {
		
		// Copies the decoded resource into a new ARGB_8888 bitmap of the same size by drawing it
		// onto a canvas.
		Bitmap b =BitmapFactory.decodeResource(getResources(), id);
		
		getResources().getDrawable(id);
		Bitmap nb = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas c = new Canvas(nb);
		Paint pt = new Paint();
		
		c.drawBitmap(b, 0, 0, pt);
		BitmapDrawable bd = new BitmapDrawable(nb);
		return bd;
	}
	
	
	 @Override
	    protected void onResume() {
	        super.onResume();
	        MobclickAgent.onPageStart("学习报告"); //统计页面
	        // Runs after the analytics page start, so each return to this screen re-queries local
	        // data and the account.
	        initData1();
	    }
	    @Override
	    protected void onPause() {
	        super.onPause();
	        // Closes the analytics page period that onResume opened.
	        MobclickAgent.onPageEnd("学习报告"); 
	    }
		
	@Override
	@Instrumented
	public void onClick(View v) {
		// Passes the click to the analytics agent before handling the button.
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.result_report_btn_back:
			finish();
			break;
		case R.id.xxjd_progress_detail:
			startActivity(new Intent(ResultReportActivity20.this,LearnProgressDetailActivity.class));
			break;

		default:
			break;
		}
	}
	
	//计算两个日期相差几天，包含最后一天
	public static int dateDiff(Date startTime, Date endTime) throws ParseException { 
        long nd = 1000*24*60*60;//一天的毫秒数  
        long diff = endTime.getTime() - startTime.getTime();//获取两个时间的毫秒时间差异  
        return (int) Math.abs(diff/nd)+1;
    }  
	
	
}
