package com.js.uangcash.entity;

import java.io.Serializable;

/** The logged-in user, cached by JsCacheUtil; the token goes with later requests. */
public class UserData implements Serializable {
    public int uid;
    public String token;
}
