package com.telvalia.model;

/**
 * <b>Title: DoNotClearData.java </b>
 * <p>
 * Description: 关于ClearDatas的修改
 * 为每个action设置一个标志位，告诉component，是否要清除model中保存的datas
 * 对于一些要转向超连接的例如新增等action，在destroy的时候，不清除model中的datas
 * 在component模版中的service中读取action的种类，判断是否需要清除datas
 * </p>
 */
public interface DoNotClearData {

}
