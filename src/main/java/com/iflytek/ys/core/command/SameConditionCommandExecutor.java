/*
 * Keeps the commands waiting on one identifier in insertion order and runs them all once a
 * satisfied flag arrives. All methods synchronize on the instance, so adding, running and removing
 * from different threads do not interleave.
 */
package com.iflytek.ys.core.command;

import java.util.ArrayList;
import java.util.List;

/**
 * 同一条件下的命令执行器
 * 
 */
class SameConditionCommandExecutor {
    private ArrayList<ICommand> mCommandList;

    public SameConditionCommandExecutor() {
        mCommandList = new ArrayList<ICommand>();
    }

    /**
     * 条件成熟时执行列表中的命令
     * 
     * @param isSatisfied 条件
     */
    public synchronized void execute(boolean isSatisfied) {
        if (isSatisfied) {
            executeAllCommand();
        }
    }

    public synchronized void execute(boolean isSatisfied, ICommand command) {
        if (command != null) {
            mCommandList.add(command);
        }

        execute(isSatisfied);
    }

    /**
     * 执行并从列表清除所有命令,每次执行命令一定要在成功后从列表中删除，防止重复执行
     */
    private synchronized void executeAllCommand() {
        // Iterating a copy lets each command be removed right after it runs; if execute() throws,
        // that command and later ones stay queued.
        List<ICommand> copyList = new ArrayList<ICommand>(mCommandList);
        for (ICommand command : copyList) {
            command.execute();
            mCommandList.remove(command);
        }
    }

    /**
     * 移除一个命令,如果列表中没有这个命令返回false,否则返回true，防止命令执行前状态改变
     * 
     * @param command
     */
    public synchronized boolean removeCommand(ICommand command) {
        // False when the command already ran or was removed, which the timeout task uses to skip
        // timeOut().
        boolean isRemoved = mCommandList.remove(command);
        return isRemoved;
    }

    /**
     * 移除所有命令，用于命令整体超时和错误
     */
    public synchronized void removeAllCommand() {
        mCommandList.clear();
    }
}
