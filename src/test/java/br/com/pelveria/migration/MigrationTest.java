/*
 * Boots a Weld SE container once with discovery off and a bound session active. Before each test
 * it installs a mocked FacesContext, wipes and re-seeds the "teste" database with two customers,
 * their phones and one product, sets tenant 7 and builds a fresh MigrationAction. Helpers
 * fabricate PrimeFaces transfer, select and upload events with Mockito, so each test calls the
 * action's handlers directly and then checks the pick lists, zip entries, row counts and the
 * severity of the messages added to the mock.
 */
package br.com.pelveria.migration;

import br.com.pelveria.crud.facade.CrudFacade;
import br.com.pelveria.crud.manager.CrudManager;
import br.com.pelveria.model.ICrudEntity;
import br.com.pelveria.model.MultiTenant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.CDI;
import javax.enterprise.inject.spi.Unmanaged;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.persistence.Query;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.jboss.weld.context.bound.BoundLiteral;
import org.jboss.weld.context.bound.BoundSessionContext;
import org.jboss.weld.environment.se.Weld;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.primefaces.component.picklist.PickList;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.event.SelectEvent;
import org.primefaces.event.TransferEvent;
import org.primefaces.model.DualListModel;
import org.primefaces.model.UploadedFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * The screens' jobs through MigrationAction as CDI builds it; the nested beans play the application.
 */
public class MigrationTest {

    /**
     * Each is a direct subclass, so CrudFacade and CrudManager can read the entity from the
     * generic superclass.
     */
    public static class ClienteFacade extends CrudFacade<ClienteEntity> {
    }

    public static class ClienteManager extends CrudManager<ClienteEntity> {
    }

    public static class ProdutoFacade extends CrudFacade<ProdutoEntity> {
    }

    public static class ProdutoManager extends CrudManager<ProdutoEntity> {
    }

    /**
     * A single EntityManager serves the whole run, so test code and the beans share one
     * persistence context and its transactions.
     */
    @ApplicationScoped
    public static class EntityManagerProducer {
        @Produces
        @ApplicationScoped
        private final EntityManager entityManager = Persistence.createEntityManagerFactory("teste").createEntityManager();
    }

    /**
     * FacesContext.setCurrentInstance is protected, so this subclass exposes it to install the
     * mock.
     */
    private abstract static class Faces extends FacesContext {
        static void set(final FacesContext context) {
            setCurrentInstance(context);
        }
    }

    /**
     * Static because startCdi fetches it once and every test reuses it.
     */
    private static EntityManager em;
    private FacesContext faces;
    private MigrationAction action;
    private ClienteEntity abc;
    private ClienteEntity xyz;

    @BeforeClass
    public static void startCdi() {
        // With discovery off, only classes in the packages of these three classes become beans.
        new Weld().disableDiscovery().addPackages(MigrationAction.class, MigrationTest.class, MultiTenant.class).initialize();
        final BoundSessionContext session = CDI.current().select(BoundSessionContext.class, BoundLiteral.INSTANCE).get();
        // A bound session context needs a backing map and activation before SessionScoped beans
        // such as MultiTenant can be used.
        session.associate(new HashMap<>());
        session.activate();
        em = CDI.current().select(EntityManager.class).get();
    }

    @Before
    public void seed() {
        faces = mock(FacesContext.class);
        // Each test gets a fresh mock, so the counts in verifyMessage start at zero.
        Faces.set(faces);
        // Clearing drops managed copies left by the previous test before the bulk deletes run.
        em.clear();
        em.getTransaction().begin();
        // Phones go first because they reference customers, and products go before customers
        // because a product's fornecedor can point at a customer.
        for (final String entity : Arrays.asList("TelefoneEntity", "ProdutoEntity", "ClienteEntity")) {
            em.createQuery("DELETE FROM " + entity).executeUpdate();
        }
        // ABC gets two phones and XYZ one, so three phones exist after seeding, all in tenant 1.
        abc = cliente("ABC", "1111", "2222");
        xyz = cliente("XYZ", "3333");
        final ProdutoEntity produto = new ProdutoEntity();
        produto.codigo = "P1";
        em.persist(produto);
        em.getTransaction().commit();
        // Tenant 7 differs from the seeded tenant 1, so restored rows can be told apart.
        CDI.current().select(MultiTenant.class).get().set(7L);
        // Unmanaged builds a non-contextual instance and runs injection and @PostConstruct, so no
        // scope has to be active for the action itself.
        action = new Unmanaged<>(MigrationAction.class).newInstance().produce().inject().postConstruct().get();
    }

