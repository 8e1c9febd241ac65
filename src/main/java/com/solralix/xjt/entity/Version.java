/*
 * A serializable holder for one release's download url, status, description and version string,
 * all filled through setters. Being Serializable lets it travel in an Intent or Bundle extra.
 */
package com.solralix.xjt.entity;

import java.io.Serializable;

/**
 * A release from the update answer: status 2 offers it, 3 requires it.
 */
public class Version implements Serializable {
	private String url;
	private int status;
	private String desc;
	private String ver;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}
}
