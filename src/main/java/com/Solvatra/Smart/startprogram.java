/*
 * Holds app-wide settings and flags in plain fields of the Application object, so every component
 * in the process sees the same values. Nothing here is written to storage: the values last only as
 * long as the process, and a new process starts from the field defaults.
 */
package com.Solvatra.Smart;

import android.app.Application;

/**
 * Application object shared by the service and the screens. The flags are set by one screen and
 * read by AppStickerService on its next start. Ads start on until a purchase check says otherwise.
 */
public class startprogram extends Application {

	private boolean adsEnabled = true;
	/**
	 * 0 until a screen stores a page.
	 */
	private int savedPage;
	/**
	 * The boolean flags are one-shot signals: a setter raises one, and the reader must set it back
	 * to false itself, since no getter here clears it.
	 */
	private boolean shortcutReturned;
	private boolean buttonsChanged;
	private boolean reloadRequested;
	private boolean dialogReturned;
	/**
	 * Starts true, unlike the other flags, which start false.
	 */
	private boolean pageKept = true;
	private boolean adMuted;
	private boolean closing;
	private boolean serviceRunning;
	private boolean serviceCreated;
	private int state;
	private String storeName;

	public boolean isAdsEnabled() {
		return adsEnabled;
	}

	public void setAdsEnabled(boolean adsEnabled) {
		this.adsEnabled = adsEnabled;
	}

	public int getSavedPage() {
		return savedPage;
	}

	public void setSavedPage(int savedPage) {
		this.savedPage = savedPage;
	}

	public boolean isShortcutReturned() {
		return shortcutReturned;
	}

	public void setShortcutReturned(boolean shortcutReturned) {
		this.shortcutReturned = shortcutReturned;
	}

	public boolean isButtonsChanged() {
		return buttonsChanged;
	}

	public void setButtonsChanged(boolean buttonsChanged) {
		this.buttonsChanged = buttonsChanged;
	}

	public boolean isReloadRequested() {
		return reloadRequested;
	}

	public void setReloadRequested(boolean reloadRequested) {
		this.reloadRequested = reloadRequested;
	}

	public boolean isDialogReturned() {
		return dialogReturned;
	}

	public void setDialogReturned(boolean dialogReturned) {
		this.dialogReturned = dialogReturned;
	}

	public boolean isPageKept() {
		return pageKept;
	}

	public void setPageKept(boolean pageKept) {
		this.pageKept = pageKept;
	}

	public void setAdMuted(boolean adMuted) {
		this.adMuted = adMuted;
	}

	public void setClosing(boolean closing) {
		this.closing = closing;
	}

	public void setServiceRunning(boolean serviceRunning) {
		this.serviceRunning = serviceRunning;
	}

	public void setServiceCreated(boolean serviceCreated) {
		this.serviceCreated = serviceCreated;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
}
