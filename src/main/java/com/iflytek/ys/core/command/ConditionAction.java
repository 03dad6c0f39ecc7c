/*
 * Holds one condition-guarded request: an identifier naming the queue it joins, whether its
 * condition already holds, the command to run, an optional waiter that reports when the condition
 * is met, a timeout in milliseconds and an error handler. Instances are filled only through the
 * nested Builder, whose setters write straight into one ConditionAction and whose build() hands
 * back that same object, so setters called after build() still change it. ConditionCommandExecutor
 * reads these fields back when it executes.
 */
package com.iflytek.ys.core.command;

/**
 * 包含命令执行时所需条件，执行后待校验条件
 * 
 */
public class ConditionAction {
    /**
     * Key that SameConditionExecutorManager uses to pick the shared command queue; requests with
     * the same identifier share one queue.
     */
    private String                 mIdentifier;
    private boolean                mIsSatisfied;                        // 条件是否满足
    private ICommand               mCommand;                            // 命令
    private IWaitConditionSatisfy  mWaitConditionSatisfy;               // 等待条件满足之后的后续处理
    /**
     * Milliseconds before a still-queued command is dropped; 0, the default, or less means no
     * timeout is scheduled.
     */
    private long                   mTimeOut;                            // 超时时间
    /**
     * Called with the queued command when the waiter reports an error.
     */
    private IWaitErrorHandler      mWaitErrorHandler;                   // 出错时处理

    /**
     * 获取条件所在列表域名
     * 
     * @return
     */
    public String getIdentifier() {
        return mIdentifier;
    }

    /**
     * 条件是否满足
     * 
     * @return
     */
    public boolean isSatisfied() {
        return mIsSatisfied;
    }

    /**
     * 获取命令
     */
    public ICommand getCommand() {
        return mCommand;
    }

    /**
     * 获取条件等待接口
     * 
     * @return
     */
    public IWaitConditionSatisfy getWaitConditionSatisfy() {
        return mWaitConditionSatisfy;
    }

    /**
     * 获取超时时间
     * 
     * @return
     */
    public long getTimeOut() {
        return mTimeOut;
    }

    public IWaitErrorHandler getWaitErrorHandler() {
        return mWaitErrorHandler;
    }

    public static class Builder {
        private ConditionAction mAction = new ConditionAction();

        private Builder() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * 标识符
         * 
         * @param identifier
         * @return
         */
        public Builder setIdentifier(String identifier) {
            mAction.mIdentifier = identifier;
            return this;
        }

        /**
         * 条件是否满足
         * 
         * @param isSatisfied
         * @return
         */
        public Builder setIsSatisfied(boolean isSatisfied) {
            mAction.mIsSatisfied = isSatisfied;
            return this;
        }

        /**
         * 条件满足之后执行的命令
         * 
         * @param command
         * @return
         */
        public Builder setCommand(ICommand command) {
            mAction.mCommand = command;
            return this;
        }

        public Builder setWaitConditionSatisfy(IWaitConditionSatisfy waitConditionSatisfy) {
            mAction.mWaitConditionSatisfy = waitConditionSatisfy;
            return this;
        }

        public Builder setTimeOut(long timeOut) {
            mAction.mTimeOut = timeOut;
            return this;
        }

        public Builder setWaitErrorHandler(IWaitErrorHandler handler) {
            mAction.mWaitErrorHandler = handler;
            return this;
        }

        public ConditionAction build() {
            return mAction;
        }

    }
}
