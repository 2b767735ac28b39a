// Stand-in: insurance-service, which is not in this project. Answers every route that InsuranceClient,
// ProgramSettingClient, the insurance-service ClientsDataClient and AttachmentsClient call, keeping
// contracts, program settings, clients, checks, extracts and attachments in memory. Its own contract
// for the models it reads: a contract may carry "code", "status" and "date" (yyyy-MM-dd), the status
// request carries "status"; CheckClientRq carries "clientId"; a client marked "consumer": true is the
// consumer; searches and filters match the given properties by equality.
package ru.fenlenex.efr.stubs.services;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

import ru.fenlenex.efr.infrastructure.transport.annotations.EnableTransport;
import ru.fenlenex.efr.infrastructure.transport.server.init.AbstractTransportInitializer;

@Configuration
@EnableTransport("insurance-service")
@EnableWebMvc
public class InsuranceServiceStub {

    private static final String CONTRACTS = "contracts";
    private static final String SETTINGS = "programSettings";
    private static final String CLIENTS = "clients";
    private static final String EXTRACTS = "extracts";
    private static final String ATTACHMENTS = "attachments";

    public static class Initializer extends AbstractTransportInitializer {
        @Override
        protected Class<?> getConfiguration() {
            return InsuranceServiceStub.class;
        }
    }

    @Bean
    public InMemoryStore store() {
        return new InMemoryStore();
    }

