/*
 * Implements ICommand with empty error() and timeOut(), leaving subclasses only execute().
 */
package com.iflytek.ys.core.command;

/**
 * 命令简单实现类，实现命令的错误、超时接口
 * 
 * @see ICommand
 */
public abstract class SimpleCommand implements ICommand {

    @Override
    public void error() {
    }

    @Override
    public void timeOut() {
    }

}
