/*
 * Runs the first step of a suspend block directly on the calling thread, using kotlinx.coroutines
 * internals. startCoroutine sends every outcome, thrown exceptions included, to the probe-wrapped
 * completion. invokeOrCancel and invokeOrSuspend both call invokeInternal, which completes the
 * JobHandle with the block's result and then returns, suspends or throws. They differ only in
 * whether the handle's own timeout is rethrown.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.wrapWithContinuationImpl
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.jvm.internal.probeCoroutineResumed

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.DispatchException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.unboxState

import app.internal.util.JobHandle
import app.internal.util.ThreadContextUtils

/**
 * 协程工具类，提供协程操作的相关辅助方法
 */
object CoroutineHelpers {

    /**
     * 处理调度异常
     * @param y 任务句柄
     * @param exception 调度异常
     * @throws Throwable 重新抛出原始异常
     */
    fun handleDispatchException(y: JobHandle, exception: DispatchException): Nothing {
        // Completes the handle exceptionally with the unwrapped cause before throwing it, so the
        // handle is not left open. The Nothing return type lets invokeInternal use this call as a
        // catch branch.
        y.completeExceptionally(CompletedExceptionally(exception.cause))
        throw exception.cause
    }

    /**
     * 检查异常是否不是当前任务自身的超时异常
     * @param y 任务句柄
     * @param throwable 待检查的异常
     * @return 是否不是自身的超时异常
     */
    fun isNotOwnTimeout(y: JobHandle, throwable: Throwable): Boolean {
        // Compares by identity: only a TimeoutCancellationException whose coroutine is this exact
        // handle returns false, and every other throwable returns true.
        return throwable !is TimeoutCancellationException || throwable.coroutine !== y
    }

    /**
     * 启动一个新的协程
     * @param block 协程执行体
     * @param receiver 接收对象
     * @param completion 完成回调
     */
    fun startCoroutine(
        block: suspend Any?.() -> Any?,
        receiver: Any?,
        completion: Continuation<Any?>
    ) {
        val probeCompletion = probeCoroutineCreated(completion)

        val result = try {
            val completionContext: CoroutineContext = probeCompletion.context
            // The completion context's thread elements are set only for the first step, and the
            // finally restores the previous value even if the block throws.
            val oldValue = ThreadContextUtils.updateThreadContext(completionContext, null)
            try {
                probeCoroutineResumed(probeCompletion)
                // Compiled suspend lambdas extending BaseContinuationImpl are called directly as a
                // two-argument function with the continuation last; other suspend functions are
                // wrapped first.
                if (block is BaseContinuationImpl) {
                    @Suppress("UNCHECKED_CAST")
                    (block as (Any?, Continuation<Any?>) -> Any?).invoke(receiver, probeCompletion)
                } else {
                    block.wrapWithContinuationImpl(receiver, probeCompletion)
                }
            } finally {
                ThreadContextUtils.restoreThreadContext(completionContext, oldValue)
            }
        } catch (originalException: Throwable) {
            // Thrown exceptions never reach the caller: a DispatchException is unwrapped to its
            // cause, and the failure goes to completion.
            val exception = if (originalException is DispatchException) {
                originalException.cause
            } else {
                originalException
            }
            probeCompletion.resumeWith(Result.failure(exception))
            return
        }
        // COROUTINE_SUSPENDED means the block will resume completion itself later; any other value
        // is delivered at once.
        if (result !== COROUTINE_SUSPENDED) {
            probeCompletion.resumeWith(Result.success(result))
        }
    }

    /**
     * 立即执行协程体，完成状态为异常时总是抛出该异常
     * @param y 任务句柄
     * @param receiver 接收对象
     * @param block 协程执行体
     * @return 执行结果
     */
    fun invokeOrCancel(
        y: JobHandle,
        receiver: Any?,
        block: suspend Any?.() -> Any?
    ): Any? {
        return invokeInternal(y, true, receiver, block)
    }

    /**
     * 立即执行协程体，不抛出自身的超时异常
     * @param y 任务句柄
     * @param receiver 接收对象
     * @param block 协程执行体
     * @return 执行结果
     */
    fun invokeOrSuspend(
        y: JobHandle,
        receiver: Any?,
        block: suspend Any?.() -> Any?
    ): Any? {
        return invokeInternal(y, false, receiver, block)
    }

    /**
     * 内部调用实现
     */
    fun invokeInternal(
        y: JobHandle,
        cancelParent: Boolean,
        receiver: Any?,
        block: suspend Any?.() -> Any?
    ): Any? {
        // Runs the first step with y as the continuation. Exceptions other than DispatchException
        // become a CompletedExceptionally state instead of propagating.
        var resultState: Any? = try {
            if (block is BaseContinuationImpl) {
                @Suppress("UNCHECKED_CAST")
                (block as (Any?, Continuation<Any?>) -> Any?).invoke(receiver, y)
            } else {
                block.wrapWithContinuationImpl(receiver, y)
            }
        } catch (e: DispatchException) {
            handleDispatchException(y, e)
        } catch (e: Throwable) {
            CompletedExceptionally(e)
        }
        if (resultState === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED

        val finishedState = y.tryComplete(resultState)
        // While the handle waits for children, the final result arrives later, so the caller sees
        // a suspension.
        if (finishedState === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED

        y.afterCompletion()

        if (finishedState is CompletedExceptionally) {
            // 需要总是抛出或不是自身超时时，抛出完成状态中的异常
            if (cancelParent || isNotOwnTimeout(y, finishedState.cause)) {
                throw finishedState.cause
            }

            // 否则抛出执行体本身的异常
            if (resultState is CompletedExceptionally) {
                throw resultState.cause
            }
        } else {
            resultState = finishedState.unboxState()
        }
        return resultState
    }
}
