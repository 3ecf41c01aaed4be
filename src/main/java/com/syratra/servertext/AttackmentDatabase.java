/*
 * Attachment lookup that reads the blob id and real name from the entity with the given id.
 */
package com.syratra.servertext;

import com.syratra.Entity;
import com.syratra.EntityManager;

public class AttackmentDatabase implements IAttackment {
	private String id;
	private String realName;
	private String blobId;
	
	public void setId(String id) {
		this.id = id;
		processId();
	}
	private void processId(){
		// A null id throws; an id with no entity leaves blobId and realName as they were.
		if(id != null){
			Entity entity = (Entity) EntityManager.getInstance().getObject(id);
			if(entity != null){
				this.blobId = (String) entity.getAttributes().get("blob_id");
				//没有存入blob表的情况下
				if(blobId == null || blobId.equals("")){
					this.blobId = (String) entity.getAttributes().get("savename");
				}
				this.realName = (String) entity.getAttributes().get("realname");
			}
			
		}else{
			throw new RuntimeException("AttackmentDatabase中id为空");
		}
	}
	public String getBlobId() {
		return blobId;
	}

	public String getRealName() {
		return realName;
	}

}
