/*
 * Month calendar widget built from two identical pages, each a weekday header above a 6×7 grid of
 * day cells, which it flips between when the month changes. updateDays fills whichever page
 * currentPage points at, writing each cell's number and colours and storing a yyyy-MM-dd key in
 * the shared dayCells array. tagColorMap and dayBgColorMap are looked up by those keys to add
 * corner tags and background drawables. Month changes come from horizontal flings or from
 * showNextMonth/showPreviousMonth, which swap currentPage, redraw it, animate it in and then
 * notify the date-changed listener. A tapped cell is mapped back to its row and column and
 * reported with the key stored for it in dayCells.
 */
package com.zenmeza.cn.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenmeza.cn.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnGestureListener itself so the GestureDetector built in init calls back into this
 * view.
 */
public class KCalendar extends ViewFlipper implements
		android.view.GestureDetector.OnGestureListener {

	//首日背景颜色
	public static final int HEADER_BG_COLOR = Color.parseColor("#f9f9f9");
	//详情中点击日期颜色
	public static final int ACCENT_COLOR = Color.parseColor("#0fbdab");
	//本月日期颜色
	public static final int MUTED_TEXT_COLOR = Color.parseColor("#aa564b4b");
	//非本月的日期颜色
	public static final int FADED_TEXT_COLOR = Color.parseColor("#ffcccccc");
	//背景颜色
	public static final int BACKGROUND_COLOR = Color.parseColor("#f9f9f9");
	
	/**
	 * 当前显示page
	 */
	private LinearLayout currentPage;
	/**
	 * 第一个Page
	 */
	private LinearLayout pageOne;
	/**
	 * 第二个Page
	 */
	private LinearLayout pageTwo;
	/**
	 * 日历的行数
	 */
	private int rowCount = 6;
	/**
	 * 日历的列数
	 */
	private int columnCount = 7;
	/**
	 * 日历的日期数组
	 * 外层为行，内层为列
	 */
	private String[][] dayCells = new String[rowCount][columnCount];
	/**
	 * 日历动画
	 */
	private Animation pushLeftIn;
	/**
	 * 日历动画
	 */
	private Animation pushLeftOut;
	/**
	 * 日历动画
	 */
	private Animation pushRightIn;
	/**
	 * 日历动画
	 */
	private Animation pushRightOut;

	/**
	 * Receives every touch from dispatchTouchEvent; only onFling acts on it.
	 */
	private GestureDetector gestureDetector;
	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;
	private String[] weekdayNames = new String[] { "日", "一", "二", "三", "四", "五",
			"六" };
	/**
	 * Shown year as a full number and month 0-based (0 = January); displayDate holds the same
	 * month in Date's years-since-1900 form, on day 1.
	 */
	private int year;
	private int month;
	/**
	 * Set by updateDays only while today's month is being drawn, so after paging to another month
	 * it keeps its last value.
	 */
	private int selectedDay;//详情日期
	private Date displayDate;
	private Date thisday = new Date();//今日日期
	/**
	 * Read from a dimension resource in buildCalendarGrid; gives the header's bottom margin (×1.2)
	 * and the tag image size (×0.7).
	 */
	private float itemSpacing;

	/**
	 * Keys are yyyy-MM-dd strings as built by formatDate, values tag image resources; a day shows
	 * a tag only if its key is present.
	 */
	private Map<String, Integer> tagColorMap = new HashMap<String, Integer>();
	/**
	 * Same keys, mapped to background drawable resources; current-month days with an entry get
	 * white text on that drawable.
	 */
	private Map<String, Integer> dayBgColorMap = new HashMap<String, Integer>();

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.init();
	}

	public KCalendar(Context context) {
		super(context);
		this.context = context;
		this.init();
	}

	Context context;

	/**
	 * Both pages are built before the first updateDays, because getDayCell walks currentPage's
	 * children and needs the grid to exist. ViewFlipper shows its first child, hence currentPage
	 * starts as pageOne. The calendar opens on the month of thisday.
	 */
	@SuppressWarnings("deprecation")
	// 初始化
	private void init() {
		this.setBackgroundColor(Color.parseColor("#f9f9f9"));
		this.gestureDetector = new GestureDetector(this);
		this.pushLeftIn = AnimationUtils.loadAnimation(getContext(),
				R.anim.push_left_in);
		this.pushLeftOut = AnimationUtils.loadAnimation(getContext(),
				R.anim.push_left_out);
		this.pushRightIn = AnimationUtils.loadAnimation(getContext(),
				R.anim.push_right_in);
		this.pushRightOut = AnimationUtils.loadAnimation(getContext(),
				R.anim.push_right_out);
		// All four slide animations run for 400 ms whatever duration the resources give.
		this.pushLeftIn.setDuration(400);
		this.pushLeftOut.setDuration(400);
		this.pushRightIn.setDuration(400);
		this.pushRightOut.setDuration(400);
		// page
		this.pageOne = new LinearLayout(getContext());
		this.pageOne.setOrientation(LinearLayout.VERTICAL);
		this.pageOne.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		this.pageTwo = new LinearLayout(getContext());
		this.pageTwo.setOrientation(LinearLayout.VERTICAL);
		this.pageTwo.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		this.currentPage = this.pageOne;
		this.addView(this.pageOne);
		this.addView(this.pageTwo);
		this.buildCalendarGrid(this.pageOne);
		this.buildCalendarGrid(this.pageTwo);
		// Date.getYear counts from 1900, so 1900 is added here and subtracted again when
		// displayDate is built on day 1 of the month.
		this.year = this.thisday.getYear() + 1900;
		this.month = this.thisday.getMonth();
		this.displayDate = new Date(this.year - 1900, this.month, 1);
		this.updateDays();
	}

	/**
	 * Adds to one page a header row (weight 0.5) and a grid (weight 7), so the header takes
	 * 0.5/7.5 of the height and each of the rowCount rows an equal share of the rest. The grid is
	 * therefore child 1 of the page, which getDayCell relies on.
	 */
	private void buildCalendarGrid(LinearLayout calendar) {
		// Runs once per page and writes the same resource value each time.
		this.itemSpacing = getResources().getDimension(R.dimen.historyscore_tb);
		// 日历头
		LinearLayout calendarHeader = new LinearLayout(getContext());
		// 首日背景
		calendarHeader.setBackgroundColor(HEADER_BG_COLOR);
		calendarHeader.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 0, 0.5f);
		headerParams.setMargins(0, 0, 0, (int) (this.itemSpacing * 1.2));
		calendarHeader.setLayoutParams(headerParams);
		calendar.addView(calendarHeader);
		for (int j = 0; j < this.columnCount; j++) {
			TextView header = new TextView(getContext());
			header.setGravity(Gravity.CENTER);
			// weekdayNames starts with Sunday, so column j matches the Date.getDay() value j that
			// updateDays uses for the first weekday.
			header.setText(this.weekdayNames[j]);
			//设置首日字体颜色
			header.setTextColor(ACCENT_COLOR);
			header.setLayoutParams(new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.FILL_PARENT, 1.0f));
			calendarHeader.addView(header);
		}
		LinearLayout mainGrid = new LinearLayout(getContext());
		mainGrid.setOrientation(LinearLayout.VERTICAL);
		mainGrid.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 0, 7.0f));
		calendar.addView(mainGrid);
		for (int r = 0; r < this.rowCount; r++) {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 0, 1.0f));
			mainGrid.addView(row);
			for (int c = 0; c < this.columnCount; c++) {
				RelativeLayout cell = new RelativeLayout(getContext());
				cell.setLayoutParams(new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.FILL_PARENT, 1.0f));
				//设置背景颜色图片，分隔框的颜色
				cell.setBackgroundResource(R.drawable.calendar_day_bg);
				row.addView(cell);
				// The listener holds no coordinates, so the column is found from the cell's
				// position in its row and the row's position in the grid; the grid holds only
				// rows, so both indices line up with dayCells.
				cell.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						ViewGroup row = (ViewGroup) v.getParent();
						ViewGroup calendarGrid = (ViewGroup) row.getParent();

						int col = 0;

						for (int i = 0; i < row.getChildCount(); i++) {
							if (v.equals(row.getChildAt(i))) {
								col = i;
								break;
							}
						}

						int rowIndex = 0;

						for (int i = 0; i < calendarGrid.getChildCount(); i++) {
							if (row.equals(calendarGrid.getChildAt(i))) {
								rowIndex = i;
								break;
							}
						}
						// dayCells belongs to the widget rather than to a page, so the reported
						// key is the one written by the latest updateDays.
						if (onCalendarClickListener != null) {
							onCalendarClickListener.onDayClick(rowIndex, col,
									KCalendar.this.dayCells[rowIndex][col]);
						}
					}
				});
			}
		}
	}

	/**
	 * Takes a years-since-1900 year and a 0-based month, matching Date.getYear/getMonth. clear()
	 * resets the fields taken from the current time so only year and month decide the result; a
	 * leap-year February (month 1) gives 29.
	 */
	private int getDaysInMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, year + 1900);
		calendar.set(Calendar.MONTH, month);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 更新日历显示日期
	 */
	private void updateDays() {
		// Weekday of the 1st with 0 = Sunday, which is also the number of leading cells filled
		// from the previous month.
		int startDay = this.displayDate.getDay();
		int endDay = this.getDaysInMonth(this.displayDate.getYear(),
				this.displayDate.getMonth());
		// Counts the next month's days that fill the cells after the last day; restarts at 1 on
		// each redraw.
		int lastMonthEndDay = 1;
		int monthDay = 1;
		int row, col;
		for (row = 0; row < this.rowCount; row++) {
			for (col = 0; col < this.columnCount; col++) {
				// The whole leading run is written on reaching cell (0,0). Example: the 1st is a
				// Wednesday (startDay 3) and the previous month has 30 days, so prevMonthDay = 30
				// - 3 + 1 = 28 and cells (0,0) to (0,2) show 28, 29, 30.
				if ((row == 0) && (col == 0) && (startDay != 0)) {
					// 上一个月信息
					int prevMonth = this.displayDate.getMonth() == 0 ? 11
							: this.displayDate.getMonth() - 1;
					// January's previous month is December of the year before.
					int prevYear = this.displayDate.getMonth() == 0 ? this.displayDate
							.getYear() - 1 : this.displayDate.getYear();
					int day = this.getDaysInMonth(prevYear, prevMonth);
					int prevMonthDay = day - startDay + 1;
					for (int i = 0; i < startDay; i++) {
						int prevDaysOfMonth = prevMonthDay + i;
						RelativeLayout calendarDay = this.getDayCell(0, i);
						calendarDay.setGravity(Gravity.CENTER);
						// A cell's day TextView is created once and kept as child 0, so later
						// redraws reuse it; drawTag expects any tag at child 1.
						TextView dayNumber = null;
						// 获取或创建child
						if (calendarDay.getChildCount() > 0) {
							dayNumber = (TextView) calendarDay.getChildAt(0);
						} else {
							LinearLayout.LayoutParams dayNumberParams = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.FILL_PARENT);
							dayNumber = new TextView(getContext());
							// 设置内容大小
							dayNumber.setLayoutParams(dayNumberParams);
							dayNumber.setGravity(Gravity.CENTER);
							calendarDay.addView(dayNumber);
						}
						// 设置日期
						dayNumber.setText(Long.toString(prevDaysOfMonth));
						// 非本月日期颜色
						dayNumber.setTextColor(FADED_TEXT_COLOR);
						// 上一个月日期
						this.dayCells[0][i] = this.formatDate(new Date(
								prevYear, prevMonth, prevDaysOfMonth));
						// The background is only cleared when the key has no entry; the drawable
						// itself is applied to current-month days alone.
						if (this.dayBgColorMap.get(this.dayCells[0][i]) == null) {
							// 清除颜色
							dayNumber.setBackgroundColor(Color.TRANSPARENT);
						}
						this.drawTag(calendarDay, 0, i);
					}
					// Sets col so the loop's col++ lands on startDay, the column where day 1 is
					// drawn (column 3 in the example above).
					col = startDay - 1;
				} else {
					RelativeLayout calendarDay = this.getDayCell(row, col);
					calendarDay.setGravity(Gravity.CENTER);
					// 获取或创建child
					TextView dayNumber = null;
					if (calendarDay.getChildCount() > 0) {
						dayNumber = (TextView) calendarDay.getChildAt(0);
					} else {
						LinearLayout.LayoutParams dayNumberParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT);
						dayNumber = new TextView(getContext());
						// 设置内容大小
						dayNumber.setLayoutParams(dayNumberParams);
						dayNumber.setGravity(Gravity.CENTER);
						calendarDay.addView(dayNumber);
					}
					// 本月日期数
					if (monthDay <= endDay) {
						// 保存本月日期
						this.dayCells[row][col] = this.formatDate(new Date(
								this.displayDate.getYear(), this.displayDate
										.getMonth(), monthDay));
						dayNumber.setText(Long.toString(monthDay));
						//默认显示今日
						if (this.thisday.getDate() == monthDay
								&& this.thisday.getMonth() == this.displayDate
										.getMonth()
								&& this.thisday.getYear() == this.displayDate
										.getYear()) {
							// Today, when its month is shown, becomes selectedDay and gets the
							// accent colour.
							this.selectedDay = monthDay;
							dayNumber.setTextColor(ACCENT_COLOR);
							dayNumber.setBackgroundColor(Color.TRANSPARENT);
							
						} else {
							dayNumber.setTextColor(MUTED_TEXT_COLOR);
							// 清除颜色
							dayNumber.setBackgroundColor(Color.TRANSPARENT);
						}
						// A background entry overrides the today and normal colouring with white
						// text on the given drawable.
						if (this.dayBgColorMap.get(this.dayCells[row][col]) != null) {
							dayNumber.setTextColor(Color.WHITE);
							dayNumber.setBackgroundResource(this.dayBgColorMap
									.get(this.dayCells[row][col]));
						}
						this.drawTag(calendarDay, row, col);
						// 下一个日期
						monthDay++;
					} else {
						// 下一个月日期
						// 下个月日期的年月
						if (this.displayDate.getMonth() == 11) {
							// After the last day, the remaining cells count up from 1 in the next
							// month, rolling December over to January of the next year. Example: a
							// 31-day month starting on Saturday (startDay 6) fills 6 + 31 = 37 of
							// the 42 cells, so the last five show 1 to 5.
							this.dayCells[row][col] = this.formatDate(new Date(
									this.displayDate.getYear() + 1, 0,
									lastMonthEndDay));
						} else {
							this.dayCells[row][col] = this.formatDate(new Date(
									this.displayDate.getYear(), this.displayDate
											.getMonth() + 1, lastMonthEndDay));
						}
						dayNumber.setText(Long.toString(lastMonthEndDay));
						// 非本月日期颜色
						dayNumber.setTextColor(FADED_TEXT_COLOR);
						if (this.dayBgColorMap.get(this.dayCells[row][col]) == null) {
							// 清除颜色
							dayNumber.setBackgroundColor(Color.TRANSPARENT);
						}
						// 绘制小标签
						this.drawTag(calendarDay, row, col);
						// 下一个月日期
						lastMonthEndDay++;
					}
				}
			}
		}
	}

	/**
	 * 日期转到今日
	 */
	public void goToToday(int first) {
		// Redraws the current month on the page already showing, with no animation and no listener
		// call. A positive first also drops every background and marks selectedDay with the
		// focused drawable; the key uses the selectedDay left by an earlier updateDays, since the
		// redraw comes after.
		Date date = new Date();
		this.year = date.getYear() + 1900;
		this.month = date.getMonth();
		this.displayDate = new Date(this.year - 1900, this.month, 1);
		if (first > 0) {
			this.clearDayBgColors();
			// 与 formatDate 生成的日期键格式一致
			this.setDayBgColor(padNumber(this.year, 4) + "-"
					+ padNumber(this.month + 1, 2) + "-"
					+ padNumber(this.selectedDay, 2), R.drawable.calendar_date_focused);
		}
		this.updateDays();
	}

	/**
	 * 显示下一月
	 */
	public synchronized void showNextMonth() {
		// currentPage is switched before updateDays because getDayCell writes into currentPage, so
		// the page about to come in is filled while off screen; showNext then slides it in from
		// the right. The two pages simply alternate.
		if (this.currentPage.equals(this.pageOne)) {
			this.currentPage = this.pageTwo;
		} else {
			this.currentPage = this.pageOne;
		}
		this.setInAnimation(this.pushLeftIn);
		this.setOutAnimation(this.pushLeftOut);
		// December rolls over to January of the next year.
		if (this.month == 11) {
			this.year++;
			this.month = 0;
		} else {
			this.month++;
		}
		this.displayDate = new Date(this.year - 1900, this.month, 1);
		this.updateDays();
		this.showNext();
		// The listener gets a 1-based month, so month 0 is reported as 1.
		if (this.onCalendarDateChangedListener != null) {
			this.onCalendarDateChangedListener.onDateChanged(this.year,
					this.month + 1);
		}
	}

	/**
	 * 显示上一月
	 */
	public synchronized void showPreviousMonth() {
		// Same page swap as showNextMonth, but with the right-sliding animations and showPrevious.
		if (this.currentPage.equals(this.pageOne)) {
			this.currentPage = this.pageTwo;
		} else {
			this.currentPage = this.pageOne;
		}
		this.setInAnimation(this.pushRightIn);
		this.setOutAnimation(this.pushRightOut);
		// January steps back to December of the previous year.
		if (this.month == 0) {
			this.year--;
			this.month = 11;
		} else {
			this.month--;
		}
		this.displayDate = new Date(this.year - 1900, this.month, 1);
		this.updateDays();
		this.showPrevious();
		if (this.onCalendarDateChangedListener != null) {
			this.onCalendarDateChangedListener.onDateChanged(this.year,
					this.month + 1);
		}
	}

	// 当前显示年份
	public int getCalendarYear() {
		// Both getters read displayDate, giving a full year and a 1-based month.
		return this.displayDate.getYear() + 1900;
	}

	// 当前显示月份
	public int getCalendarMonth() {
		return this.displayDate.getMonth() + 1;
	}

	// 当前详情日期
	public int getCalendarDay() {
		return this.selectedDay;
	}

	/**
	 * 给定日期打标签
	 * 
	 * @param dates
	 *            日期 形式：年-月-日
	 * @param colorRes
	 *            标签图片资源ID
	 */
	public void markDates(List<String> dates, int colorRes) {
		// Replaces every tag: the map is cleared first and all given dates share colorRes, so an
		// empty list removes all tags. Dates must match formatDate's zero-padded yyyy-MM-dd form
		// to be found.
		this.tagColorMap.clear();
		for (int i = 0; i < dates.size(); i++) {
			this.tagColorMap.put(dates.get(i), colorRes);
		}
		this.updateDays();
	}

	/**
	 * 给定日期打上背景色
	 * 
	 * @param date
	 *            日期 形式：年-月-日 2013-09-22
	 * @param colorRes
	 *            背景资源ID
	 */
	public void setDayBgColor(String date, int colorRes) {
		// A repeated date replaces its earlier resource; each call redraws the whole page.
		this.dayBgColorMap.put(date, colorRes);
		this.updateDays();
	}

	public void clearDayBgColors() {
		this.dayBgColorMap.clear();
		this.updateDays();
	}

	/**
	 * 画标签
	 */
	private void drawTag(RelativeLayout calendarDay, int row, int col) {
		// Child 0 is the day number and child 1, when present, the tag, so the child count tells
		// whether a tag already exists.
		int childCount = calendarDay.getChildCount();
		// 判空 删除
		if (this.tagColorMap.get(this.dayCells[row][col]) != null) {
			if (childCount < 2) {
				RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
						(int) (this.itemSpacing * 0.7),
						(int) (this.itemSpacing * 0.7));
				// The tag sits in the cell's bottom-right corner, 1 px in from each edge, sized
				// 0.7 × itemSpacing.
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				imgParams.setMargins(0, 0, 1, 1);
				ImageView tag = new ImageView(getContext());
				tag.setImageResource(this.tagColorMap.get(this.dayCells[row][col]));
				tag.setLayoutParams(imgParams);
				tag.setBackgroundResource(R.drawable.calendar_bg_tag);
				// 添加标签
				calendarDay.addView(tag);
			} else {
				((ImageView) calendarDay.getChildAt(1)).setImageResource(this.tagColorMap
						.get(this.dayCells[row][col]));
			}
		} else if (childCount > 1) {
			// No tag for this date: remove one left from an earlier month drawn in this cell.
			calendarDay.removeView(calendarDay.getChildAt(1));
		}
	}

	/**
	 * 获取指定日历日的位置
	 */
	private RelativeLayout getDayCell(int row, int column) {
		// Child 0 of a page is the weekday header, child 1 the grid of rows.
		LinearLayout rowC = (LinearLayout) this.currentPage.getChildAt(1);
		LinearLayout dayContainer = (LinearLayout) rowC.getChildAt(row);
		RelativeLayout calendarDay = (RelativeLayout) dayContainer
				.getChildAt(column);
		return calendarDay;
	}

	/**
	 * Builds the key used by dayCells and both maps, turning Date's 1900-based year and 0-based
	 * month into a full year and a 1-based month, e.g. month 0 and day 5 give "-01-05" after the
	 * year.
	 */
	private String formatDate(Date date) {
		return padNumber(date.getYear() + 1900, 4) + "-"
				+ padNumber(date.getMonth() + 1, 2) + "-"
				+ padNumber(date.getDate(), 2);
	}

	/**
	 * 数字左侧补零至指定位数
	 */
	private static String padNumber(int num, int cnt) {

		// Width 2 turns 7 into "07" and width 4 turns 5 into "0005"; numbers that already have the
		// width come back unchanged.
		if (cnt == 2) {
			if (num < 10) {
				return "0" + num;
			}
		} else if (cnt == 4) {
			if (num < 10) {
				return "000" + num;
			} else if (num < 100 && num > 10) {
				return "00" + num;
			} else if (num < 1000 && num > 100) {
				return "0" + num;
			}
		}
		return num + "";
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector before the children; because each callback
		// below returns false, the detector does not claim the events, so taps still reach the day
		// cells.
		if (this.gestureDetector != null) {
			if (this.gestureDetector.onTouchEvent(event)) {
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Touches the flipper receives itself also feed the detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// e1 is the down event, so a leftward swipe of more than 20 px shows the next month and a
		// rightward one the previous; returning false leaves the event unconsumed.
		if ((e1.getX() - e2.getX()) > 20) {
			this.showNextMonth();
		} else if ((e1.getX() - e2.getX()) < -20) {
			this.showPreviousMonth();
		}
		return false;
	}

	public OnCalendarClickListener getOnCalendarClickListener() {
		return this.onCalendarClickListener;
	}

	public void setOnCalendarClickListener(
			OnCalendarClickListener onCalendarClickListener) {
		this.onCalendarClickListener = onCalendarClickListener;
	}

	public OnCalendarDateChangedListener getOnCalendarDateChangedListener() {
		return this.onCalendarDateChangedListener;
	}

	public void setOnCalendarDateChangedListener(
			OnCalendarDateChangedListener onCalendarDateChangedListener) {
		this.onCalendarDateChangedListener = onCalendarDateChangedListener;
	}

	public Date getThisday() {
		return this.thisday;
	}

	/**
	 * Does not redraw; the new value affects the today highlight from the next updateDays on.
	 */
	public void setThisday(Date thisday) {
		this.thisday = thisday;
	}

	/**
	 * Returns the map the widget reads, so entries changed through it show after the next redraw.
	 */
	public Map<String, Integer> getDayBgColorMap() {
		return this.dayBgColorMap;
	}

	/**
	 * Replaces the map without redrawing.
	 */
	public void setDayBgColorMap(Map<String, Integer> dayBgColorMap) {
		this.dayBgColorMap = dayBgColorMap;
	}

	/**
	 * row and col index dayCells; date is that cell's yyyy-MM-dd key, which may belong to the
	 * previous or next month.
	 */
	public interface OnCalendarClickListener {
		void onDayClick(int row, int col, String date);
	}

	/**
	 * month is 1-based.
	 */
	public interface OnCalendarDateChangedListener {
		void onDateChanged(int year, int month);
	}
}
