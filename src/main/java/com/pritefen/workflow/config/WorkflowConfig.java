package com.pritefen.workflow.config;

import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 工作流配置类
 */
@Configuration
public class WorkflowConfig {

    /**
     * 工作流AOP切面拦截包
     */
    private static final String workNodeHandlers = "execution(* com.pritefen.workflow.handler.*.*(..))";

    @Autowired
    private WorkflowInterceptor workflowInterceptor;

    /**
     * 配置工作流切面Advisor
     */
    @Bean
    public DefaultPointcutAdvisor workflowAdvisor() {
        // The injected interceptor wraps every method of classes directly in
        // com.pritefen.workflow.handler. Classes in its subpackages do not match the expression.
        DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor();
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        pointcut.setExpression(workNodeHandlers);
        advisor.setPointcut(pointcut);
        advisor.setAdvice(workflowInterceptor);
        return advisor;
    }
}
