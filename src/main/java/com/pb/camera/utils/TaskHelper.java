/*
 * Runs background work on static thread pools and hands each Task's outcome to its callback
 * through one shared Handler. exec wraps the Task in a HardReference and picks a pool from the
 * ConcurrencyType. It runs execute() after backgroundDelay, stores any exception in mError and
 * posts a MSG_TYPE_CALLBACK message carrying that reference, delayed by uiDelay. The handler
 * unwraps it and calls callback(mError) unless the task was cancelled; a UITask skips the pool and
 * is posted directly. cancel sets the flag, cancels the Future and removes queued messages for the
 * same reference, and shutdown stops the five scheduled pools.
 */
package com.pb.camera.utils;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步任务（任务中不能更新 UI）
 */
public final class TaskHelper {

    private static final String TAG = "TaskHelper";

    // for message's what
    private static final int MSG_TYPE_CALLBACK = 1;
    // pool size for normal task (concurrent)
    private static final int THREAD_POOL_THREADS_COUNT = 5;
    // image loader 线程数
    private static final int THREAD_POOL_THREADS_COUNT_IMAGE_LOADER_PHOTO = 2;
    private static final int THREAD_POOL_THREADS_COUNT_IMAGE_LOADER_OTHER = 2;
    // image loader 缓存池大小
    private static final int THREAD_POOL_MAX_CACHE_POOL_SIZE_PHOTO = 24;
    private static final int THREAD_POOL_MAX_CACHE_POOL_SIZE_OTHER = 48;

    /**
     * Only controls whether caught task and callback exceptions are also printed to stderr;
     * nothing in this class sets it to true.
     */
    private static boolean mIsDebugVersion = false;

    // for UI callback
    private static Handler mHandler = new Handler() {

        // Runs on the Looper of the thread that first initialises TaskHelper, because the Handler
        // uses the no-argument constructor; every Task callback, including UITask ones, arrives
        // here.
        public void handleMessage(Message msg) {
            // Only MSG_TYPE_CALLBACK messages carry a HardReference to a Task; any other message
            // goes to the default handling.
            if (msg.what != MSG_TYPE_CALLBACK) {
                super.handleMessage(msg);
                return;
            }
            @SuppressWarnings("unchecked")
            HardReference<Task> aTask = (HardReference<Task>) msg.obj;
            Task task = aTask.get();
            aTask.clear();
            // A task cancelled after execute() finished but before this message ran gets no
            // callback at all.
            if (task.isCancelled()) return;
            // Exceptions thrown by callback are logged and swallowed, so they never propagate out
            // of the Looper.
            try {
                task.callback(task.mError);
            } catch (Exception e) {
                Logger.w(TAG, e.toString(), e);
                if (mIsDebugVersion) e.printStackTrace();
            }
            // update seq no
            Executor executor = task.mSingleThread ? mExecutor1 : mExecutorN;

            // This is debug accounting only, and Executor.mDebug is false with nothing here
            // changing it. PLOADER and OLOADER tasks would be counted against mExecutorN, because
            // only mSingleThread is consulted.
            if (Executor.mDebug) {
                executor.afterExecute(task.mSeqNo, task.mError);
            }
        }

    };

    // pool for normal task (serial)
    private static Executor mExecutor1 = new Executor(1);
    // pool for normal task (concurrent)
    private static Executor mExecutorN = new Executor(THREAD_POOL_THREADS_COUNT);
    // 负责 UI
    private static ExecutorService mExecutorZForUI = Executors.newCachedThreadPool();
    // 负责 SDK
    private static ExecutorService mExecutorZForSDK = Executors.newCachedThreadPool();
    /**
     * Unbounded cached pool used only by execScheduler; like the two Z pools, shutdown does not
     * stop it.
     */
    private static ExecutorService mScheduler = Executors.newCachedThreadPool();
    /**
     * Image-loader pools have two threads each, and their queues are trimmed once they hold more
     * than 24 (photo) or 48 (other) pending tasks; mExecutorT has one thread.
     */
    private static FixedCountExecutor mExecutorP = new FixedCountExecutor(
        THREAD_POOL_THREADS_COUNT_IMAGE_LOADER_PHOTO, THREAD_POOL_MAX_CACHE_POOL_SIZE_PHOTO);
    private static FixedCountExecutor mExecutorO = new FixedCountExecutor(
        THREAD_POOL_THREADS_COUNT_IMAGE_LOADER_OTHER, THREAD_POOL_MAX_CACHE_POOL_SIZE_OTHER);
    private static FixedCountExecutor mExecutorT = new FixedCountExecutor(
        1, THREAD_POOL_MAX_CACHE_POOL_SIZE_OTHER);

