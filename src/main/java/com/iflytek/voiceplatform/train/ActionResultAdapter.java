/*
 * Adapts an untyped result listener to a typed Integer listener. It forwards the result, cancel
 * and error events to the wrapped delegate, and drops each event when the delegate is null.
 */
package com.iflytek.voiceplatform.train;

import com.iflytek.ys.core.resultlistener.IActionResultListener;

class ActionResultAdapter implements IActionResultListener {
   private IActionResultListener<Integer> delegate;

   ActionResultAdapter(IActionResultListener<Integer> listener) {
      this.delegate = listener;
   }

   public void notifyResult(Integer result) {
      if(this.delegate != null) {
         this.delegate.onResult(result);
      }

   }

   @Override
   public void onCancel() {
      if(this.delegate != null) {
         this.delegate.onCancel();
      }

   }

   @Override
   public void onError(String err, String desc) {
      if(this.delegate != null) {
         this.delegate.onError(err, desc);
      }

   }

   @Override
   public void onResult(Object result) {
      // The raw result is cast to Integer, so a value of any other type throws ClassCastException.
      this.notifyResult((Integer)result);
   }
}
