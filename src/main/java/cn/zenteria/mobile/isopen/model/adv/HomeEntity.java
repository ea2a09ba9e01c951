/*
 * Carries the whole home payload that AdvBuss delivers: advertisements, score products, campaigns
 * and three image urls. Nothing in this class sets the fields, so they hold only what the response
 * filled in.
 */
package cn.zenteria.mobile.isopen.model.adv;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页数据
 */
public class HomeEntity {
	private List<AdvEntity> advertisementList;
	private ArrayList<ProductEntity> socreProductList;
	private List<CampaigntEntity> campaigntList;
	private String baiHuoImageUrl;
	private String chaoShiImageUrl;
	private String shengHuoImageUrl;

	public List<AdvEntity> getAdvertisementList() {
		return advertisementList;
	}

	public ArrayList<ProductEntity> getSocreProductList() {
		return socreProductList;
	}

	public List<CampaigntEntity> getCampaigntList() {
		return campaigntList;
	}

	public String getBaiHuoImageUrl() {
		return baiHuoImageUrl;
	}

	public String getChaoShiImageUrl() {
		return chaoShiImageUrl;
	}

	public String getShengHuoImageUrl() {
		return shengHuoImageUrl;
	}
}
