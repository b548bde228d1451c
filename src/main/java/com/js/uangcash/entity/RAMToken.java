package com.js.uangcash.entity;

/** Temporary credentials for uploading logs. */
public class RAMToken {
    public String access_key_id;
    public String access_key_secret;
    public String security_token;
    public String expiration;
}
