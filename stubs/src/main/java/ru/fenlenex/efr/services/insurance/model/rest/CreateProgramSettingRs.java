// Stand-in: model CreateProgramSettingRs of insurance-service, which is not in this project; it carries any JSON.
package ru.fenlenex.efr.services.insurance.model.rest;

import ru.fenlenex.efr.stubs.model.JsonModel;

public class CreateProgramSettingRs extends JsonModel {
}
