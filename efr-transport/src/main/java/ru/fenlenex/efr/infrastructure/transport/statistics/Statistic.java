/*
 * An immutable snapshot of request counters for the period from 'from' to 'to'.
 */
package ru.fenlenex.efr.infrastructure.transport.statistics;

import java.time.LocalDateTime;

public class Statistic {
    private final LocalDateTime from;
    private final LocalDateTime to;
    private final long requestsCount;
    private final long errorResponses;
    private final long successResponses;

    /**
     * The constructor is package-private, so only classes in this package, such as
     * StatisticsService, create snapshots. Values are stored as given, with no check that errors
     * plus successes equal the request count.
     */
    Statistic(LocalDateTime from, LocalDateTime to, long requestsCount, long errorResponses, long successResponses){
        this.from = from;
        this.to = to;
        this.requestsCount = requestsCount;
        this.errorResponses = errorResponses;
        this.successResponses = successResponses;
    }

    public LocalDateTime getFrom() {
        return from;
    }

    public LocalDateTime getTo() {
        return to;
    }

    public long getRequestsCount() {
        return requestsCount;
    }

    public long getErrorResponses() {
        return errorResponses;
    }

    public long getSuccessResponses() {
        return successResponses;
    }
}
