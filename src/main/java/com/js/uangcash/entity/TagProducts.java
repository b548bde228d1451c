package com.js.uangcash.entity;

/** One tag and its products. */
public class TagProducts {
    public Home.Tags.TagData tags;
    public Home.Products products;
}
