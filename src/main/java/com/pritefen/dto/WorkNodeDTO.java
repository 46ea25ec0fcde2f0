/*
 * A work node row extended with the list of its tasks, so a node and its tasks travel together.
 */
package com.pritefen.dto;

import com.pritefen.entity.WorkNode;
import com.pritefen.entity.WorkNodeTask;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * A work node with its tasks.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class WorkNodeDTO extends WorkNode {

    private List<WorkNodeTask> tasks;
}
