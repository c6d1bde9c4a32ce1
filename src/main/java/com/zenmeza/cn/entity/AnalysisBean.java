package com.zenmeza.cn.entity;

/**
 * Holds one object for each of eight statistics groups. None is created here, so every getter
 * returns null until its setter has been called, and callers must check before reading counts.
 */
public class AnalysisBean {
	/**
	 * Renaming any accessor in this file changes its bean property name, so anything that fills or
	 * reads these objects by property name would stop matching.
	 */
	private NewWorkReportStatic newWorkReportStatic;
	private AttendsignStatic attendsignStatic;
	private WorkReportStatic workReportStatic;
	private OrderStaticEntity orderStatic;
	private VisitStaticEntity visitStatic;
	private ChanceStaticEntity chanceStatic;
	private ProceedsStaticEntity proceedsStatic;
	private CustStaticEntity custStatic;
		
	
	
	public NewWorkReportStatic getNewWorkReportStatic() {
		return newWorkReportStatic;
	}
	public void setNewWorkReportStatic(NewWorkReportStatic newWorkReportStatic) {
		this.newWorkReportStatic = newWorkReportStatic;
	}
	public AttendsignStatic getAttendsignStatic() {
		return attendsignStatic;
	}
	public void setAttendsignStatic(AttendsignStatic attendsignStatic) {
		this.attendsignStatic = attendsignStatic;
	}
	public WorkReportStatic getWorkReportStatic() {
		return workReportStatic;
	}
	public void setWorkReportStatic(WorkReportStatic workReportStatic) {
		this.workReportStatic = workReportStatic;
	}
	public void setOrderStatic(OrderStaticEntity orderStatic){
		this.orderStatic = orderStatic;
	}
	public void setVisitStatic(VisitStaticEntity visitStatic){
		this.visitStatic = visitStatic;
	}
	public void  setChanceStatic(ChanceStaticEntity chanceStatic){
		this.chanceStatic = chanceStatic;
	}
	public void setProceedsStatic(ProceedsStaticEntity proceedsStatic){
		this.proceedsStatic = proceedsStatic;
	}
	public void setCustStatic(CustStaticEntity custStatic){
		this.custStatic = custStatic;
	}
	public OrderStaticEntity getOrderStatic(){
		return orderStatic;
	}
	public VisitStaticEntity getVisitStatic(){
		return visitStatic;
	}
	public ChanceStaticEntity getChanceStatic(){
		return chanceStatic;
	}
	public ProceedsStaticEntity getProceedsStatic(){
		return proceedsStatic;
	}
	public CustStaticEntity getCustStatic(){
		return custStatic;
	}
	
	/**
	 * Covers three periods (lastday, week, month), each with submitted, not-submitted and delay
	 * counts. Spellings such as weeek are part of the accessor names and must be kept as they
	 * stand.
	 */
	public static class NewWorkReportStatic{
		/**
		 * All counts are int and start at 0, so a count that was never set reads the same as a
		 * real zero.
		 */
		private int weekNosummitNum;
		private int weeekSummitNum;
		
		private int lastdaySummitNum;
		private int lastdayNosummitNum;
		private int lastdayDelayNum;
		
		private int monthSummitNum;
		private int monthNosummitNum;
		private int monthDelayNum;
		
		private int weeekDelayNum;
		
