// Stand-in: model ErrorsDataRs of auth-service, which is not in this project; it carries any JSON.
package ru.fenlenex.efr.services.auth.exchange;

import ru.fenlenex.efr.stubs.model.JsonModel;

public class ErrorsDataRs extends JsonModel {
}
