/*
 * Base activity that keeps its own lifecycle level and forwards each overridden lifecycle callback
 * to BaseApplication, when one exists. It also passes them to listeners registered per event type,
 * and wraps startActivityForResult as an RxJava Observable. Pending requests live in taskList by
 * request code. Normal results arrive through onActivityResult. Launches with
 * FLAG_ACTIVITY_NEW_TASK get a local broadcast receiver that delivers the result instead. In
 * onDestroy, broadcast-backed requests are completed, their receivers unregistered and dialogs
 * held through addDialog dismissed.
 */
package com.iflytek.lab.framework;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

import com.iflytek.lab.framework.rx.RxActivityResult;
import com.iflytek.lab.util.HuaWeiMemLeakUtil;
import com.iflytek.lab.util.InputMethodUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.rx.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * [描述Activity的基类]
 */
public class BaseActivity extends AppCompatActivity {

  private static final String TAG = "BaseActivity";
  public static final boolean SUPPORT_DIALOG_HOLDER = true;

  protected static final int RESULT_FAILED = -1024;

  public static final String KEY_BROADCAST_ACTION = "hm.br.action";
  public static final String ACTIVITY_RESULT_ACTION_PREFIX = "hm.br.action.prefix.";
  public static final String ACTIVITY_RESULT_CODE = "hm.result.code";


  /**
   * The field hasNewTaskFlag decides whether onActivityResult or a BroadcastResultReceiver
   * delivers the result for this request.
   */
  private static class ResultTaskInfo {
    public ObservableEmitter<RxActivityResult> task;
    public boolean hasNewTaskFlag;
  }

  /**
   * Moves up and down with the callbacks: onPause drops back to STARTED and onStop back to
   * CREATED, so the value names the state still in effect.
   */
  private int activityState = ActivityState.STATE_DESTROYED;

  /**
   * 按requestCode保存等待结果的task，结果返回时将RxActivityResult传递给对应的task
   */
  private SparseArray<ResultTaskInfo> taskList = new SparseArray<>();
  /**
   * Receivers for NEW_TASK launches. Each one removes itself once it accepts a result, and
   * onDestroy unregisters any that remain.
   */
  private List<BroadcastResultReceiver> brList = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activityState = ActivityState.STATE_CREATED;
    final BaseApplication app = BaseApplication.getApplication();
    if (app != null) {
      app.notifyActivityOnCreate(this, savedInstanceState);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    activityState = ActivityState.STATE_STARTED;
    final BaseApplication app = BaseApplication.getApplication();
    if (app != null) {
      app.notifyActivityOnStart(this);
    }
    // The application is told first, then local listeners; onCreate has no local event type.
    notifyEvent(EVENT_TYPE_START);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    final BaseApplication app = BaseApplication.getApplication();
    if (app != null) {
      app.notifyActivityOnRestart(this);
    }
    notifyEvent(EVENT_TYPE_RESTART);
  }

  @Override
  protected void onResume() {
    super.onResume();
    activityState = ActivityState.STATE_RESUMED;
    final BaseApplication app = BaseApplication.getApplication();
    if (app != null) {
      app.notifyActivityOnResume(this);
    }
    notifyEvent(EVENT_TYPE_RESUME);
  }

  @Override
  protected void onPause() {
    super.onPause();
    activityState = ActivityState.STATE_STARTED;
    final BaseApplication app = BaseApplication.getApplication();
    if (app != null) {
      app.notifyActivityOnPause(this);
    }
    notifyEvent(EVENT_TYPE_PAUSE);
  }

