package com.pritefen.enums;

/**
 * An enum constant with a code and a message.
 */
public interface CodeMsgEnumInterface<C, M> {

    C getCode();

    M getMsg();
}
