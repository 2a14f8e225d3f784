/*
 * Holds one feed item as eleven text fields, each with a plain getter and setter that store and
 * return the value as given. Nothing is checked or converted here, so coordinates, dates and
 * durations stay the strings they were set to, and any parsing is left to whoever reads them.
 */
package com.seltelor.tv360;

/**
 * One item of a feed. Each screen fills only the fields its feed has; the others stay null.
 */
public class FeedObject {
	private String title;
	private String detail;
	private String image;
	private String videoUrl;
	/**
	 * Kept as text, like longitude; a reader that needs a number must parse it and cope with null
	 * or a value that does not parse.
	 */
	private String latitude;
	private String longitude;
	private String date;
	private String username;
	private String link;
	/**
	 * Also text, with no unit fixed by this class.
	 */
	private String duration;
	private String preroll;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getPreroll() {
		return preroll;
	}

	public void setPreroll(String preroll) {
		this.preroll = preroll;
	}
}
