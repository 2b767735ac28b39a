/*
 * Integration tests of the insurance REST clients against a stub service deployed in an embedded
 * Tomcat. A single class-level setup starts Tomcat, deploys the stub and then builds a Spring
 * context holding four client beans. Every test shares that server, so the stub's data carries
 * over between tests. For that reason tests count relative to a starting total, use distinct
 * contract codes or dates, or delete what they create.
 */
package ru.fenlenex.efr.services.insurance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.data.domain.PageRequest;
import org.springframework.util.StreamUtils;

import ru.fenlenex.efr.common.utilities.rest.EntityExistsException;
import ru.fenlenex.efr.common.utilities.rest.NotFoundException;
import ru.fenlenex.efr.common.utilities.rest.client.RestClientException;
import ru.fenlenex.efr.infrastructure.transport.annotations.EnableTransport;
import ru.fenlenex.efr.infrastructure.transport.test.TestHosts;
import ru.fenlenex.efr.services.insurance.model.rest.BaseInsuranceModel;
import ru.fenlenex.efr.services.insurance.model.rest.CheckClientRq;
import ru.fenlenex.efr.services.insurance.model.rest.Client;
import ru.fenlenex.efr.services.insurance.model.rest.FilterContractsRq;
import ru.fenlenex.efr.services.insurance.model.rest.FindProgramSettingRq;
import ru.fenlenex.efr.services.insurance.model.rest.FullSetDocumentData;
import ru.fenlenex.efr.services.insurance.model.rest.ProgramSettingData;
import ru.fenlenex.efr.services.insurance.model.rest.SetStatusInsuranceModel;
import ru.fenlenex.efr.services.insurance.model.rest.ShortClientData;
import ru.fenlenex.efr.stubs.model.JsonModel;
import ru.fenlenex.efr.stubs.services.InsuranceServiceStub;

public class InsuranceClientsTest {

    /**
     * Static so that setup and teardown run once per class and all tests share the same server,
     * context and stored data.
     */
    private static Tomcat tomcat;
    private static AnnotationConfigApplicationContext context;
    private static InsuranceClient insurance;

    /**
     * Enables the transport layer under the name insurance-clients-test and registers the four
     * clients that the tests fetch from the context.
     */
    @Configuration
    @EnableTransport("insurance-clients-test")
    @Import({InsuranceClient.class, ProgramSettingClient.class, ClientsDataClient.class, AttachmentsClient.class})
    public static class ClientConfig {
    }

    @BeforeClass
    public static void start() throws Exception {
        // The stub must be deployed before the context is created, so the clients start with a
        // live service. Teardown closes the context first and then stops Tomcat.
        tomcat = TestHosts.startTomcat();
        TestHosts.deploy(tomcat, "insurance-service", InsuranceServiceStub.class, null);
        context = new AnnotationConfigApplicationContext(ClientConfig.class);
        insurance = context.getBean(InsuranceClient.class);
    }

    @AfterClass
    public static void stop() throws Exception {
        context.close();
        TestHosts.stop(tomcat);
    }

    /**
     * Fills a new model from alternating name and value arguments, e.g. ("code", "C-1", "date",
     * "2001-02-03") sets two properties. An odd count throws ArrayIndexOutOfBoundsException, and a
     * name that is not a String throws ClassCastException. The type needs a no-argument
     * constructor.
     */
    static <T extends JsonModel> T model(Class<T> type, Object... properties) throws Exception {
        T model = type.newInstance();
        for (int i = 0; i < properties.length; i += 2) {
            model.set((String) properties[i], properties[i + 1]);
        }
        return model;
    }

    private static long contract(String code) throws Exception {
        return contract(code, LocalDate.now());
    }

    private static long contract(String code, LocalDate date) throws Exception {
        // Sends the date as ISO text and reads the created id back as any Number before converting
        // it to long.
        return ((Number) insurance.createContractV2(model(BaseInsuranceModel.class, "code", code,
                "date", date.toString()), 10).get("id")).longValue();
    }

    /**
     * ByteArrayResource reports no filename, so this override gives every upload the name
     * file.bin.
     */
    private static Resource file(byte[] content) {
        return new ByteArrayResource(content) {
            @Override
            public String getFilename() {
                return "file.bin";
            }
        };
    }

