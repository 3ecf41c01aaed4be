/*
 * Signature record of an ID and its text. The two-argument constructor draws a new sequence ID
 * when none is given, and wraps a failed draw in a RuntimeException. The empty constructor lets
 * the persistence layer create instances.
 */
package com.syratra.sign;

import com.syratra.SequenceFind;

import java.io.Serializable;

/**
 * 签名，由Hibernate保存在表 t_sign 中
 */
public class Sign implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;

	private String value;

	public Sign() {
	}

	/**
	 * @param id 签名的ID，为空时取一个新的ID
	 * @param value 签名的内容
	 */
	public Sign(String id, String value) {
		if (id == null || id.equals("")) {
			try {
				id = String.valueOf(SequenceFind.getID());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		this.id = id;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
