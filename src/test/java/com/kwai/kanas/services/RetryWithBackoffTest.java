package com.kwai.kanas.services;

import static org.junit.Assert.assertEquals;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RetryWithBackoffTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void retriesWithDoublingDelaysThenFailsWithTheLastError() {
        TestScheduler scheduler = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        AtomicInteger subscriptions = new AtomicInteger();
        IOException failure = new IOException("server down");

        TestObserver<Object> observer = Observable.error(failure)
                .doOnSubscribe(d -> subscriptions.incrementAndGet())
                .retryWhen(RetryWithBackoff.retryWithBackoff(3, 1, 2, TimeUnit.SECONDS))
                .test();

        assertEquals(1, subscriptions.get());
        scheduler.advanceTimeBy(1999, TimeUnit.MILLISECONDS);
        assertEquals(1, subscriptions.get());
        scheduler.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        assertEquals(2, subscriptions.get());
        scheduler.advanceTimeBy(4, TimeUnit.SECONDS);
        assertEquals(3, subscriptions.get());
        observer.assertNoErrors();
        scheduler.advanceTimeBy(8, TimeUnit.SECONDS);
        assertEquals(4, subscriptions.get());

        observer.assertError(e -> e.getCause() == failure);
    }

    @Test
    public void stopsRetryingOnceASubscriptionSucceeds() {
        TestScheduler scheduler = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        AtomicInteger attempts = new AtomicInteger();

        TestObserver<Integer> observer = Observable.fromCallable(() -> {
            if (attempts.incrementAndGet() < 2) {
                throw new IOException("first attempt fails");
            }
            return 42;
        }).retryWhen(RetryWithBackoff.retryWithBackoff(3, 1, 2, TimeUnit.SECONDS)).test();

        scheduler.advanceTimeBy(2, TimeUnit.SECONDS);
        observer.assertValue(42);
        assertEquals(2, attempts.get());
    }
}
