// Stand-in: model Client of clients-data-service, which is not in this project; it carries any JSON.
package ru.fenlenex.efr.clients.model;

import ru.fenlenex.efr.stubs.model.JsonModel;

public class Client extends JsonModel {
}
