/*
 * In-memory copy of one widgets table row, filled by WidgetStore.readWidget. Fields default to 0
 * or null until they are set.
 */
package com.Solvatra.Smart;

public class WidgetRecord {

	private long id;
	private int widget_id;
	private String name;
	private String packageName;
	private int xPos;
	private int yPos;
	private int kind;
	
	public WidgetRecord(){}

	public long getId() {
		return id;
	}

	public void setWidgetId(int widget_id) {
		this.widget_id = widget_id;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getWidgetId() {
		return widget_id;
	}

	public void setXPos(int xPos) {
		this.xPos = xPos;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getName() {
		return name;
	}

	public void setYPos(int yPos) {
		this.yPos = yPos;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setKind(int kind) {
		this.kind = kind;
		
	}

	/**
	 * Positions are stored as int and widened to long on return. For example, setXPos(120) gives
	 * 120L here.
	 */
	public long getXPos() {
		return xPos;
	}
	
	public long getYPos() {
		return yPos;
	}
	
	public int getKind(){
		return kind;

	}
}