		public int getWeekNosummitNum() {
			return weekNosummitNum;
		}
		public void setWeekNosummitNum(int weekNosummitNum) {
			this.weekNosummitNum = weekNosummitNum;
		}
		public int getWeeekSummitNum() {
			return weeekSummitNum;
		}
		public void setWeeekSummitNum(int weeekSummitNum) {
			this.weeekSummitNum = weeekSummitNum;
		}
		public int getLastdayDelayNum() {
			return lastdayDelayNum;
		}
		public void setLastdayDelayNum(int lastdayDelayNum) {
			this.lastdayDelayNum = lastdayDelayNum;
		}
		public int getMonthDelayNum() {
			return monthDelayNum;
		}
		public void setMonthDelayNum(int monthDelayNum) {
			this.monthDelayNum = monthDelayNum;
		}
		public int getWeeekDelayNum() {
			return weeekDelayNum;
		}
		public void setWeeekDelayNum(int weeekDelayNum) {
			this.weeekDelayNum = weeekDelayNum;
		}
		public int getLastdaySummitNum() {
			return lastdaySummitNum;
		}
		public void setLastdaySummitNum(int lastdaySummitNum) {
			this.lastdaySummitNum = lastdaySummitNum;
		}
		public int getMonthNosummitNum() {
			return monthNosummitNum;
		}
		public void setMonthNosummitNum(int monthNosummitNum) {
			this.monthNosummitNum = monthNosummitNum;
		}
		public int getMonthSummitNum() {
			return monthSummitNum;
		}
		public void setMonthSummitNum(int monthSummitNum) {
			this.monthSummitNum = monthSummitNum;
		}
		public int getLastdayNosummitNum() {
			return lastdayNosummitNum;
		}
		public void setLastdayNosummitNum(int lastdayNosummitNum) {
			this.lastdayNosummitNum = lastdayNosummitNum;
		}
		
	}
	/**
	 * The totals use daysum, weeksum and allsum, while the user counts use day, week and month. Do
	 * not pair allsum with monthUserNum as if they covered the same period.
	 */
	public static class AttendsignStatic{
		private int   daysum;
		private int   weeksum;
		private int   allsum;
		private int   dayUserNum;
		private int   weekUserNum;
		private int   monthUserNum;
		public int getDayUserNum() {
			return dayUserNum;
		}
		public void setDayUserNum(int dayUserNum) {
			this.dayUserNum = dayUserNum;
		}
		public int getWeekUserNum() {
			return weekUserNum;
		}
		public void setWeekUserNum(int weekUserNum) {
			this.weekUserNum = weekUserNum;
		}
		public int getMonthUserNum() {
			return monthUserNum;
		}
		public void setMonthUserNum(int monthUserNum) {
			this.monthUserNum = monthUserNum;
		}
		public int getDaysum() {
			return daysum;
		}
		public void setDaysum(int daysum) {
			this.daysum = daysum;
		}
		public int getWeeksum() {
			return weeksum;
		}
		public void setWeeksum(int weeksum) {
			this.weeksum = weeksum;
		}
		public int getAllsum() {
			return allsum;
		}
		public void setAllsum(int allsum) {
			this.allsum = allsum;
		}
		
		
	}
	/**
	 * Same three totals as AttendsignStatic but without user counts. It is a separate class, so
	 * values are copied field by field, not shared.
	 */
	public static class WorkReportStatic{
		private int   daysum;
		private int   weeksum;
		private int   allsum;
		public int getDaysum() {
			return daysum;
		}
		public void setDaysum(int daysum) {
			this.daysum = daysum;
		}
		public int getWeeksum() {
			return weeksum;
		}
		public void setWeeksum(int weeksum) {
			this.weeksum = weeksum;
		}
		public int getAllsum() {
			return allsum;
		}
		public void setAllsum(int allsum) {
			this.allsum = allsum;
		}
		
		
	}
	/**
	 * Counts are int and amounts are double for day, week and month. ChanceStaticEntity and
	 * ProceedsStaticEntity have the same six fields but no common supertype, so code cannot treat
	 * them interchangeably.
	 */
	public static class OrderStaticEntity{
		private int daysum;
		private int weeksum;
		private int monthsum;
		/**
		 * The amounts are binary floating point, so sums built from them can carry small rounding
		 * differences.
		 */
		private double dayamount;
		private double weekamount;
		private double monthamount;
		
		
		public double getDayamount() {
			return dayamount;
		}
		public void setDayamount(double dayamount) {
			this.dayamount = dayamount;
		}
		
		public int getDaysum() {
			return daysum;
		}
		public void setDaysum(int daysum) {
			this.daysum = daysum;
		}
		public int getWeeksum() {
			return weeksum;
		}
		public void setWeeksum(int weeksum) {
			this.weeksum = weeksum;
		}
		public int getMonthsum() {
			return monthsum;
		}
		public void setMonthsum(int monthsum) {
			this.monthsum = monthsum;
		}	
		public double getMonthamount() {
			return monthamount;
		}
		public void setMonthamount(double monthamount) {
			this.monthamount = monthamount;
		}
		public double getWeekamount() {
			return weekamount;
		}
		public void setWeekamount(double weekamount) {
			this.weekamount = weekamount;
		}
	}
	/**
	 * The averages are stored values, not derived here. Setting a sum never updates the matching
	 * avg, so both must be set together to stay consistent.
	 */
	public static class VisitStaticEntity{
		private int daysum;
		private int weeksum;
		private int monthsum;
		private double dayavg;
		private double weekavg;
		private double monthavg;
		
