/*
 * Draws six score series as line charts on a rounded panel, with score labels on the left, dashed
 * band lines with rating words, and six overlapping colored tabs above. onSizeChanged lays out the
 * axes and tabs, maps every score to a point in the Res vectors, then starts an animation. Each
 * onDraw paints the points in the Des vectors and, while isSpinning holds, copies one more point
 * from Res to Des and asks for another frame. Releasing a finger on a tab restarts that animation
 * for its series and draws that tab on top. Scores passed to setProgress become points only in
 * onSizeChanged.
 */
package com.ixleria.english.donutabc.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixleria.english.donutabc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 历史结果折线图
 */
public class HistoryResultChatView extends View implements View.OnTouchListener {

	private int yAxizTextSize = 20; // y坐标线上的文字大小
	private int yTextSize = 30;
	private int tabTextSize = 30;

	private int linewidth = 1;
	private int tabHeight = 80;
	private int tabItemWidth = 160;
	private int lineColor = 0xaa000000; // 坐标轴的线的颜色
	private int yAxisTextColor = 0xaa000000; // y轴上的文字颜色

	private int roundBGColor = 0xffffffff; // 背景颜色

	private int yTextColor = 0xff69b84f;// 优秀等字体颜色

	private int tabTextColorDefault = 0xffe0dfdf; // tab默认文字颜色

	private Paint linePaint = new Paint(); // 坐标轴上线的paint
	private Paint yAxisTextPaint = new Paint();// 坐标y轴上文字画笔
	private Paint roundBGPaint = new Paint();// 背景圆角矩形画笔
	private Paint yTextPaint = new Paint(); // 优秀 等画笔
	
	private Paint yPointLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 优秀，良好等虚线画笔
	private Paint p1Paint = new Paint(); // 画笔，用来画各条折线
	private Paint tabPaint = new Paint();// 选项卡背景画笔
	private Paint tabTextPaint = new Paint();
	private Path yPointPath = new Path();
	private Path p1Path = new Path();
	private Path p2Path = new Path();
	private Path p3Path = new Path();
	private Path p4Path = new Path();
	private Path p5Path = new Path();
	private Path p6Path = new Path();

	private int xAxizLineStart;// 绘制x轴 起点x
	private int xAxizLineEnd;// 绘制x轴终点x
	private int yAxizLineStart;// 起点y坐标
	private int yAxizLineEnd;// 结束y坐标
	private int yAxizGaps; // y坐标所要记录的数字间隔

	private RectF roundBGRect = new RectF();

	/**
	 * Score labels from bottom row to top: drawBG puts label k on row 5 - k, so "30" is on row 5
	 * and "100" on row 0, where row 0 is yAxizLineStart. setupBounds also uses the length of the
	 * first label to size the label column.
	 */
	private String[] yAxisString = { "30", "60", "70", "80", "90", "100" };

	/**
	 * Indexes 0 to 5 color series p1 to p6 and the tab at the same position; index 6 is used only
	 * for tab code 7.
	 */
	private int[] rectColors = { Color.parseColor("#ff9600"), Color.parseColor("#ffd800"), Color.parseColor("#cddb00"),
			Color.parseColor("#69b84f"), Color.parseColor("#01babc"), Color.parseColor("#569cf6"),
			Color.parseColor("#fe5933") };

	private boolean isSpinning; // 是否是因为设置了数据而重绘
	/**
	 * Codes for setUpdatePart and tabindex: tab i maps to 6 - i, so the leftmost tab gives
	 * UPDATE_P1 and the rightmost UPDATE_P6. UPDATE_ALL animates all six series together, and no
	 * tab yields it.
	 */
	public static final int UPDATE_P1 = 6;
	public static final int UPDATE_P2 = 5;
	public static final int UPDATE_P3 = 4;
	public static final int UPDATE_P4 = 3;
	public static final int UPDATE_P5 = 2;
	public static final int UPDATE_P6 = 1;
	public static final int UPDATE_ALL = 7;
	/**
	 * Code of the series being animated, starting as UPDATE_P1; onTouch compares it with a tapped
	 * tab's code to ignore taps on the current tab.
	 */
	private int updatepwitchPart = 6;

