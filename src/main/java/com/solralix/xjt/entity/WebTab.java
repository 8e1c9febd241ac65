/*
 * An immutable pair of tab name and tag type; ResHandler indexes tabs by this name.
 */
package com.solralix.xjt.entity;

import java.io.Serializable;

public class WebTab implements Serializable {
	private String name;
	private int tagtype;

	public WebTab(String name, int tagtype) {
		this.name = name;
		this.tagtype = tagtype;
	}

	public String getName() {
		return name;
	}

	public int getTagtype() {
		return tagtype;
	}
}
