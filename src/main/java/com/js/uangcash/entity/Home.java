/*
 * Response model of the home page, read through Gson: each section wraps its list in a data field,
 * and the nested types are the shapes of those entries.
 */
package com.js.uangcash.entity;

import java.io.Serializable;
import java.util.List;

/** The home page: products, tags, banners, the app's version and the featured ads. */
public class Home {
    public String currency_unit;
    public Products products;
    public Tags tags;
    public Banners banners;
    public Version version;
    public Feature feature;

    public static class Products {
        public List<ProductData> data;
    }

    public static class Tags {
        public List<TagData> data;

        public static class TagData {
            public int id;
            public String name;
            public String scheme_url;
            /** Set on the "all" entry that the products tab puts before the tags. */
            public String allId;

            /**
             * Only name and allId are set; id stays 0 and scheme_url stays null.
             */
            public TagData(String name, String allId) {
                this.name = name;
                this.allId = allId;
            }
        }
    }

    public static class Banners {
        public List<BannerData> data;

        public static class BannerData {
            public int id;
            public String images;
            public String scheme_url;
        }
    }

    /**
     * Serializable so that UpdateDialog can put it in its argument Bundle.
     */
    public static class Version implements Serializable {
        public boolean need_update;
        public String url;
        public String content;

        public boolean isNeedUpdate() {
            return need_update;
        }
    }

    public static class Feature {
        public AdEntity pop_ad;
        public AdEntity splash_screen;
        public AdEntity a_ad_1;
        public AdEntity a_ad_2;
        public AdEntity a_ad_3;

        /**
         * Only the three home cards count: pop_ad and splash_screen may be set while this still
         * returns true.
         */
        public boolean isEmpty() {
            return a_ad_1 == null && a_ad_2 == null && a_ad_3 == null;
        }
    }
}
