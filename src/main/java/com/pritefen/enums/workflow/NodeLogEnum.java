package com.pritefen.enums.workflow;

/**
 * Action of a workflow commit, written as the state of a workflow log.
 */
public enum NodeLogEnum {
    PASS, REVERSE, TERMINATE, SKIP
}
