package com.jallevan.helpers;

/**
 * One entry of the settings view's quality list: its label, such as "Automatyczna" or "720p" from
 * Qualities.getQualities(), at the same index as there.
 */
public class QualityModel {

	private String name;

	public QualityModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
