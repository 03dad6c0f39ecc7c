/*
 * Provides a fluent, single-use front end for running a command now or once a named condition
 * holds. identifier() creates the executor and its builder; condition(), command(), wait(),
 * waitError() and timeOut() fill it; execute(), clearCommands() or clearCommand() then act on the
 * queue that SameConditionExecutorManager keeps for that identifier and drop the builder, so any
 * later call on the same object throws. When the condition is false the command stays queued until
 * a satisfied call for the same identifier, the waiter's onResult(true), or the timeout task
 * removes it.
 */
package com.iflytek.ys.core.command;

import com.iflytek.ys.core.thread.TaskRunner;
import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.log.Logging;

import java.lang.ref.WeakReference;

/**
 * 异步条件与命令执行类，如果条件不满足，异步等待条件完成之后，再执行命令 使用：
 * 
 * <pre>
 * <code>ConditionCommandExecutor.identifier("identifier").condition(mIsInit).command(this).execute();
 * 1、identifier() 相同名称的条件入相同列表
 * 2、condition() 条件成立
 * 3、command() 添加命令
 * 4、wait() 条件不成立，等待其成立之后，再执行命令
 * 5、timeOut() 不成立时设置超时时间
 * </code>
 * </pre>
 */
public class ConditionCommandExecutor {

    private final static String         TAG = "ConditionCommandExecutor";
    /**
     * Process-wide manager, so queues are shared by every executor that uses the same identifier.
     */
    private SameConditionExecutorManager mSameConditionExecManager;
    /**
     * Non-null only between identifier() and the first execute(), clearCommands() or
     * clearCommand(); each builder method checks it.
     */
    private ConditionAction.Builder     mActionBuilder;

    private ConditionCommandExecutor() {
        mSameConditionExecManager = SameConditionExecutorManager.getInstance();
    }

    /**
     * 标识符，如果判断条件完全相同则标识符相同
     * 
     * @param identifier
     * @return
     */
    public static ConditionCommandExecutor identifier(String identifier) {
        ConditionCommandExecutor executor = new ConditionCommandExecutor();
        executor.mActionBuilder = ConditionAction.Builder.newBuilder();
        // An identifier that StringUtils.isEmpty reports as empty throws, since queues are looked
        // up by it.
        if (StringUtils.isEmpty(identifier)) {
            throw new RuntimeException("identifier is null");
        }
        executor.mActionBuilder.setIdentifier(identifier);

        return executor;
    }

    /**
     * 条件是否满足
     * 
     * @param isSatisfied true:满足，执行命令 false：不满足，缓存命令，待满足时，执行命令
     * @return
     */
    public ConditionCommandExecutor condition(boolean isSatisfied) {
        if (mActionBuilder == null) {
            throw new RuntimeException("identifier() not called?");
        }

        mActionBuilder.setIsSatisfied(isSatisfied);

        return this;
    }

    /**
     * 设置具体命令
     * 
     * @param command
     * @return
     */
    public ConditionCommandExecutor command(ICommand command) {
        if (mActionBuilder == null) {
            throw new RuntimeException("identifier() not called?");
        }

        mActionBuilder.setCommand(command);

        return this;
    }

    /**
     * 条件不满足缓存命令' 待条件满足后，执行命令' waitCondition.setListener 设置等待并执行结果
     * 
     * @param waitCondition
     * @return
     */
    public ConditionCommandExecutor wait(IWaitConditionSatisfy waitCondition) {
        if (mActionBuilder == null) {
            throw new RuntimeException("identifier() not called?");
        }

        mActionBuilder.setWaitConditionSatisfy(waitCondition);

        return this;
    }

    public ConditionCommandExecutor waitError(IWaitErrorHandler handler) {
        if (mActionBuilder == null) {
            throw new RuntimeException("identifier() not called?");
        }

        mActionBuilder.setWaitErrorHandler(handler);

        return this;
    }

    /**
     * 指定命令的超时时间
     * 
     * @param timeOut 毫秒
     * @return
     */
    public ConditionCommandExecutor timeOut(long timeOut) {
        if (mActionBuilder == null) {
            throw new RuntimeException("identifier() not called?");
        }

        mActionBuilder.setTimeOut(timeOut);

        return this;
    }

    /**
     * 清空同一条件下的所有命令<Note>待条件满足前，清空所有相同条件下的命令</Note>
     */
    public void clearCommands() {
        if (mActionBuilder == null) {
            throw new RuntimeException("identifier() not called?");
        }
        // build() returns the builder's own action, so this only reads the identifier without
        // ending the chain.
        String identifier = mActionBuilder.build().getIdentifier();
        if (StringUtils.isEmpty(identifier)) {
            throw new RuntimeException("identifier() not called");
        }

        Logging.d(TAG, "clearCommands()| mIdentifier= " + identifier);

        // 获取执行器
        SameConditionCommandExecutor commandExec = mSameConditionExecManager.getExecutor(identifier, false);
        // getExecutor was asked not to create a queue, so an identifier that never executed yields
        // null and nothing is cleared.
        if (commandExec != null) {
            commandExec.removeAllCommand();
        }

        // 避免内存使用
        mActionBuilder = null;
    }

