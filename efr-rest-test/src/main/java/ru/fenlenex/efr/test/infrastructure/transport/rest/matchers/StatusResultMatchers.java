/*
 * Builds ResultMatcher lambdas that check a response's HTTP status; nothing is asserted until a
 * returned matcher is applied to a RestResult. Exact checks go through the private matcher helper,
 * which compares numeric codes. The series checks compare the status class derived by
 * getHttpStatusSeries. The is(Matcher) variant hands the HttpStatus itself to Hamcrest.
 */
package ru.fenlenex.efr.test.infrastructure.transport.rest.matchers;

import org.hamcrest.Matcher;
import org.hamcrest.MatcherAssert;
import org.springframework.http.HttpStatus;
import org.springframework.test.util.AssertionErrors;

import ru.fenlenex.efr.test.infrastructure.transport.rest.RestResult;
import ru.fenlenex.efr.test.infrastructure.transport.rest.ResultMatcher;

/**
 * Фабрика для создания {@link ResultMatcher}ов, проверяющих статус ответа.
 *
 * @param <RS> тип контейнера результата
 */
public class StatusResultMatchers<RS> {

    /**
     * The Hamcrest matcher receives the resolved HttpStatus enum, not the numeric code, and its
     * failure text is labelled "Response status".
     */
    public ResultMatcher<RS> is(Matcher<HttpStatus> matcher) {
        return result -> MatcherAssert.assertThat("Response status",
                result.getResponse().getStatusCode(), matcher);
    }

    /**
     * Reuses the numeric comparison, so is(HttpStatus.CREATED) behaves exactly like isCreated().
     */
    public ResultMatcher<RS> is(HttpStatus status) {
        return matcher(status);
    }

    public ResultMatcher<RS> isOk() {
        return matcher(HttpStatus.OK);
    }

    public ResultMatcher<RS> isCreated() {
        return matcher(HttpStatus.CREATED);
    }

    public ResultMatcher<RS> isNotFound() {
        return matcher(HttpStatus.NOT_FOUND);
    }

    public ResultMatcher<RS> isNoContent() {
        return matcher(HttpStatus.NO_CONTENT);
    }

    public ResultMatcher<RS> isBadRequest() {
        return matcher(HttpStatus.BAD_REQUEST);
    }

    public ResultMatcher<RS> isForbidden() {
        return matcher(HttpStatus.FORBIDDEN);
    }

    public ResultMatcher<RS> isInternalServerError() {
        return matcher(HttpStatus.INTERNAL_SERVER_ERROR);
    }

    private static <RS> ResultMatcher<RS> matcher(HttpStatus status) {
        // Compares int codes through getStatusCodeValue: for isNotFound the expected value is 404,
        // and a 200 response fails the "Status" assertion.
        return result -> AssertionErrors.assertEquals("Status", status.value(), result.getResponse().getStatusCodeValue());
    }

    public ResultMatcher<RS> is2xxSuccessful() {
        // Passes for any 2xx status, for example 204 maps to SUCCESSFUL; a 302 fails, and the
        // message includes the actual status.
        return result -> AssertionErrors.assertEquals("Range for response status value " + result.getResponse().getStatusCode(),
                HttpStatus.Series.SUCCESSFUL, getHttpStatusSeries(result));
    }

    public ResultMatcher<RS> is3xxRedirection() {
        return result -> AssertionErrors.assertEquals("Range for response status value " + result.getResponse().getStatusCode(),
                HttpStatus.Series.REDIRECTION, getHttpStatusSeries(result));
    }

    /**
     * Accepts the whole 4xx range, so both 400 and 404 pass here while isNotFound accepts only
     * 404.
     */
    public ResultMatcher<RS> is4xxClientError() {
        return result -> AssertionErrors.assertEquals("Range for response status value " + result.getResponse().getStatusCode(),
                HttpStatus.Series.CLIENT_ERROR, getHttpStatusSeries(result));
    }

    public ResultMatcher<RS> is5xxServerError() {
        return result -> AssertionErrors.assertEquals("Range for response status value " + result.getResponse().getStatusCode(),
                HttpStatus.Series.SERVER_ERROR, getHttpStatusSeries(result));
    }

    private HttpStatus.Series getHttpStatusSeries(RestResult<RS> result) {
        // series() classifies by the hundreds digit, for example 503 becomes SERVER_ERROR; this
        // needs getStatusCode to resolve the response's code to an HttpStatus.
        return result.getResponse().getStatusCode().series();
    }
}
