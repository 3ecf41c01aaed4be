/*
 * Attachment lookup for files kept on disk, reading the record through AttackmentGroup.
 */
package com.syratra.servertext;

public class AttackmentFile implements IAttackment {
	private String id;
	private String realName;
	private String blobId;
	private Attackment att;
	public void setId(String id) {
		this.id = id;
		this.att = (Attackment) AttackmentGroup.getInstance().getObject(this.id);
		// blobId follows the same name rule as Attackment.delete, so 123_report.doc gives
		// 123_.doc; realName is the text after the first underscore, report.doc.
		String temp = (String) att.getAttributes().get("attackmentname");
		temp = temp.substring(0, temp.indexOf("_") + 1)
				+ (temp.lastIndexOf(".") < 0 ? "" : temp.substring(temp.lastIndexOf(".")));
		this.blobId = temp;
		this.realName = (String) att.getAttributes().get("attackmentname");
		this.realName = this.realName.substring(this.realName.indexOf("_")+1);
	}

	public String getBlobId() {
		return blobId;
	}

	public String getRealName() {
		return realName;
	}

}
