// Stand-in: model CreateEmployeeRs of auth-service, which is not in this project; it carries any JSON.
package ru.fenlenex.efr.services.auth.exchange.model;

import ru.fenlenex.efr.stubs.model.JsonModel;

public class CreateEmployeeRs extends JsonModel {
}
