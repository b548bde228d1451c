package com.js.uangcash.entity;

/** The products tab: products of a tag (all when none) and every tag. */
public class ProductsEntity {
    public Home.Products products;
    public Home.Tags tags;
}
