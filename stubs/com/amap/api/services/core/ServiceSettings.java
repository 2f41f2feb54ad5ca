// Stand-in for the AMap search SDK (com.amap.api:search): the language of the search answers
// ("zh" or "en"), which GeocodeSearch hands to android.location.Geocoder as its locale.
package com.amap.api.services.core;

public class ServiceSettings {
    public static final String CHINESE = "zh";
    public static final String ENGLISH = "en";
    private static final ServiceSettings INSTANCE = new ServiceSettings();
    private String language = CHINESE;

    public static ServiceSettings getInstance() {
        return INSTANCE;
    }

    public static void updatePrivacyShow(android.content.Context context, boolean isContains, boolean isShow) {
    }

    /**
     * Does nothing here; AMap's search SDK refuses searches until consent is given.
     */
    public static void updatePrivacyAgree(android.content.Context context, boolean isAgree) {
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
