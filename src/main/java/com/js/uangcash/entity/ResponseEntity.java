package com.js.uangcash.entity;

/** Envelope of the phone login API: a code, a message and the data. */
public class ResponseEntity<T> {
    public int code;
    public String msg;
    public T data;
}
