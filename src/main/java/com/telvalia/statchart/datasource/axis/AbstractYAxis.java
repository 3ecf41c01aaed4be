package com.telvalia.statchart.datasource.axis;

public abstract class AbstractYAxis extends AbstractAxis{
    /**
     * 根据位置获取某一个X轴点对应的Y轴上的数值
     * @param index
     * @return
     */
    public abstract double[] getData(int index);
    
    /**
     * 设置X轴
     * @param axis
     */
    public abstract void setXAxis(AbstractXAxis axis);
}
