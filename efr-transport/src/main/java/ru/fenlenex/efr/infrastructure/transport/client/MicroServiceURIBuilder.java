package ru.fenlenex.efr.infrastructure.transport.client;

import java.net.URI;

/**
 * Строитель для генерации Uri с путями,
 * параметрами запроса или переменными шаблона маршрута
 */
public interface MicroServiceURIBuilder {

    /**
     * Добавление пути
     *
     * @param path путь
     * @return {@link MicroServiceURIBuilder}
     */
    MicroServiceURIBuilder path(String path);

    /**
     * Добавляет параметр в строку запроса
     *
     * @param name   наименование параметра
     * @param values массив со значениями
     * @return {@link MicroServiceURIBuilder}
     */
    MicroServiceURIBuilder param(String name, Object... values);

    /**
     * Связывание переменной шаблона url
     *
     * @param name  наименование переменной
     * @param value значение переменной
     * @return {@link MicroServiceURIBuilder}
     */
    MicroServiceURIBuilder variable(String name, Object value);

    /**
     * Указание параметров строки запроса
     *
     * @param query параметры строки запроса
     * @return {@link MicroServiceURIBuilder}
     */
    MicroServiceURIBuilder query(String query);

    /**
     * Строим результирующую Uri из добавленных параметров. Данный метод использует
     * UriComponents.Значения, заданные в качестве переменных должны быть закодированы URL.
     * То есть, если значение содержит "/", то оно должно быть заменено на "%2F"
     *
     * @return сгенерированный Uri объект
     */
    URI build();

}
