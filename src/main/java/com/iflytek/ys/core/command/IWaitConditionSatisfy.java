/*
 * Lets a condition source be started and report through its listener whether the condition holds
 * or failed; ConditionCommandExecutor sets the listener before start().
 */
package com.iflytek.ys.core.command;

/**
 * 条件等待满足接口，待条件满足后，回调
 */
public interface IWaitConditionSatisfy {

    public void setListener(IWaitActionResultListener listener);

    public void start();

    public interface IWaitActionResultListener {
        /**
         * 等待结果声明，结果态未true,可以执行，也可能false
         * 
         * @param isSatisfied true
         */
        public void onResult(boolean isSatisfied);

        /**
         * 等待条件错误
         */
        public void onError();
    }
}