	/**
	 * Scores for series 1, one per x slot; the default of 30 zeros maps every point to the bottom
	 * row.
	 */
	private int p1[] = new int[30]; // 第一个数据：如m1|遗漏的数据为0
	private int p1index = 0; // 图标的时候记录当前绘制的是第几个

	/**
	 * Res holds every computed point; Des holds only those revealed so far, and drawLineChat draws
	 * only Des.
	 */
	Vector<PointF> p1PointRes = new Vector<PointF>(); // 保存p1路径的所有点，便于动画更新p1
														// 存储的应该是数据计算的结果值
	Vector<PointF> p1PointDes = new Vector<PointF>();

	private int p2[] = new int[30];
	private int p2index = 0;
	Vector<PointF> p2PointRes = new Vector<PointF>(); // 保存p2路径的所有点，便于动画更新p2
														// 存储的应该是数据计算的结果值
	Vector<PointF> p2PointDes = new Vector<PointF>();

	private int p3[] = new int[30];
	private int p3index = 0;
	Vector<PointF> p3PointRes = new Vector<PointF>(); // 保存p3路径的所有点，便于动画更新p3
														// 存储的应该是数据计算的结果值
	Vector<PointF> p3PointDes = new Vector<PointF>();

	private int p4[] = new int[30];
	private int p4index = 0;
	Vector<PointF> p4PointRes = new Vector<PointF>(); // 保存p4路径的所有点，便于动画更新p4
														// 存储的应该是数据计算的结果值
	Vector<PointF> p4PointDes = new Vector<PointF>();

	private int p5[] = new int[30];
	private int p5index = 0;
	Vector<PointF> p5PointRes = new Vector<PointF>(); // 保存p5路径的所有点，便于动画更新p5
														// 存储的应该是数据计算的结果值
	Vector<PointF> p5PointDes = new Vector<PointF>();

	private int p6[] = new int[30];
	private int p6index = 0;
	Vector<PointF> p6PointRes = new Vector<PointF>(); // 保存p6路径的所有点，便于动画更新p6
														// 存储的应该是数据计算的结果值
	Vector<PointF> p6PointDes = new Vector<PointF>();

	/**
	 * Tab rectangles in left-to-right order; onTouch hit-tests them in this order, so where two
	 * tabs overlap the one further left wins.
	 */
	Vector<RectF> tabRectsRes = new Vector<RectF>();
	Vector<RectF> tabRectsDes = new Vector<RectF>(); // 绘制顺序，选中的tab最后画，位于最上面

	private String[] tabTitles = { "听音辩词", "单词认知", "互动交流", "基础阅读", "单词拼写", "实际应用" };
	/**
	 * Maps a tab's left edge to its update code, from 6 down to 1; drawTab and onTouch look up the
	 * left of the same RectF instances, so the float keys match exactly.
	 */
	private Map<Float, Integer> tabindex = new HashMap<Float, Integer>();

	private RectF allPartRect = new RectF();
	private RectF p1PartRect = new RectF();
	/**
	 * Thirty x positions spaced evenly across the panel and shared by every series.
	 */
	private float[] partPosX = new float[30]; // 所有数据的x .y将在数据获取后计算


