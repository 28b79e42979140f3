/*
 * In-memory copy of one Shortcuts table row, filled by ShortcutStore.readShortcut. The id stays 0
 * and the other fields stay null until they are set.
 */
package com.Solvatra.Smart;

public class ShortcutRecord {

	private long id;
	private byte[] icon;
	private String bundle;
	
	public ShortcutRecord(){
		
	}
	
	public long getId(){
		return id;
	}

	public void setId(long id){
		this.id = id;
	}
	
	public void setBundle(String bundle) {
		this.bundle = bundle;
	}

	public void setIcon(byte[] icon) {
		this.icon = icon;
	}

	public byte[] getIcon() {
		return icon;
	}

	public String getBundle() {
		return bundle;
	}
}
