package ru.fenlenex.efr.common.settings.controllers;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ru.fenlenex.efr.settings.model.Setting;
import ru.fenlenex.efr.settings.model.SettingValue;

/**
 * Форматер для отображения описания параметров запросов к методам контроллера в логах.
 */
public final class ModelFormatter {

    /**
     * These constants fix the log layout: the field indent is four spaces and collection items are
     * indented eight.
     */
    private static final String KEY_VALUE_SEPARATOR = ": ";
    private static final String QUOTE = "\"";
    private static final String FIELD_SHIFT = "    ";
    private static final String NEW_LINE = "\n";
    private static final String START_COLLECTION_ITEMS = "[\n        ";
    private static final String END_COLLECTION_ITEMS = "\n    ]";
    private static final String COLLECTION_ITEMS_SEPARATOR = ",\n        ";

    /**
     * Printed for null models, fields and map keys, so a log entry never contains the word null.
     */
    private static final String UNDEFINED = "не задан";

    private ModelFormatter() {

    }

    /**
     * Выполняет форматирование параметров настройки
     *
     * @param model настройка
     * @return отформатированный результат
     */
    public static String format(Setting model) {
        StringBuilder sb = new StringBuilder();
        if (model == null) {
            addNullModel(sb, "Настройка");
            return sb.toString();
        }

        addModel(sb, "Настройка");

        // Each field goes through toIndentedString so that a multi-line value keeps the field's
        // indentation on its continuation lines.
        addField(sb, "Ключ", toIndentedString(format(model.getKey())));
        addField(sb, "Значение", toIndentedString(format(model.getValue())));
        addField(sb, "Описание", toIndentedString(format(model.getDescription())));

        return sb.toString();
    }

    /**
     * Выполняет форматирование параметров значения настройки
     *
     * @param model значение настройки
     * @return отформатированный результат
     */
    public static String format(SettingValue model) {
        StringBuilder sb = new StringBuilder();
        if (model == null) {
            addNullModel(sb, "Значение настройки");
            return sb.toString();
        }

        addModel(sb, "Значение настройки");

        addField(sb, "Значение", toIndentedString(format(model.getValue())));

        return sb.toString();
    }

    /**
     * Выполняет форматирование параметра (любой тип), который может быть null,
     * в строковое отображение с учетом null-значений
     *
     * @param model значение параметра метода контроллера
     * @return отформатированный результат
     */
    static String format(Object model) {
        // Null becomes UNDEFINED; any other object relies on its own toString, so the layout of a
        // Pageable depends on its implementation.
        return Objects.toString(model, UNDEFINED);
    }


    /**
     * Добавляет наименование формируемой модели
     * @param destination буффер для форматирования
     * @param modelName наименование модели
     */
    private static void addModel(StringBuilder destination, String modelName) {
        destination
                .append(QUOTE).append(modelName).append(QUOTE).append(KEY_VALUE_SEPARATOR)
                .append(NEW_LINE);
    }

    /**
     * Добавляет наименование нулевой модели
     * @param destination буффер для форматирования
     * @param modelName наименование модели
     */
    private static void addNullModel(StringBuilder destination, String modelName) {
        // Unlike addModel, no line break follows, so a null model takes up a single line.
        destination
                .append(QUOTE).append(modelName).append(QUOTE).append(KEY_VALUE_SEPARATOR)
                .append(UNDEFINED);
    }

    private static void addParent(StringBuilder destination, String model) {
        destination
                .append(FIELD_SHIFT).append(toIndentedString(model))
                .append(NEW_LINE);
    }

    /**
     * Добавляет строковое представление поля модели
     * @param destination буффер для форматирования
     * @param fieldName поле модели
     * @param fieldValue значение поля модели
     */
    private static void addField(StringBuilder destination, String fieldName, String fieldValue) {
        destination
                .append(FIELD_SHIFT).append(QUOTE).append(fieldName).append(QUOTE).append(KEY_VALUE_SEPARATOR)
                .append(fieldValue)
                .append(NEW_LINE);
    }

    /**
     * Добавляет строковое представление поля модели, значением которого является коллекция
     * @param destination буффер для форматирования
     * @param fieldName поле модели
     * @param model элементы коллекции
     */
    private static void addCollection(StringBuilder destination,
                                      String fieldName, Stream<String> model) {
        // Items are indented twice so that their continuation lines match the eight-space item
        // indent inside the brackets, for example a two-line item becomes "a\n            b".
        addField(destination, fieldName,
                START_COLLECTION_ITEMS +
                        model
                                .map(ModelFormatter::toIndentedString)
                                .map(ModelFormatter::toIndentedString)
                                .collect(Collectors.joining(COLLECTION_ITEMS_SEPARATOR)) +
                        END_COLLECTION_ITEMS);
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private static String toIndentedString(Object o) {
        if (o == null) {
            return UNDEFINED;
        }
        // Only the continuation lines gain four spaces; the first line takes the caller's current
        // position, for example "x\ny" becomes "x\n    y".
        return o.toString().replace(NEW_LINE, "\n    ");
    }



    /**
     * Функция замены null-коллекций возвращается пустой список
     *
     * @param list список
     * @param <T> тип содержимого коллекции
     * @return список, в случае если list == null возвращается пустой список
     */
    private static <T> List<T> getEmptyIfNull(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }

    /**
     * Функция замены null-карт (хеш таблиц) возвращается пустая таблица
     *
     * @param map таблица
     * @param <K> тип ключа
     * @param <V> тип значения
     * @return таблица, в случае если map == null возвращается пустая таблица
     */
    private static <K,V> Map<K,V> getEmptyIfNull(Map<K,V> map) {
        return map == null ? Collections.emptyMap() : map;
    }


    /**
     * Класс для форматирования значений из таблиц (хеш мап)
     */
    private static class MapItemFormatter {
        private final String key;
        private final String value;

        MapItemFormatter(String key, String value) {
            // The key is replaced with UNDEFINED here, while a null value is handled later by
            // toIndentedString when printed.
            this.key = key == null ? UNDEFINED : key;
            this.value = value;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{").append(NEW_LINE);

            sb.append(FIELD_SHIFT).append("ключ").append(KEY_VALUE_SEPARATOR).append(key).append(NEW_LINE);
            sb.append(FIELD_SHIFT).append("значение").append(KEY_VALUE_SEPARATOR).append(toIndentedString(value)).append(NEW_LINE);

            sb.append('}');
            return sb.toString();
        }
    }

}