  @Override
  protected void onStop() {
    super.onStop();
    activityState = ActivityState.STATE_CREATED;
    final BaseApplication app = BaseApplication.getApplication();
    if (app != null) {
      app.notifyActivityOnStop(this);
    }
    notifyEvent(EVENT_TYPE_STOP);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    activityState = ActivityState.STATE_DESTROYED;
    final BaseApplication app = BaseApplication.getApplication();
    if (app != null) {
      app.notifyActivityOnDestroy(this);
    }
    notifyEvent(EVENT_TYPE_DESTROY);

    // Each broadcast-backed request still waiting is completed with no value, so its subscriber
    // sees onComplete. Its receiver is unregistered, because the inner receiver holds this
    // activity.
    for (BroadcastResultReceiver br : brList) {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(br);
      final ResultTaskInfo taskInfo = taskList.get(br.requestCode);
      if (taskInfo != null) {
        taskList.remove(br.requestCode);
        taskInfo.task.onComplete();
      }
    }
    brList.clear();

    if (SUPPORT_DIALOG_HOLDER && dialogSet != null) {
      // Iterates a copy, so a dismiss listener that calls removeDialog does not change the set
      // being walked.
      Set<Dialog> tempSet = new HashSet<>(dialogSet);
      for (Dialog item : tempSet) {
        item.dismiss();
      }
    }

    // fix InputMethodManager
    InputMethodUtils.fixInputMethodManagerLeak(this);

    // 修复华为手机的内存泄漏
    HuaWeiMemLeakUtil.fixMemLeak(this);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    final BaseApplication app = BaseApplication.getApplication();
    if (app != null) {
      app.notifyActivityOnDetachedFromWindow(this);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    final BaseApplication app = BaseApplication.getApplication();
    if (app != null) {
      app.notifyActivityOnSaveInstanceState(this, outState);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    final BaseApplication app = BaseApplication.getApplication();
    if (app != null) {
      app.notifyActivityOnRestoreInstanceState(this, savedInstanceState);
    }
  }

  /**
   * 替代startActivityForResult重构的方法，使用RxJava
   *
   * @param requestCode 请求码
   * @param intent      意图
   * @return 返回一个Observable，结果返回时发出RxActivityResult
   */
  public Observable<RxActivityResult> startForResult(final int requestCode, final Intent intent) {
    // Zero for both animations means overridePendingTransition is not called.
    return startForResultAnimate(requestCode, intent, 0, 0);
  }

  /**
   * startForResult的扩展方法，可以带有动画参数的入参，参数意义同
   * <p>public void overridePendingTransition (int enterAnim, int exitAnim)<p/>
   *
   * @param requestCode 请求码
   * @param intent      意图
   * @param enterAnim   进入动画资源
   * @param exitAnim    退出动画资源
   * @return 返回一个Observable，结果返回时发出RxActivityResult
   */
  public Observable<RxActivityResult> startForResultAnimate(final int requestCode, final Intent intent,
                                                            final int enterAnim, final int exitAnim) {

    // Nothing launches until subscription. Each subscription starts the activity again and
    // replaces any pending entry with the same requestCode.
    return Observable.create(new ObservableOnSubscribe<RxActivityResult>() {
      @Override
      public void subscribe(ObservableEmitter<RxActivityResult> emitter) throws Exception {
        doStartForResultAction(emitter, requestCode, intent, enterAnim, exitAnim);
      }
    });
  }

  private void doStartForResultAction(ObservableEmitter<RxActivityResult> task,
                                      int requestCode, Intent intent, int enterAnim, int exitAnim) {
    final ResultTaskInfo taskInfo = new ResultTaskInfo();
    taskInfo.task = task;
    // 如果使用了FLAG_ACTIVITY_NEW_TASK会导致startActivityForResult的结果没法返回，所以需要特殊处理
    int flags = intent.getFlags();
    if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
      taskInfo.hasNewTaskFlag = true;
    } else {
      taskInfo.hasNewTaskFlag = false;
    }

    // Stored before launching, so a result can be matched to this emitter.
    taskList.put(requestCode, taskInfo);
    if (taskInfo.hasNewTaskFlag) {
      // 注册一个接收器，用来专门接收这个action的事件
      String action = ACTIVITY_RESULT_ACTION_PREFIX + requestCode;
      // For example, requestCode 7 gives "hm.br.action.prefix.7". The receiver only fires when a
      // local broadcast with this action arrives carrying the result code under
      // ACTIVITY_RESULT_CODE.
      intent.putExtra(KEY_BROADCAST_ACTION, action);
      IntentFilter ift = new IntentFilter(action);
      BroadcastResultReceiver br = new BroadcastResultReceiver(requestCode);
      brList.add(br);
      LocalBroadcastManager.getInstance(this).registerReceiver(br, ift);
    }

    // Launched the same way in both cases; the flag only changes how the result is picked up.
    startActivityForResult(intent, requestCode);
    if (enterAnim != 0 || exitAnim != 0) {
      overridePendingTransition(enterAnim, exitAnim);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    final ResultTaskInfo taskInfo = taskList.get(requestCode);
    // NEW_TASK requests stay in taskList for their broadcast receiver and are not completed here.
    if (taskInfo != null && !taskInfo.hasNewTaskFlag) {
      taskList.remove(requestCode);
      RxActivityResult ret = new RxActivityResult(resultCode, data);
      RxUtils.onNextAndComplete(taskInfo.task, ret);
    }

    // 加入单点通知
    final BaseApplication app = BaseApplication.getApplication();
    if (app != null) {
      app.notifyActivityOnActivityResult(this, requestCode, resultCode, data);
    }
  }


  /**
   * App 单点事件分发，直接发给全App
   *
   * @param event 事件
   */
  public void sendEvent(IEvent event) {
    // Only the application receives the event; onRecvEvent does nothing by default and is meant
    // for subclasses to override.
    final BaseApplication app = BaseApplication.getApplication();
    if (app != null) {
      app.notifyActivityOnEvent(this, event);
    }
  }

  /**
   * @see #sendEvent(IEvent)
   * @param event 事件
   */
  public void onRecvEvent(IEvent event) {

  }

  private Set<Dialog> dialogSet;

  protected void addDialog(Dialog dialog) {
    if (SUPPORT_DIALOG_HOLDER) {
      if (dialogSet == null) {
        dialogSet = new HashSet<>();
      }
      // A null dialog is ignored, but the set is still created.
      if (dialog != null) {
        dialogSet.add(dialog);
      }
    }
  }

  protected void removeDialog(Dialog dialog) {
    if (SUPPORT_DIALOG_HOLDER) {
      if (dialogSet != null && dialog != null) {
        dialogSet.remove(dialog);
      }
    }
  }

  /**
   * 获取当前Activity生命周期状态
   */
  public int getActivityState() {
    return activityState;
  }

  public boolean isActivityVisible() {
    // Only RESUMED counts, so a started but paused activity returns false.
    return (activityState == ActivityState.STATE_RESUMED);
  }

  public static boolean isActivityValid(Activity activity) {
    // isDestroyed exists from API 17 (JELLY_BEAN_MR1), so older versions check only isFinishing.
    return activity != null
            && !activity.isFinishing()
            && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
  }

  /**<<<生命周期事件监听<<<**/

  /**
   * Activity生命周期监听事件
   */
  public static interface IActivityLifeCycleEvent {
    public void onEvent(BaseActivity activity, int eventType);
  }

  //生命周期事件类型
  public static final int EVENT_TYPE_RESUME = 1;
  public static final int EVENT_TYPE_PAUSE = 2;
  public static final int EVENT_TYPE_START = 3;
  public static final int EVENT_TYPE_RESTART = 4;
  public static final int EVENT_TYPE_STOP = 5;
  public static final int EVENT_TYPE_DESTROY = 6;

  /**
   * Built on first registration and maps each event type to its listeners in registration order.
   */
  private SparseArray<List<IActivityLifeCycleEvent>> mEvents = null;

  /**
   * 注册一个生命周期监听器
   *
   * @param type 事件类型
   * @param ev   事件监听器
   */
  public void registerEvent(int type, IActivityLifeCycleEvent ev) {
    if (mEvents == null) {
      mEvents = new SparseArray<>();
    }
    List<IActivityLifeCycleEvent> list = mEvents.get(type);
    if (list == null) {
      list = new ArrayList<>();
      mEvents.put(type, list);
    }
    // Duplicates are not filtered, so a listener added twice for one type is called twice for each
    // event.
    list.add(ev);
  }

  /**
   * 移除对应生命周期对应的监听器
   *
   * @param type 事件类型
   * @param ev   事件
   */
  public void removeEvent(int type, IActivityLifeCycleEvent ev) {
    if (mEvents != null) {
      List<IActivityLifeCycleEvent> list = mEvents.get(type);
      if (list != null) {
        // List.remove drops only the first matching occurrence.
        list.remove(ev);
      }
    }
  }

  /**
   * 注册一个生命周期监听器
   *
   * @param type 事件类型列表
   * @param ev   事件监听器
   */
  public void registerEvent(int[] type, IActivityLifeCycleEvent ev) {
    if (type == null || type.length == 0) {
      return;
    }
    if (mEvents == null) {
      mEvents = new SparseArray<>();
    }

    for (int i : type) {
      List<IActivityLifeCycleEvent> list = mEvents.get(i);
      if (list == null) {
        list = new ArrayList<>();
        mEvents.put(i, list);
      }
      list.add(ev);
    }
  }

  /**
   * 移除对应生命周期对应的监听器
   *
   * @param type 事件类型
   * @param ev   事件
   */
  public void removeEvent(int[] type, IActivityLifeCycleEvent ev) {
    if (type == null || type.length == 0) {
      return;
    }
    if (mEvents != null) {
      for (int i : type) {
        List<IActivityLifeCycleEvent> list = mEvents.get(i);
        if (list == null) {
          break;
        }
        list.remove(ev);
      }
    }
  }

  private List<IActivityLifeCycleEvent> getEventList(int type) {
    return mEvents == null ? null : mEvents.get(type);
  }

  private void notifyEvent(int type) {
    List<IActivityLifeCycleEvent> list = getEventList(type);
    if (!ListUtils.isEmpty(list)) {
      // A copy of the list is iterated, so listeners of the same type may be added or removed from
      // inside onEvent.
      for (IActivityLifeCycleEvent ev : new ArrayList<>(list)) {
        ev.onEvent(this, type);
      }
    }
  }

  /**<<<生命周期事件监听<<<**/

  private class BroadcastResultReceiver extends BroadcastReceiver {
    private int requestCode;

    public BroadcastResultReceiver(int requestCode) {
      this.requestCode = requestCode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      int resultCode = intent.getIntExtra(ACTIVITY_RESULT_CODE, RESULT_FAILED);
      // RESULT_OK is -1, so RESULT_OK, RESULT_CANCELED (0) and user codes pass. A missing extra
      // gives RESULT_FAILED (-1024), which is ignored and leaves the receiver registered until
      // onDestroy.
      if (resultCode >= RESULT_OK) {
        // 得到正确返回了
        final ResultTaskInfo taskInfo = taskList.get(requestCode);
        if (taskInfo != null) {
          taskList.remove(requestCode);
          RxActivityResult ret = new RxActivityResult(resultCode, intent);
          RxUtils.onNextAndComplete(taskInfo.task, ret);
        }
        // Removing itself after an accepted result means later broadcasts with this action no
        // longer reach this activity.
        brList.remove(this);
        LocalBroadcastManager.getInstance(BaseActivity.this).unregisterReceiver(this);
      }
    }
  }
}
