/*
 * Holds the fixed identifiers of three services and their business processes, and builds lookup
 * tables of Russian display labels from them. Keys join service, process and task ids with
 * DELIMITER, so a task key such as "clients-data-service.ClientCreateProcess.ClientCreateTask"
 * starts with its process key "clients-data-service.ClientCreateProcess", and that key starts with
 * a service name held in SERVICES. The three static blocks run once, top to bottom, when the class
 * is first initialised, so TASK_NAME, PROCESS_NAME and SERVICES are filled before another class
 * can read them. A lookup with a key that is not listed gets null from the map.
 */
package ru.fenlenex.efr.bpm.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Constants {
    public static final String APPLICATION_NAME = "bpm-aggregation-service";
    public static final String BPM_TASKS_APPLICATION_PATH = "/aggregation";
    /**
     * Separator placed between every key segment; no service, process or task id used below
     * contains a dot, so each task key has exactly three dot-separated parts and each process key
     * has two.
     */
    public static final String DELIMITER = ".";
    /**
     * Service prefix for the four client-data processes; the combined constants below append a
     * process id to it and then serve as prefixes for task keys.
     */
    private final static String CLIENTS_DATA_SERVICE = "clients-data-service";
    private static final String ID_CLIENT_CREATE_PROCESS = "ClientCreateProcess";
    /**
     * Evaluates to "clients-data-service.ClientCreateProcess"; the PROCESS_NAME block rebuilds the
     * same string inline, so both tables agree on this process key.
     */
    private final static String CLIENTS_DATA_SERVICE_CLIENT_CREATE_PROCESS = CLIENTS_DATA_SERVICE + DELIMITER + ID_CLIENT_CREATE_PROCESS;
    private static final String ID_CLIENT_EDIT_PROCESS = "ClientEditProcess";
    private final static String CLIENTS_DATA_SERVICE_CLIENT_EDIT_PROCESS = CLIENTS_DATA_SERVICE + DELIMITER + ID_CLIENT_EDIT_PROCESS;
    private static final String ID_CLIENT_CHECK_SUBPROCESS = "ClientCheckSubprocess";
    private final static String CLIENTS_DATA_SERVICE_CLIENT_CHECK_SUBPROCESS = CLIENTS_DATA_SERVICE + DELIMITER + ID_CLIENT_CHECK_SUBPROCESS;
    private static final String ID_CLIENTS_LIST_SUBPROCESS = "ClientsListSubprocess";
    private final static String CLIENTS_DATA_SERVICE_CLIENTS_LIST_SUBPROCESS = CLIENTS_DATA_SERVICE + DELIMITER + ID_CLIENTS_LIST_SUBPROCESS;

    /**
     * Second service prefix, for the three transfer processes whose ids follow.
     */
    private final static String TRANSFERS_SERVICE="transfers-service";
    private static final String INTERNAL_TRANSFER_PROCESS="InternalTransferProcess";
    private final static String TRANSFERS_SERVICE_INTERNAL_TRANSFER_PROCESS = TRANSFERS_SERVICE + DELIMITER + INTERNAL_TRANSFER_PROCESS;
    private static final String FOREIGN_INTERNAL_TRANSFER_PROCESS="ForeignInternalTransferProcess";
    private final static String TRANSFERS_SERVICE_FOREIGN_INTERNAL_TRANSFER_PROCESS = TRANSFERS_SERVICE + DELIMITER + FOREIGN_INTERNAL_TRANSFER_PROCESS;
    private static final String FOREIGN_EXTERNAL_TRANSFER_PROCESS="ForeignExternalTransferProcess";
    private final static String TRANSFERS_SERVICE_FOREIGN_EXTERNAL_TRANSFER_PROCESS = TRANSFERS_SERVICE + DELIMITER + FOREIGN_EXTERNAL_TRANSFER_PROCESS;

    /**
     * Public, unlike the other service names, so this prefix is reachable from other classes.
     */
    public static final String DEPOSIT_MANAGEMENT = "deposit-management";
    /**
     * The process id is written inline here rather than in its own ID constant; the resulting key
     * is the one used in both the task table and the process table.
     */
    private static final String DEPOSIT_MANAGEMENT_CREATE_ACCOUNT_PO_A_CLAIM_PROCESS = DEPOSIT_MANAGEMENT + DELIMITER + "CreateAccountPoAClaimProcess";
    /**
     * Public full key of the renewal process, usable elsewhere as a ready PROCESS_NAME key or as
     * the prefix of its task keys.
     */
    public static final String DEPOSIT_MANAGEMENT_DEPOSIT_3_PARTY_CLIENT_RENEWAL_CLAIM_PROCESS = DEPOSIT_MANAGEMENT + DELIMITER + "Deposit3PartyClientRenewalClaimProcess";

    /**
     * Maps a three-part task key to its display label and holds 50 entries after initialisation;
     * put replaces any earlier value for an equal key, so each key must stay unique.
     */
    public static final HashMap<String, String> TASK_NAME = new HashMap<>();

    static {
        // Client-creation tasks, eight entries; some task ids, such as InternalCheckDecisionsTask,
        // recur under the edit process, but the process segment keeps their keys distinct.
        TASK_NAME.put(CLIENTS_DATA_SERVICE_CLIENT_CREATE_PROCESS + DELIMITER + "ClientCreateTask", "Заполнение данных клиентом");
        TASK_NAME.put(CLIENTS_DATA_SERVICE_CLIENT_CREATE_PROCESS + DELIMITER + "InternalCheckDecisionsTask", "Обработка результатов проверки в АБС");
        TASK_NAME.put(CLIENTS_DATA_SERVICE_CLIENT_CREATE_PROCESS + DELIMITER + "ShowErrorSetPersonTask", "Сообщение о неудачной отправке");
        TASK_NAME.put(CLIENTS_DATA_SERVICE_CLIENT_CREATE_PROCESS + DELIMITER + "ClientCreateUniqueDecisionTask", "ответы на вопросы по уникальности клиента");
        TASK_NAME.put(CLIENTS_DATA_SERVICE_CLIENT_CREATE_PROCESS + DELIMITER + "ExternalCheckDecisionsTask", "Обработка результатов проверки в АБС");
        // The leading "C" here is a Latin letter and the rest of the word is written as escapes,
        // so this value does not compare equal to the similar name of ShowErrorSetPersonTask.
        TASK_NAME.put(CLIENTS_DATA_SERVICE_CLIENT_CREATE_PROCESS + DELIMITER + "ShowErrorSetPersonAfterChecksTask", "C\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 о неудачной отправке");
        TASK_NAME.put(CLIENTS_DATA_SERVICE_CLIENT_CREATE_PROCESS + DELIMITER + "ShowInformTask1", "сообщение о неудачной отправке");
        TASK_NAME.put(CLIENTS_DATA_SERVICE_CLIENT_CREATE_PROCESS + DELIMITER + "ShowInformTask2", "Информирование пользвателя  о действиях в АБС");

        // Client-edit tasks, seven entries, several sharing a task id and a label with the
        // creation process above.
        TASK_NAME.put(CLIENTS_DATA_SERVICE_CLIENT_EDIT_PROCESS + DELIMITER + "ClientEditTask", "Заполнение данных клиентом");
        TASK_NAME.put(CLIENTS_DATA_SERVICE_CLIENT_EDIT_PROCESS + DELIMITER + "ClientEditContactsTask", "Изменение телефона и адреса");
        TASK_NAME.put(CLIENTS_DATA_SERVICE_CLIENT_EDIT_PROCESS + DELIMITER + "InternalCheckDecisionsTask", "Обработка результатов проверки в АБС");
        TASK_NAME.put(CLIENTS_DATA_SERVICE_CLIENT_EDIT_PROCESS + DELIMITER + "ExternalCheckDecisionsTask", "Обработка результатов проверки в АБС");
        TASK_NAME.put(CLIENTS_DATA_SERVICE_CLIENT_EDIT_PROCESS + DELIMITER + "ConfirmOtherEmployerTask", "Подтверждение другим сотрудником банка");
        TASK_NAME.put(CLIENTS_DATA_SERVICE_CLIENT_EDIT_PROCESS + DELIMITER + "ShowErrorSetPersonTask", "Сообщение о неудачной отправке");
        TASK_NAME.put(CLIENTS_DATA_SERVICE_CLIENT_EDIT_PROCESS + DELIMITER + "ShowInformTask1", "сообщение о неудачной отправке");

        // Subprocess tasks use the subprocess id as their middle segment, exactly as full
        // processes do.
        TASK_NAME.put(CLIENTS_DATA_SERVICE_CLIENT_CHECK_SUBPROCESS + DELIMITER + "ClientCheckDecisionsTask", "Обработка результатов проверки в АБС");
        TASK_NAME.put(CLIENTS_DATA_SERVICE_CLIENT_CHECK_SUBPROCESS + DELIMITER + "ShowInformTask", "Информирование пользвателя  о действиях в АБС");

        TASK_NAME.put(CLIENTS_DATA_SERVICE_CLIENTS_LIST_SUBPROCESS + DELIMITER + "ClientListTask", "Заполнение данных клиентом");
        TASK_NAME.put(CLIENTS_DATA_SERVICE_CLIENTS_LIST_SUBPROCESS + DELIMITER + "ClientListViewDataTask", "Просмотр карточки клиента");
        TASK_NAME.put(CLIENTS_DATA_SERVICE_CLIENTS_LIST_SUBPROCESS + DELIMITER + "EFRErrorsTask", "Отображение информационных ошибок");

        // Transfer task ids use lower case with underscores or hyphens instead of the camel case
        // of the client tasks; keys are matched exactly as written, so lookups must use the same
        // spelling and separators.
        TASK_NAME.put(TRANSFERS_SERVICE_INTERNAL_TRANSFER_PROCESS + DELIMITER + "input_data", "заполнение данных заявки(ввод данных клиента, сотрудником) print-task - подписание документов клиентом.");
        TASK_NAME.put(TRANSFERS_SERVICE_INTERNAL_TRANSFER_PROCESS + DELIMITER + "confirm-task", "подтверждение заявки контролером.");
        TASK_NAME.put(TRANSFERS_SERVICE_INTERNAL_TRANSFER_PROCESS + DELIMITER + "repeat_send_create_transfer", "форма повтора операции при попытке создания распоряжения на перевод(при таймауте).");
        TASK_NAME.put(TRANSFERS_SERVICE_INTERNAL_TRANSFER_PROCESS + DELIMITER + "repeat_holding", "повтор холдирования при таймауте.");
        TASK_NAME.put(TRANSFERS_SERVICE_INTERNAL_TRANSFER_PROCESS + DELIMITER + "repeat_get_individual_course", "повтор запроса индивидуального курса при таймауте.");
        TASK_NAME.put(TRANSFERS_SERVICE_INTERNAL_TRANSFER_PROCESS + DELIMITER + "repeat_send_to_abs", "повтор отправки заявки в АБС при таймауте.");
        TASK_NAME.put(TRANSFERS_SERVICE_INTERNAL_TRANSFER_PROCESS + DELIMITER + "repeat_send_to_deal", "повтор отправки заявки в Диллинг при таймауте.");
        // The two foreign transfer processes share the same eight task ids, so one task id yields
        // two keys that differ only in the process segment, e.g.
        // "transfers-service.ForeignInternalTransferProcess.requisites-entry-task".
        TASK_NAME.put(TRANSFERS_SERVICE_FOREIGN_INTERNAL_TRANSFER_PROCESS + DELIMITER + "requisites-entry-task", "заполнение реквизитов");
        TASK_NAME.put(TRANSFERS_SERVICE_FOREIGN_INTERNAL_TRANSFER_PROCESS + DELIMITER + "client-verification-errors-task", "Отображение ошибок проверки");
        TASK_NAME.put(TRANSFERS_SERVICE_FOREIGN_INTERNAL_TRANSFER_PROCESS + DELIMITER + "document-print-task", "Подпись документов клиентом");
        TASK_NAME.put(TRANSFERS_SERVICE_FOREIGN_INTERNAL_TRANSFER_PROCESS + DELIMITER + "document-confirm-task", "Подтверждение документа контроллером");
        TASK_NAME.put(TRANSFERS_SERVICE_FOREIGN_INTERNAL_TRANSFER_PROCESS + DELIMITER + "hold-sum-on-card-timeout", "обработка таймаута при холдировании");
        TASK_NAME.put(TRANSFERS_SERVICE_FOREIGN_INTERNAL_TRANSFER_PROCESS + DELIMITER + "send-transfer-timeout", "обработка таймаута при проводке документа в АБС");
        TASK_NAME.put(TRANSFERS_SERVICE_FOREIGN_INTERNAL_TRANSFER_PROCESS + DELIMITER + "send-payment-timeout", "обработка таймаута при проводке документа в ЕСПП");
        TASK_NAME.put(TRANSFERS_SERVICE_FOREIGN_INTERNAL_TRANSFER_PROCESS + DELIMITER + "create-payment-transfer-timeout", "обработка таймаута при создании документа в АБС");

        // Same eight task ids as the block above, here under the external process.
        TASK_NAME.put(TRANSFERS_SERVICE_FOREIGN_EXTERNAL_TRANSFER_PROCESS + DELIMITER + "requisites-entry-task", "Заполнение реквизитов");
        TASK_NAME.put(TRANSFERS_SERVICE_FOREIGN_EXTERNAL_TRANSFER_PROCESS + DELIMITER + "client-verification-errors-task", "Отображение ошибок проверки");
        TASK_NAME.put(TRANSFERS_SERVICE_FOREIGN_EXTERNAL_TRANSFER_PROCESS + DELIMITER + "document-print-task", "Подпись документов клиентом");
        TASK_NAME.put(TRANSFERS_SERVICE_FOREIGN_EXTERNAL_TRANSFER_PROCESS + DELIMITER + "document-confirm-task", "Подтверждение документа контроллером");
        TASK_NAME.put(TRANSFERS_SERVICE_FOREIGN_EXTERNAL_TRANSFER_PROCESS + DELIMITER + "hold-sum-on-card-timeout", "обработка таймаута при холдировании");
        TASK_NAME.put(TRANSFERS_SERVICE_FOREIGN_EXTERNAL_TRANSFER_PROCESS + DELIMITER + "send-transfer-timeout", "обработка таймаута при проводке документа в АБС");
        TASK_NAME.put(TRANSFERS_SERVICE_FOREIGN_EXTERNAL_TRANSFER_PROCESS + DELIMITER + "send-payment-timeout", "обработка таймаута при проводке документа в ЕСПП");
        TASK_NAME.put(TRANSFERS_SERVICE_FOREIGN_EXTERNAL_TRANSFER_PROCESS + DELIMITER + "create-payment-transfer-timeout", "обработка таймаута при создании документа в АБС");

        // Deposit tasks: "error-processing" appears under both deposit processes with different
        // labels, and only the process segment tells them apart.
        TASK_NAME.put(DEPOSIT_MANAGEMENT_CREATE_ACCOUNT_PO_A_CLAIM_PROCESS + DELIMITER + "data-input-task", "Ввод параметров доверенности");
        TASK_NAME.put(DEPOSIT_MANAGEMENT_CREATE_ACCOUNT_PO_A_CLAIM_PROCESS + DELIMITER + "print-task", "Печать пакета документов");
        TASK_NAME.put(DEPOSIT_MANAGEMENT_CREATE_ACCOUNT_PO_A_CLAIM_PROCESS + DELIMITER + "error-processing", "Обработка ошибки  регистрации доверенности");

        TASK_NAME.put(DEPOSIT_MANAGEMENT_DEPOSIT_3_PARTY_CLIENT_RENEWAL_CLAIM_PROCESS + DELIMITER + "sign-claim-form", "Печать пакета документов");
        TASK_NAME.put(DEPOSIT_MANAGEMENT_DEPOSIT_3_PARTY_CLIENT_RENEWAL_CLAIM_PROCESS + DELIMITER + "autocompleteable", "Таска которая сразу комплитится");
        TASK_NAME.put(DEPOSIT_MANAGEMENT_DEPOSIT_3_PARTY_CLIENT_RENEWAL_CLAIM_PROCESS + DELIMITER + "show-client-check-errors", "Отображение ошибок проверки");
        TASK_NAME.put(DEPOSIT_MANAGEMENT_DEPOSIT_3_PARTY_CLIENT_RENEWAL_CLAIM_PROCESS + DELIMITER + "error-processing", "Обработка ошибки");
    }

    /**
     * Maps a two-part process key to its display label; it has nine entries, one for each process
     * whose tasks appear in TASK_NAME, so removing the last segment from any task key gives a key
     * present here.
     */
    public static final Map<String, String> PROCESS_NAME = new HashMap<>();

    static {
        // These keys are built inline from the service and id constants and equal the combined
        // CLIENTS_DATA_SERVICE_* constants; editing one expression without the other would stop
        // them matching the TASK_NAME prefixes.
        PROCESS_NAME.put(CLIENTS_DATA_SERVICE + DELIMITER + ID_CLIENT_EDIT_PROCESS, "Процесс редактирования клиента");
        PROCESS_NAME.put(CLIENTS_DATA_SERVICE + DELIMITER + ID_CLIENT_CREATE_PROCESS, "Процесс создания клиента");
        PROCESS_NAME.put(CLIENTS_DATA_SERVICE + DELIMITER + ID_CLIENT_CHECK_SUBPROCESS, "Процесс проверок клиента");
        PROCESS_NAME.put(CLIENTS_DATA_SERVICE + DELIMITER + ID_CLIENTS_LIST_SUBPROCESS, "Подпроцесс поиска клиента");

        // From here on, the precombined constants are used directly as keys.
        PROCESS_NAME.put(TRANSFERS_SERVICE_INTERNAL_TRANSFER_PROCESS, "Перевод между своими счетами");
        PROCESS_NAME.put(TRANSFERS_SERVICE_FOREIGN_INTERNAL_TRANSFER_PROCESS, "Перевод другому клиенту банка");
        PROCESS_NAME.put(TRANSFERS_SERVICE_FOREIGN_EXTERNAL_TRANSFER_PROCESS, "Перевод клиенту в другой банк");

        PROCESS_NAME.put(DEPOSIT_MANAGEMENT_CREATE_ACCOUNT_PO_A_CLAIM_PROCESS, "Создание доверенности на распоряжение счетами");
        PROCESS_NAME.put(DEPOSIT_MANAGEMENT_DEPOSIT_3_PARTY_CLIENT_RENEWAL_CLAIM_PROCESS, "Переоформление вклада на 3-е лицо");
    }

    /**
     * Lists the three service prefixes in insertion order: clients, transfers, deposit; every key
     * in both maps begins with one of them followed by DELIMITER.
     */
    public final static List<String> SERVICES = new ArrayList<>();

    static {
        SERVICES.add(CLIENTS_DATA_SERVICE);
        SERVICES.add(TRANSFERS_SERVICE);
        SERVICES.add(DEPOSIT_MANAGEMENT);
    }
}
