package com.torravio.uci.common;

/**
 * Base de los hilos del UCI.
 */
public abstract class UciThread extends Thread {
}
