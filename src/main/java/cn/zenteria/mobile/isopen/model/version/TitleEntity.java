/*
 * Mutable holder for a page title and flag string, both null until set.
 */
package cn.zenteria.mobile.isopen.model.version;

/**
 * 页面标题栏设置
 */
public class TitleEntity {
	private String title;
	private String flag;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
