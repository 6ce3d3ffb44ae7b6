/*
 * Gathers stateless static one-line helpers. The overloaded m methods that take an RxJava stage
 * observer or subscriber each return that object's isDone() result. The remaining helpers build
 * java.nio.file exceptions straight from the strings given. With no shared state, calls may come
 * in any order.
 */
package io.sentry;

import io.reactivex.rxjava3.internal.jdk8.FlowableFirstStageSubscriber;
import io.reactivex.rxjava3.internal.jdk8.FlowableLastStageSubscriber;
import io.reactivex.rxjava3.internal.jdk8.FlowableSingleStageSubscriber;
import io.reactivex.rxjava3.internal.jdk8.ObservableFirstStageObserver;
import io.reactivex.rxjava3.internal.jdk8.ObservableLastStageObserver;
import io.reactivex.rxjava3.internal.jdk8.ObservableSingleStageObserver;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.NoSuchFileException;

public final /* synthetic */ class SentryInstantDate$$ExternalSyntheticApiModelOutline0 {
    /**
     * Has an empty body, so calling it has no effect, like m$1 and m$2 below.
     */
    public static /* synthetic */ void m() {
    }

    /**
     * The overload is picked by the argument's static type, and each forwards to isDone on the
     * given stage, so a null argument throws NullPointerException.
     */
    public static /* synthetic */ boolean m(ObservableSingleStageObserver observableSingleStageObserver) {
        return observableSingleStageObserver.isDone();
    }

    public static /* synthetic */ boolean m(ObservableLastStageObserver observableLastStageObserver) {
        return observableLastStageObserver.isDone();
    }

    public static /* synthetic */ boolean m(ObservableFirstStageObserver observableFirstStageObserver) {
        return observableFirstStageObserver.isDone();
    }

    public static /* synthetic */ boolean m(FlowableSingleStageSubscriber flowableSingleStageSubscriber) {
        return flowableSingleStageSubscriber.isDone();
    }

    public static /* synthetic */ boolean m(FlowableLastStageSubscriber flowableLastStageSubscriber) {
        return flowableLastStageSubscriber.isDone();
    }

    public static /* synthetic */ boolean m(FlowableFirstStageSubscriber flowableFirstStageSubscriber) {
        return flowableFirstStageSubscriber.isDone();
    }

    public static /* synthetic */ void m$1() {
    }

    public static /* synthetic */ void m$2() {
    }

    /**
     * Arguments reach the constructor in order as file path, other file and reason text, and none
     * are checked here.
     */
    public static /* synthetic */ NoSuchFileException newNoSuchFileException(String file, String other, String reason) {
        return new NoSuchFileException(file, other, reason);
    }

    public static /* synthetic */ FileSystemLoopException newFileSystemLoopException(String file) {
        return new FileSystemLoopException(file);
    }

    /**
     * Builds a plain FileSystemException, while the one-argument overload below leaves the other
     * file and reason null.
     */
    public static /* synthetic */ FileSystemException m(String file, String other, String reason) {
        return new FileSystemException(file, other, reason);
    }

    public static /* synthetic */ FileSystemException m(String file) {
        return new FileSystemException(file);
    }
}
