/*
 * Wraps a ConsumerLogInfoProvider with per-thread overrides. After set, the getters on that thread
 * return the values from a Data instead of calling the wrapped provider, and clear returns the
 * thread to the wrapped provider. getCached takes a fixed snapshot of the thread's override
 * values, which LogContext stores so that a later restore can be undone.
 */
package ru.fenlenex.efr.infrastructure.logging.configuration.context;

import java.util.function.Supplier;

import ru.fenlenex.efr.infrastructure.logging.spi.services.ConsumerLogInfoProvider;

/**
 * Кэш информации об учетной записи пользователя.
 * <p>
 *
 */
class CachedConsumerLogInfoProvider implements ConsumerLogInfoProvider {
    private final ConsumerLogInfoProvider originalProvider;
    private final ThreadLocal<String> id = new ThreadLocal<>();
    private final ThreadLocal<String> firstName = new ThreadLocal<>();
    private final ThreadLocal<String> middleName = new ThreadLocal<>();
    private final ThreadLocal<String> lastName = new ThreadLocal<>();
    /**
     * Starts false on each thread, so until set is called every getter delegates to the wrapped
     * provider.
     */
    private final ThreadLocal<Boolean> useCache = ThreadLocal.withInitial(() -> false);

    CachedConsumerLogInfoProvider(ConsumerLogInfoProvider originalProvider) {
        this.originalProvider = originalProvider;
    }

    /**
     * Removing useCache puts it back to its initial false, so the getters delegate again.
     */
    void clear() {
        id.remove();
        firstName.remove();
        middleName.remove();
        lastName.remove();
        useCache.remove();
    }

    @Override
    public String getId() {
        return resolve(id, originalProvider::getId);
    }

    @Override
    public String getFirstName() {
        return resolve(firstName, originalProvider::getFirstName);
    }

    @Override
    public String getMiddleName() {
        return resolve(middleName, originalProvider::getMiddleName);
    }

    @Override
    public String getLastName() {
        return resolve(lastName, originalProvider::getLastName);
    }

    /**
     * Chooses by the flag alone and never mixes the two sources, so a null override is returned as
     * null rather than falling through to the wrapped provider.
     */
    private <T> T resolve(ThreadLocal<T> cached, Supplier<T> original) {
        if (useCache.get()) {
            return cached.get();
        } else {
            return original.get();
        }
    }

    void set(Data data) {
        id.set(data.getConsumerId());
        firstName.set(data.getConsumerFirstName());
        middleName.set(data.getConsumerMiddleName());
        lastName.set(data.getConsumerLastName());
        // From here on, this thread's getters stop calling the wrapped provider until clear.
        useCache.set(true);
    }

    /**
     * Reads the thread values directly, whatever useCache holds, so on a thread where set was
     * never called the snapshot holds nulls. The values are read once here, so later set or clear
     * calls do not change the returned provider.
     */
    ConsumerLogInfoProvider getCached() {
        String cachedId = id.get();
        String cachedFirstName = firstName.get();
        String cachedMiddleName = middleName.get();
        String cachedLastName = lastName.get();

        return new ConsumerLogInfoProvider() {
            @Override
            public String getId() {
                return cachedId;
            }

            @Override
            public String getFirstName() {
                return cachedFirstName;
            }

            @Override
            public String getMiddleName() {
                return cachedMiddleName;
            }

            @Override
            public String getLastName() {
                return cachedLastName;
            }
        };
    }
}
