/*
 * Holds one score product: its id, full and small image urls, and an integer score.
 */
package cn.zenteria.mobile.isopen.model.adv;

/**
 * 积分商品
 */
public class ProductEntity {
	private String id;
	private String imageUrl;
	private String smallImageUrl;
	private int score;

	public String getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getSmallImageUrl() {
		return smallImageUrl;
	}

	public int getScore() {
		return score;
	}
}
