package com.pritefen.workflow;

import com.pritefen.common.RestResponse;
import com.pritefen.dto.TaskRecordDTO;
import com.pritefen.service.IMajorService;
import com.pritefen.vo.MajorVO;
import com.pritefen.workflow.annotation.FinishTask;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Stands where a caller of the task services would: no method of the program carries @FinishTask.
 */
@Component
public class TaskCaller {

    @Autowired private IMajorService majorService;

    @FinishTask
    public RestResponse<Boolean> allocation(TaskRecordDTO<MajorVO> dto) {
        return response(majorService.allocation(dto));
    }

    /** a task with no business of its own: its data is the outcome */
    @FinishTask
    public RestResponse<Boolean> confirm(TaskRecordDTO<Boolean> dto) {
        return response(dto.getTaskData());
    }

    private static RestResponse<Boolean> response(Boolean data) {
        RestResponse<Boolean> response = new RestResponse<>();
        response.setData(data);
        return response;
    }
}
