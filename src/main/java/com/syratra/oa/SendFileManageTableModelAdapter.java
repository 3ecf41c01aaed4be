/*
 * Fills table cells as the exterior-meeting adapter does, except that a cell's element titled "发文"
 * is to be removed when the row's entity counts as already sent. fileAlreadSend returns false for
 * every entity, so as written each cell goes to super.replaceTD.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.ExtendElement;

import java.util.LinkedList;

import org.w3c.dom.Element;

public class SendFileManageTableModelAdapter extends
		ExteriorMeetingTableModelAdapter {

    protected void replaceTD(Element td,Entity entity) {
    	//查找是否有发文项目
    	LinkedList list=ExtendElement.findElements(td,"title","发文");
    	// Looks in the cell for elements whose "title" attribute is "发文"; only the first match is
    	// removed.
    	if (list!=null&&list.size()>0) {
    		//查看是否存在发文
    		if (fileAlreadSend(entity)) {
    			//移除该项
    			Element send=(Element)list.get(0);
    			send.getParentNode().removeChild(send);
    		} else {
    			super.replaceTD(td,entity);
    		}
    	} else {
    		super.replaceTD(td,entity);
    	}
    }

    /**
     * 查看该信息是否已经发送
     * @return boolean
     */
    private boolean fileAlreadSend(Entity entity) {
        return false;
    }
}
