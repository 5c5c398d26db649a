package com.facebook.share;

/** Stand-in for the Facebook share result (see ShareDialog). */
public interface Sharer {
    final class Result {
        private Result() {
        }
    }
}
