/*
 * Holds one home advertisement: its id and the small image url to display.
 */
package cn.zenteria.mobile.isopen.model.adv;

/**
 * 首页广告
 */
public class AdvEntity {
	private String id;
	private String smallImageUrl;

	public String getId() {
		return id;
	}

	public String getSmallImageUrl() {
		return smallImageUrl;
	}
}
