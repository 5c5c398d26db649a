package com.obterex.sdk.privacy.bean;

/**
 * One policy document: its type (as FPPrivacy.openPrivacy takes it), the name that the consent
 * texts contain, and the page that shows it.
 */
public class FPPrivacyTerm {
    private final String type;
    private final String name;
    private final String link;

    public FPPrivacyTerm(String type, String name, String link) {
        this.type = type;
        this.name = name;
        this.link = link;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