    private ClienteEntity cliente(final String documento, final String... numeros) {
        final ClienteEntity cliente = new ClienteEntity();
        cliente.documento = documento;
        cliente.multiTenantId = 1L;
        em.persist(cliente);
        for (final String numero : numeros) {
            final TelefoneEntity telefone = new TelefoneEntity();
            telefone.numero = numero;
            telefone.multiTenantId = 1L;
            telefone.cliente = cliente;
            // Both sides of the relation are set, so the in-memory list matches what was
            // persisted.
            cliente.telefones.add(telefone);
            em.persist(telefone);
        }
        return cliente;
    }

    private Migrated tipo(final String label) {
        // Finds an offered type by its label, such as "Cliente"; get() throws if no type has that
        // label.
        return ((List<Migrated>) action.getListTypeMigration().getSource()).stream().filter(m -> m.getNameClassEntity().equals(label)).findFirst().get();
    }

    /**
     * Moves Cliente to the chosen types and selects it, the common start of the row-level tests.
     */
    private Migrated escolheCliente() {
        final Migrated cliente = tipo("Cliente");
        action.onTransferEntity(transfer(true, cliente));
        action.onSelect(select(cliente));
        return cliente;
    }

    private static SelectEvent select(final Migrated migrated) {
        final SelectEvent event = mock(SelectEvent.class);
        when(event.getObject()).thenReturn(migrated);
        return event;
    }

    private static TransferEvent transfer(final boolean add, final Object... items) {
        final TransferEvent event = mock(TransferEvent.class);
        // doReturn skips the generic type check that when(...).thenReturn would impose on
        // getItems.
        doReturn(Arrays.asList(items)).when(event).getItems();
        when(event.isAdd()).thenReturn(add);
        return event;
    }

    private static UploadedFile arquivo(final byte[] conteudo) {
        final UploadedFile uploadedFile = mock(UploadedFile.class);
        when(uploadedFile.getContents()).thenReturn(conteudo);
        when(uploadedFile.getFileName()).thenReturn("backup.zip");
        return uploadedFile;
    }

    /**
     * Runs a JPQL count with positional parameters numbered from 1.
     */
    private static long count(final String jpql, final Object... values) {
        final Query query = em.createQuery(jpql);
        for (int i = 0; i < values.length; i++) {
            query.setParameter(i + 1, values[i]);
        }
        return (Long) query.getSingleResult();
    }

    private void verifyMessage(final int times, final FacesMessage.Severity severity) {
        // Counts global messages (null client id) of the given severity added since the mock was
        // created.
        verify(faces, times(times)).addMessage(isNull(), argThat(message -> message.getSeverity() == severity));
    }

    @Test
    public void abreTelasComTiposOferecidosOrdenadosPeloRotulo() {
        final List<Migrated> tipos = action.getListTypeMigration().getSource();
        // IgnoradoEntity must be absent and the labels sorted, and the restore list must offer the
        // same types.
        assertEquals(Arrays.asList("Artigo", "Cliente"), tipos.stream().map(action::getNomeClass).collect(Collectors.toList()));
        assertEquals(tipos, action.getListTypeRestore().getSource());
    }

    @Test
    public void escolherTipoSelecionaTodasAsLinhasEDevolverMantemASelecao() {
        final Migrated cliente = tipo("Cliente");
        action.onTransferEntity(transfer(true, cliente));
        assertEquals(Arrays.asList(cliente), action.getListTypeMigration().getTarget());
        // Choosing a type preselects both seeded customers, and the row pick list's target is that
        // same selection list.
        assertEquals(2, cliente.getListSelected().size());
        assertSame(cliente.getListSelected(), action.getListMigration().getTarget());
        assertTrue(action.getListMigration().getSource().isEmpty());

        // Moving the type back out keeps its row selection for a later return.
        action.onTransferEntity(transfer(false, cliente));
        assertTrue(action.getListTypeMigration().getTarget().isEmpty());
        assertEquals(2, cliente.getListSelected().size());
    }

