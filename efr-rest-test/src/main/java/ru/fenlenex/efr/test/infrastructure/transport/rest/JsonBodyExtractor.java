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

    private JavaType constructJavaType(TypeFactory typeFactory, ResponseType<RS> responseType) {
        // Assumes the reference wraps a ParameterizedType; a plain Class or other Type
        // implementation causes a ClassCastException here.
        ParameterizedType type = (ParameterizedType) responseType.getParameterizedType().getType();
        return typeFactory.constructParametricType((Class<?>) type.getRawType(), getParameterTypes(typeFactory, type));
    }

    /**
     * Each type argument is resolved by the type factory, so nested generics such as
     * List<List<String>> are resolved too.
     */
    private JavaType[] getParameterTypes(TypeFactory typeFactory, ParameterizedType type) {
        JavaType[] parameterTypes = new JavaType[type.getActualTypeArguments().length];
        for (int i = 0; i < type.getActualTypeArguments().length; i++)
            parameterTypes[i] = typeFactory.constructType(type.getActualTypeArguments()[i]);
        return parameterTypes;
    }

}