    private static byte[] bytes(Object value) {
        return String.valueOf(value).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, Object> single(String name, Object value) {
        return Collections.singletonMap(name, value);
    }

    @RestController
    @RequestMapping("/insurance-service")
    public static class Controller {
        private final InMemoryStore store;

        Controller(InMemoryStore store) {
            this.store = store;
        }

        @PostMapping("/v2/contracts")
        Map<String, Object> createContract(@RequestBody Map<String, Object> contract) {
            return single("id", store.create(CONTRACTS, "id", contract, "code").get("id"));
        }

        @GetMapping("/v2/contracts/{id}")
        Map<String, Object> getContract(@PathVariable Long id) {
            return store.get(CONTRACTS, id);
        }

        @PutMapping("/v2/contracts/{id}")
        void putContract(@PathVariable Long id, @RequestBody Map<String, Object> contract) {
            store.update(CONTRACTS, id, contract);
        }

        @DeleteMapping("/v2/contracts/{id}")
        void deleteContract(@PathVariable Long id) {
            store.remove(CONTRACTS, id);
        }

        @GetMapping("/v2/contracts/find/{code}")
        Map<String, Object> findContract(@PathVariable String code) {
            return store.findOne(CONTRACTS, InMemoryStore.matching(single("code", code)));
        }

        @PostMapping("/v2/contracts/fullSetDocument/{id}")
        void fullSetDocument(@PathVariable Long id, @RequestBody Map<String, Object> documents) {
            store.update(CONTRACTS, id, single("fullSetDocument", documents));
        }

        @PostMapping("/v2/contracts/{id}/setStatus")
        void setStatus(@PathVariable Long id, @RequestBody Map<String, Object> status) {
            store.update(CONTRACTS, id, single("status", status.get("status")));
        }

        @GetMapping("/v2/contracts")
        Page<Map<String, Object>> listContracts(@RequestParam(defaultValue = "0") int page, @RequestParam(defaultValue = "20") int size) {
            return InMemoryStore.page(store.find(CONTRACTS, contract -> true), page, size);
        }

        @PutMapping("/v2/contracts")
        Page<Map<String, Object>> filterContracts(@RequestParam(defaultValue = "0") int page, @RequestParam(defaultValue = "20") int size,
                                                  @RequestParam(defaultValue = "false") boolean hasFilter,
                                                  @RequestBody(required = false) Map<String, Object> filter) {
            return InMemoryStore.page(store.find(CONTRACTS, InMemoryStore.matching(hasFilter ? filter : null)), page, size);
        }

        @GetMapping("/v2/contracts/{id}/print/{templateId}")
        byte[] printContract(@PathVariable Long id, @PathVariable String templateId) {
            return bytes(templateId + ": " + getContract(id));
        }

        @GetMapping("/v2/contracts/print/form/certification")
        byte[] printCertificationForm() {
            return bytes(store.find(ATTACHMENTS, attachment -> "certification".equals(attachment.get("documentType"))));
        }

        private Map<String, Object> extract(String kind, String startDate, String endDate) {
            String content = store.find(CONTRACTS, contract -> contract.get("date") == null
                    || (startDate.compareTo((String) contract.get("date")) <= 0 && endDate.compareTo((String) contract.get("date")) >= 0))
                    .stream().map(contract -> contract.get("id") + ";" + contract.get("code")).collect(Collectors.joining("\n"));
            String uuid = UUID.randomUUID().toString();
            store.putContent(EXTRACTS + "/" + uuid, bytes(kind + "\n" + content));
            Map<String, Object> extract = new HashMap<>();
            extract.put("status", "READY");
            store.put(EXTRACTS, "uuid", uuid, extract);
            return single("uuid", uuid);
        }

        @GetMapping("/v2/contracts/extract")
        Map<String, Object> startExtract(@RequestParam String startDate, @RequestParam String endDate, @RequestParam String kind) {
            return extract(kind, startDate, endDate);
        }

        @GetMapping("/v2/contracts/extract/universal")
        Map<String, Object> startUniversalExtract(@RequestParam String startDate, @RequestParam String endDate, @RequestParam String kind) {
            return extract("universal " + kind, startDate, endDate);
        }

        @GetMapping("/v2/contracts/extract/{uuid}/status")
        Map<String, Object> extractStatus(@PathVariable String uuid) {
            return store.get(EXTRACTS, uuid);
        }

        @GetMapping("/v2/contracts/extract/{uuid}/content")
        byte[] extractContent(@PathVariable String uuid) {
            return store.getContent(EXTRACTS + "/" + uuid);
        }

        @PostMapping("/v1/dict/program-settings")
        Map<String, Object> createSetting(@RequestBody Map<String, Object> setting) {
            return single("id", store.create(SETTINGS, "id", setting, "name").get("id"));
        }

        @GetMapping("/v1/dict/program-settings/{id}")
        Map<String, Object> getSetting(@PathVariable Long id) {
            return store.get(SETTINGS, id);
        }

        @PutMapping("/v1/dict/program-settings/{id}")
        void updateSetting(@PathVariable Long id, @RequestBody Map<String, Object> setting) {
            store.update(SETTINGS, id, setting);
        }

        @DeleteMapping("/v1/dict/program-settings/{id}")
        void deleteSetting(@PathVariable Long id) {
            store.remove(SETTINGS, id);
        }

        @GetMapping("/v1/dict/program-settings")
        Page<Map<String, Object>> listSettings(@RequestParam(defaultValue = "0") int page, @RequestParam(defaultValue = "20") int size) {
            return InMemoryStore.page(store.find(SETTINGS, setting -> true), page, size);
        }

        @PostMapping("/v1/dict/find/program-settings")
        Map<String, Object> findSettings(@RequestBody Map<String, Object> example) {
            return single("items", store.find(SETTINGS, InMemoryStore.matching(example)));
        }

        @PostMapping("/v2/clients/saveShortClientData")
        Long saveClient(@RequestBody Map<String, Object> client) {
            return ((Number) store.create(CLIENTS, "clientId", client, null).get("clientId")).longValue();
        }

        @GetMapping("/v2/clients/{clientId}")
        Map<String, Object> getClient(@PathVariable String clientId) {
            return store.get(CLIENTS, clientId);
        }

        @PutMapping("/v2/clients/{clientId}")
        void putClient(@PathVariable Long clientId, @RequestBody Map<String, Object> client) {
            store.update(CLIENTS, clientId, client);
        }

        @GetMapping("/v2/consumer")
        Map<String, Object> consumer() {
            return store.findOne(CLIENTS, InMemoryStore.matching(single("consumer", true)));
        }

        @GetMapping({"/v2/clients", "/v2/clients/search"})
        Map<String, Object> searchClients(@RequestParam Map<String, String> criteria) {
            return single("clients", store.find(CLIENTS, InMemoryStore.matching(criteria)));
        }

        @SuppressWarnings("unchecked")
        @PostMapping("/v2/clients/check")
        void checkClient(@RequestBody Map<String, Object> check) {
            Map<String, Object> client = getClient(String.valueOf(check.get("clientId")));
            ((List<Object>) client.computeIfAbsent("checks", key -> new java.util.ArrayList<>())).add(check);
        }

        @GetMapping("/v2/clients/check/{updateId}")
        void checkAllClients(@PathVariable String updateId, @RequestParam(required = false) String dictName) {
            store.find(CLIENTS, client -> true).forEach(client -> client.put("checkedBy", dictName + "/" + updateId));
        }

        @GetMapping("/v2/clients/{clientId}/inspectionResults")
        Map<String, Object> inspectionResults(@PathVariable String clientId) {
            Map<String, Object> client = getClient(clientId);
            Map<String, Object> results = new LinkedHashMap<>();
            results.put("checks", client.getOrDefault("checks", Collections.emptyList()));
            results.put("checkedBy", client.get("checkedBy"));
            return results;
        }

        @GetMapping("/v2/clients/{clientId}/unload/word")
        byte[] unloadWord(@PathVariable String clientId) {
            return bytes(getClient(clientId));
        }

        private static String xml(String element, List<Map<String, Object>> items) {
            return items.stream().map(item -> item.entrySet().stream()
                    .map(entry -> "<" + entry.getKey() + ">" + entry.getValue() + "</" + entry.getKey() + ">")
                    .collect(Collectors.joining("", "<" + element + ">", "</" + element + ">")))
                    .collect(Collectors.joining("", "<" + element + "s>", "</" + element + "s>"));
        }

        @GetMapping("/v2/clients/{clientId}/unload/xml")
        byte[] unloadXml(@PathVariable String clientId) {
            return bytes(xml("client", Collections.singletonList(getClient(clientId))));
        }

        @GetMapping("/v2/clients/unload/xml")
        byte[] unloadContractsXml(@RequestParam List<Long> contractIds) {
            return bytes(xml("contract", contractIds.stream().map(this::getContract).collect(Collectors.toList())));
        }

        private String attach(String owner, String documentType, String blockId, MultipartFile content) throws IOException {
            Map<String, Object> attachment = new HashMap<>();
            attachment.put("owner", owner);
            attachment.put("documentType", documentType);
            attachment.put("blockId", blockId);
            attachment.put("name", content.getOriginalFilename());
            String attachId = String.valueOf(store.create(ATTACHMENTS, "attachId", attachment, null).get("attachId"));
            store.putContent(ATTACHMENTS + "/" + attachId, content.getBytes());
            return attachId;
        }

        private Map<String, Object> attachments(String owner) {
            return single("attachments", store.find(ATTACHMENTS, InMemoryStore.matching(single("owner", owner))));
        }

        private Map<String, Object> certification(String owner, String type) {
            Map<String, Object> example = new HashMap<>();
            example.put("owner", owner);
            example.put("documentType", "certification");
            example.put("blockId", type);
            return store.findOne(ATTACHMENTS, InMemoryStore.matching(example));
        }

        @PostMapping("/v2/contract/{contractId}/attachment/{documentType}")
        String upload(@PathVariable Long contractId, @PathVariable String documentType,
                      @RequestParam(value = "blockId", required = false) String blockId,
                      @RequestParam("content") MultipartFile content) throws IOException {
            getContract(contractId);
            return attach("contract/" + contractId, documentType, blockId, content);
        }

        @PostMapping("/v2/contract/temp/{uuid}/attachment/{documentType}")
        Map<String, Object> uploadTemp(@PathVariable String uuid, @PathVariable String documentType,
                                       @RequestParam(value = "blockId", required = false) String blockId,
                                       @RequestParam("content") MultipartFile content) throws IOException {
            attach("temp/" + uuid, documentType, blockId, content);
            return single("uuid", uuid);
        }

        @GetMapping("/v2/contract/{id}/attachment")
        Map<String, Object> contractAttachments(@PathVariable Long id) {
            return attachments("contract/" + id);
        }

        @GetMapping("/v2/contract/temp/{uuid}/attachment")
        Map<String, Object> tempAttachments(@PathVariable String uuid) {
            return attachments("temp/" + uuid);
        }

        @GetMapping("/v2/contract/{contractId}/attachments/certification")
        Map<String, Object> certification(@PathVariable Long contractId, @RequestParam String type) {
            return certification("contract/" + contractId, type);
        }

        @GetMapping("/v2/contract/temp/{uuid}/attachments/certification")
        Map<String, Object> tempCertification(@PathVariable String uuid, @RequestParam String type) {
            return certification("temp/" + uuid, type);
        }

        @GetMapping("/v2/contract/attachment/{attachId}")
        byte[] attachmentContent(@PathVariable String attachId) {
            return store.getContent(ATTACHMENTS + "/" + attachId);
        }

        @DeleteMapping("/v2/contract/attachment/{attachId}")
        void deleteAttachment(@PathVariable String attachId) {
            store.remove(ATTACHMENTS, attachId);
            store.removeContent(ATTACHMENTS + "/" + attachId);
        }
    }
}
