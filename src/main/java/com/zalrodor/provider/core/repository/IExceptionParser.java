package com.zalrodor.provider.core.repository;

/**
 * Reads a failure into a message for the user. Declared in Java so that Kotlin callers read the
 * message as the property zalroDorLocalMessage.
 */
public interface IExceptionParser {
    String getZalroDorLocalMessage();

    IExceptionParser parse(Throwable throwable);
}
