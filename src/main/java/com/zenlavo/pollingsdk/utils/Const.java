package com.zenlavo.pollingsdk.utils;

public class Const {

    /**
     * When a poll shows its results: auto once answered, results always (the poll only shows them), never.
     */
    public enum POLL_SHOW_OPTION {
        auto, results, never
    }
}