    @Test
    public void selecionarTipoMostraSuasLinhasEMoverLinhasMudaASelecao() {
        final Migrated cliente = escolheCliente();
        assertTrue(action.getListMigration().getSource().isEmpty());

        // Moving ABC back to the source unselects it; selecting the type again rebuilds the source
        // from the rows that are not selected.
        action.onTransferDados(transfer(false, abc));
        action.onSelect(select(cliente));
        assertEquals(Arrays.asList(abc), action.getListMigration().getSource());
        assertEquals(Arrays.asList(xyz), cliente.getListSelected());

        action.onTransferDados(transfer(true, abc));
        // A row that is added again goes to the end of the selection.
        assertEquals(Arrays.asList(xyz, abc), cliente.getListSelected());
    }

    @Test
    public void baixaZipComUmArquivoPorLinhaSelecionada() throws IOException {
        final Migrated artigo = tipo("Artigo");
        action.onTransferEntity(transfer(true, artigo));
        // A first backup of Artigo alone; together with the later backup it accounts for the two
        // success messages checked at the end.
        action.migraDados();
        action.onTransferEntity(transfer(false, artigo));
        escolheCliente();
        action.onTransferDados(transfer(false, abc));
        final List<String> entradas = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(action.migraDados().getStream())) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entradas.add(entry.getName());
            }
        }
        // Only XYZ is still selected, giving exactly one entry in the cliente folder.
        assertEquals(Arrays.asList("cliente/cliente_1.dat"), entradas);
        verifyMessage(2, FacesMessage.SEVERITY_INFO);
    }

    @Test
    public void enviaArquivoDeBackup() throws IOException {
        final UploadedFile uploadedFile = arquivo(new byte[] {1, 2, 3});
        final FileUploadEvent event = mock(FileUploadEvent.class);
        when(event.getFile()).thenReturn(uploadedFile);
        action.handleFileUpload(event);
        assertTrue(action.isArquivoImportado());
        assertEquals("backup.zip", action.getNomeArquivo());
        // The upload is written to a file whose name starts with migracao, and the uploaded file's
        // own name is kept.
        assertTrue(action.getFile().getName().startsWith("migracao"));

        // A second action's upload must leave the first action's file intact, which shows each
        // action writes its own file.
        final MigrationAction outra = new Unmanaged<>(MigrationAction.class).newInstance().produce().inject().postConstruct().get();
        outra.setUploadedFile(arquivo(new byte[] {4}));
        assertArrayEquals(new byte[] {1, 2, 3}, FileUtils.readFileToByteArray(action.getFile()));
        action.getFile().delete();
        outra.getFile().delete();
    }

    @Test
    public void restauraNoTenantAtualCasandoPeloCampoExclusivoECopiandoOsFilhos() throws IOException {
        final Migrated cliente = escolheCliente();
        // zip holds ABC and XYZ; after XYZ is unselected, zipSoAbc holds ABC alone.
        final byte[] zip = IOUtils.toByteArray(action.migraDados().getStream());
        action.onTransferDados(transfer(false, xyz));
        final byte[] zipSoAbc = IOUtils.toByteArray(action.migraDados().getStream());
        em.getTransaction().begin();
        // XYZ's phones are deleted before XYZ itself because they reference it.
        em.createQuery("DELETE FROM TelefoneEntity t WHERE t.cliente = ?1").setParameter(1, xyz).executeUpdate();
        em.remove(xyz);
        em.getTransaction().commit();

        action.setUploadedFile(arquivo(zip));
        action.getListTypeRestore().getTarget().add(cliente);
        // In the first restore, ABC matches the existing row by its exclusive documento and gains
        // copies of its two phones, while XYZ, now deleted, is inserted again in tenant 7 with its
        // phone. The second restore adds ABC's two phones once more.
        action.restauraDados();
        action.setUploadedFile(arquivo(zipSoAbc));
        action.restauraDados();
        action.getFile().delete();

        // Two backups and two restores give four success messages.
        verifyMessage(4, FacesMessage.SEVERITY_INFO);
        assertEquals(1, count("SELECT COUNT(c) FROM ClienteEntity c WHERE c.documento = 'ABC'"));
        assertEquals(4, count("SELECT COUNT(t) FROM TelefoneEntity t WHERE t.cliente.id = ?1 AND t.multiTenantId = 7", abc.id));
        assertEquals(1, count("SELECT COUNT(t) FROM TelefoneEntity t WHERE t.cliente.documento = 'XYZ' AND t.cliente.multiTenantId = 7 AND t.multiTenantId = 7 AND t.numero = '3333'"));
        // The total of 7 is ABC's two original phones, four restored copies and XYZ's restored
        // phone.
        assertEquals(7, count("SELECT COUNT(t) FROM TelefoneEntity t"));
    }

    @Test
    public void restauracaoQueNaoConsegueInserirMostraErro() throws IOException {
        final Migrated artigo = tipo("Artigo");
        action.onTransferEntity(transfer(true, artigo));
        final byte[] zip = IOUtils.toByteArray(action.migraDados().getStream());
        em.getTransaction().begin();
        // The existing product now references a customer, and the restore that follows is expected
        // to fail to insert.
        em.createQuery("UPDATE ProdutoEntity p SET p.fornecedor = ?1").setParameter(1, abc).executeUpdate();
        em.getTransaction().commit();

        action.setUploadedFile(arquivo(zip));
        action.getListTypeRestore().getTarget().add(artigo);
        action.restauraDados();
        action.getFile().delete();

        // One error from the failed insert and one info from the earlier backup, while the product
        // count stays at 1.
        verifyMessage(1, FacesMessage.SEVERITY_ERROR);
        verifyMessage(1, FacesMessage.SEVERITY_INFO);
        assertEquals(1, count("SELECT COUNT(p) FROM ProdutoEntity p"));
    }

    @Test
    public void semTipoEscolhidoBackupERestauracaoMostramErro() {
        // With no type chosen, backup returns null and both operations add the required-entity
        // error.
        assertNull(action.migraDados());
        action.restauraDados();
        verify(faces, times(2)).addMessage(isNull(), argThat(message -> message.getSeverity() == FacesMessage.SEVERITY_ERROR
                && message.getSummary().equals("\u00c9 obrigat\u00f3rio selecionar pelo menos uma entidade.")));
    }

    @Test
    public void exclusividadePorCampoEPorAtributos() {
        final ClienteManager clienteManager = CDI.current().select(ClienteManager.class).get();
        final ClienteEntity copia = new ClienteEntity();
        copia.documento = "abc";
        // Because documento is compared ignoring case, "abc" finds the seeded "ABC", while "abd"
        // finds nothing.
        assertEquals(abc.id, ExclusiveMigrated.validationUniqueField(clienteManager, copia).getId());
        copia.documento = "abd";
        assertNull(ExclusiveMigrated.validationUniqueField(clienteManager, copia));

        final ProdutoManager produtoManager = CDI.current().select(ProdutoManager.class).get();
        final ProdutoEntity produto = new ProdutoEntity();
        produto.codigo = "P1";
        produto.fornecedor = new ClienteEntity();
        // For ProdutoEntity, "P1" finds the seeded product but "p1" does not, so this check is
        // case-sensitive.
        assertEquals("P1", ExclusivesMigrated.validationMultipleFields(produtoManager, produto).codigo);
        produto.codigo = "p1";
        assertNull(ExclusivesMigrated.validationMultipleFields(produtoManager, produto));
    }

    @Test
    public void conversorDaListaDeTipos() {
        final Migrated cliente = tipo("Cliente");
        final Migrated artigo = tipo("Artigo");
        final PickList pickList = new PickList();
        pickList.setValue(new DualListModel<>(Arrays.asList(cliente), Arrays.asList(artigo)));
        final PickListMigratedConverter converter = new PickListMigratedConverter();
        // The converter round-trips a type from either side of the pick list, an unknown text
        // gives null, and a value that is not a type renders as an empty string.
        assertSame(artigo, converter.getAsObject(faces, pickList, converter.getAsString(faces, pickList, artigo)));
        assertSame(cliente, converter.getAsObject(faces, pickList, cliente.toString()));
        assertNull(converter.getAsObject(faces, pickList, "outro"));
        assertEquals("", converter.getAsString(faces, pickList, abc));
    }
}
