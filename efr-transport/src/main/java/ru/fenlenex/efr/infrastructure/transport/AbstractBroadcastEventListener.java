package ru.fenlenex.efr.infrastructure.transport;

/**
 * Абстрактный обработчик широковещательных событий.
 *
 * @param <PayloadType> тип сообщения широковещательных событий
 */
public abstract class AbstractBroadcastEventListener<PayloadType> {

    /** Имя события */
    private final String supportedEventName;

    /**
     * Конструктор.
     *
     * @param supportedEventName имя обрабатываемого события
     */
    protected AbstractBroadcastEventListener(String supportedEventName) {
        // The name is fixed at construction, and getSupportedEventName is final, so a subclass
        // cannot change which event name it reports after creation.
        this.supportedEventName = supportedEventName;
    }

    /**
     * Возвращает имя обрабатываемого события.
     *
     * @return имя события
     */
    public final String getSupportedEventName() {
        return supportedEventName;
    }

    /**
     * Обрабатывает широковещательное событие.
     *
     * @param payload тело сообщения о событии
     */
    public abstract void onBroadcastEvent(PayloadType payload);
}
