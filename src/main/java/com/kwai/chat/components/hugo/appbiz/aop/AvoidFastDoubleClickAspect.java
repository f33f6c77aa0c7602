/*
 * Around advice that wraps every method carrying the AvoidFastDoubleClick annotation and lets it
 * run only when the shared FastDoubleClickJudgeManager says the call is not a fast repeat. The
 * pointcut selects methods by the annotation. The advice reads intervalMillis from that
 * annotation, passes it to the judge, and then either proceeds to the original method or returns
 * without calling it.
 */
package com.kwai.chat.components.hugo.appbiz.aop;

import com.kwai.chat.components.appbiz.click.FastDoubleClickJudgeManager;
import com.kwai.chat.components.hugo.appbiz.annotation.AvoidFastDoubleClick;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * 使用aop 快速为项目实现防快速双击的功能
 *
 */
@Aspect
//1 关键点：添加Aspect声明将当前类声明为Aspect代码，AspectJ的aspect是切面对象的类型定义语法。
public class AvoidFastDoubleClickAspect {

    // 2 关键点：添加声明PointCut，declare+PointCut。
    // PointCut的声明形式：@Pointcut("execution(PointCut表达式)")，该方法的返回只能是void，execution是一个关键字表示执行。
    @Pointcut("execution(@com.kwai.chat.components.hugo.appbiz.annotation.AvoidFastDoubleClick * *(..))")
    public void method() {
    }

    // 3 关键点：添加Around注解将当前方法声明Around通知代码并指定PointCut为在method()中声明的PointCut.
    @Around("method()")
    public void onClickListener(ProceedingJoinPoint joinPoint) throws Throwable {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        Method method = signature.getMethod();
        // When the resolved method carries no annotation, the advice returns at once and the
        // original method never runs.
        if (!method.isAnnotationPresent(AvoidFastDoubleClick.class)) {
            return;
        }

        AvoidFastDoubleClick avoidFastDoubleClick =
            method.getAnnotation(AvoidFastDoubleClick.class);
        int intervalMillis = avoidFastDoubleClick.intervalMillis();
        // A repeat inside the interval returns here, so the original method is silently skipped
        // for that call.
        if (FastDoubleClickJudgeManager.isFastDoubleClick(intervalMillis)) {
            return;
        }
        joinPoint.proceed(); // 执行原方法
    }
}
