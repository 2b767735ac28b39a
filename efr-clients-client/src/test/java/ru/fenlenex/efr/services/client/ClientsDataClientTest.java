/*
 * Deploys ClientsDataServiceStub in an embedded Tomcat and calls it through ClientsDataClient from
 * a plain Spring context with its own transport name. The test saves a client with two
 * cross-references, then reads it back, lists and filters its references and searches by surname.
 * start deploys the stub before building the context. stop closes the context before Tomcat goes
 * down.
 */
package ru.fenlenex.efr.services.client;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import ru.fenlenex.efr.clients.model.ShortClientData;
import ru.fenlenex.efr.infrastructure.transport.annotations.EnableTransport;
import ru.fenlenex.efr.infrastructure.transport.test.TestHosts;
import ru.fenlenex.efr.stubs.services.ClientsDataServiceStub;

public class ClientsDataClientTest {

    /**
     * Static because the class-level start and stop share them with the test.
     */
    private static Tomcat tomcat;
    private static AnnotationConfigApplicationContext context;

    @Configuration
    @EnableTransport("clients-client-test")
    @Import(ClientsDataClient.class)
    public static class ClientConfig {
    }

    @BeforeClass
    public static void start() throws Exception {
        tomcat = TestHosts.startTomcat();
        TestHosts.deploy(tomcat, "clients-data-service", ClientsDataServiceStub.class, null);
        context = new AnnotationConfigApplicationContext(ClientConfig.class);
    }

    @AfterClass
    public static void stop() throws Exception {
        context.close();
        TestHosts.stop(tomcat);
    }

    /**
     * Builds one cross-reference entry in the map shape the "xrefs" list of ShortClientData takes.
     */
    private static Map<String, Object> xref(String systemType, String id) {
        Map<String, Object> xref = new HashMap<>();
        xref.put("systemType", systemType);
        xref.put("id", id);
        return xref;
    }

    @Test
    public void savedClientIsReadSearchedAndItsXrefsListed() throws Exception {
        ClientsDataClient clients = context.getBean(ClientsDataClient.class);
        ShortClientData data = new ShortClientData();
        data.set("systemId", "CRM");
        data.set("surName", "Иванов");
        data.set("xrefs", Arrays.asList(xref("BANK", "b1"), xref("CARD", "c1")));
        // The returned id is later turned into a string and paired with system "CRM" for each
        // lookup.
        Long id = clients.saveClientDataWithRequiredFields(data, 10);

        assertEquals("Иванов", clients.getClient("CRM", String.valueOf(id), 10).get("surName"));
        // Both references come back unfiltered, while filtering by "CARD" leaves only "c1".
        assertEquals(2, clients.getClientXrefs("CRM", String.valueOf(id), 10).size());
        assertEquals("c1", clients.getClientXrefsBySystemType("CRM", String.valueOf(id), "CARD", 10).get(0).get("id"));
        // Only the surname argument is set in the search. The saved surname finds exactly one
        // client and another surname finds none, because the stub holds only this client.
        List<?> found = (List<?>) clients.listClients("CRM", "Иванов", null, null, null, null, null, null, null, null, 10).get("clients");
        assertEquals(1, found.size());
        assertEquals(0, ((List<?>) clients.listClients("CRM", "Петров", null, null, null, null, null, null, null, null, 10)
                .get("clients")).size());
    }
}
