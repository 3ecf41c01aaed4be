/*
 * Holds a right's type string and a writable flag; equality depends only on the type string.
 */
package com.syratra.resource;

public class RightType {//该类是用来管理权限种类的事物类

	private boolean writable=false;
	/**
	 * Defaults to the empty string, the type used for rights given without one.
	 */
	private String type = "";
	
	public RightType()
	{
		
	}
	
	public RightType(String type)
	{
		this.type = type;
	}
	
	public boolean isWritable() {
		return writable;
	}

	public void setWritable(boolean write) {
		this.writable = write;
	}
	
	public void setType(String rightType)
	{
		type = rightType;
	}
	
	public String getType()
	{
		return type;
	}
	
	public boolean equals(Object other)
	{
		// The writable flag is ignored, so two types with equal strings are equal.
		RightType rt = (RightType) other;
		return this.type.equals(rt.getType());
	}
	
}
