/*
 * Mutable holder for one grid cell; every field is set separately and stays null or 0 until then.
 */
package com.obbetia.view;

/**
 * A grid cell: title shown, type name, drawable resource id and status text.
 */
public class Item {
	private String title;
	private String name;
	/**
	 * Holds an R.drawable value, so 0 means no picture was set.
	 */
	private int id;
	private String status;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
