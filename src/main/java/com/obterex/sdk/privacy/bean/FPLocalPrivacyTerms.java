package com.obterex.sdk.privacy.bean;

/**
 * The app's own copies of the policy documents (company_privacy of the config), used when the
 * privacy server can't be reached. Each is a page address; an empty one has no local copy.
 */
public class FPLocalPrivacyTerms {
    private String privacyPolicy;
    private String userAgreement;
    private String subscriptionTerm;
    private String children;
    private String thirdSDK;
    private String secrecy;

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public String getUserAgreement() {
        return userAgreement;
    }

    public void setUserAgreement(String userAgreement) {
        this.userAgreement = userAgreement;
    }

    public String getSubscriptionTerm() {
        return subscriptionTerm;
    }

    public void setSubscriptionTerm(String subscriptionTerm) {
        this.subscriptionTerm = subscriptionTerm;
    }

    public String getChildren() {
        return children;
    }

    public void setChildren(String children) {
        this.children = children;
    }

    public String getThirdSDK() {
        return thirdSDK;
    }

    public void setThirdSDK(String thirdSDK) {
        this.thirdSDK = thirdSDK;
    }

    public String getSecrecy() {
        return secrecy;
    }

    public void setSecrecy(String secrecy) {
        this.secrecy = secrecy;
    }
}