    private TaskHelper() { /* cannot be instantiated */
    }

    /**
     * task type for normal tasks in background
     */
    public enum ConcurrencyType {
        /**
         * 串行执行
         */
        SINGLE,
        /**
         * 可并发执行
         */
        MULTIPLE,
        /**
         * 图片加载，photo
         */
        PLOADER,
        OLOADER
    }

    /**
     * Scheduled pool whose beforeExecute and afterExecute take a sequence number, so they are
     * overloads rather than the ThreadPoolExecutor hooks. The task runnable and the handler call
     * them by hand, and they only log when mDebug is set.
     */
    private static class Executor extends ScheduledThreadPoolExecutor {

        private static boolean mDebug = false;
        /**
         * Maps a task's mSeqNo to its debug tag; it is created only if mDebug is true when the
         * class initialises, which the Assert in both hooks relies on.
         */
        private static SparseArray<String> mRunnables = null;

        static {
            if (mDebug) {
                mRunnables = new SparseArray<String>();
            }
        }

        public Executor(int poolSize) {
            super(poolSize);
        }

        /**
         * The delay is in milliseconds; the tag is recorded only for debug logging and does not
         * affect scheduling.
         */
        public Future<?> schedule(Runnable r, long delay, int seqNo, String tag) {
            if (mDebug && tag != null) {
                mRunnables.put(seqNo, tag);
            }

            return super.schedule(r, delay, TimeUnit.MILLISECONDS);
        }

        protected void beforeExecute(int seqNo) {
            if (mDebug) {
                Assert.notNull(mRunnables);
                String tag = mRunnables.get(seqNo);
                Logger.v(TAG, "before execute: " + tag);
            }
        }

        /**
         * Called from the handler after the UI callback, so it logs the end of the whole round
         * trip and then forgets the tag for seqNo.
         */
        protected void afterExecute(int seqNo, Throwable t) {
            if (mDebug) {
                Assert.notNull(mRunnables);

                String tag = mRunnables.get(seqNo);
                Logger.v(TAG, "before execute: " + tag);
                if (t != null) {
                    Logger.w(TAG, "after execute: " + tag + ", e = " + t.toString());
                } else {
                    Logger.v(TAG, "after execute: " + tag);
                }

                mRunnables.delete(seqNo);
            }
        }

    }

    /**
     * 缓存池固定大小的Executor，队列超出上限时丢弃队首任务
     */
    private static class FixedCountExecutor extends Executor {

        private int mMaxCachePoolSize = 100;

        public FixedCountExecutor(int poolSize, int pizeSize) {
            super(poolSize);
            mMaxCachePoolSize = pizeSize;
        }

        public void setMaxCacheSize(int size) {
            this.mMaxCachePoolSize = size;
        }

        /**
         * Pending tasks are discarded without running, so their callbacks never fire; a task
         * already running is not affected.
         */
        public void clearTaskQueue() {
            getQueue().clear();
        }

