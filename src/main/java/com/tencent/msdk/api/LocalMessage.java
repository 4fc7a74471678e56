/*
 * Mutable value holder of string and int settings, read and written only through plain getters and
 * setters that neither validate values nor link one field to another. toString turns every field
 * into a "name:value" line for logging.
 */
package com.tencent.msdk.api;

public class LocalMessage {
	/**
	 * type starts at 1, while each int option below and builderId start at -1 and keep that value
	 * until their setter is called.
	 */
	private int type = 1;
	/**
	 * date, hour, min, title and icon_res start null, while every other string starts empty, so on
	 * a new instance toString prints "date:null" but "content:".
	 */
	private String date;
	private String hour;
	private String min;
	/**
	 * No code in this class reads or compares these -1 values; they only flow out through the
	 * getters and toString.
	 */
	private int action_type = -1;
	private int icon_type = -1;
	private int lights = -1;
	private int ring = -1;
	private int vibrate = -1;
	private int style_id = -1;
	private long builderId = -1;
	
	private String title;
	private String content = "";
	private String custom_content = "";
	private String icon_res;
	private String activity = "";
	private String packageDownloadUrl = "";
	private String packageName = "";
	private String intent = "";
	private String url = "";
	private String ring_raw = "";
	private String small_icon = "";
	

	/**
	 * Builds the text by plain concatenation in a fixed order, one line per entry ending in a
	 * newline, so a null string shows as the word null; for a new instance the third line is
	 * "type:1" and the seventh is "action_type:-1".
	 */
	@Override
	public String toString() {
		String res = "";
		res += "content:" + content + "\n";
		res += "title:" + title + "\n";
		res += "type:" + type + "\n";
		res += "date:" + date + "\n";
		res += "hour:" + hour + "\n";
		res += "min:" + min + "\n";
		res += "action_type:" + action_type + "\n";
		res += "custom_content:" + custom_content + "\n";
		res += "icon_type:" + icon_type + "\n";
		res += "lights:" + lights + "\n";
		res += "ring:" + ring + "\n";
		res += "vibrate:" + vibrate + "\n";
		res += "style_id:" + style_id + "\n";
		res += "builderId:" + builderId + "\n";
		res += "activity:" + activity + "\n";
		res += "packageDownloadUrl:" + packageDownloadUrl + "\n";
		res += "packageName:" + this.packageName + "\n";
		res += "icon_res:" + icon_res + "\n";
		res += "packageName:" + packageName + "\n";
		res += "intent:" + intent + "\n";
		res += "url:" + url + "\n";
		res += "ring_raw:" + ring_raw + "\n";
		res += "small_icon:" + small_icon + "\n";
		return res;
	}

	/**
	 * Getters return the stored value or reference as is, including null for strings never set or
	 * set to null.
	 */
	public int getAction_type() {
		return action_type;
	}

	public String getActivity() {
		return activity;
	}

	public long getBuilderId() {
		return builderId;
	}

	public String getContent() {
		return content;
	}

	public String getCustom_content() {
		return custom_content;
	}

	public String getDate() {
		return date;
	}

	public String getHour() {
		return hour;
	}

	public String getIcon_res() {
		return icon_res;
	}

	public int getIcon_type() {
		return icon_type;
	}

	public String getIntent() {
		return intent;
	}

	public int getLights() {
		return lights;
	}

	public String getMin() {
		return min;
	}

	public String getPackageDownloadUrl() {
		return packageDownloadUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getRing() {
		return ring;
	}

	public String getRing_raw() {
		return ring_raw;
	}

	public String getSmall_icon() {
		return small_icon;
	}

	public int getStyle_id() {
		return style_id;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public int getVibrate() {
		return vibrate;
	}

	/**
	 * Setters store their argument without checks, so null, empty or negative values replace the
	 * defaults unchanged.
	 */
	public void setAction_type(int action_type) {
		this.action_type = action_type;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public void setBuilderId(long builderId) {
		this.builderId = builderId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCustom_content(String custom_content) {
		this.custom_content = custom_content;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public void setIcon_res(String icon_res) {
		this.icon_res = icon_res;
	}

	public void setIcon_type(int icon_type) {
		this.icon_type = icon_type;
	}

	public void setIntent(String intent) {
		this.intent = intent;
	}

	public void setLights(int lights) {
		this.lights = lights;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public void setPackageDownloadUrl(String packageDownloadUrl) {
		this.packageDownloadUrl = packageDownloadUrl;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setRing(int ring) {
		this.ring = ring;
	}

	public void setRing_raw(String ring_raw) {
		this.ring_raw = ring_raw;
	}

	public void setSmall_icon(String small_icon) {
		this.small_icon = small_icon;
	}

	public void setStyle_id(int style_id) {
		this.style_id = style_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Overwrites the default of 1, which is the only int field that does not start at -1.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVibrate(int vibrate) {
		this.vibrate = vibrate;
	}

	
}
