package com.facebook;

/**
 * Stand-in for the Facebook SDK's graph response; nothing reads it here.
 */
public class Response {

}
