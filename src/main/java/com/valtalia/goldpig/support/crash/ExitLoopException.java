package com.valtalia.goldpig.support.crash;

/**
 * 抛出后结束主线程的异常捕获循环
 */

public class ExitLoopException extends RuntimeException {

}