		public int getDaysum() {
			return daysum;
		}
		public void setDaysum(int daysum) {
			this.daysum = daysum;
		}
		public int getWeeksum() {
			return weeksum;
		}
		public void setWeeksum(int weeksum) {
			this.weeksum = weeksum;
		}
		public int getMonthsum() {
			return monthsum;
		}
		public void setMonthsum(int monthsum) {
			this.monthsum = monthsum;
		}
		public double getWeekavg() {
			return weekavg;
		}
		public void setWeekavg(double weekavg) {
			this.weekavg = weekavg;
		}
		public double getDayavg() {
			return dayavg;
		}
		public void setDayavg(double dayavg) {
			this.dayavg = dayavg;
		}
		public double getMonthavg() {
			return monthavg;
		}
		public void setMonthavg(double monthavg) {
			this.monthavg = monthavg;
		}
	}
	/**
	 * Same shape as OrderStaticEntity: int counts plus double amounts per period.
	 */
	public static class ChanceStaticEntity{
		private int daysum;
		private int weeksum;
		private int monthsum;
		private double dayamount;
		private double weekamount;
		private double monthamount;
		
		
		public double getDayamount() {
			return dayamount;
		}
		public void setDayamount(double dayamount) {
			this.dayamount = dayamount;
		}
		public int getDaysum() {
			return daysum;
		}
		public void setDaysum(int daysum) {
			this.daysum = daysum;
		}
		public int getWeeksum() {
			return weeksum;
		}
		public void setWeeksum(int weeksum) {
			this.weeksum = weeksum;
		}
		public int getMonthsum() {
			return monthsum;
		}
		public void setMonthsum(int monthsum) {
			this.monthsum = monthsum;
		}
		public double getMonthamount() {
			return monthamount;
		}
		public void setMonthamount(double monthamount) {
			this.monthamount = monthamount;
		}
		public double getWeekamount() {
			return weekamount;
		}
		public void setWeekamount(double weekamount) {
			this.weekamount = weekamount;
		}	
	}
	/**
	 * Same shape as OrderStaticEntity: int counts plus double amounts per period.
	 */
	public static class ProceedsStaticEntity{
		private int daysum;
		private int weeksum;
		private int monthsum;
		private double dayamount;
		private double weekamount;
		private double monthamount;
		public double getDayamount() {
			return dayamount;
		}
		public void setDayamount(double dayamount) {
			this.dayamount = dayamount;
		}
		public int getDaysum() {
			return daysum;
		}
		public void setDaysum(int daysum) {
			this.daysum = daysum;
		}
		public int getWeeksum() {
			return weeksum;
		}
		public void setWeeksum(int weeksum) {
			this.weeksum = weeksum;
		}
		public int getMonthsum() {
			return monthsum;
		}
		public void setMonthsum(int monthsum) {
			this.monthsum = monthsum;
		}
		public double getMonthamount() {
			return monthamount;
		}
		public void setMonthamount(double monthamount) {
			this.monthamount = monthamount;
		}
		public double getWeekamount() {
			return weekamount;
		}
		public void setWeekamount(double weekamount) {
			this.weekamount = weekamount;
		}	
	}
	/**
	 * Uses allsum instead of a month figure, like WorkReportStatic, but it is a separate type.
	 */
	public static class CustStaticEntity{
		private int daysum;
		private int weeksum;
		private int allsum;
		public int getDaysum() {
			return daysum;
		}
		public void setDaysum(int daysum) {
			this.daysum = daysum;
		}
		public int getWeeksum() {
			return weeksum;
		}
		public void setWeeksum(int weeksum) {
			this.weeksum = weeksum;
		}
		public int getAllsum() {
			return allsum;
		}
		public void setAllsum(int allsum) {
			this.allsum = allsum;
		}	
	}	
}
