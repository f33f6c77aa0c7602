/*
 * Builds an error handler, in the shape that retryWhen takes, that retries with exponentially
 * growing delays. Each error is paired by zip with an attempt number from 1 to maxRetries + 1.
 * Attempts up to maxRetries become a timer that fires after initialInterval times multiplier to
 * the power of the attempt, and the final attempt throws, which wraps the error and ends the
 * retries. With maxRetries 3, initialInterval 1, multiplier 2 and seconds, the first three errors
 * wait 2, 4 and 8 seconds and the fourth ends the stream.
 */
package com.kwai.kanas.services;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.fuseable.ScalarCallable;
import io.reactivex.internal.operators.observable.ObservableFlatMap;
import io.reactivex.internal.operators.observable.ObservableScalarXMap;

import java.util.concurrent.TimeUnit;

/**
 * Retries n times before failing.
 */
public class RetryWithBackoff {
  /**
   * The returned function receives the stream of errors and maps it to the stream of delays built
   * in retryWithDelay.
   */
  public static Function<Observable<? extends Throwable>, Observable<?>> retryWithBackoff(
      final int maxRetries, final long initialInterval,
      final long multiplier, final TimeUnit unit) {
    return new Function<Observable<? extends Throwable>, Observable<?>>() {
      @Override
      public Observable<?> apply(Observable<? extends Throwable> throwableObservable)
          throws Exception {
        return retryWithDelay(maxRetries, initialInterval, multiplier, unit, throwableObservable);
      }
    };
  }

  private static Observable retryWithDelay(
      final int maxRetries, final long initialInterval,
      final long multiplier, final TimeUnit unit,
      Observable<? extends Throwable> errors) {
    // Emits one more number than maxRetries, so the error after the last retry is paired with
    // maxRetries + 1 and rejected by shouldRetry.
    Observable<Integer> retries = Observable.range(1, maxRetries + 1);
    BiFunction<Throwable, Integer, Integer> zipper = new BiFunction<Throwable, Integer, Integer>() {
      @Override
      public Integer apply(Throwable throwable,
                           Integer attempt) throws Exception {
        return shouldRetry(maxRetries, throwable, attempt);
      }
    };
    ObjectHelper.requireNonNull(retries, "other is null");
    // zip emits only when both an error and an attempt number are available, so the n-th error is
    // paired with n.
    Observable<Integer> zipped = Observable.zip(errors, retries, zipper);
    Function<Integer, ObservableSource<?>> mapper = new Function<Integer, ObservableSource<?>>() {
      @Override
      public ObservableSource<?> apply(Integer retryCount) throws Exception {
        return delayFor(initialInterval, multiplier, unit, retryCount);
      }
    };
    int bufferSize = Observable.bufferSize();
    ObjectHelper.requireNonNull(mapper, "mapper is null");
    ObjectHelper.verifyPositive(Integer.MAX_VALUE, "maxConcurrency");
    ObjectHelper.verifyPositive(bufferSize, "bufferSize");
    // A scalar source is mapped directly instead of going through a flat map.
    if (zipped instanceof ScalarCallable) {
      Integer value = ((ScalarCallable<Integer>) zipped).call();
      if (value == null) {
        return Observable.empty();
      }
      return ObservableScalarXMap.scalarXMap(value, mapper);
    }
    // Flattens each delay timer with unbounded concurrency and the default buffer size, as
    // Observable.flatMap would.
    return new ObservableFlatMap<>(zipped, mapper, false, Integer.MAX_VALUE, bufferSize);
  }

  private static ObservableSource delayFor(long initialInterval,
                                              long multiplier,
                                              TimeUnit unit,
                                              Integer retryCount) {
    // Math.pow works in double and its result is cast back to long; for example, attempt 1 with
    // interval 500 and multiplier 3 gives 1500.
    long delay = initialInterval * (long) Math.pow(multiplier, retryCount);
    return Observable.timer(delay, unit);
  }

  private static Integer shouldRetry(int maxRetries,
                                     Throwable throwable,
                                     Integer attempt) throws Exception {
    if (attempt > maxRetries) {
      // The original error becomes the cause of a new Exception, which ends the zipped stream with
      // an error.
      throw new Exception(throwable);
    } else {
      return attempt;
    }
  }
}
