/*
 * Helpers that pick the thread a Runnable runs on: the main thread through a Handler cached at
 * class load, the calling thread's own looper, a new background thread, or a proxy that forwards
 * void interface calls to the main thread. The static block captures the main looper's thread and
 * Handler once, and isOnMainThread compares the current thread against that thread.
 */
package com.base.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class ThreadUtil {
  private static Thread mainThread;
  private static Handler mainHandler;

  static {
    Looper mainLooper = Looper.getMainLooper();
    mainThread = mainLooper.getThread();
    mainHandler = new Handler(mainLooper);
  }

  /**
   * 当前线程是否为主线程
   */
  public static boolean isOnMainThread() {
    return mainThread == Thread.currentThread();
  }

  /**
   * 在调用这个函数所在的线程中执行, 如果这个线程是主线程，则在UI线程中调用
   */
  public static void run( Runnable r ) {
    // The calling thread needs a Looper, since myLooper() returns null otherwise; the task is
    // queued on that thread and never runs inline.
    Handler h = new Handler(Looper.myLooper());
    h.post(r);
  }

  /**
   * 在调用这个函数所在的线程中执行, 如果这个线程是主线程，则在UI线程中调用
   */
  public static void run( Runnable r, long delayed) {
    Handler h = new Handler(Looper.myLooper());
    h.postDelayed(r, delayed);
  }

  /**
   * 在调用这个函数所在的线程中执行
   */
  public static void run( Handler h, Runnable r) {
    h.post(r);
  }

  /**
   * 在调用这个函数所在的线程中执行
   */
  public static void run( Handler h,  Runnable r, long delayed) {
    h.postDelayed(r, delayed);
  }

  /**
   * 在主线程执行一个任务，如果当前已在主线程上，则立即执行
   */
  public static void runOnMainThread(Runnable r) {
    // On the main thread the task runs before this method returns; on any other thread it is only
    // queued.
    if (isOnMainThread()) {
      r.run();
    }
    else {
      mainHandler.post(r);
    }
  }

  /**
   * 延时运行一个任务在主线程上，永远异步执行
   */
  public static void runOnMainThread(Runnable r, long delayed) {
    mainHandler.postDelayed(r, delayed);
  }

  /**
   * 在后台新起一个线程，执行一个Runnable
   */
  public static void runInBackground(Runnable r) {
    Thread thread = new Thread(r);
    thread.start();
  }

  /**
   * 在后台执行runnable，完成后执行finish
   * @param runnable
   * @param finish
   * @param runOnMainThread finish 是否在主线程中执行
   */
  public static void runInBackground(final Runnable runnable, final Runnable finish, final boolean runOnMainThread) {
    // finish runs only after runnable returns normally; if runnable throws, the thread ends and
    // finish is skipped.
    Thread thread = new Thread(new Runnable() {
      public void run() {
        runnable.run();

        if (runOnMainThread) {
          runOnMainThread(finish);
        }
        else {
          finish.run();
        }
      }
    });
    thread.start();
  }

  /**
   * 从主线程中移除一个任务
   */
  public static void removeCallbackOnMain(Runnable runnable) {
    mainHandler.removeCallbacks(runnable);
  }

  /**
   * 包装外面在后台线程中实现的接口，接口方法都是主线程同名接口的方法，
   * 调用这些方法时返回值将被忽略
   * @param <T> 实现该接口的对象，被包装成在主线程中执行的callback
   */
  public static<T> T createMainThreadCallback(Class<T> interfaceClass, final T instance) {
    // With a null interface or instance, the instance comes back unwrapped and its calls run on
    // the caller's thread.
    if (interfaceClass == null) {
      LogUtil.d("createMainThreadCallback Fail, interfaceClass should not be null");
      return instance;
    }
    if (instance == null) {
      LogUtil.d("createMainThreadCallback Fail, interfaceClass should not be null");
      return instance;
    }

    return (T)Proxy.newProxyInstance(interfaceClass.getClassLoader(),
        new Class<?>[]{interfaceClass}, new InvocationHandler() {
      @Override
      public Object invoke(Object proxy, final Method method, final Object[] args) throws IllegalAccessException, InvocationTargetException {
        Object result = null;

        Class<?> returnType = method.getReturnType();
        // Void methods go to the main thread and the proxy returns null at once; exceptions from
        // the target are printed, not rethrown.
        if (returnType.equals(void.class)) {
          runOnMainThread(new Runnable() {
            @Override
            public void run() {
              method.setAccessible(true);
              try {
                method.invoke(instance, args);
              } catch (IllegalAccessException e) {
                e.printStackTrace();
              } catch (InvocationTargetException e) {
                e.printStackTrace();
              }
            }
          });
        } else {
          // Non-void methods run synchronously on the calling thread so that a real result can be
          // returned.
          LogUtil.e("createMainThreadCallback Error, the returntype of " + method.getName() + " should be void");
          result = method.invoke(instance, args);
        }

        return result;
      }
    });
  }

}