    @Test
    public void contractsListsPrintAndExtracts() throws Exception {
        LocalDate day = LocalDate.of(2001, 2, 3);
        // The total is taken before this test creates anything, because contracts from other tests
        // are already stored and test order is not fixed.
        long total = insurance.listContractV2(new PageRequest(0, 1), 10).getTotalElements();
        // The fixed day 2001-02-03 keeps these two contracts apart from those made by other tests,
        // which use today's date, so the extracts below list only C-1 and C-2.
        long id = contract("C-1", day);
        long other = contract("C-2", day);
        insurance.putContractV2(id, model(BaseInsuranceModel.class, "premium", 100), 10);
        insurance.setStatusContractV2(id, model(SetStatusInsuranceModel.class, "status", "SIGNED"), 10);
        insurance.fullSetDocument(id, model(FullSetDocumentData.class, "complete", true), 10);
        JsonModel read = insurance.getContractV2(id, 10);
        assertEquals(100, read.get("premium"));
        assertEquals("SIGNED", read.get("status"));
        assertEquals(id, ((Number) insurance.findContractsByCode("C-1", 10).get("id")).longValue());
        assertEquals(total + 2, insurance.listContractV2(new PageRequest(0, 10), 10).getTotalElements());
        // Expects exactly one SIGNED contract, which holds only while no other test sets that
        // status.
        assertEquals(1, insurance.listFilteredContractsV2(new PageRequest(0, 10),
                model(FilterContractsRq.class, "status", "SIGNED"), true, 10).getContent().size());
        assertTrue(StreamUtils.copyToString(insurance.printContractV2(id, "T1", 10).getInputStream(), StandardCharsets.UTF_8)
                .startsWith("T1: "));

        String uuid = (String) insurance.getContractsExtract(day, day, "daily", 10).get("uuid");
        assertEquals("READY", insurance.getExtractStatus(uuid, 10).get("status"));
        // The expected extract is the header line daily, then one id;code line per contract of
        // that day, in creation order.
        assertEquals("daily\n" + id + ";C-1\n" + other + ";C-2", new String(insurance.getExtractContent(uuid, 10), StandardCharsets.UTF_8));
        insurance.deleteContractV2(other, 10);
        String universal = (String) insurance.getContractsUniversalExtract(day, day, "x", 10).get("uuid");
        // After C-2 is deleted, the universal extract lists only C-1 under the header universal x.
        assertEquals("universal x\n" + id + ";C-1", new String(insurance.getExtractContent(universal, 10), StandardCharsets.UTF_8));
    }

    @Test
    public void programSettingsCrudListAndFind() throws Exception {
        ProgramSettingClient settings = context.getBean(ProgramSettingClient.class);
        long id = ((Number) settings.createProgramSetting(model(ProgramSettingData.class, "name", "Базовая"), 10).get("id")).longValue();
        settings.updateProgramSetting(id, model(ProgramSettingData.class, "rate", 5), 10);
        assertEquals(5, settings.getProgramSettingById(id, 10).get("rate"));
        // Counts of 1 and then 0 assume no other test creates program settings in the shared stub.
        assertEquals(1, settings.getProgramSettingList(new PageRequest(0, 5), 10).getTotalElements());
        assertEquals(1, ((List<?>) settings.findProgramSetting(model(FindProgramSettingRq.class, "rate", 5), 10).get("items")).size());
        settings.deleteProgramSetting(id, 10);
        assertEquals(0, settings.getProgramSettingList(new PageRequest(0, 5), 10).getTotalElements());
    }

