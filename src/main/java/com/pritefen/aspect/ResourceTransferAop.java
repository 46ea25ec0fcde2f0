/*
 * Saves a resource transfer row after each method annotated with Transfer returns. The first
 * argument that is neither a servlet response nor an uploaded file is read as JSON for three keys:
 * userId (the new holder), originalUserId and the resource id. The resource type comes from the
 * annotation, and the operator is the logged-in user.
 */
package com.pritefen.aspect;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritefen.annotation.Transfer;
import com.pritefen.entity.ResourceTransfer;
import com.pritefen.enums.BusinessResourceEnum;
import com.pritefen.service.IResourceTransferService;
import com.pritefen.utils.LoginContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.ServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * 增加资源转移记录
 */
@Aspect
@Component
public class ResourceTransferAop {
    private static final Logger log = LoggerFactory.getLogger(ResourceTransferAop.class);
    @Autowired
    private IResourceTransferService resourceTransferService;

    @AfterReturning("@annotation(transfer)")
    public void afterResourceTransfer(JoinPoint joinPoint, Transfer transfer) throws Throwable {
        // 资源类型
        BusinessResourceEnum businessResourceEnum = transfer.resourceEnum();
        Object[] args = joinPoint.getArgs();
        List<?> param = new ArrayList<>(Arrays.asList(args)).stream()
                .filter(p -> !(p instanceof ServletResponse))
                .filter(e -> !(e instanceof MultipartFile)).collect(Collectors.toList());
        String params = JSON.toJSONString(param, true); // 参数格式化
        // Going through a JSON string lets any argument type be read by key; the filtered argument
        // list must hold at least one element for index 0.
        JSONObject jsonObject = JSON.parseArray(params).getJSONObject(0);
        ResourceTransfer rt = new ResourceTransfer();
        // 转移人
        rt.setCurrentUserId(Long.valueOf(jsonObject.get("userId") + ""));
        // 原持有人
        rt.setOriginalUserId(Long.valueOf(jsonObject.get("originalUserId") + ""));
        rt.setResourceType(businessResourceEnum);
        rt.setResourceId(Long.valueOf(jsonObject.get("id") + ""));
        //执行人
        rt.setOperatorId(LoginContext.getCurrentUserId());
        resourceTransferService.save(rt);
    }
}
