package com.js.uangcash.entity;

import java.io.Serializable;

/** An ad (splash, pop-up or home card): its image and the link it opens. */
public class AdEntity implements Serializable {
    public int id;
    public String images;
    public String scheme_url;

    public String getImages() {
        return images;
    }
}
