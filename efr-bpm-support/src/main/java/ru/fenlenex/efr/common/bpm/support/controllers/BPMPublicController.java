package ru.fenlenex.efr.common.bpm.support.controllers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Аннотация контроллера, вызываемого внешним клиентом. В качестве базовой части пути используется настройка basePath.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@RequestMapping("#{enableBPMConfiguration.basePath}")
@RestController
@interface BPMPublicController {
}
