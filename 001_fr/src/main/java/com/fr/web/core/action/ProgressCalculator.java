package com.fr.web.core.action;

/**
 * Turns nested level positions into a 0–100 percentage; odd levels hold the position, and the even
 * levels after them hold the count dividing it.
 */
public class ProgressCalculator {
	//	采用 模板XML 报表 子报表 报表块
	/**
	 * 标志进度信息的标签名称
	 */
	public static String processTagName = "es_process_tag";
	private static float maxPercent = 100;

	private static int UNSET = -1;
	private int level1Index = UNSET;//模板
	private int level2Index = UNSET;//报表数
	private int level3Index = UNSET;//报表
	private int level4Index = UNSET;//参数面板
	private int level5Index = UNSET;//报表块
	private int level6Index = UNSET;//单元格
	private int level7Index = UNSET;//单元格行数列数


	/**
	 * 开始
	 */
	public final static short STAGE_START = 0;
	/**
	 * 运行
	 */
	public final static short STAGE_RUNNING = 1;
	/**
	 * 结束
	 */
	public final static short STAGE_END = 2;

	/**
	 * 平均一个区域的开始 中间 结束各占比例
	 */
	public static int stageCount = 3;

	public final static short STEP_FIRST = 0;
	public final static short STEP_SECOND = 1;
	public final static short STEP_THIRD = 2;
	public final static short STEP_FOURTH = 3;

	public ProgressCalculator() {
	}


	/**
	 * 设置Level1
	 * @param index int
	 */
	public void setLevel1Index(int index) {
		this.level1Index = index;
		// A new template index invalidates every deeper position; levels 3 and 5 likewise reset
		// their subtrees, while even levels only record a count.
		resetFromLevel2();
	}

	/**
	 * 设置Level2
	 * @param index int
	 */
	public void setLevel2Index(int index) {
		this.level2Index = index;
	}

	/**
	 * 设置Level3
	 * @param index int
	 */
	public void setLevel3Index(int index) {
		this.level3Index = index;
		resetFromLevel4();
	}

	/**
	 * 设置Level4
	 * @param index int
	 */
	public void setLevel4Index(int index) {
		this.level4Index = index;
	}

	/**
	 * 设置Level5
	 * @param index int
	 */
	public void setLevel5Index(int index) {
		this.level5Index = index;
		resetFromLevel6();
	}

	/**
	 * 设置Level6
	 * @param index int
	 */
	public void setLevel6Index(int index) {
		this.level6Index = index;
	}

	/**
	 * 设置Level7
	 * @param index int
	 */
	public void setLevel7Index(int index) {
		this.level7Index = index;
	}

	/**
	 * 从第二级别重置
	 */
	public void resetFromLevel2() {
		this.level2Index = UNSET;//报表数
		this.level3Index = UNSET;//报表
		resetFromLevel4();

	}

	/**
	 * 从第四级别重置
	 */
	public void resetFromLevel4() {
		this.level4Index = UNSET;//参数面板
		this.level5Index = UNSET;//报表块
		resetFromLevel6();
	}

	/**
	 * 从第六级别重置
	 */
	public void resetFromLevel6() {
		this.level6Index = UNSET;//单元格
		this.level7Index = UNSET;//单元格行数列数
	}

	/**
	 * 得到当前进度百分比
	 * @return 进度百分比
	 */
	public int getProgressPercent() {
		int percent = 0;
		if (level1Index > UNSET) {
			// Compound assignment truncates each float term to int, e.g. level1 1 gives 33; level2
			// 4 with level3 2 adds 200/12, giving 49.
			percent += level1Index * maxPercent / stageCount;
			if (level2Index > UNSET) {
				// Even levels are divisors: a zero count makes the term infinite, which becomes
				// Integer.MAX_VALUE and is clamped to 100. A still-UNSET level3 (-1) subtracts a
				// share.
				percent += level3Index * maxPercent / (stageCount * level2Index);
				if (level4Index > UNSET) {
					percent += level5Index * maxPercent / (stageCount * level2Index * level4Index);
					if(level6Index>UNSET){
						percent += level7Index * maxPercent / (stageCount * level2Index * level4Index * level6Index);
					}
				}
			}
		}
		// Only the upper bound is enforced; a negative total is returned as is.
		if (percent > maxPercent) {
			percent = (int) maxPercent;
		}
		return percent;
	}
}
