/*
 * A SimpleEntity whose attributes ExcelComponent fills with an export's file details before
 * insert.
 */
package com.syratra.excel;

import com.syratra.baseadapter.SimpleEntity;

import java.util.Hashtable;

public class ExcelEntity extends SimpleEntity
{
    
    private static final long serialVersionUID = -5214488335437570955L;
    
    public ExcelEntity(){};
	public ExcelEntity(Hashtable attr)
	{
		super(attr);
	}
}
