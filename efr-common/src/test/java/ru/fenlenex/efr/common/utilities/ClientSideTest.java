/*
 * Unit tests of client-side helpers. They cover FormValidator merging failures from a
 * FormVerificationsList, ClientRestResult handing a failed future's HTTP status to its error
 * handler, and Jackson reading a RestPageImpl from page JSON.
 */
package ru.fenlenex.efr.common.utilities;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.concurrent.SettableListenableFuture;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.HttpStatusCodeException;

import ru.fenlenex.efr.common.utilities.form.FormValidator;
import ru.fenlenex.efr.common.utilities.form.FormVerificationsList;
import ru.fenlenex.efr.common.utilities.rest.NotFoundException;
import ru.fenlenex.efr.common.utilities.rest.RestPageImpl;
import ru.fenlenex.efr.common.utilities.rest.client.ClientRestResult;
import ru.fenlenex.efr.common.utilities.rest.client.RestClientException;
import ru.fenlenex.efr.common.utilities.rest.client.RestUtils;

public class ClientSideTest {

    @Test
    public void formValidatorKeepsOrderAndDropsDuplicates() {
        // The two checks return b,a and a,c for any form, so the merged list keeps first-seen
        // order and drops the second a: b, a, c.
        FormVerificationsList<String> list = new FormVerificationsList<>(
                form -> Arrays.asList("b", "a"), form -> Arrays.asList("a", "c"));
        assertThat(new FormValidator<>(list).getFailedVerifications("x"), contains("b", "a", "c"));
    }

    /**
     * Builds a future that has already failed with the given exception and reads it through
     * ClientRestResult with a handler that records the status. The handler throws
     * NotFoundException only for 404, so every other status is expected to surface as a
     * RestClientException with the fixed message checked below. Returns the recorded status.
     */
    private static HttpStatus failWith(HttpStatusCodeException error) {
        SettableListenableFuture<ResponseEntity<String>> future = new SettableListenableFuture<>();
        future.setException(error);
        // A one-element array lets the lambda write a value the method reads afterwards, because a
        // captured local must be effectively final.
        HttpStatus[] seen = new HttpStatus[1];
        try {
            new ClientRestResult<>(future, e -> {
                seen[0] = RestUtils.getStatusCode(e);
                if (seen[0] == HttpStatus.NOT_FOUND) {
                    throw new NotFoundException();
                }
            }).get(1);
            // Reached only if get returns normally, which the test treats as a failure for every
            // status.
            fail();
        } catch (NotFoundException e) {
            assertEquals(HttpStatus.NOT_FOUND, seen[0]);
        } catch (RestClientException e) {
            assertEquals("Обработчик ошибок должен сгенерировать exception", e.getMessage());
        }
        return seen[0];
    }

    @Test
    public void failedFutureReachesHandlerWithItsStatus() {
        assertEquals(HttpStatus.NOT_FOUND, failWith(new HttpClientErrorException(HttpStatus.NOT_FOUND)));
        assertEquals(HttpStatus.CONFLICT, failWith(new HttpClientErrorException(HttpStatus.CONFLICT)));
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, failWith(new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR)));
    }

    @Test
    public void restPageIsReadFromPageJson() throws Exception {
        // The JSON also has totalPages, first and sort, which the class ignores. Only number 1,
        // size 2 and total 7 reach the page.
        String json = "{\"content\":[\"x\",\"y\"],\"number\":1,\"size\":2,\"totalElements\":7,"
                + "\"totalPages\":4,\"first\":false,\"sort\":null}";
        RestPageImpl<String> page = new ObjectMapper().readValue(json, new TypeReference<RestPageImpl<String>>() { });
        assertThat(page.getContent(), contains("x", "y"));
        assertThat(page.getNumber(), is(1));
        assertThat(page.getSize(), is(2));
        assertThat(page.getTotalElements(), is(7L));
    }
}