        @Override
        public Future<?> schedule(Runnable r, long delay, int seqNo, String tag) {
            // Once more than mMaxCachePoolSize tasks wait, one is removed before the new one is
            // added, so the queue peaks at cap plus one. With the photo cap of 24, a submit at 25
            // queued drops one and leaves 25. take() removes the earliest-due head and waits while
            // that head's delay has not elapsed; a dropped Task never runs and never gets a
            // callback.
            if (getQueue().size() > mMaxCachePoolSize) {
                try {
                    getQueue().take();
                } catch (InterruptedException e) {
                    Logger.w(TAG, e.toString());
                }
            }
            return super.schedule(r, delay, seqNo, tag);
        }

    }

    /*
     * methods
     */

    /**
     * shutdown all pools immediately and drop pending callbacks
     */
    public static void shutdown() {
        // shutdownNow interrupts running workers and discards queued tasks, after which exec to
        // these pools is rejected and returns null. The cached pools used by execZForUI,
        // execZForSDK and execScheduler keep running.
        mExecutor1.shutdownNow();
        mExecutorN.shutdownNow();
        mExecutorP.shutdownNow();
        mExecutorO.shutdownNow();
        mExecutorT.shutdownNow();
        // A null token removes every pending callback message, so no Task callback fires after
        // shutdown.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * execute a Task in thread pool
     *
     * @return Task if submit success, null if fail
     */
    public static Task exec(Task task) {
        // Defaults: concurrent pool, no delays, no debug tag.
        return exec(ConcurrencyType.MULTIPLE, task, 0, 0, null/*-- doesn't matter --*/);
    }

    public static Task exec(ConcurrencyType ct, Task task) {
        return exec(ct, task, 0, 0, null/*-- doesn't matter --*/);
    }

    public static Task exec(ConcurrencyType ct, Task task, String tag) {
        return exec(ct, task, 0, 0, tag);
    }

    public static Task exec(Task task, String tag) {
        return exec(ConcurrencyType.MULTIPLE, task, 0, 0, tag);
    }

    /**
     * execute a Task in back thread pool after backgroundDelay, and set error to mError.
     * after backgroundDelay finished, post result message to UI thread, and wait uiDelay then execute
     * callback. that's means callback will be executed in backgroundDelay + uiDelay later.
     * <p/>
     * you usually use this method for doing work in back thread, and update UI in UI thread.
     *
     * @return Task if submit success, null if fail
     */
    public static Task exec(Task task, long backgroundDelay) {
        return exec(ConcurrencyType.MULTIPLE, task, backgroundDelay, 0, null);
    }

    public static Task exec(ConcurrencyType ct, Task task, long backgroundDelay) {
        return exec(ct, task, backgroundDelay, 0, null);
    }

    public static Task exec(Task task, long backgroundDelay, String tag) {
        return exec(ConcurrencyType.MULTIPLE, task, backgroundDelay, 0, tag);
    }

    public static Task exec(ConcurrencyType ct, Task task, long backgroundDelay, String tag) {
        return exec(ct, task, backgroundDelay, 0, tag);
    }

    public static Task exec(Task task, long backgroundDelay, long uiDelay) {
        return exec(ConcurrencyType.MULTIPLE, task, backgroundDelay, uiDelay, null);
    }

    public static Task exec(ConcurrencyType ct, Task task, long backgroundDelay, long uiDelay) {
        return exec(ct, task, backgroundDelay, uiDelay, null);
    }

    public static Task exec(ConcurrencyType ct, Task task, long backgroundDelay, final long uiDelay, String tag /* for debug */) {
        // Precondition: a non-null task and non-negative delays. Returns the same task, or null
        // when the chosen pool rejects it.
        Assert.notNull(task);
        Assert.isTrue(backgroundDelay >= 0 && uiDelay >= 0);

        final HardReference<Task> aTask = new HardReference<Task>(task);
        // The Task keeps this reference so cancel can remove exactly the messages posted with it,
        // since the handler matches the message object by identity.
        task.mRef = aTask;

        // Only SINGLE is recorded here; PLOADER and OLOADER are chosen below but leave
        // mSingleThread false.
        task.mSingleThread = (ct == ConcurrencyType.SINGLE);

        // A UITask has no background work, so its callback is posted straight to the handler after
        // backgroundDelay + uiDelay; 300 + 200 gives a callback 500 ms later. A task already
        // cancelled is returned without posting.
        if (task instanceof UITask) {
            if (task.isCancelled()) return task;
            // for UI callback
            // just transmit to UI thread
            Message msg = mHandler.obtainMessage(MSG_TYPE_CALLBACK, aTask);
            mHandler.sendMessageDelayed(msg, backgroundDelay + uiDelay);
        } else { // other tasks
            try {
                // SINGLE goes to the one-thread pool so such tasks run one at a time, PLOADER and
                // OLOADER go to the bounded loader pools, and MULTIPLE goes to the five-thread
                // pool.
                Executor executor = task.mSingleThread ? mExecutor1 : (ct == ConcurrencyType.PLOADER ? mExecutorP
                        : (ct == ConcurrencyType.OLOADER ? mExecutorO : mExecutorN));

                final Executor executor1 = executor;
                task.mFuture = executor.schedule(new Runnable() {
                    public void run() {
                        // The task is read through aTask because the task parameter is reassigned
                        // on rejection and so cannot be captured by this runnable.
                        Task task = aTask.get();

                        if (executor1.mDebug) {
                            executor1.beforeExecute(task.mSeqNo);
                        }

                        // background works
                        if (task.isCancelled()) return;
                        // Cancellation is checked both before and after execute(), so a cancel
                        // that lands while execute() is running suppresses the callback message.
                        try {
                            task.execute();
                        } catch (Exception e) {
                            // The exception becomes the callback argument, so callback(null) means
                            // success.
                            task.mError = e;
                            Logger.w(TAG, e.toString(), e);
                            if (mIsDebugVersion) e.printStackTrace();
                        }
                        if (task.isCancelled()) return;
                        // transmit to UI thread
                        Message msg = mHandler.obtainMessage(MSG_TYPE_CALLBACK, aTask);
                        // uiDelay is applied here on the handler, once the background work is
                        // done.
                        mHandler.sendMessageDelayed(msg, uiDelay);
                    }
                }, backgroundDelay, task.mSeqNo, tag);
            } catch (RejectedExecutionException e) {
                Logger.w(TAG, e.toString());
                // Rejection, for example after shutdown, is reported by returning null rather than
                // by throwing.
                task = null;
            }
        }

        return task;
    }

    /**
     * deliver a runnable in thread pool
     *
     * @return task result, MAYBE NULL
     */
    public static Future<?> exec(Runnable runnable) {
        return exec(runnable, 0);
    }

    /**
     * deliver a runnable in thread pool
     *
     * @return task result, MAYBE NULL
     */
    public static Future<?> exec(Runnable runnable, long delay) {
        Assert.notNull(runnable);

        Future<?> future = null;
        try {
            // Plain runnables share the concurrent pool with seq no 0, get no UI callback, and
            // yield null if rejected.
            future = mExecutorN.schedule(runnable, delay, 0, null);
        } catch (RejectedExecutionException e) {
            Logger.w(TAG, e.toString());
        }

        return future;
    }

    public static void execZForUI(RunnableWithName runnable) {
        Assert.notNull(runnable);
        try {
            // The wrapped runnable renames the worker thread before execute(); a rejection is only
            // logged and nothing is returned.
            mExecutorZForUI.submit(runnable.getRunnable());
        } catch (RejectedExecutionException e) {
            Logger.w(TAG, e.toString());
        }
    }

    public static void execZForSDK(RunnableWithName runnable) {
        Assert.notNull(runnable);
        try {
            mExecutorZForSDK.submit(runnable.getRunnable());
        } catch (RejectedExecutionException e) {
            Logger.w(TAG, e.toString());
        }
    }

    public static Task execZForSDK(Task task) {
        return execZForSDK(task, 0);
    }

    /**
     * Returns the task, or null if the pool rejects it. No Future is stored, so cancel cannot
     * interrupt this run; it only sets the flag and removes a posted message.
     */
    public static Task execZForSDK(Task task, final long delay) {
        Assert.notNull(task);

        try {
            final HardReference<Task> aTask = new HardReference<Task>(task);
            task.mRef = aTask;
            mExecutorZForSDK.submit(new Runnable() {
                @Override
                public void run() {
                    // The delay is a sleep on the worker thread, so it holds a pool thread for its
                    // whole length; an interrupt ends it early and the task still runs.
                    if (delay > 0) {
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e1) {
                        }
                    }
                    Task task = aTask.get();
                    if (task.isCancelled()) return;
                    try {
                        task.execute();
                    } catch (Exception e) {
                        task.mError = e;
                        Logger.w(TAG, e.toString(), e);
                        if (mIsDebugVersion) e.printStackTrace();
                    }
                    if (task.isCancelled()) return;
                    Message msg = mHandler.obtainMessage(MSG_TYPE_CALLBACK, aTask);
                    // Posted with no UI delay, unlike the scheduled path.
                    mHandler.sendMessage(msg);
                }
            });
        } catch (RejectedExecutionException e) {
            Logger.w(TAG, e.toString());
            task = null;
        }

        return task;
    }

