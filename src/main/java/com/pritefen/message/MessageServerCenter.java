package com.pritefen.message;

/**
 * A sender of one kind of message.
 */
public abstract class MessageServerCenter<T> {

    public abstract Boolean sendMessage(T message);
}
