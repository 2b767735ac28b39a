/*
 * Enables Spring Web MVC infrastructure through @EnableWebMvc on a configuration class.
 */
package ru.fenlenex.efr.common.bpm.support.controllers;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

@EnableWebMvc
@Configuration
public class ControllersConfig {
}