    @Test
    public void insuranceClientsDataChecksSearchesAndExports() throws Exception {
        ClientsDataClient clients = context.getBean(ClientsDataClient.class);
        Long id = clients.saveClientDataWithRequiredFields(model(ShortClientData.class, "surName", "Иванов", "consumer", true), 10);
        clients.putClient(id, model(Client.class, "phoneNumber", "123"), 10);
        assertEquals("123", clients.getClient(String.valueOf(id), 10).get("phoneNumber"));
        // The expected value is boxed as Integer, so the test passes only if the stub returns the
        // client id as an Integer.
        assertEquals(id.intValue(), clients.getConsumer(10).get("clientId"));
        clients.manualCheckClient(model(CheckClientRq.class, "clientId", id, "result", "OK"), 10);
        clients.checkAllClients("terrorists", "u7", 10);
        JsonModel results = clients.getInspectionResults(String.valueOf(id), 10);
        // The check type and user passed to checkAllClients come back joined by a slash.
        assertEquals("terrorists/u7", results.get("checkedBy"));
        assertEquals(1, ((List<?>) results.get("checks")).size());
        assertEquals(1, ((List<?>) clients.clientsSearch("Иванов", null, null, null, "123", 10).get("clients")).size());
        assertEquals(1, ((List<?>) clients.listClients("Иванов", null, null, null, null, null, null, null, null,
                null, null, null, null, null, 10).get("clients")).size());
        assertTrue(StreamUtils.copyToString(clients.unloadClientWord(id.intValue(), 10).getInputStream(),
                StandardCharsets.UTF_8).contains("Иванов"));
        assertTrue(new String(clients.unloadClientXml(String.valueOf(id), 10), StandardCharsets.UTF_8).contains("<surName>Иванов</surName>"));
        long contract = contract("C-X");
        // The export by criteria is driven by contract ids, so a contract with a distinctive code
        // is created for it.
        assertTrue(new String(clients.unloadClientsXmlByCriteria(Arrays.asList(contract), 10), StandardCharsets.UTF_8)
                .contains("<code>C-X</code>"));
    }

    @Test
    public void attachmentsOfContractAndTemporaryUuid() throws Exception {
        AttachmentsClient attachments = context.getBean(AttachmentsClient.class);
        long contract = contract("C-A");
        // The byte 200 is stored as -56, which shows that content outside the ASCII range survives
        // the round trip unchanged.
        byte[] content = {1, 2, 3, (byte) 200};
        String attachId = attachments.uploadAttachment(contract, 7L, file(content), 10);
        assertArrayEquals(content, attachments.getAttachmentContent(attachId, 10));
        assertEquals(1, ((List<?>) attachments.getAttachmentList(contract, 10).get("attachments")).size());
        attachments.uploadForeignResidentAttachment(contract, "B1", file(content), 10);
        assertEquals("B1", attachments.getCheckExistenceAttachment(contract, "B1", 10).get("blockId"));
        assertTrue(new String(insurance.printFormCertification(10), StandardCharsets.UTF_8).contains("B1"));
        attachments.deleteAttachment(attachId, 10);
        // Still one entry after the delete: the B1 upload remains and only the first attachment is
        // gone.
        assertEquals(1, ((List<?>) attachments.getAttachmentList(contract, 10).get("attachments")).size());

        // The temporary upload is keyed by the caller's uuid, which the response echoes back.
        assertEquals("u-1", attachments.uploadTempAttachment("u-1", 3L, file(content), 10).get("uuid"));
        attachments.uploadForeignResidentTempAttachment("u-1", "B2", file(content), 10);
        // Two entries: the plain temporary upload and the B2 foreign-resident one, both under u-1.
        assertEquals(2, ((List<?>) attachments.getTempAttachmentList("u-1", 10).get("attachments")).size());
        assertEquals("B2", attachments.getCheckExistenceTempAttachment("u-1", "B2", 10).get("blockId"));
    }

    @Test
    public void statusErrorsAndMissingParametersMapToClientExceptions() throws Exception {
        try {
            // No contract has id -1, so the 404 must surface as NotFoundException.
            insurance.getContractV2(-1L, 10);
            fail();
        } catch (NotFoundException expected) {
        }
        contract("C-DUP");
        try {
            // A second contract with the same code must surface as EntityExistsException.
            contract("C-DUP");
            fail();
        } catch (EntityExistsException expected) {
        }
        // The date is sent as the number 20200101 instead of ISO text. The contract is removed in
        // the finally block below, so it does not stay in the shared stub.
        Object bad = insurance.createContractV2(model(BaseInsuranceModel.class, "code", "C-BAD", "date", 20200101), 10).get("id");
        try {
            insurance.getContractsExtract(LocalDate.now(), LocalDate.now(), "broken", 10);
            fail();
        } catch (NotFoundException | EntityExistsException unexpected) {
            fail();
        } catch (RestClientException expected) {
            // A 500 response is expected to become a plain RestClientException whose message
            // contains the status code.
            assertTrue(expected.getMessage().contains("500"));
        } finally {
            insurance.deleteContractV2(((Number) bad).longValue(), 10);
        }
        try {
            // A null id must be reported as a RestClientException whose message names the id
            // parameter.
            insurance.getContractV2(null, 10);
            fail();
        } catch (RestClientException expected) {
            assertTrue(expected.getMessage().contains("'id'"));
        }
    }
}
