/*
 * Meta-annotation for REST controllers called by other services; it prefixes their mappings with
 * BASE_PATH.
 */
package ru.fenlenex.efr.common.bpm.support.controllers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Аннотация контроллера, вызываемого другими сервисами. В качестве базой части пути используется "/private/bpm".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@RequestMapping(BPMPrivateController.BASE_PATH)
@RestController
public @interface BPMPrivateController {

    /**
     * The prefix is "/private", so "/bpm/subprocess/{id}" resolves to
     * "/private/bpm/subprocess/{id}".
     */
    String BASE_PATH = "/private";
}
