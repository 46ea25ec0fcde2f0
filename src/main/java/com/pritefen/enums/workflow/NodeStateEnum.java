package com.pritefen.enums.workflow;

/**
 * State of a workflow node instance; stored by name. WAITING marks a node of the flow that has no
 * instance yet.
 */
public enum NodeStateEnum {
    PENDING, FINISHED, CLOSED, SKIP, WAITING
}
