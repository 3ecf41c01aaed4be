/*
 * X axis whose labels come from the str attribute, which loadDatas splits into a list.
 */
package com.telvalia.statchart.datasource.axis;

import com.syratra.Tools;

import java.util.LinkedList;
import java.util.List;

public class StringXAxis extends AbstractXAxis{
	 private List datas = new LinkedList();

	    public String getData(int index) {
	        String temp = (String)datas.get(index);
	        // #number# becomes the 1-based position; for example, label "Week #number#" at index 2
	        // reads "Week 3".
	        temp = temp.replace("#number#", (index+1)+""); //$NON-NLS-1$
	        return temp;
	    }

	    public int getLength() {
	        return datas.size();
	    }
	    
	    public void loadDatas(){
	        String str = configElement.getAttribute("str"); //$NON-NLS-1$
	        
	        datas = Tools.stringToLinkedList(str);
	    }
}
