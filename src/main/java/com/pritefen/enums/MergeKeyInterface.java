/*
 * Single-method contract: implementors supply their own string key through mergeKey.
 */
package com.pritefen.enums;

/**
 * 可合成缓存键的对象.
 */
public interface MergeKeyInterface {

    String mergeKey();
}
