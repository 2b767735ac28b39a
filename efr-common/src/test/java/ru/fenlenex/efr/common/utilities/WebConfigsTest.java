/*
 * Spring MVC integration test for the two enabling annotations. A real web context is built from a
 * nested configuration, and MockMvc calls its controller. The tests check that a LocalDate
 * parameter is parsed and written back as ISO text, and that a VerificationException becomes a 400
 * response carrying the failure list.
 */
package ru.fenlenex.efr.common.utilities;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

import ru.fenlenex.efr.common.utilities.form.FailedVerifications;
import ru.fenlenex.efr.common.utilities.form.VerificationException;
import ru.fenlenex.efr.common.utilities.form.annotations.EnableFormValidation;
import ru.fenlenex.efr.common.utilities.rest.annotations.EnableRestDataConverters;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(classes = WebConfigsTest.Config.class)
public class WebConfigsTest {

    /**
     * Turns on MVC together with the converter and form-validation setup under test. The nested
     * controller provides the endpoints both tests call.
     */
    @Configuration
    @EnableWebMvc
    @EnableRestDataConverters
    @EnableFormValidation
    static class Config {
        @RestController
        static class DateController {
            @GetMapping("/next")
            LocalDate next(@RequestParam LocalDate date) {
                // For 2020-12-31 this returns 2021-01-01, crossing a year boundary, and the body
                // is expected as a quoted ISO string.
                return date.plusDays(1);
            }

            @GetMapping("/verify")
            String verify() {
                // Expected to produce status 400 with the body {"failedVerifications":["a","b"]},
                // not a server error.
                throw new VerificationException(new FailedVerifications(Arrays.asList("a", "b")));
            }
        }
    }

    @Autowired
    private WebApplicationContext context;
    private MockMvc mvc;

    @Before
    public void setUp() {
        // Built from the full web application context, so the configured converters, formatters
        // and exception handling all apply to each request.
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    @Test
    public void localDateIsParsedAndWrittenAsIsoDate() throws Exception {
        mvc.perform(get("/next").param("date", "2020-12-31"))
                .andExpect(status().isOk())
                .andExpect(content().string("\"2021-01-01\""));
    }

    @Test
    public void verificationExceptionAnswersBadRequestWithFailedVerifications() throws Exception {
        mvc.perform(get("/verify"))
                .andExpect(status().isBadRequest())
                .andExpect(content().string("{\"failedVerifications\":[\"a\",\"b\"]}"));
    }
}