    public static void execScheduler(RunnableWithName runnable) {
        Assert.notNull(runnable);
        try {
            mScheduler.submit(runnable.getRunnable());
        } catch (RejectedExecutionException e) {
            Logger.w(TAG, e.toString());
        }
    }


    /**
     * State shared between exec, the pool thread and the handler. exec sets mFuture and mRef, the
     * pool thread sets mError, cancel sets mCancelled, and mSingleThread picks the executor for
     * debug accounting.
     */
    public abstract static class Task {

        protected boolean mSingleThread = false;
        protected Future<?> mFuture = null;
        protected boolean mCancelled = false;
        protected Exception mError = null;
        private HardReference<Task> mRef = null;
        private static AtomicInteger mNextSeqNo = new AtomicInteger(0);
        /**
         * Stays 0 unless debug mode numbers tasks from 1 upward in the constructor.
         */
        private int mSeqNo;

        public Task() {
            if (Executor.mDebug) {
                this.mSeqNo = mNextSeqNo.incrementAndGet();
            }
        }

        /**
         * true if mCancelled by user
         */
        public final boolean isCancelled() {
            return mCancelled;
        }

        /**
         * cancel a task and all callback if the task not start.
         *
         * @param mayInterruptIfRunning mayInterruptIfRunning
         */
        public final void cancel(boolean mayInterruptIfRunning) {
            // The flag is set first so a run or handler message already under way sees it.
            // Cancelling mFuture stops a run not yet started, and removeMessages drops a callback
            // already queued for this task's reference.
            mCancelled = true;
            try {
                if (null != mFuture) {
                    mFuture.cancel(mayInterruptIfRunning);
                }
            } catch (Exception e) {
                Logger.w(TAG, e.toString());
            }
            if (mRef != null) mHandler.removeMessages(MSG_TYPE_CALLBACK, mRef);
        }

        /**
         * executed in background thread
         */
        public abstract void execute() throws Exception;

        /**
         * executed after executed done(no matter success or error) in UI thread
         *
         * @param e if null then success
         */
        public abstract void callback(Exception e);

    }

    /**
     * Callback-only task: exec posts it straight to the handler without touching a pool, so exec
     * never calls this no-op execute.
     */
    public abstract static class UITask extends Task {

        @Override
        public void execute() {
            // do nothing
        }

    }

    public abstract static class RunnableWithName {

        private String mName;
        private Runnable mRunnable;

        public RunnableWithName(String name) {
            mName = name;
            // The name is applied on the pool thread at each run and stays on that reused thread
            // after execute returns.
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mName != null) Thread.currentThread().setName(mName);
                    execute();
                }
            };
        }

        public Runnable getRunnable() {
            return mRunnable;
        }

        public abstract void execute();
    }

}
