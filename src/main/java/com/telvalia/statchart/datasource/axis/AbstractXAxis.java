package com.telvalia.statchart.datasource.axis;

public abstract class AbstractXAxis extends AbstractAxis {
	/**
	 * 根据位置获取X轴的数据
	 * 
	 * @param index
	 * @return
	 */
	public abstract String getData(int index);

}
