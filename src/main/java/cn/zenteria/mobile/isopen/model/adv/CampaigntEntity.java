/*
 * Holds one home campaign: its id and image url, shown by HomeActivityListAdapter.
 */
package cn.zenteria.mobile.isopen.model.adv;

/**
 * 首页活动
 */
public class CampaigntEntity {
	private String id;
	private String imageUrl;

	public String getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
