/*
 * Unchecked exception that keeps the ID of a blob that could not be found and puts it in the
 * message.
 */
package com.syratra.baseadapter;

/**
 * 当找不到Blob实体时抛出此异常
 */
public class BlobNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	private String blobId;
	
	public BlobNotFoundException(String blobId){
		super("找不到Blob实体：id=" + blobId);
		this.blobId = blobId;
	}
	
	public String getBlobId(){
		return this.blobId;
	}

}
