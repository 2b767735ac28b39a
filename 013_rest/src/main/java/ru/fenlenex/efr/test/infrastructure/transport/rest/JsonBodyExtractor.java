package ru.fenlenex.efr.test.infrastructure.transport.rest;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;

import java.lang.reflect.ParameterizedType;

/**
 * Parses an error body into the expected response type when the server answered with a non-success
 * status and JSON content.
 */
class JsonBodyExtractor<RS> {

    public RS extract(String body, ResponseType<RS> responseType) throws IOException, ClassNotFoundException {
        ObjectMapper objectMapper = new ObjectMapper();
        // A fresh ObjectMapper per call, so no configuration is shared between extractions.
        return responseType.isSimpleType()
            ? objectMapper.readValue(body, responseType.getSimpleType())
            : objectMapper.readValue(body, constructJavaType(objectMapper.getTypeFactory(), responseType));
    }

    private JavaType constructJavaType(TypeFactory typeFactory, ResponseType<RS> responseType) throws ClassNotFoundException {
        // Assumes the reference wraps a ParameterizedType; a plain Class or other Type
        // implementation causes a ClassCastException here.
        ParameterizedType type = (ParameterizedType) responseType.getParameterizedType().getType();
        return typeFactory.constructParametricType((Class<?>) type.getRawType(), getParameterTypes(type));
    }

    /**
     * Each type argument is loaded by name, so nested generics such as List<List<String>> fail
     * because their name is not a class name.
     */
    private Class<?>[] getParameterTypes(ParameterizedType type) throws ClassNotFoundException {
        Class<?>[] parameterTypes = new Class[type.getActualTypeArguments().length];
        for (int i = 0; i < type.getActualTypeArguments().length; i++)
            parameterTypes[i] = Class.forName(type.getActualTypeArguments()[i].getTypeName());
        return parameterTypes;
    }

}
