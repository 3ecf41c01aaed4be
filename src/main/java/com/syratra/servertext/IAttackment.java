/*
 * Attachment lookup: setId loads a record, then the getters return its values.
 */
package com.syratra.servertext;

public interface IAttackment {
	public abstract void setId(String id);
	public String getBlobId();
	public String getRealName();
}
