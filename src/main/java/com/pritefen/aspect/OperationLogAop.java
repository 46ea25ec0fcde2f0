/*
 * Records an operation log row after each method annotated with OperLog returns normally; methods
 * that throw are not logged, because the advice is AfterReturning. The user id and name come from
 * the login context, and the request URI and client IP come from the current request. The title,
 * operation type and serialized arguments are built by getControllerMethodDescription and
 * setRequestValue. Any failure while building or saving the entry is rethrown as a
 * RuntimeException to the caller after the annotated method has already completed.
 */
package com.pritefen.aspect;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.pritefen.annotation.OperLog;
import com.pritefen.entity.OperationLog;
import com.pritefen.enums.OperationTypeEnum;
import com.pritefen.service.IOperationLogService;
import com.pritefen.utils.HttpKit;
import com.pritefen.utils.IpUtils;
import com.pritefen.utils.LoginContext;
import com.pritefen.utils.SpringContextHolder;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Aspect
@Component
public class OperationLogAop {
    private static final Logger log = LoggerFactory.getLogger(OperationLogAop.class);
    @Autowired
    private IOperationLogService operationLogService;

    @AfterReturning("@annotation(operLog)")
    public void operationLogAround(JoinPoint joinPoint, OperLog operLog) {
        try {
            OperationLog operationLog = new OperationLog();
            HttpServletRequest request = HttpKit.getRequest();
            Long userId = LoginContext.getUserId();
            String userName = LoginContext.getUserName();
            Object[] args = joinPoint.getArgs();
            getControllerMethodDescription(operLog, operationLog, args);

            //插入操作记录
            operationLog.setUserId(userId);
            operationLog.setUserName(userName);
            operationLog.setOperationUrl(request.getRequestURI());
            operationLog.setIp(IpUtils.getIpAddr(request));
            operationLog.setOperationTime(LocalDateTime.now());
            operationLogService.save(operationLog);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取注解中对方法的描述信息 用于Controller层注解
     */
    public void getControllerMethodDescription(OperLog operLog, OperationLog operationLog, Object[] args) throws Exception {
        // 获取当前的请求方式
        String method = SpringContextHolder.currentReq().getMethod();

        OperationTypeEnum operationTypeEnum = null;
        //设置操作类型
        if (operLog.businessType() == OperationTypeEnum.DEFAULT_OP) {
            if (HttpMethod.POST.name().equalsIgnoreCase(method)) {
                operationTypeEnum = OperationTypeEnum.ADD;
            } else if (HttpMethod.PUT.name().equalsIgnoreCase(method)) {
                operationTypeEnum = OperationTypeEnum.EDIT;
            } else if (HttpMethod.DELETE.name().equalsIgnoreCase(method)) {
                operationTypeEnum = OperationTypeEnum.DELETE;
            } else {
                operationTypeEnum = OperationTypeEnum.DEFAULT_OP;
            }
        } else {
            operationTypeEnum = operLog.businessType();
        }
        operationLog.setOperationType(operationTypeEnum.getCode());

        // 设置操作描述 标题
        operationLog.setTitle(operLog.title());

        // 处理设置请求参数
        setRequestValue(operationLog, args);
    }

    /**
     * 获取请求的参数，放到operationLog中
     */
    private void setRequestValue(OperationLog operationLog, Object[] args) throws Exception {
        // Response objects and uploaded files are dropped before serialization, so a method taking
        // a servlet response and a DTO logs only the DTO, inside a one-element JSON array.
        List<?> param = new ArrayList<>(Arrays.asList(args)).stream()
                .filter(p -> !(p instanceof ServletResponse))
                .filter(e -> !(e instanceof MultipartFile)).collect(Collectors.toList());
        // Stays "{}" if fastjson fails to serialize the arguments, so a log row is still saved.
        String params = "{}"; // 参数object  转json
        try {
            params = JSON.toJSONString(param, true); // 参数格式化
            log.debug("args:{}", param);
        } catch (JSONException e) {
            //忽略
            log.error("记录日志出错 请求参数param json 转换失败  ", e);
        }

        // The pretty-printed JSON is cut to its first 1500 characters; a 2000-character string
        // keeps characters 0 to 1499 and may no longer be valid JSON.
        if (params.length() > 1500) {
            // 截取对应长度 记录日志
            params = params.substring(0, 1500);
        }
        operationLog.setOperationParam(params);
    }
}
