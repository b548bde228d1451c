package com.js.uangcash.entity;

import java.util.List;

/** The products the user has tracked (download history). */
public class Tracks {
    public List<TrackData> data;

    public static class TrackData {
        public int product_id;
        public String product_name;
        public String product_logo;
        public String scheme_url;
    }
}
