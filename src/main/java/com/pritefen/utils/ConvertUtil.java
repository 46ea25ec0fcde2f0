/*
 * Converts collections element by element: copyList applies a caller-given mapper and keeps order,
 * while copySet copies same-named properties into new target instances with Hutool and merges
 * elements that are equal by equals.
 */
package com.pritefen.utils;

import cn.hutool.core.bean.BeanUtil;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Copies collections of beans into other bean types.
 */
public class ConvertUtil {

    public static <S, T> List<T> copyList(Collection<S> source, Function<S, T> mapper) {
        return source.stream().map(mapper).collect(Collectors.toList());
    }

    public static <S, T> Set<T> copySet(Collection<S> source, Class<T> targetClass) {
        return source.stream().map(s -> BeanUtil.copyProperties(s, targetClass)).collect(Collectors.toSet());
    }
}
