/*
 * Holds a JDBC connection together with the database's string type, number type and character set
 * names. The no-argument constructor borrows a connection from ConnectionPool, copies the pool's
 * static type and charset fields, and wraps any failure in a RuntimeException. The other
 * constructor takes all four values directly.
 */
package com.syratra.dbtools;

import java.sql.Connection;

/**
 * 数据库连接的封装对象.
 */
public class BSConnection {
	//数据库连接
    private Connection connection = null;
    //数据库字符串类型
    private String stringType = null;
    //数据库数字类型
    private String numberType = null;
    //数据库的存储编码
    private String characterset = null;
    
    public BSConnection(){
    	try {
			connection = ConnectionPool.getDBConnection();
			stringType = ConnectionPool.stringType;
			numberType = ConnectionPool.numberType;
			characterset = ConnectionPool.characterset;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
    }
    
    public BSConnection(Connection connection, String stringType, String numberType, String characterset){
    	this.connection = connection;
    	this.stringType = stringType;
    	this.numberType = numberType;
    	this.characterset = characterset;
    }
    
	public Connection getConnection() {
		return connection;
	}

	public String getStringType() {
		return stringType;
	}

	public String getNumberType() {
		return numberType;
	}

	public String getCharacterset() {
		return characterset;
	}
	
	
}
