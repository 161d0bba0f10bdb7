/*
 * Holds the developer and secret keys given to the SDK, an optional cart-scraper credential, and
 * an affiliate flag that starts false. Cart scraping counts as enabled only when that credential
 * is present and reports itself valid.
 */
package com.quatalor.browsersdk;

import com.quatalor.browsersdk.model.FillrWidgetAuth;

public class FillrConfig {

	private String devKey;
	private String secretKey;
	/**
	 * Set only by the three-argument constructor; otherwise stays null, and isCartScraperEnabled
	 * returns false.
	 */
	private FillrWidgetAuth cartScraper;
	private boolean enableAffiliates;

	public FillrConfig(String devKey, String secretKey) {
		this.devKey = devKey;
		this.secretKey = secretKey;
	}

	public FillrConfig(String devKey, String secretKey, FillrWidgetAuth cartScraperAuth) {
		this(devKey, secretKey);
		this.cartScraper = cartScraperAuth;
	}

	public String getDevKey() {
		return devKey;
	}

	public void setDevKey(String devKey) {
		this.devKey = devKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	FillrWidgetAuth getCSWidgetAuth() { return cartScraper; }

	public boolean isCartScraperEnabled() {
		return (this.cartScraper != null && this.cartScraper.isValid());
	}

	public boolean isAffiliateEnabled() {
		return enableAffiliates;
	}

	public void setAffiliateEnabled(boolean enableAffiliates) {
		this.enableAffiliates = enableAffiliates;
	}

}
