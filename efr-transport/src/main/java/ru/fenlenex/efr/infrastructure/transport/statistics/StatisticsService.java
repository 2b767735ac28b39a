/*
 * Counts received requests, and server-error versus other responses, since the last reset. Updates
 * happen under a read-write lock, and the class hands out consistent snapshots.
 */
package ru.fenlenex.efr.infrastructure.transport.statistics;

import java.time.LocalDateTime;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.springframework.http.HttpStatus;

public class StatisticsService {
    /**
     * Every update takes the write lock, so the counters and the start time never change while
     * getStatistic is reading them.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private long requestsCount;
    private long errorResponses;
    private long successResponses;
    private LocalDateTime statisticFrom = LocalDateTime.now();

    public void requestReceived() {
        lock.writeLock().lock();
        try {
            requestsCount++;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Any status that isn't 5xx counts as a success, so a 404 adds to successResponses. While
     * requests are in flight, requestsCount can be larger than the sum of the two.
     */
    public void requestProcessed(HttpStatus status) {
        lock.writeLock().lock();
        try {
            if (status.is5xxServerError())
                errorResponses++;
            else
                successResponses++;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void reset() {
        lock.writeLock().lock();
        try {
            requestsCount = 0;
            errorResponses = 0;
            successResponses = 0;
            statisticFrom = LocalDateTime.now();
        } finally {
            lock.writeLock().unlock();
        }
    }

    public Statistic getStatistic() {
        lock.readLock().lock();
        try {
            // The read lock makes all five values come from one moment; 'to' is the time of this
            // call.
            return new Statistic(statisticFrom, LocalDateTime.now(), requestsCount, errorResponses, successResponses);
        } finally {
            lock.readLock().unlock();
        }
    }
}
