/*
 * Describes an update check: whether an upgrade exists and whether it is mandatory, the version
 * number, description and download url, plus the zipTimeStamp and downloadZipImageUrl strings.
 * Being Serializable, it can travel in Intent extras.
 */
package cn.zenteria.mobile.isopen.model.version;

import java.io.Serializable;

/**
 * 版本信息
 */
public class AppVersionEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean haveUpgrade;
	private boolean mustUpgrade;
	private String versionNum;
	private String description;
	private String downloadUrl;
	private String zipTimeStamp;
	private String downloadZipImageUrl;

	public boolean getHaveUpgrade() {
		return haveUpgrade;
	}

	public boolean getMustUpgrade() {
		return mustUpgrade;
	}

	public String getVersionNum() {
		return versionNum;
	}

	public String getDescription() {
		return description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getZipTimeStamp() {
		return zipTimeStamp;
	}

	public String getDownloadZipImageUrl() {
		return downloadZipImageUrl;
	}
}
