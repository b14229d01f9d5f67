/*
 * Stand-in for the juno library's juno.concurrent.Async, which no registry serves: only the
 * members this project calls, written from its callers.
 */
package juno.concurrent;

public interface Async<T> {

    T await() throws Exception;
}