	public HistoryResultChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.HistoryResultChatView);
		// Attributes are read by position in this styleable array; parseAttributeSet recycles it.
		parseAttributeSet(styled);
		// The view handles its own touches to switch tabs.
		this.setOnTouchListener(this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Bounds come first because makeLineChartData needs partPosX and yAxizGaps; animating
		// series 1 matches the first tab, which setupBounds selects.
		setupBounds();
		setupPaints();
		makeLineChartData();
		postInvalidate();
		setUpdatePart(UPDATE_P1);
	}

	private void setupPaints() {
		yAxisTextPaint.setColor(yAxisTextColor);
		yAxisTextPaint.setAntiAlias(true);
		yAxisTextPaint.setStyle(Paint.Style.STROKE);
		yAxisTextPaint.setTextSize(yAxizTextSize);

		linePaint.setColor(lineColor);
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(linewidth);

		yPointLinePaint.setColor(yTextColor);
		yPointLinePaint.setAntiAlias(true);
		yPointLinePaint.setStyle(Paint.Style.STROKE);
		// Dashes 4 pixels long with gaps of 8.
		yPointLinePaint.setPathEffect(new DashPathEffect(new float[] { 4, 8 }, 0.0f));
		yPointLinePaint.setStrokeWidth(4);

		roundBGPaint.setColor(roundBGColor);
		roundBGPaint.setAntiAlias(true);
		roundBGPaint.setStyle(Paint.Style.FILL);

		yTextPaint.setColor(yTextColor);
		yTextPaint.setAntiAlias(true);
		yTextPaint.setStyle(Paint.Style.STROKE);
		yTextPaint.setTextSize(yTextSize);

		// p1Paint is shared by all six lines; drawLineChat sets its color before drawing each
		// series.
		p1Paint.setColor(rectColors[0]);
		p1Paint.setAntiAlias(true);
		p1Paint.setStyle(Paint.Style.STROKE);
		// Rounds the joins between segments with a radius of 4.
		p1Paint.setPathEffect(new CornerPathEffect(4));
		p1Paint.setStrokeWidth(4);

		tabPaint.setColor(rectColors[6]);
		tabPaint.setAntiAlias(true);
		tabPaint.setStyle(Paint.Style.FILL);

		// Tab text uses the panel color, so it shows on the colored tabs.
		tabTextPaint.setColor(roundBGColor);
		tabTextPaint.setAntiAlias(true);
		tabTextPaint.setStyle(Paint.Style.STROKE);
		tabTextPaint.setTextSize(tabTextSize);
	}

	private void setupBounds() {
		int viewWidth = getWidth();
		int viewHeight = getHeight();

		String onestring = yAxisString[0];
		// Estimates the label column as two characters (the length of "30") times the text size,
		// plus the left padding; with text size 20 and no padding, the axis starts at x 40.
		int yAxisTextWidth = onestring.length() * yAxizTextSize + getPaddingLeft();

		xAxizLineStart = yAxisTextWidth;// 绘制x轴 起点x
		xAxizLineEnd = viewWidth - getPaddingRight();// 绘制x轴终点x
		// The top row sits below the tab band plus half a text height, so the "100" label fits.
		yAxizLineStart = (int) (getPaddingTop() + tabHeight + 0.5f * yAxizTextSize);// 起点y坐标
		// The height left after the tabs and padding is split into one gap per label; for example,
		// height 680, no padding and tabHeight 80 give gaps of 100.
		yAxizGaps = (viewHeight - (getPaddingTop() + tabHeight + getPaddingBottom())) / (yAxisString.length); // y坐标所要记录的数字间隔

		yAxizLineEnd = yAxizGaps * (yAxisString.length) + yAxizTextSize + tabHeight;// 结束y坐标

		roundBGRect.left = xAxizLineStart;
		roundBGRect.right = xAxizLineEnd;
		roundBGRect.top = yAxizLineStart;
		roundBGRect.bottom = yAxizLineEnd;

		// Slot i sits at left + (i + 1) * width / 30, so the first point is one slot in and the
		// thirtieth is on the right edge; a width of 600 gives x from left + 20 to left + 600.
		float xOffset = roundBGRect.width() / 30;
		for (int i = 0; i < 30; i++) {
			partPosX[i] = roundBGRect.left + (i + 1) * xOffset;
		}

		/*
		 * 画tab 根据背景的宽度和tab的宽度得到相邻tab之间的重叠偏移
		 * (tabItemWidth * 6 - 背景宽度) / 2.0f / 5.0f
		 */

		float tabgaps = (tabItemWidth * 6 - roundBGRect.width()) / 2.0f / 5.0f;

		// Worked case for the overlap: tabs 160 wide on an 800 wide panel give tabgaps 16, so each
		// tab starts 128 after the previous one and the sixth ends at 5 * 128 + 160 = 800, the
		// panel's right edge. A panel wider than six tabs makes tabgaps negative and leaves space
		// between tabs. Clearing first keeps a second size change from adding duplicates.
		tabRectsRes.removeAllElements();
		tabindex.clear();
		for (int i = 0; i < 6; i++) {
			RectF r = new RectF();
			r.left = xAxizLineStart + tabItemWidth * i - i * tabgaps * 2.0f;
			r.right = xAxizLineStart + (i + 1) * tabItemWidth - i * tabgaps * 2.0f;
			// Tabs are a fixed 70 pixels tall and end at the panel top, whatever tabHeight is.
			r.top = yAxizLineStart - 70;
			r.bottom = yAxizLineStart;

			tabRectsRes.add(r);
			tabindex.put(r.left, 6 - i);

		}

		chanegTab(0);// 初始化第一个被选中
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

	}

	private void parseAttributeSet(TypedArray styled) {
		// getDimension returns pixels, which are truncated to int here; each value falls back to
		// the field's default when the attribute is absent.
		lineColor = styled.getColor(2, lineColor);
		linewidth = (int) styled.getDimension(3, linewidth);

		yAxisTextColor = styled.getColor(0, yAxisTextColor);
		yAxizTextSize = (int) styled.getDimension(1, yAxizTextSize);

		yTextSize = (int) styled.getDimension(4, yTextSize);

		tabHeight = (int) styled.getDimension(5, tabHeight);

		tabTextSize = (int) styled.getDimension(7, tabTextSize);

		tabItemWidth = (int) styled.getDimension(6, tabItemWidth);

		// Recycled here, so the array must not be used after this call.
		styled.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// This order sets the layers: the panel first, lines over it, and tabs last.
		drawBG(canvas);
		drawLineChat(canvas); // 画线
		drawTab(canvas); // 画选项卡

	}

	private void drawBG(Canvas canvas) {

		// 画圆角矩形背景
		canvas.drawRoundRect(roundBGRect, 20, 20, roundBGPaint);

		int stringsize = yAxisString.length;
		// 画y轴,和横着的线以及文字，文字为y坐标上的分数
		for (int i = 0; i <= stringsize; i++) {
			if (i > 0) {
				canvas.drawText(yAxisString[i - 1], getPaddingLeft(), (stringsize - i) * yAxizGaps + yAxizLineStart,
						yAxisTextPaint);
			}
			if (i > 0 && i < stringsize) {
				canvas.drawLine(xAxizLineStart, (stringsize - i) * yAxizGaps + yAxizLineStart - yAxizTextSize / 2,
						xAxizLineEnd, (stringsize - i) * yAxizGaps + yAxizLineStart - yAxizTextSize / 2, linePaint);
			}

		}

		// Dashed band lines sit on row 2 (score 80) and row 4 (score 60), and run from half the
		// left padding to half the right padding in from the edges.
		float yaxiz = (2) * yAxizGaps + yAxizLineStart - yAxizTextSize / 2;
		yPointPath.reset();
		yPointPath.moveTo(getPaddingLeft() / 2, yaxiz);
		yPointPath.lineTo(getWidth()-getPaddingRight() / 2, yaxiz);
		canvas.drawPath(yPointPath, yPointLinePaint);

		yaxiz = (4) * yAxizGaps + yAxizLineStart - yAxizTextSize / 2;
		yPointPath.moveTo(getPaddingLeft() / 2, yaxiz);
		yPointPath.lineTo(getWidth()-getPaddingRight() / 2, yaxiz);
		canvas.drawPath(yPointPath, yPointLinePaint);

		// 优秀 sits one text size above the 80 line, 良好 one text size below it, and 待提高 below the 60
		// line.
		String s = "优秀";
		float x = getPaddingLeft() / 2;
		float y = (2) * yAxizGaps + yAxizLineStart - yAxizTextSize;

		canvas.drawText(s, x, y, yTextPaint);

		s = "良好";
		x = getPaddingLeft() / 2;
		y = (2) * yAxizGaps + yAxizLineStart + yAxizTextSize;
		canvas.drawText(s, x, y, yTextPaint);

		s = "待提高";
		x = getPaddingLeft() / 2;
		y = (4) * yAxizGaps + yAxizLineStart + yAxizTextSize;
		canvas.drawText(s, x, y, yTextPaint);

	}

	/**
	 * Rebuilds the draw order: unselected tabs from right to left, then the selected one, so each
	 * tab covers the right neighbor it overlaps and the selected tab covers both neighbors. index
	 * is a position in tabRectsRes, not an update code.
	 */
	private void chanegTab(int index) { // index表示更改了第几个tab
		tabRectsDes.removeAllElements();

		for (int i = tabRectsRes.size() - 1; i >= 0; i--) {
			if (i != index) {
				tabRectsDes.add(tabRectsRes.get(i));
			}
		}

		tabRectsDes.add(tabRectsRes.get(index));

		postInvalidate();
	}

	private void drawTab(Canvas canvas) {

		for (int i = 0; i < tabRectsDes.size(); i++) {
			// The code is 6 - i for tab position i, so 6 - index gives back i, and the tab's color
			// and title match the series drawn with rectColors[i]; code 7 would take the last
			// color.
			int index = tabindex.get(tabRectsDes.get(i).left);
			if (index == 7) {
				tabPaint.setColor(rectColors[6]);
			} else
				tabPaint.setColor(rectColors[6 - index]);

			canvas.drawRoundRect(tabRectsDes.get(i), 10, 10, tabPaint);

			if (index == 6) {
				// Text starts an eighth of the tab width in, and its baseline sits a third of the
				// tab height above the bottom.
				canvas.drawText(tabTitles[0], tabRectsDes.get(i).left + tabRectsDes.get(i).width() / 8,
						tabRectsDes.get(i).bottom - tabRectsDes.get(i).height() / 3, tabTextPaint);
			} else
				canvas.drawText(tabTitles[6 - index], tabRectsDes.get(i).left + tabRectsDes.get(i).width() / 8,
						tabRectsDes.get(i).bottom - tabRectsDes.get(i).height() / 3, tabTextPaint);

		}

	}

	private void drawLineChat(Canvas canvas) {

		// Paths are rebuilt each frame from the Des vectors, so they show only the points revealed
		// so far.
		p1Path.reset();
		p2Path.reset();
		p3Path.reset();
		p4Path.reset();
		p5Path.reset();
		p6Path.reset();

		p1Paint.setColor(rectColors[0]);
		// Starts at the first point, and each pass adds a segment to the next point; with a single
		// point the path holds only a move and nothing is drawn.
		for (int i = 0, size = p1PointDes.size(); i < size; i++) {
			if (i == 0) {
				p1Path.moveTo(p1PointDes.get(0).x, p1PointDes.get(0).y);

			}
			if (i + 1 < size) {
				PointF p2 = p1PointDes.get(i + 1);
				p1Path.lineTo(p2.x, p2.y);
			}
		}
		canvas.drawPath(p1Path, p1Paint);

		p1Paint.setColor(rectColors[1]);
		for (int i = 0, size = p2PointDes.size(); i < size; i++) {
			if (i == 0) {
				p2Path.moveTo(p2PointDes.get(0).x, p2PointDes.get(0).y);

			}
			if (i + 1 < size) {
				PointF p2 = p2PointDes.get(i + 1);
				p2Path.lineTo(p2.x, p2.y);
			}
		}
		canvas.drawPath(p2Path, p1Paint);

		p1Paint.setColor(rectColors[2]);
		for (int i = 0, size = p3PointDes.size(); i < size; i++) {
			if (i == 0) {
				p3Path.moveTo(p3PointDes.get(0).x, p3PointDes.get(0).y);

			}
			if (i + 1 < size) {
				PointF p2 = p3PointDes.get(i + 1);
				p3Path.lineTo(p2.x, p2.y);
			}
		}
		canvas.drawPath(p3Path, p1Paint);

		p1Paint.setColor(rectColors[3]);
		for (int i = 0, size = p4PointDes.size(); i < size; i++) {
			if (i == 0) {
				p4Path.moveTo(p4PointDes.get(0).x, p4PointDes.get(0).y);

			}
			if (i + 1 < size) {
				PointF p2 = p4PointDes.get(i + 1);
				p4Path.lineTo(p2.x, p2.y);
			}
		}
		canvas.drawPath(p4Path, p1Paint);

		p1Paint.setColor(rectColors[4]);
		for (int i = 0, size = p5PointDes.size(); i < size; i++) {
			if (i == 0) {
				p5Path.moveTo(p5PointDes.get(0).x, p5PointDes.get(0).y);

			}
			if (i + 1 < size) {
				PointF p2 = p5PointDes.get(i + 1);
				p5Path.lineTo(p2.x, p2.y);
			}
		}
		canvas.drawPath(p5Path, p1Paint);

		p1Paint.setColor(rectColors[5]);
		for (int i = 0, size = p6PointDes.size(); i < size; i++) {
			if (i == 0) {
				p6Path.moveTo(p6PointDes.get(0).x, p6PointDes.get(0).y);

			}
			if (i + 1 < size) {
				PointF p2 = p6PointDes.get(i + 1);
				p6Path.lineTo(p2.x, p2.y);
			}
		}
		canvas.drawPath(p6Path, p1Paint);

		// Each frame reveals one more point and posts another redraw, so a 30 point series takes
		// 30 frames to finish.
		if (isSpinning) {
			scheduleProgress();
		}
	}

	private void scheduleProgress() {

		// isSpinning is cleared by whichever series reaches its last point first, so under
		// UPDATE_ALL a shorter series ends the animation of the others.
		if (updatepwitchPart == UPDATE_ALL) {

			progressp1();
			progressp2();
			progressp3();
			progressp4();
			progressp5();
			progressp6();
		} else if (updatepwitchPart == UPDATE_P1) {
			progressp1();
		} else if (updatepwitchPart == UPDATE_P2) {
			progressp2();
		} else if (updatepwitchPart == UPDATE_P3) {
			progressp3();
		} else if (updatepwitchPart == UPDATE_P4) {
			progressp4();
		} else if (updatepwitchPart == UPDATE_P5) {
			progressp5();
		} else if (updatepwitchPart == UPDATE_P6) {
			progressp6();
		}

		postInvalidate();

	}

	private void progressp1() {
		// Reads at p1index, so p1PointRes must not be empty while animating; reaching the last
		// point clears isSpinning, so drawLineChat stops calling here before the index passes the
		// end.
		PointF nextPoint = p1PointRes.get(p1index);
		p1PointDes.add(nextPoint);

		if (p1index == p1PointRes.size() - 1) {

			isSpinning = false;
		}
		p1index++;
	}

	private void progressp2() {
		PointF nextPoint = p2PointRes.get(p2index);
		p2PointDes.add(nextPoint);

		if (p2index == p2PointRes.size() - 1) {
			isSpinning = false;
		}
		p2index++;

	}

	private void progressp3() {
		PointF nextPoint = p3PointRes.get(p3index);
		p3PointDes.add(nextPoint);

		if (p3index == p3PointRes.size() - 1) {
			isSpinning = false;
		}
		p3index++;
	}

	private void progressp4() {
		PointF nextPoint = p4PointRes.get(p4index);
		p4PointDes.add(nextPoint);

		if (p4index == p4PointRes.size() - 1) {
			isSpinning = false;
		}
		p4index++;
	}

	private void progressp5() {
		PointF nextPoint = p5PointRes.get(p5index);
		p5PointDes.add(nextPoint);

		if (p5index == p5PointRes.size() - 1) {

			isSpinning = false;
		}
		p5index++;
	}

	private void progressp6() {
		PointF nextPoint = p6PointRes.get(p6index);
		p6PointDes.add(nextPoint);

		if (p6index == p6PointRes.size() - 1) {

			isSpinning = false;
		}
		p6index++;
	}

	/**
	 * Clears every revealed point, path and index, so afterwards only the chosen series (or all
	 * six under UPDATE_ALL) is drawn, regrowing from its first point. postInvalidate only queues a
	 * frame, so on the UI thread the flag is already set when onDraw runs.
	 */
	public void setUpdatePart(int witchpart) {

		p1PointDes.removeAllElements();
		p2PointDes.removeAllElements();
		p3PointDes.removeAllElements();
		p4PointDes.removeAllElements();
		p5PointDes.removeAllElements();
		p6PointDes.removeAllElements();

		p1Path.reset();
		p2Path.reset();
		p3Path.reset();
		p4Path.reset();
		p5Path.reset();
		p6Path.reset();

		p1index = 0;
		p2index = 0;
		p3index = 0;
		p4index = 0;
		p5index = 0;
		p6index = 0;

		updatepwitchPart = witchpart;
		postInvalidate();
		isSpinning = true;

	}

	/**
	 * Maps each score to the y of its place on the labelled rows (see scoreToY). partPosX has 30
	 * slots, so no series may be longer than 30.
	 */
	private void makeLineChartData() {
		// Old points are dropped first because add(i, ...) inserts and would otherwise push stale
		// points back.
		p1PointRes.removeAllElements();
		p2PointRes.removeAllElements();
		p3PointRes.removeAllElements();
		p4PointRes.removeAllElements();
		p5PointRes.removeAllElements();
		p6PointRes.removeAllElements();

		for (int i = 0; i < p1.length; i++) {
			float x = partPosX[i];
			float y = scoreToY(p1[i]);
			p1PointRes.add(i, new PointF(x, y));
		}

		for (int i = 0; i < p2.length; i++) {
			float x = partPosX[i];
			float y = scoreToY(p2[i]);
			p2PointRes.add(i, new PointF(x, y));
		}

		for (int i = 0; i < p3.length; i++) {
			float x = partPosX[i];
			float y = scoreToY(p3[i]);
			p3PointRes.add(i, new PointF(x, y));
		}

		for (int i = 0; i < p4.length; i++) {
			float x = partPosX[i];
			float y = scoreToY(p4[i]);
			p4PointRes.add(i, new PointF(x, y));
		}

		for (int i = 0; i < p5.length; i++) {
			float x = partPosX[i];
			float y = scoreToY(p5[i]);
			p5PointRes.add(i, new PointF(x, y));
		}

		for (int i = 0; i < p6.length; i++) {
			float x = partPosX[i];
			float y = scoreToY(p6[i]);
			p6PointRes.add(i, new PointF(x, y));
		}

	}

	/**
	 * The y of a score on the rows drawBG labels 100, 90, 80, 70, 60 and 30 from the top, evenly
	 * spaced: between two labels a score is placed linearly, and 0 sits one row below 30.
	 */
	private float scoreToY(int score) {
		float row;
		if (score >= 60) {
			// Example: 85 gives row 4 - 2.5 = 1.5, 45 gives 4.5 and 15 gives 5.5; a score above
			// 100 gives a negative row, above the top label.
			row = 4 - (score - 60) / 10f;
		} else if (score >= 30) {
			row = 5 - (score - 30) / 30f;
		} else {
			row = 6 - score / 30f;
		}
		// Uses the same half-text offset as the grid lines in drawBG, so a score of 80 lands on
		// the row 2 dashed line.
		return row * yAxizGaps + yAxizLineStart - yAxizTextSize / 2;
	}

	/**
	 * Expects at least six arrays in series order, p1 to p6, and holds them by reference; they are
	 * turned into points only at the next onSizeChanged.
	 */
	public void setProgress(List<int[]> list) {
		p1 = list.get(0);
		p2 = list.get(1);
		p3 = list.get(2);
		p4 = list.get(3);
		p5 = list.get(4);
		p6 = list.get(5);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();

		// Only a finger lifting switches tabs; returning true for every event keeps the gesture
		// coming to this view, so ACTION_UP arrives.
		if (action == MotionEvent.ACTION_UP) {
			int tabtemp = -1;
			int index = -1;
			for (int i = 0; i < tabRectsRes.size(); i++) {
				RectF rectF = tabRectsRes.get(i);
				if (rectF.contains(event.getX(), event.getY())) {
					// index becomes the tab's update code and tabtemp its position in tabRectsRes.
					index = tabindex.get(rectF.left);
					tabtemp = i;
					break;
				}
			}

			// A tap on the current series' tab, or outside every tab, changes nothing.
			if (index == updatepwitchPart || index == -1) {
				return true;
			}

			// Restarts the animation for that series, then brings its tab to the top.
			setUpdatePart(index);
			chanegTab(tabtemp);

		} else
			return true;

		return true;
	}

}