    /**
     * 删除指定命令<Note>待条件满足前，删除指定命令</Note>
     */
    public void clearCommand(ICommand command) {
        if (mActionBuilder == null) {
            throw new RuntimeException("identifier() not called?");
        }
        String identifier = mActionBuilder.build().getIdentifier();
        if (StringUtils.isEmpty(identifier)) {
            throw new RuntimeException("identifier() not called");
        }

        Logging.d(TAG, "clearCommand()| mIdentifier= " + identifier + " command= " + command);

        // 获取执行器
        SameConditionCommandExecutor commandExec = mSameConditionExecManager.getExecutor(identifier, false);
        if (commandExec != null) {
            // ArrayList removal takes only the first equal entry; other commands queued for the
            // identifier stay.
            commandExec.removeCommand(command);
        }

        // 避免内存使用
        mActionBuilder = null;
    }

    /**
     * 执行
     */
    public void execute() {
        if (mActionBuilder == null) {
            throw new RuntimeException("identifier() not called?");
        }

        // 解析命令
        ConditionAction action = mActionBuilder.build();
        String identifier = action.getIdentifier();
        boolean isSatisfied = action.isSatisfied();
        ICommand command = action.getCommand();
        long timeOut = action.getTimeOut();
        IWaitConditionSatisfy waitCondition = action.getWaitConditionSatisfy();

        if (StringUtils.isEmpty(identifier)) {
            throw new RuntimeException("identifier() not called");
        }
        Logging.d(TAG, "execute()| mIdentifier= " + identifier + " mIsSatisfied= " + isSatisfied + " mCommand= "
                + command + " mWaitConditionSatisfy= " + waitCondition);

        // 获取执行器
        SameConditionCommandExecutor commandExec = mSameConditionExecManager.getExecutor(identifier, true);

        // 执行命令
        commandExec.execute(isSatisfied, command);

        // When satisfied, commandExec.execute has already run this command and every command
        // queued earlier under the identifier, so no timeout or waiter is needed.
        if (!isSatisfied) {
            Logging.d(TAG, "execute()| condition not satisfied");

            // 开始计时
            if (timeOut > 0 && command != null) {
                // Example: timeOut(3000) with a false condition posts a task that, 3000 ms later,
                // removes the command if it is still queued and calls its timeOut(); if a
                // satisfied call ran it first, removal fails and timeOut() is not called.
                TaskRunner.getUIHandler().postDelayed(new CancelCommandTask(commandExec, command), timeOut);
            }

            // 启动异步回调执行
            if (waitCondition != null) {
                // The listener gets the identifier's shared queue, so onResult(true) runs every
                // command queued under it, not only this one.
                waitCondition.setListener(new WaitActionResultHandler(commandExec, command, action
                        .getWaitErrorHandler()));
                // Called after setListener so the waiter has a listener before it can report a
                // result.
                waitCondition.start(); // 需要开始待排队检测核实等步骤，告知条件方开始
            }
        }

        // Dropping the builder makes this object single-use; a second execute() throws.
        mActionBuilder = null;
    }

    /**
     * Bridges the waiter's callbacks to the shared queue and to the error handler.
     */
    private static class WaitActionResultHandler implements IWaitConditionSatisfy.IWaitActionResultListener {
        private SameConditionCommandExecutor mExecutor;
        private ICommand                     mCommand;
        private IWaitErrorHandler            mWaitErrorHandler;

        public WaitActionResultHandler(SameConditionCommandExecutor executor, ICommand command,
                IWaitErrorHandler handler) {
            mExecutor = executor;
            mCommand = command;
            mWaitErrorHandler = handler;
        }

        @Override
        public void onResult(boolean isSatisfied) {
            // onResult(false) reaches execute but runs nothing, leaving the commands queued for a
            // later result or their timeout.
            if (mExecutor != null) {
                // 如果条件满足，则执行之前条件不满足时添加的命令
                mExecutor.execute(isSatisfied);
            }
        }

        @Override
        public void onError() {
            // Only notifies the handler with this request's command; the command stays queued.
            if (mWaitErrorHandler != null) {
                mWaitErrorHandler.handleConditionError(mCommand);
            }
        }
    }

    /**
     * 取消命令
     * 
     */
    private static class CancelCommandTask implements Runnable {

        /**
         * Weak references keep the delayed task from holding the queue or the command alive; if
         * either is gone the task does nothing.
         */
        private final WeakReference<SameConditionCommandExecutor> mExecutorRef;
        private final WeakReference<ICommand>                     mCommandRef;

        CancelCommandTask(SameConditionCommandExecutor executor, ICommand command) {
            mExecutorRef = new WeakReference<SameConditionCommandExecutor>(executor);
            mCommandRef = new WeakReference<ICommand>(command);
        }

        @Override
        public void run() {
            SameConditionCommandExecutor commandExec = mExecutorRef.get();
            ICommand command = mCommandRef.get();
            if (commandExec == null || command == null) {
                return;
            }

            // True only when the command was still queued, meaning it had not run or been cleared.
            boolean timeOut = commandExec.removeCommand(command);
            if (timeOut) {
                command.timeOut(); // 通知命令超时
            }
        }
    }
}
