package com.js.uangcash.entity;

/** Answer to recording a product visit. */
public class TrackResponse {
    public int product_id;
}
