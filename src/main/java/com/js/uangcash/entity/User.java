package com.js.uangcash.entity;

/** A user of the phone login and registration. */
public class User {
    public int uid;
    public String phone;
    public String token;
}
