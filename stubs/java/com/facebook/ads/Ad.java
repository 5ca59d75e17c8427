package com.facebook.ads;

/** Stand-in for Facebook Audience Network's Ad: the type the listeners receive. */
public interface Ad {
}
