/*
 * Holds per-webview affiliate bookkeeping as plain mutable fields: a list of generated links, a
 * current domain, a requesting domain and a loading flag. Callers record state through the setters
 * and the add method, then query it with exact string comparisons. Nothing here validates input or
 * synchronizes access.
 */
package com.quatalor.browsersdk.model;

import java.util.ArrayList;

/**
 * Stores the state of the webview which relates to affiliate link generation.
 */
public class AffiliateState {
    private ArrayList<String> generatedAffiliateLinks = new ArrayList<>();
    private String currentAffiliateDomain;
    private String requestingAffiliateDomain;
    private boolean isLoadingAffiliateLink;

    /**
     * Returns false while no requesting domain has been set, so a null argument never matches;
     * otherwise the comparison is case-sensitive String.equals.
     */
    public boolean isDomainRequestingAffiliate(String domain) {
        return requestingAffiliateDomain != null && requestingAffiliateDomain.equals(domain);
    }

    public void setRequestingAffiliateDomain(String domain) {
        requestingAffiliateDomain = domain;
    }

    public boolean isDomainInCurrentAffiliateSession(String domain) {
        return currentAffiliateDomain != null && currentAffiliateDomain.equals(domain);
    }

    public void setCurrentAffiliateDomain(String domain) {
        currentAffiliateDomain = domain;
    }

    /**
     * Scans every link added so far in order, so the cost grows with the number of links. Matching
     * is exact and case-sensitive, so a URL that differs only by a trailing slash is not found.
     */
    public boolean isUrlGeneratedByAffiliate(String url) {
        if (generatedAffiliateLinks == null) {
            return false;
        }
        for (String affiliateUrl : generatedAffiliateLinks) {
            if (affiliateUrl.equals(url)) {
                return true;
            }
        }
        return false;
    }

    public void addGeneratedAffiliateLink(String link) {
        generatedAffiliateLinks.add(link);
    }

    public boolean isLoadingAffiliateLink() {
        return isLoadingAffiliateLink;
    }

    public void setLoadingAffiliateLink() {
        isLoadingAffiliateLink = true;
    }

    public void setFinishLoadingAffiliateLink() {
        isLoadingAffiliateLink = false;
    }
}
