// Stand-in: clients-data-service, which is not in this project. Answers every route that the
// clients-data-service ClientsDataClient calls, keeping clients in memory. Its own contract for the
// models it reads: ShortClientData carries "systemId" (default "EFR") and may carry "xrefs", a list of
// objects with "systemType"; clients are searched by equality of the given parameters.
package ru.fenlenex.efr.stubs.services;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

import ru.fenlenex.efr.infrastructure.transport.annotations.EnableTransport;
import ru.fenlenex.efr.infrastructure.transport.server.init.AbstractTransportInitializer;

@Configuration
@EnableTransport("clients-data-service")
@EnableWebMvc
public class ClientsDataServiceStub {

    private static final String CLIENTS = "clients";

    public static class Initializer extends AbstractTransportInitializer {
        @Override
        protected Class<?> getConfiguration() {
            return ClientsDataServiceStub.class;
        }
    }

    @Bean
    public InMemoryStore store() {
        return new InMemoryStore();
    }

    @RestController
    public static class Controller {
        private final InMemoryStore store;

        Controller(InMemoryStore store) {
            this.store = store;
        }

        @PostMapping("/clients/saveShortClientData")
        Long save(@RequestBody Map<String, Object> client) {
            client.putIfAbsent("systemId", "EFR");
            long id = store.nextId();
            store.put(CLIENTS, "clientId", id + "/" + client.get("systemId"), client).put("clientId", id);
            return id;
        }

        @GetMapping("/clients/{clientId}/sys/{systemId}")
        Map<String, Object> get(@PathVariable String clientId, @PathVariable String systemId) {
            return store.get(CLIENTS, clientId + "/" + systemId);
        }

        @SuppressWarnings("unchecked")
        @GetMapping("/clients/{clientId}/sys/{systemId}/xrefs")
        List<Map<String, Object>> xrefs(@PathVariable String clientId, @PathVariable String systemId) {
            Object xrefs = get(clientId, systemId).get("xrefs");
            return xrefs == null ? Collections.emptyList() : (List<Map<String, Object>>) xrefs;
        }

        @GetMapping("/clients/{clientId}/sys/{systemId}/xrefs/{systemType}")
        List<Map<String, Object>> xrefs(@PathVariable String clientId, @PathVariable String systemId, @PathVariable String systemType) {
            return xrefs(clientId, systemId).stream().filter(xref -> systemType.equals(xref.get("systemType")))
                    .collect(Collectors.toList());
        }

        @GetMapping("/clients")
        Map<String, Object> search(@RequestParam Map<String, String> criteria) {
            return Collections.singletonMap("clients", store.find(CLIENTS, InMemoryStore.matching(criteria)));
        }
    }
}
