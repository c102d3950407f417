/*
 * Describes one uploaded picture. Only thumb has a setter, so the other fields get values only
 * through deserialization; ChatUserFragment builds one holding just a thumb, leaving the ints at 0
 * and the other strings null.
 */
package com.Albelio.hakhu.items;

import java.io.Serializable;

/**
 * An uploaded picture: thumb is the small image, fileImage the full one.
 */
public class Thumbnails implements Serializable {

	private static final long serialVersionUID = -3117946254519358260L;

	private int id;
	private int recordId;
	private int order;
	private String thumb;
	private String fileImage;
	private String preSaveTempId;

	public int getId() {
		return id;
	}

	public int getRecordId() {
		return recordId;
	}

	public int getOrder() {
		return order;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getFileImage() {
		return fileImage;
	}

	public String getPreSaveTempId() {
		return preSaveTempId;
	}
}
