package ru.fenlenex.efr.infrastructure.logging.services;

import ru.fenlenex.efr.infrastructure.logging.api.model.ExchangeLogEntry;
import ru.fenlenex.efr.infrastructure.logging.api.services.ExchangeLogService;

/**
 * Расширение {@link ExchangeLogService} метод проверки необходимости логгирования
 */
public interface ExchangeLogExtendService extends ExchangeLogService {

    /**
     * Требуется ли логгирование обмена
     */
    boolean needLog(ExchangeLogEntry exchangeLogEntry);
}
